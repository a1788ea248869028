/*
 * Wires the new-folder dialog's buttons once it shows, since AlertDialog buttons exist only then.
 * SALVAR turns blue and goes to SaveClickListener, and CANCELAR goes to CancelClickListener; both
 * read activity and text from here.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import gf.qapmultas.R;

class SaveDialogShowListener implements DialogInterface.OnShowListener {

    final EquipamentoDetalheActivity activity;
    final EditText text;

    SaveDialogShowListener(EquipamentoDetalheActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    public void onShow(final DialogInterface dialog)
    {
        activity.newFolderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity.context,R.color.azul));
        // Replacing the default handler keeps the dialog open unless SaveClickListener dismisses
        // it.
        activity.newFolderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveClickListener(this));
        activity.newFolderDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener(this));
    }
}
