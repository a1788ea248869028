/*
 * Resolves theme attributes through the Material attribute resolver and mixes ARGB colors with
 * ColorUtils; blendViewColors resolves two view theme colors, scales the overlay's alpha and
 * composites it over the background.
 */
package ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public abstract class ThemeColors {
    public static int scaleAlpha(int color, int alpha) {
        // Multiplies the existing alpha by alpha/255 with integer division: alpha 200 scaled by
        // 128 gives 25600 / 255 = 100.
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    public static int getThemeData(Context context, int attr, int defaultValue) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        return value != null ? value.data : defaultValue;
    }

    public static int getNamedThemeData(Context context, int attr, String name) {
        return MaterialAttributes.resolveOrThrow(context, attr, name);
    }

    public static int getThemeColor(View view, int attr) {
        return MaterialAttributes.resolveOrThrow(view, attr);
    }

    public static int getViewThemeData(View view, int attr, int defaultValue) {
        return getThemeData(view.getContext(), attr, defaultValue);
    }

    public static boolean isLightColor(int color) {
        // A value of 0 counts as dark without computing luminance.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int compositeOver(int background, int foreground) {
        // ColorUtils takes the foreground first, so the argument order is swapped here.
        return ColorUtils.compositeColors(foreground, background);
    }

    public static int blendColor(int background, int overlay, float alphaFactor) {
        // A fully opaque overlay with factor 0.5 gets alpha round(127.5) = 128 before compositing.
        return compositeOver(background,
                ColorUtils.setAlphaComponent(overlay, Math.round(((float) Color.alpha(overlay)) * alphaFactor)));
    }

    public static int blendViewColors(View view, int bgColorAttr, int fgColorAttr, float factor) {
        return blendColor(getThemeColor(view, bgColorAttr), getThemeColor(view, fgColorAttr), factor);
    }
}
