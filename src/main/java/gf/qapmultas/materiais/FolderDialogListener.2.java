package gf.qapmultas.materiais;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import gf.qapmultas.R;

/**
 * Wires the new-folder dialog's buttons once it is shown, because getButton returns null before
 * that. Replacing the positive listener removes the automatic dismiss, so a rejected name keeps
 * the dialog open.
 */
class FolderDialogListener implements DialogInterface.OnShowListener {
    final SinalizacaoDetalheActivity activity;
    final EditText input;
    FolderDialogListener(final SinalizacaoDetalheActivity activity, final EditText input){
        this.activity =activity;
        this.input = input;
    }
    @Override
    public void onShow(DialogInterface dialog) {
        activity.newFolderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(activity.context, R.color.azul));
        activity.newFolderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveFolderClickListener(this));
        activity.newFolderDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelFolderClickListener(this));
    }
}
