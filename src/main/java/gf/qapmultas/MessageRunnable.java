package gf.qapmultas;

import android.widget.Toast;

import io.sentry.Sentry;

/**
 * Shows a SplashScreen message as a toast; type is the toast duration (0 curta, 1 longa).
 * SplashScreen always finishes right after posting it, so the toast uses the application context
 * and is shown even when the activity is already closing.
 */
class MessageRunnable implements Runnable {
    final SplashScreen activity;
    final String text;
    final int type;

    MessageRunnable(SplashScreen activity, String text, int type) {
        this.activity = activity;
        this.text = text;
        this.type = type;
    }

    @Override
    public void run() {
        try{
            Toast.makeText(activity.getApplicationContext(), text, type).show();
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }
}
