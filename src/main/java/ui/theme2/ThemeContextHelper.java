/*
 * Builds the context a Material-style view should inflate with. It looks up a materialThemeOverlay
 * from the view's attributes and default style, wraps the context in that theme, then reapplies
 * the view's own theme attribute on top. createThemedContext drives both private lookups and
 * returns the input context unchanged when no overlay is found or the overlay is already applied.
 */
package ui.theme2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeContextHelper {
    /**
     * Index 0 is android:theme and index 1 is the library's theme attribute; the first wins when
     * both are set.
     */
    private static final int[] themeAttrs = {
        android.R.attr.theme,
        R.attr.theme
    };
    private static final int[] styleAttrs = {
        R.attr.materialThemeOverlay
    };

    private static int resolveThemeOverlay(Context context, AttributeSet attrs) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, themeAttrs);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        return resourceId == 0 ? resourceId2 : resourceId;
    }

    private static int resolveStyleResId(
        Context context,
        AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes
    ) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(
            attrs,
            styleAttrs,
            defStyleAttr,
            defStyleRes
        );
        // 0 when neither the attributes nor the default style and resource supply an overlay.
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    public static Context createThemedContext(
        Context context,
        AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes
    ) {
        int resolveStyleResId = resolveStyleResId(context, attrs, defStyleAttr, defStyleRes);
        // Avoids stacking a second wrapper for the same overlay when the context already carries
        // it.
        boolean alreadyThemed = (context instanceof ContextThemeWrapper)
            && ((ContextThemeWrapper) context).getThemeResId() == resolveStyleResId;
        if (resolveStyleResId == 0 || alreadyThemed) {
            return context;
        }

        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, resolveStyleResId);
        int resolveThemeOverlay = resolveThemeOverlay(context, attrs);
        if (resolveThemeOverlay != 0) {
            // Forced so the view's theme attribute overrides matching values from the overlay.
            themedContext.getTheme().applyStyle(resolveThemeOverlay, true);
        }

        return themedContext;
    }
}
