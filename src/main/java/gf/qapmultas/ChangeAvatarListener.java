/*
 * Closes any open avatar dialog and reopens the image picker through the activity, so the new
 * choice returns to handleImageResult in a fresh dialog.
 */
package gf.qapmultas;

import android.view.View;

class ChangeAvatarListener implements View.OnClickListener {
    final MeusDadosActivity activity;

    ChangeAvatarListener(MeusDadosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.avatarDialog != null) {
            activity.avatarDialog.dismiss();
        }
        activity.pickImage();
    }
}
