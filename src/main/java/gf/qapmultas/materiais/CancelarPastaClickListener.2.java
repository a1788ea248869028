package gf.qapmultas.materiais;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the keyboard that showNovaPastaDialog forced open, then closes the dialog.
 */
class CancelarPastaClickListener implements View.OnClickListener {
    final CreatePastaDialogListener listener;

    CancelarPastaClickListener(CreatePastaDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        InputMethodManager imm = (InputMethodManager) listener.activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);

        listener.activity.novaPastaDialog.dismiss();
    }
}
