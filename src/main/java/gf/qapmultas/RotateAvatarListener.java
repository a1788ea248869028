/*
 * Each click turns the dialog preview another 90 degrees, wrapping from 270 back to 0. The angle
 * is stored on the activity, so SaveAvatarRunnable saves the file with the same rotation the user
 * saw.
 */
package gf.qapmultas;

import android.view.View;
import android.widget.ImageView;

class RotateAvatarListener implements View.OnClickListener {
    final MeusDadosActivity activity;
    final ImageView avatarView;

    RotateAvatarListener(MeusDadosActivity activity, ImageView avatarView) {
        this.activity = activity;
        this.avatarView = avatarView;
    }

    @Override
    public void onClick(View v) {
        // Only the four steps are matched; any other value is left unchanged.
        switch (activity.avatarRotation) {
            case 0:
                activity.avatarRotation = 90;
                break;
            case 90:
                activity.avatarRotation = 180;
                break;
            case 180:
                activity.avatarRotation = 270;
                break;
            case 270:
                activity.avatarRotation = 0;
                break;
        }
        avatarView.setRotation(activity.avatarRotation);
        avatarView.invalidate();
    }
}
