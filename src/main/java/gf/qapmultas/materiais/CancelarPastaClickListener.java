package gf.qapmultas.materiais;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Cancel button of the new-folder dialog: hides the keyboard, then dismisses the dialog. Nothing
 * is saved.
 */
class CancelarPastaClickListener implements View.OnClickListener{
    NovaPastaShowListener listener;

    CancelarPastaClickListener(NovaPastaShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) listener.activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        listener.activity.novaPastaDialog.dismiss();
    }
}
