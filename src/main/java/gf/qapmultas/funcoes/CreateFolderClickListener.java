/*
 * Validates and saves a new folder name typed into the dialog. It loads the user's existing
 * folders through PastaDao. An empty name, or one equal to an existing folder's suffix, gets an
 * error on the text field. Otherwise it asks the activity to create the folder and dismisses the
 * dialog only when that reports success.
 */
package gf.qapmultas.funcoes;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.db.PastaDao;
import app.model2.Schedule;
import util.AppUtils;

import io.sentry.Sentry;

import java.util.List;

class CreateFolderClickListener implements View.OnClickListener {
    final FolderDialogShowListener showListener;

    CreateFolderClickListener(FolderDialogShowListener folderdialogshowlistener) {
        showListener = folderdialogshowlistener;
    }

    @Override
    public void onClick(View view) {
        List<Schedule> lista = null;
        // The keyboard is hidden before any validation.
        InputMethodManager inputmethodmanager = (InputMethodManager) showListener.activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        PastaDao pastadao = null;
        inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // If loading the folders fails, the error is reported and the click ends with the dialog
        // still open; the finally block closes the DAO in both cases.
        try {
            pastadao = new PastaDao(showListener.activity.context);
            pastadao.open();
            lista = pastadao.listByUsuario(showListener.activity.usuario.getId());

        } catch (Exception exception) {
            Sentry.captureException(exception);
            exception.printStackTrace();
            return;
        }
        finally {
            if (pastadao != null)
            pastadao.close();
        }

        if (AppUtils.isNullOrEmpty(showListener.text.getText().toString())) {
            showListener.text.setError("Digite um nome para a pasta");
            return;
        } else {
            for (Schedule pasta : lista) {
                // The comparison is exact: with an existing "Multas", typing "multas" or "Multas "
                // passes this check.
                if (showListener.text.getText().toString().equals(pasta.getSuffix())) {
                    showListener.text.setError("Nome já utilizado, tente um diferente");
                    return;
                }
            }
            boolean salvo = showListener.activity.criarPastaFavorito(lista,showListener.activity.nomeIcone, showListener.text.getText().toString());
            if (salvo)
                showListener.activity.dialogNovaPasta.dismiss();
        }
    }
}
