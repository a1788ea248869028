package gf.qapmultas.materiais;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import util.AppUtils;

import io.sentry.g3_2;

import java.util.List;

import app.model2.Schedule;

import app.db.PastaDao;

/**
 * Validates the folder name against this user's folders and creates the folder. Any failure leaves
 * the dialog open with an error or for retry.
 */
class SalvarPastaClickListener implements View.OnClickListener {
    NovaPastaShowListener listener;

    SalvarPastaClickListener(NovaPastaShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) listener.activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        PastaDao adapter=null;
        List lstPastas = null;
        try {

            adapter = new PastaDao(listener.activity.context);
            adapter.openDb();
            // The list is needed both to reject duplicate names and to derive the new folder's
            // page size in createPasta.
            lstPastas = adapter.listByUser(listener.activity.userSession.getId());

        } catch (Exception ex) {
            g3_2.g(ex);
            ex.printStackTrace();

        } finally {
            if (adapter != null)
                adapter.closeDb();
        }

        if (AppUtils.isNullOrEmpty(listener.nameInput.getText().toString())){
            listener.nameInput.setError("Digite um nome para a pasta");
        } else {

            boolean nomeOK = true;
            for (Schedule pasta : (List<Schedule>) lstPastas) {
                // Exact match: names differing only in case or surrounding spaces are accepted.
                if (listener.nameInput.getText().toString().equals(pasta.getName())) {
                    listener.nameInput.setError("Nome já utilizado, tente um diferente");
                    nomeOK = false;
                    break;
                }
            }

            if (nomeOK){
                boolean pastaCriada = listener.activity.createPasta(lstPastas,listener.activity.iconName,listener.nameInput.getText().toString());
                // Dismissed only on success, so a failed insert can be retried without retyping.
                if (pastaCriada) {
                    listener.activity.novaPastaDialog.dismiss();
                }
            }
        }
    }
}
