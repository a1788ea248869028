/*
 * Closes the new-folder dialog when its cancel button is tapped, hiding the soft keyboard first.
 * Either of two listener types can build it, and it reads the context and the dialog from
 * whichever one is set, checking the NovaPastaShowListener first.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CancelarPastaClickListener implements View.OnClickListener{
    NovaPastaShowListener listener;
    // Set instead of listener when the dialog belongs to PortariaDetalheActivity.
    CreatePastaDialogListener createListener;

    CancelarPastaClickListener(NovaPastaShowListener listener) {
        this.listener = listener;
    }

    CancelarPastaClickListener(CreatePastaDialogListener listener) {
        this.createListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each constructor sets only its own field, so a null listener means createListener
        // supplies the context and the dialog.
        Context context = listener != null ? listener.activity.context : createListener.activity.context;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        (listener != null ? listener.activity.novaPastaDialog : createListener.activity.novaPastaDialog).dismiss();
    }
}
