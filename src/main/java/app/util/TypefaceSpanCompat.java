/*
 * A text span that draws and measures with a given Typeface object instead of a family name. It
 * fakes bold or italic when the paint's earlier typeface had a style the new one lacks.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class TypefaceSpanCompat extends TypefaceSpan {
    private final Typeface typeface;

    public TypefaceSpanCompat(final String family, final Typeface typeFace) {
        super(family);
        typeface = typeFace;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    /**
     * The typeface is applied for measuring too, so laid-out widths match what is drawn.
     */
    @Override
    public void updateMeasureState(final TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(final Paint paint, final Typeface tf) {
        final Typeface old = paint.getTypeface();
        final int oldStyle = old == null ? 0 : old.getStyle();
        // Style bits set before but absent from tf are synthesized. For example, an old
        // BOLD_ITALIC (3) with a BOLD tf (1) gives 3 & ~1 = 2, so only the -0.25 skew is added.
        final int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
