/*
 * Wires the new-folder dialog's buttons once it is shown, because AlertDialog buttons exist only
 * after show(). SALVAR is coloured blue and given a SalvarPastaClickListener, and CANCELAR a
 * CancelarPastaClickListener; each is handed this listener, which carries the activity and the
 * name field.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import gf.qapmultas.R;

class CreatePastaDialogListener implements DialogInterface.OnShowListener {
    final PortariaDetalheActivity activity;
    final EditText nomeInput;

    CreatePastaDialogListener(PortariaDetalheActivity activity, EditText nomeInput) {
        this.activity = activity;
        this.nomeInput = nomeInput;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        activity.novaPastaDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity.context, R.color.azul));

        activity.novaPastaDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SalvarPastaClickListener(this));

        activity.novaPastaDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelarPastaClickListener(this));
    }
}
