/*
 * Handles the cancel button of the new-folder dialog: it hides the soft keyboard for the tapped
 * view's window, then dismisses the activity's dialog, so no folder is created.
 */
package gf.qapmultas.funcoes;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CancelFolderClickListener implements View.OnClickListener {
    final FolderDialogShowListener showListener;

    CancelFolderClickListener(FolderDialogShowListener folderdialogshowlistener) {
        showListener = folderdialogshowlistener;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager inputmethodmanager = (InputMethodManager) showListener.activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        showListener.activity.dialogNovaPasta.dismiss();

    }
}
