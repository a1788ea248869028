/*
 * Handles SALVAR in the new-folder dialog. It hides the keyboard and loads the user's folders. It
 * rejects an empty name, or one equal to an existing folder's suffix, by showing an error on the
 * field; otherwise it calls createFolder and dismisses the dialog only when that returns true.
 */
package gf.qapmultas.materiais;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import util.AppUtils;

import io.sentry.Sentry;

import java.util.List;

import app.model2.Schedule;

import app.db.PastaDao;

class SaveClickListener implements View.OnClickListener {

    final SaveDialogShowListener dialogListener;

    SaveClickListener(SaveDialogShowListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void onClick(View view) {

        InputMethodManager imm = (InputMethodManager) dialogListener.activity.context.getSystemService(EquipamentoDetalheActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        PastaDao dao = null;
        List items = null;
        try {
            dao = new PastaDao(dialogListener.activity.context);
            dao.open();
            // If the folders cannot be read, the click ends here and the dialog stays open.
            items = dao.listByUsuario(dialogListener.activity.session.getTermNumber());
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            return;
        } finally {
            if (dao != null)
                dao.close();
        }

        // validar campo nome:
        //   vazio
        //   já existe
        if (AppUtils.isNullOrEmpty(dialogListener.text.getText().toString())) {
            dialogListener.text.setError("Digite um nome para a pasta");
            return;
        }

        for (Schedule item : (List<Schedule>)items) {
            // The comparison is exact and case-sensitive, so "Casa" and "casa" count as different
            // names.
            if (dialogListener.text.getText().toString().equals(item.getSuffix())) {
                dialogListener.text.setError("Nome já utilizado, tente um diferente");
                return;
            }
        }

        // When this returns false, the dialog stays open so the user can try again.
        if (dialogListener.activity.createFolder(items, dialogListener.activity.folderIconName, dialogListener.text.getText().toString()))
            dialogListener.activity.newFolderDialog.dismiss();

    }
}
