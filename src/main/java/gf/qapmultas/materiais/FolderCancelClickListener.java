/*
 * Handles the Cancel button of the restriction screen's new-folder dialog by hiding the soft
 * keyboard from the clicked button's window and then dismissing the dialog without saving
 * anything.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FolderCancelClickListener implements View.OnClickListener {
    final FolderDialogListener dialogListener;

    FolderCancelClickListener(FolderDialogListener listener){
        this.dialogListener = listener;
    }
    @Override
    public void onClick(View view) {

        // dialogListener.activity is set only when the listener was built for
        // RestricoesDetalheActivity.
        InputMethodManager imm = (InputMethodManager) dialogListener.activity.contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        dialogListener.activity.novaPastaDialog.dismiss();

    }
}
