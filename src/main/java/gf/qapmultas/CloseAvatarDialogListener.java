/*
 * Dismisses the activity's avatar dialog when one exists, leaving the stored avatar file and the
 * profile image as they were.
 */
package gf.qapmultas;

import android.view.View;

class CloseAvatarDialogListener implements View.OnClickListener {
    final MeusDadosActivity activity;

    CloseAvatarDialogListener(MeusDadosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.avatarDialog != null) {
            activity.avatarDialog.dismiss();
        }
    }
}
