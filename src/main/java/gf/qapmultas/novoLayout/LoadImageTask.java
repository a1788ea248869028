/*
 * Main-thread runnable that turns the owning NovoMenu's pendingAvatar into the stored avatar. It
 * reaches the owner through the LoadImageClickListener that created it. It reads menuCount, which
 * RotateClickListener sets, so the saved file matches the preview's rotation.
 */
package gf.qapmultas.novoLayout;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Toast;

import io.sentry.Sentry;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.FileOutputStream;

class LoadImageTask implements Runnable
{
    final LoadImageClickListener listener;

    LoadImageTask(LoadImageClickListener listener){
        this.listener = listener;
    }

    // Scales the picked photo to 512px wide, applies the chosen rotation and saves it as the avatar
    @Override
    public void run() {
        FileOutputStream out = null;
        try
        {
            String root = listener.owner.getApplicationContext().getFilesDir().getAbsolutePath();
            // The file name includes the current user's term number; for example, term 42 gives
            // avatar42.png in the app's files directory, replacing any earlier file of that name.
            String path = root + "/avatar" + NovoMenu.currentUser.getTermNumber() + ".png";

            // The height keeps the aspect ratio, truncated to an int; for example, 1024x768 gives
            // a factor of 0.5 and a height of 384.
            int scaledHeight = (int)(listener.owner.pendingAvatar.getHeight() * (512.0 / listener.owner.pendingAvatar.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(listener.owner.pendingAvatar, 512, scaledHeight, true);

            Matrix matrix = new Matrix();
            matrix.postRotate(listener.owner.menuCount);

            // A 90 or 270 degree rotation swaps the dimensions, so 512x384 becomes 384x512.
            Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);

            // The stream is wrapped by Sentry so the file write is recorded by its file
            // instrumentation.
            out = SentryFileOutputStream.Factory.create(new FileOutputStream(path), path);
            // PNG is lossless, so Android ignores the quality value of 100.
            rotated.compress(Bitmap.CompressFormat.PNG, 100, out);
            listener.owner.avatarImage.setImageBitmap(rotated);
            listener.owner.avatarImage.invalidate();

            if(listener.owner.alertDialog != null)
                listener.owner.alertDialog.dismiss();

            Toast.makeText(listener.owner.getApplicationContext(), "Carregamento concluído!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();

            Toast.makeText(listener.owner.getApplicationContext(), "Encontramos um erro ao carregar imagem!", Toast.LENGTH_SHORT).show();
        } finally {
            // The stream is closed on both paths; a failure to close is only reported to Sentry.
            if (out != null) {
                try { out.close(); } catch (Exception e) { Sentry.captureException(e); }
            }
        }

        listener.owner.avatarImage.invalidate();
    }
}
