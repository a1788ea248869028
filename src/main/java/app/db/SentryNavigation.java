/*
 * Static helpers that take a context, an activity id and a payload. reportNavigation turns a
 * Bundle into a Sentry navigation breadcrumb, and noop accepts the same kind of call and returns
 * at once.
 */
package app.db;

import android.content.Context;
import android.os.Bundle;

import util.AppUtils;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.util.Map;
import java.util.Set;

public abstract class SentryNavigation {
    /**
     * Records the entries of the given Bundle, if present, as a Sentry navigation breadcrumb.
     */
    public static void reportNavigation(Context context, Integer activityId, Bundle extras) {

        if (extras == null) {
            return;
        }

        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setType("screen");
        breadcrumb.setLevel(SentryLevel.INFO);
        breadcrumb.setCategory("navigation");

        // Each Bundle entry becomes one breadcrumb data entry keyed by its name, taken from the
        // map AppUtils.bundleToMap returns.
        for (Map.Entry arg : (Set<Map.Entry>) AppUtils.bundleToMap(extras).entrySet()) {
            breadcrumb.getData().put((String) arg.getKey(), arg.getValue());
        }

        Sentry.addBreadcrumb(breadcrumb);
    }

    public static void noop(Context context, Integer activityId, String result) {
        // does nothing
    }
}
