/*
 * Holds shared easing curves for animations and plain float and int interpolation, where
 * interpolateRange turns a value into a fraction and hands it to lerp.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class InterpolatorUtils {

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator easeInOutInterpolator = new FastOutSlowInInterpolator();
    public static final TimeInterpolator easeInInterpolator = new FastOutLinearInInterpolator();
    public static final TimeInterpolator easeOutInterpolator = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * t is not clamped, so values outside 0 to 1 extrapolate: lerp(10, 20, 0.25) gives 12.5 and a
     * t of 2 gives 30.
     */
    public static float lerp(float from, float to, float t) {
        return from + t * (to - from);
    }

    // Maps "in" from [in0, in1] onto [out0, out1], clamped at both ends
    public static float interpolateRange(float out0, float out1, float in0, float in1, float in) {
        if (in < in0) return out0;
        if (in > in1) return out1;
        // With in0 10, in1 20 and in 15, t is 0.5, so an output range of 0 to 100 yields 50.
        float t = (in - in0) / (in1 - in0);
        return lerp(out0, out1, t);
    }

    public static int lerpInt(int from, int to, float t) {
        // Only the offset is rounded, so the result starts exactly at from; lerpInt(0, 10, 0.25)
        // rounds 2.5 up to 3.
        return from + Math.round(t * (to - from));
    }
}
