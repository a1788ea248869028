/*
 * Validates and saves a new folder from the restriction screen's dialog. On a click it hides the
 * keyboard and reads the user's existing folders. It rejects an empty name, or one equal to an
 * existing folder's suffix, by showing an error on the input. Otherwise it asks the activity to
 * create the folder and closes the dialog only if creation succeeded.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import util.AppUtils;

import io.sentry.Sentry;

import java.util.List;

import app.model2.Schedule;

import app.db.PastaDao;

class FolderSaveClickListener implements View.OnClickListener {
    final FolderDialogListener dialogListener;

    FolderSaveClickListener(FolderDialogListener listener){
        this.dialogListener = listener;
    }
    @Override
    public void onClick(View view) {

        InputMethodManager imm = (InputMethodManager) dialogListener.activity.contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        List p = null;
        PastaDao pastaDao=null;
        // If the folder list can't be read, the failure goes to Sentry and the dialog stays open
        // with no error shown.
        try {
            pastaDao = new PastaDao(dialogListener.activity.contexto);
            pastaDao.open();
            p = pastaDao.listByUsuario(dialogListener.activity.usuario.getTermNumber());
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            return;
        } finally {
            if (pastaDao != null)
                pastaDao.close();
        }
        if (AppUtils.isNullOrEmpty(dialogListener.nameInput.getText().toString())) {
            dialogListener.nameInput.setError("Digite um nome para a pasta");
            return;
        } else {
            for (Schedule pasta : (List<Schedule>)p) {
                // The comparison is exact and case-sensitive, and the same list is then passed to
                // createFolder.
                if (dialogListener.nameInput.getText().toString().equals(pasta.getSuffix())) {
                    dialogListener.nameInput.setError("Nome já utilizado, tente um diferente");
                    return;
                }
            }
            if (dialogListener.activity.createFolder(p, dialogListener.activity.pastaIcone, dialogListener.nameInput.getText().toString())) {
                dialogListener.activity.novaPastaDialog.dismiss();
            }

        }
    }
}
