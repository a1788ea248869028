/*
 * Runs once the new-folder dialog is shown, when its buttons exist. It tints the positive button
 * and gives both buttons new click handlers, CreateFolderClickListener and
 * CancelFolderClickListener, which share this listener's activity and name field.
 */
package gf.qapmultas.funcoes;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import gf.qapmultas.R;

class FolderDialogShowListener implements DialogInterface.OnShowListener {
    final EnquadramentoDetalheActivity activity;
    final EditText text;

    FolderDialogShowListener(EnquadramentoDetalheActivity enquadramentodetalheactivity, EditText edittext) {
        activity = enquadramentodetalheactivity;
        text = edittext;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        activity.dialogNovaPasta.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity.context, R.color.azul));

        Button buttonSave = activity.dialogNovaPasta.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the positive button's listener stops the dialog from closing automatically, so
        // validation errors keep it open.
        buttonSave.setOnClickListener(new CreateFolderClickListener(this));

        Button buttonCancel = activity.dialogNovaPasta.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonCancel.setOnClickListener(new CancelFolderClickListener(this));

    }
}
