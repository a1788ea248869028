/*
 * Decodes a QR code from a binarized image as a ZXing Reader. decode picks how the module grid is
 * obtained, from the Detector or from extractBits, passes the grid to the shared Decoder, and
 * wraps its text, raw bytes, points and optional metadata in a Result. extractBits relies on
 * calculateModuleSize to learn the module size from the top-left finder pattern before sampling.
 */
package app.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import java.util.List;
import java.util.Map;

import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;
import com.google.zxing.qrcode.detector.Detector;

/**
 * With the PURE_BARCODE hint, bits are sampled straight from the image and no result points are
 * returned; otherwise the Detector supplies both.
 */
public class QrCodeReader implements Reader {
    /**
     * Shared zero-length array returned as the points of every pure-barcode result.
     */
    private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];
    /**
     * One Decoder is kept and reused by every decode call on this reader.
     */
    private final Decoder decoder = new Decoder();

    // Samples an unrotated, pure symbol straight from the image
    private static BitMatrix extractBits(BitMatrix image) throws NotFoundException {
        // The first and last black pixels bound the symbol; the code treats a null from either as
        // no symbol.
        int[] leftTopBlack = image.getTopLeftOnBit();
        int[] rightBottomBlack = image.getBottomRightOnBit();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        float moduleSize = calculateModuleSize(leftTopBlack, image);
        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];
        // A bound of zero width or height cannot hold a symbol.
        if (left >= right || top >= bottom) {
            throw NotFoundException.getNotFoundInstance();
        }
        int height = bottom - top;
        // Example: top 10, bottom 110, left 10 and right 115 give a height of 100, so right is cut
        // back to 110.
        if (height != right - left) {
            // The symbol is square, so the width follows the height
            right = left + height;
            if (right >= image.getWidth()) {
                throw NotFoundException.getNotFoundInstance();
            }
        }
        // Bounds are inclusive, hence the +1: from left 10 to right 110 is 101 pixels, which at a
        // module size of 4.04 rounds to 25 modules.
        int matrixWidth = Math.round((right - left + 1) / moduleSize);
        int matrixHeight = Math.round((height + 1) / moduleSize);
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.getNotFoundInstance();
        } else if (matrixHeight != matrixWidth) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            // Half a module moves each sample from a module's edge toward its center; at 4.04 the
            // nudge is 2 pixels.
            int nudge = (int) (moduleSize / 2.0f);
            top += nudge;
            left += nudge;
            // If the last sample column would fall past right, it is pulled back by no more than
            // the nudge; a larger overshoot means size and bounds disagree. The row check below
            // works the same way.
            int nudgedTooFarRight = ((int) ((matrixWidth - 1) * moduleSize)) + left - right;
            if (nudgedTooFarRight > 0) {
                if (nudgedTooFarRight > nudge) {
                    throw NotFoundException.getNotFoundInstance();
                }
                left -= nudgedTooFarRight;
            }
            int nudgedTooFarDown = ((int) ((matrixHeight - 1) * moduleSize)) + top - bottom;
            if (nudgedTooFarDown > 0) {
                if (nudgedTooFarDown > nudge) {
                    throw NotFoundException.getNotFoundInstance();
                }
                top -= nudgedTooFarDown;
            }
            BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
            for (int y = 0; y < matrixHeight; y++) {
                // Each sample takes the floor of the scaled position, so rows and columns land at
                // top or left plus a whole number of pixels.
                int iOffset = top + ((int) (y * moduleSize));
                for (int x = 0; x < matrixWidth; x++) {
                    if (image.get(((int) (x * moduleSize)) + left, iOffset)) {
                        bits.set(x, y);
                    }
                }
            }
            return bits;
        }
    }

    // Walks the diagonal of the top-left finder pattern, which is 7 modules wide
    private static float calculateModuleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
        int height = image.getHeight();
        int width = image.getWidth();
        int x = leftTopBlack[0];
        int i = leftTopBlack[1];
        // Stepping one pixel right and down at a time, the walk leaves the finder pattern at the
        // fifth color change: black, white, black, white, black, then white outside it. With a
        // 4-pixel module that change comes 28 steps in, so the size is 28 / 7 = 4.
        boolean inBlack = true;
        int transitions = 0;
        while (true) {
            if (x >= width) {
                break;
            } else if (i >= height) {
                break;
            } else if (inBlack != image.get(x, i)) {
                transitions++;
                if (transitions == 5) {
                    break;
                }
                inBlack = !inBlack;
            }
            x++;
            i++;
        }
        // Running off the right or bottom edge before the fifth change means no finder pattern was
        // crossed.
        if (x == width || i == height) {
            throw NotFoundException.getNotFoundInstance();
        }
        return ((float) (x - leftTopBlack[0])) / 7.0f;
    }

    /**
     * Nothing is cleared between calls.
     */
    @Override
    public void reset() {
    }

    /**
     * A null hints map, or one without PURE_BARCODE, takes the Detector path.
     */
    @Override
    public final Result decode(BinaryBitmap image, Map hints) throws NotFoundException, ChecksumException, FormatException {
        DecoderResult decoderResult;
        ResultPoint[] points;
        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
            decoderResult = this.decoder.decode(detectorResult.getBits(), hints);
            points = detectorResult.getPoints();
        } else {
            decoderResult = this.decoder.decode(extractBits(image.getBlackMatrix()), hints);
            points = EMPTY_POINTS;
        }
        // When the decoder attaches QRCodeDecoderMetaData, applyMirroredCorrection adjusts the
        // points array; in pure mode that array is empty, so nothing is adjusted.
        if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
            ((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
        }
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        // Byte segments, the error correction level and structured append data are added only when
        // the decoder reports them.
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        if (decoderResult.hasStructuredAppend()) {
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, Integer.valueOf(decoderResult.getStructuredAppendSequenceNumber()));
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, Integer.valueOf(decoderResult.getStructuredAppendParity()));
        }
        return result;
    }

    /**
     * Same as decoding with null hints, so the Detector path is always used.
     */
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }
}
