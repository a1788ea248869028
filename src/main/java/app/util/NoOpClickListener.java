/*
 * Dialog button listener that does nothing, so the dialog just closes.
 */
package app.util;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
