/*
 * Shows one of DownloadActivity's dialogs when run, but only while the activity behind activityRef
 * still exists and is not finishing. The action "abortar" picks the abort dialog and any other
 * value picks the retry dialog. Exceptions are reported to Sentry.
 */
package gf.qapmultas;

import android.app.Activity;

import io.sentry.Sentry;

class DialogRunnable implements Runnable {
    final DownloadActivity activity;
    final String action;
    final String message;

    DialogRunnable(DownloadActivity activity, String action, String message) {
        this.activity = activity;
        this.action = action;
        this.message = message;
    }

    @Override
    public void run() {
        try{
            if (null != activity.activityRef.get() && !((Activity) activity.activityRef.get()).isFinishing()) {
                if(action.equals("abortar")){
                    activity.showAbortDialog(message);
                }else{
                    activity.showRetryDialog(message);
                }

            }
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }
}
