package app.qrcode;

import a6.c_2;
import a6.f_2;
import a6.i_2;
import a6.k_2;
import a6.m_2;
import a6.n_2;
import a6.o_2;

import h6.b_2;
import h6.g_2;

import java.util.List;
import java.util.Map;

import y6.e_2;

/**
 * With the PURE_BARCODE hint, bits are sampled straight from the image and no result points are
 * returned; otherwise z6.c_2 supplies both.
 */
public class QrCodeReader implements k_2 {
    private static final o_2[] EMPTY_POINTS = new o_2[0];
    private final e_2 decoder = new e_2();

    // Samples an unrotated, pure symbol straight from the image
    private static b_2 extractBits(b_2 image) throws i_2 {
        int[] leftTopBlack = image.i();
        int[] rightBottomBlack = image.d();
        // With no black corner at either end there is nothing to sample, so decoding fails.
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw i_2.a();
        }
        float moduleSize = calculateModuleSize(leftTopBlack, image);
        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];
        if (left >= right || top >= bottom) {
            throw i_2.a();
        }
        int height = bottom - top;
        if (height != right - left) {
            // The symbol is square, so the width follows the height
            right = left + height;
        }
        // Edges are inclusive pixel coordinates, hence the +1: left 10, right 93 at 4 px per
        // module gives round(84 / 4) = 21 modules.
        int matrixWidth = Math.round((right - left + 1) / moduleSize);
        int matrixHeight = Math.round((height + 1) / moduleSize);
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw i_2.a();
        } else if (matrixHeight != matrixWidth) {
            throw i_2.a();
        } else {
            // Moving half a module inward puts each sample at a module's centre. With 4 px modules
            // the grid shifts by 2 px.
            int nudge = (int) (moduleSize / 2.0f);
            top += nudge;
            left += nudge;
            // If the last column would land past the right edge, the grid is pulled back by the
            // overshoot, which may not exceed the nudge.
            int nudgedTooFarRight = ((int) ((matrixWidth - 1) * moduleSize)) + left - right;
            if (nudgedTooFarRight > 0) {
                if (nudgedTooFarRight > nudge) {
                    throw i_2.a();
                }
                left -= nudgedTooFarRight;
            }
            int nudgedTooFarDown = ((int) ((matrixHeight - 1) * moduleSize)) + top - bottom;
            if (nudgedTooFarDown > 0) {
                if (nudgedTooFarDown > nudge) {
                    throw i_2.a();
                }
                top -= nudgedTooFarDown;
            }
            b_2 bits = new b_2(matrixWidth, matrixHeight);
            for (int y = 0; y < matrixHeight; y++) {
                int iOffset = top + ((int) (y * moduleSize));
                for (int x = 0; x < matrixWidth; x++) {
                    if (image.c(((int) (x * moduleSize)) + left, iOffset)) {
                        bits.m(x, y);
                    }
                }
            }
            return bits;
        }
    }

    // Walks the diagonal of the top-left finder pattern, which is 7 modules wide
    private static float calculateModuleSize(int[] leftTopBlack, b_2 image) throws i_2 {
        int height = image.f();
        int width = image.k();
        int x = leftTopBlack[0];
        int i = leftTopBlack[1];
        boolean inBlack = true;
        int transitions = 0;
        while (true) {
            if (x >= width) {
                break;
            } else if (i >= height) {
                break;
            } else if (inBlack != image.c(x, i)) {
                transitions++;
                if (transitions == 5) {
                    break;
                }
                inBlack = !inBlack;
            }
            x++;
            i++;
        }
        // Reaching the image edge before the fifth change means no complete pattern was crossed.
        if (x == width || i == height) {
            throw i_2.a();
        }
        return ((float) (x - leftTopBlack[0])) / 7.0f;
    }

    @Override
    public void a() {
    }

    @Override
    public final m_2 b(c_2 image, Map hints) throws f_2, i_2 {
        h6.e_2 decoderResult;
        o_2[] points;
        if (hints == null || !hints.containsKey(a6.e_2.PURE_BARCODE)) {
            g_2 detectorResult = new z6.c_2(image.a()).e(hints);
            decoderResult = this.decoder.b(detectorResult.a(), hints);
            points = detectorResult.b();
        } else {
            decoderResult = this.decoder.b(extractBits(image.a()), hints);
            points = EMPTY_POINTS;
        }
        if (decoderResult.c() instanceof y6.i_2) {
            ((y6.i_2) decoderResult.c()).a(points);
        }
        m_2 result = new m_2(decoderResult.g(), decoderResult.d(), points, a6.a_2.QR_CODE);
        List<byte[]> byteSegments = decoderResult.a();
        if (byteSegments != null) {
            result.h(n_2.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.h(n_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        if (decoderResult.h()) {
            result.h(n_2.STRUCTURED_APPEND_SEQUENCE, Integer.valueOf(decoderResult.f()));
            result.h(n_2.STRUCTURED_APPEND_PARITY, Integer.valueOf(decoderResult.e()));
        }
        return result;
    }

    @Override
    public m_2 c(c_2 image) throws f_2, i_2 {
        // No hints are passed, so this always takes the detector path.
        return b(image, null);
    }
}
