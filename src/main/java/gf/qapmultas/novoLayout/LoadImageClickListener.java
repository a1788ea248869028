/*
 * Click handler that shows a short loading toast from the owning NovoMenu's application context,
 * then posts a LoadImageTask to the main looper, which runs it 500 ms later on the UI thread.
 */
package gf.qapmultas.novoLayout;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

class LoadImageClickListener implements View.OnClickListener
{
    final NovoMenu owner;
    LoadImageClickListener(NovoMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        Toast.makeText(owner.getApplicationContext(), "Carregando sua imagem...", Toast.LENGTH_SHORT).show();

        new Handler(Looper.getMainLooper()).postDelayed(new LoadImageTask(LoadImageClickListener.this), 500);
    }
}
