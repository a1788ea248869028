package gf.qapmultas.funcoes;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import gf.qapmultas.R;

/**
 * Dialog buttons exist only once the dialog is shown, so their click handlers are replaced here,
 * which stops the automatic dismiss on click.
 */
class FolderDialogShowListener implements DialogInterface.OnShowListener {
    final EnquadramentoDetalheActivity activity;
    final EditText text;

    FolderDialogShowListener(EnquadramentoDetalheActivity enquadramentodetalheactivity, EditText edittext) {
        activity = enquadramentodetalheactivity;
        text = edittext;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        // -1 is BUTTON_POSITIVE (save) and -2 is BUTTON_NEGATIVE (cancel).
        activity.dialogNovaPasta.getButton(-1).setTextColor(ContextCompat.getColor(activity.context, R.color.azul));

        Button buttonSave = activity.dialogNovaPasta.getButton(-1);
        buttonSave.setOnClickListener(new CreateFolderClickListener(this));

        Button buttonCancel = activity.dialogNovaPasta.getButton(-2);
        buttonCancel.setOnClickListener(new CancelFolderClickListener(this));

    }
}
