/*
 * Checks the app's QrCodeReader and MatrixDetector in plain JUnit, against symbols encoded by
 * zxing's QRCodeWriter and DataMatrixWriter. image() turns each BitMatrix into a binarized
 * luminance image, so the app's code sees pixels rather than the encoder's matrix. Each test also
 * feeds a blank symbol and expects NotFoundException.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import app.qrcode.QrCodeReader;
import barcode.detector.MatrixDetector;

/** The barcode parts against codes made by zxing's own writers (plain JUnit: no Android involved). */
public class BarcodeTest {

    /**
     * Paints set bits black and clear bits white into row-major ARGB pixels at index y*w+x, then
     * binarizes them again with HybridBinarizer.
     */
    private static BinaryBitmap image(BitMatrix m) {
        int w = m.getWidth(), h = m.getHeight();
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) px[y * w + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
    }

    @Test
    public void qrCodeReaderReadsBackAQrMadeByZxingWithAndWithoutPureBarcode() throws Exception {
        String text = "Auto de infração 516-91 · https://example.org/?a=1";
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 220, 220);
        QrCodeReader reader = new QrCodeReader();

        // Without hints the code is located first, so the result carries at least three points
        // from the finder patterns.
        Result detected = reader.decode(image(qr));
        assertEquals(text, detected.getText());
        assertEquals(BarcodeFormat.QR_CODE, detected.getBarcodeFormat());
        assertTrue("the detector reports the finder patterns", detected.getResultPoints().length >= 3);

        Map<DecodeHintType, Object> pure = Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        // With PURE_BARCODE the image is read as the code alone and no result points are reported.
        Result sampled = reader.decode(image(qr), pure);
        assertEquals(text, sampled.getText());
        assertEquals(0, sampled.getResultPoints().length);

        // A new BitMatrix has every bit clear, so this image is all white.
        BinaryBitmap blank = image(new BitMatrix(220, 220));
        // Both the null hints and the pure hints must fail with NotFoundException.
        for (Map<DecodeHintType, Object> hints : new Map[]{null, pure}) {
            try {
                reader.decode(blank, hints);
                fail("an image without a code must not decode");
            } catch (NotFoundException expected) {
            }
        }
    }

    @Test
    public void matrixDetectorFindsADataMatrixMadeByZxing() throws Exception {
        String text = "QAP 745-50";
        BitMatrix dm = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 160, 160);

        // The detector reports four corner points, and zxing's DataMatrix decoder turns the bits
        // it sampled back into the text.
        DetectorResult found = new MatrixDetector(image(dm).getBlackMatrix()).detect();
        assertEquals(4, found.getPoints().length);
        assertEquals(text, new Decoder().decode(found.getBits()).getText());

        try {
            new MatrixDetector(new BitMatrix(160, 160)).detect();
            fail("a blank matrix holds no symbol");
        } catch (NotFoundException expected) {
        }
    }
}
