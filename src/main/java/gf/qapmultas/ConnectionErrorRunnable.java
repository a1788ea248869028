package gf.qapmultas;

import android.app.Activity;

import io.sentry.Sentry;

/**
 * Shows the SplashScreen connection-error dialog (AJUDA / NÃO / SIM) with the given text.
 */
class ConnectionErrorRunnable implements Runnable {
    final SplashScreen activity;
    final String text;

    ConnectionErrorRunnable(SplashScreen activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        try{
            // Posted with a delay: a finishing activity gets no dialog.
            if (null != activity.selfReference.get() && !((Activity) activity.selfReference.get()).isFinishing()) {
                activity.showLightboxAlert(text);
            }
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }
}
