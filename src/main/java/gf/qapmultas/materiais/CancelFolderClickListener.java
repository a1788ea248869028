/*
 * Closes the new-folder dialog without saving: hides the soft keyboard, then dismisses the
 * activity's newFolderDialog.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CancelFolderClickListener implements View.OnClickListener{
    final FolderDialogListener listener;
    CancelFolderClickListener(FolderDialogListener listener){

        this.listener =listener;
    }
    @Override
    public void onClick(android.view.View v) {
        InputMethodManager imm = (InputMethodManager)
                listener.sinalizacaoActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard that showNewFolderDialog forced open with SHOW_FORCED.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        listener.sinalizacaoActivity.newFolderDialog.dismiss();
    }
}
