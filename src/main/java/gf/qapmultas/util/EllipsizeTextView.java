package gf.qapmultas.util;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that, when its text needs more lines than maxLines, cuts the text and shows the
 * given ellipsis text (for example a clickable "ver mais") in its place. Raising maxLines (or
 * clearing it) shows the whole text again.
 */
public class EllipsizeTextView extends TextView {

    // Not initialised here: the super constructor's setText fills it before field initialisers run.
    private CharSequence fullText;
    private CharSequence ellipsizeText;
    // How many characters of the end of the text stay visible after the ellipsis text.
    private int ellipsizeIndex;
    private boolean settingShownText;

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param ellipsizeText  shown at the cut, in place of the text that does not fit
     * @param ellipsizeIndex number of characters at the end of the text kept after ellipsizeText
     *                       (0: the ellipsis text closes the view)
     */
    public void setEllipsizeText(CharSequence ellipsizeText, int ellipsizeIndex) {
        this.ellipsizeText = ellipsizeText;
        this.ellipsizeIndex = Math.max(0, ellipsizeIndex);
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!settingShownText) {
            fullText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ellipsizeText != null && fullText != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            CharSequence shown = fullText;
            int maxLines = getMaxLines();
            if (width > 0 && maxLines > 0 && maxLines < Integer.MAX_VALUE
                    && makeLayout(fullText, width).getLineCount() > maxLines) {
                shown = cut(width, maxLines);
            }
            if (!TextUtils.equals(shown, getText())) {
                settingShownText = true;
                setText(shown);
                settingShownText = false;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private CharSequence cut(int width, int maxLines) {
        int tailStart = Math.max(0, fullText.length() - ellipsizeIndex);
        CharSequence tail = fullText.subSequence(tailStart, fullText.length());
        int end = Math.min(tailStart, makeLayout(fullText, width).getLineEnd(maxLines - 1));
        while (end > 0) {
            CharSequence candidate = join(end, tail);
            if (makeLayout(candidate, width).getLineCount() <= maxLines) {
                return candidate;
            }
            end--;
        }
        return join(0, tail);
    }

    private CharSequence join(int end, CharSequence tail) {
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText.subSequence(0, end));
        // Trailing blanks and line breaks before the ellipsis would waste a line.
        while (builder.length() > 0 && Character.isWhitespace(builder.charAt(builder.length() - 1))) {
            builder.delete(builder.length() - 1, builder.length());
        }
        builder.append(ellipsizeText).append(tail);
        return builder;
    }

    private Layout makeLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
