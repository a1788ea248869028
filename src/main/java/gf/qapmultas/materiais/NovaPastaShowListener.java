/*
 * Wires the new-folder dialog's buttons once it is shown, when getButton returns real buttons. The
 * positive button turns blue and saves through SalvarPastaClickListener, and the negative one
 * closes through CancelarPastaClickListener; both reach the activity and name field through this
 * listener.
 */
package gf.qapmultas.materiais;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import gf.qapmultas.R;

class NovaPastaShowListener implements DialogInterface.OnShowListener {
    DeliberacaoDetalheActivity activity;
    EditText nameInput;

    NovaPastaShowListener(DeliberacaoDetalheActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        activity.novaPastaDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity.context,R.color.azul));
        activity.novaPastaDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SalvarPastaClickListener(this));
        activity.novaPastaDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelarPastaClickListener(this));
    }
}
