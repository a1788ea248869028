/*
 * Shows a toast with the stored message and duration in DownloadActivity's context, and skips it
 * once the activity is gone or finishing. Exceptions are reported to Sentry. DownloadActivity
 * posts it to the main looper after a 500 ms delay.
 */
package gf.qapmultas;

import android.app.Activity;
import android.widget.Toast;

import io.sentry.Sentry;

class ToastRunnable implements Runnable {
    final DownloadActivity activity;
    final String message;
    final int duration;

    ToastRunnable(DownloadActivity activity, String message, int duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        try{
            if (null != activity.activityRef.get() && !((Activity) activity.activityRef.get()).isFinishing()) {
                Toast.makeText(activity.context, message, duration).show();
            }
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }
}
