/*
 * Handles CANCELAR in the new-folder dialog. It hides the keyboard for the clicked button's window
 * and dismisses the activity's newFolderDialog, which it reaches through the
 * SaveDialogShowListener that attached it.
 */
package gf.qapmultas.materiais;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CancelClickListener implements View.OnClickListener {
    final SaveDialogShowListener dialogListener;

    CancelClickListener(SaveDialogShowListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) dialogListener.activity.context.getSystemService(EquipamentoDetalheActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        dialogListener.activity.newFolderDialog.dismiss();
    }
}
