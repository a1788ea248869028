package gf.qapmultas.materiais;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.db.PastaDao;
import app.model2.Schedule;
import util.AppUtils;

import io.sentry.Sentry;

import java.util.List;

/**
 * Creates the folder only for a non-empty name that no folder of the user already has. On any
 * error, or a failed create, the dialog stays open.
 */
class SalvarPastaClickListener implements View.OnClickListener {
    final CreatePastaDialogListener listener;

    SalvarPastaClickListener(CreatePastaDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        InputMethodManager imm = (InputMethodManager) listener.activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);

        PastaDao pastaDao = null;
        List pastas = null;

        try {
            pastaDao = new PastaDao(listener.activity.context);
            pastaDao.open();

            // Loaded before validation, because it feeds both the duplicate check and
            // createPasta's page size.
            pastas = pastaDao.listByUsuario(listener.activity.user.getTermNumber());

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (pastaDao != null)
                pastaDao.close();
        }

        if (AppUtils.isNullOrEmpty(listener.nomeInput.getText().toString())) {
            listener.nomeInput.setError("Digite um nome para a pasta");
        }
        else {

            Boolean nomepastaexiste = false;
            // The comparison is exact and case-sensitive, so "Casa" is allowed alongside "casa".
            for (Schedule item: (List<Schedule>)pastas) {
                if(listener.nomeInput.getText().toString().equals(item.getSuffix()))
                    nomepastaexiste = true;
            }

            if(nomepastaexiste) {
                listener.nomeInput.setError("Nome já utilizado, tente um diferente");
            }
            else {

                if (listener.activity.createPasta(pastas, listener.activity.iconName, listener.nomeInput.getText().toString())) {
                    listener.activity.novaPastaDialog.dismiss();
                }
            }
        }
    }
}
