/*
 * Saves the picked image as the user's avatar and shows it on the profile screen. It scales
 * activity.avatarBitmap to 512 px wide, rotates it by activity.avatarRotation, writes a PNG to the
 * path onCreate reads, then updates avatarView and dismisses avatarDialog. Any failure is reported
 * with an error toast, and the dialog stays open.
 */
package gf.qapmultas;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Toast;

import io.sentry.Sentry;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.FileOutputStream;

class SaveAvatarRunnable implements Runnable {
    final SaveAvatarListener listener;

    SaveAvatarRunnable(SaveAvatarListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            String path = listener.activity.getApplicationContext().getFilesDir().getAbsolutePath();
            String fileName = path + "/avatar" + listener.activity.userData.getTermNumber() + ".png";
            // Height keeps the aspect ratio: a 2000x1500 image gives 1500 * (512 / 2000) = 384.
            int yourHeight = (int) (listener.activity.avatarBitmap.getHeight() * (512D / listener.activity.avatarBitmap.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(listener.activity.avatarBitmap, 512, yourHeight, true);
            Matrix matrix = new Matrix();
            matrix.postRotate(listener.activity.avatarRotation);
            // Rotation is applied after scaling, so at 90 or 270 degrees that example is saved 384
            // wide and 512 tall.
            Bitmap rotatedBitmap = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
            // The stream is wrapped through Sentry's factory so the write is instrumented, and it
            // is closed in finally even if compress throws.
            FileOutputStream out = SentryFileOutputStream.Factory.create(new FileOutputStream(fileName), fileName);
            try {
                // PNG is lossless, so the quality argument of 100 is ignored.
                rotatedBitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            // This runs on the main thread through the Handler, so the view can be updated
            // directly.
            listener.activity.avatarView.setImageBitmap(rotatedBitmap);
            listener.activity.avatarView.invalidate();
            if (listener.activity.avatarDialog != null) {
                listener.activity.avatarDialog.dismiss();
            }
            Toast.makeText(listener.activity.getApplicationContext(), "Carregamento concluído!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            Toast.makeText(listener.activity.getApplicationContext(), "Encontramos um erro ao carregar imagem!", Toast.LENGTH_SHORT).show();
        }
        // Runs on both the success and the failure path.
        listener.activity.avatarView.invalidate();
    }
}
