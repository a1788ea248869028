/*
 * Runnable that shows one toast with the activity's context, text and length fixed at
 * construction; any exception while building or showing it is reported to Sentry and printed
 * instead of thrown.
 */
package gf.qapmultas;

import android.widget.Toast;

import io.sentry.Sentry;

class ShowToastTask implements Runnable {
    final FaleConoscoActivity outer;
    final String txtToShow;
    final int toastLength;

    ShowToastTask(FaleConoscoActivity outer, String text, int toastLng) {
        this.outer = outer;
        txtToShow = text;
        toastLength = toastLng;
    }

    public void run() {
        try {
            Toast.makeText(outer.context, txtToShow, toastLength).show();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }
}
