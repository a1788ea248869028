/*
 * Shows a loading toast, then posts SaveAvatarRunnable to the main looper; the scaling and file
 * write run there half a second later.
 */
package gf.qapmultas;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

class SaveAvatarListener implements View.OnClickListener {
    final MeusDadosActivity activity;

    SaveAvatarListener(MeusDadosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(activity.getApplicationContext(), "Carregando sua imagem...", Toast.LENGTH_SHORT).show();
        new Handler(Looper.getMainLooper()).postDelayed(new SaveAvatarRunnable(this), 500L);
    }
}
