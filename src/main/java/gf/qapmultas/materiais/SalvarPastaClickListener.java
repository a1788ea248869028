/*
 * Validates and saves a new folder name from the new-folder dialog. On a tap it hides the keyboard
 * and loads the user's folders through PastaDao. An empty or already used name puts an error on
 * the field; otherwise the owning activity's createPasta is called, and the dialog closes only
 * when that reports success. The activity, the name field and the dialog come from whichever
 * listener field is set.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import util.AppUtils;

import io.sentry.Sentry;

import java.util.List;

import app.model2.Schedule;

import app.db.PastaDao;

class SalvarPastaClickListener implements View.OnClickListener {
    NovaPastaShowListener listener;
    // Set instead of listener when the dialog belongs to PortariaDetalheActivity.
    CreatePastaDialogListener createListener;

    SalvarPastaClickListener(NovaPastaShowListener listener) {
        this.listener = listener;
    }

    SalvarPastaClickListener(CreatePastaDialogListener listener) {
        this.createListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each constructor sets only its own field, so a null listener means createListener
        // supplies everything.
        Context context = listener != null ? listener.activity.context : createListener.activity.context;
        EditText nameInput = listener != null ? listener.nameInput : createListener.nomeInput;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        PastaDao adapter=null;
        List lstPastas = null;
        try {

            adapter = new PastaDao(context);
            adapter.open();
            // The folder list is read before validation because the duplicate check and
            // createPasta's next page size both depend on it.
            lstPastas = adapter.listByUsuario(listener != null ? listener.activity.userSession.getTermNumber() : createListener.activity.user.getTermNumber());

        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
            // A failed read ends the tap with the dialog still open and nothing saved.
            return;

        } finally {
            if (adapter != null)
                adapter.close();
        }

        if (AppUtils.isNullOrEmpty(nameInput.getText().toString())){
            nameInput.setError("Digite um nome para a pasta");
        } else {

            boolean nomeOK = true;
            for (Schedule pasta : (List<Schedule>) lstPastas) {
                // The match is exact and case-sensitive against each folder's suffix, which
                // createPasta fills with the typed name, so "Multas" and "multas" count as
                // different.
                if (nameInput.getText().toString().equals(pasta.getSuffix())) {
                    nameInput.setError("Nome já utilizado, tente um diferente");
                    nomeOK = false;
                    break;
                }
            }

            if (nomeOK){
                boolean pastaCriada = listener != null
                        ? listener.activity.createPasta(lstPastas,listener.activity.iconName,nameInput.getText().toString())
                        : createListener.activity.createPasta(lstPastas,createListener.activity.iconName,nameInput.getText().toString());
                // On failure createPasta has already reported the exception, so the dialog stays
                // open for another try.
                if (pastaCriada) {
                    (listener != null ? listener.activity.novaPastaDialog : createListener.activity.novaPastaDialog).dismiss();
                }
            }
        }
    }
}
