/*
 * Wires the buttons of a new-folder AlertDialog once it is shown, for either of two detail
 * screens. Each constructor fills the fields for one screen and leaves the other screen's fields
 * null, and onShow branches on which activity is set. The restriction screen gets
 * FolderSaveClickListener and FolderCancelClickListener, and the signalling screen gets
 * SaveFolderClickListener and CancelFolderClickListener. Setting a Button's own click listener
 * replaces the AlertDialog default, so a click no longer closes the dialog on its own.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import gf.qapmultas.R;

class FolderDialogListener implements DialogInterface.OnShowListener {
    final EditText nameInput;
    /**
     * Set only by the first constructor; the Folder*ClickListener classes read it, so they are
     * attached only in the restriction branch.
     */
    final RestricoesDetalheActivity activity;
    // The same dialog on SinalizacaoDetalheActivity, read by SaveFolderClickListener and
    // CancelFolderClickListener; null when the dialog belongs to RestricoesDetalheActivity.
    final SinalizacaoDetalheActivity sinalizacaoActivity;
    final EditText input;

    FolderDialogListener(RestricoesDetalheActivity activity, EditText input){
        this.activity = activity;
        this.nameInput = input;
        this.sinalizacaoActivity = null;
        this.input = null;
    }

    FolderDialogListener(final SinalizacaoDetalheActivity activity, final EditText input){
        this.activity = null;
        this.nameInput = null;
        this.sinalizacaoActivity = activity;
        this.input = input;
    }
    @Override
    public void onShow(DialogInterface dialog) {
        // getButton returns buttons only after the dialog has been shown, so this wiring runs here
        // rather than when the dialog is built.
        if (sinalizacaoActivity != null) {
            sinalizacaoActivity.newFolderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(sinalizacaoActivity.context, R.color.azul));
            sinalizacaoActivity.newFolderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveFolderClickListener(this));
            sinalizacaoActivity.newFolderDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelFolderClickListener(this));
            return;
        }

        activity.novaPastaDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity.contexto, R.color.azul));

        Button btn_save = activity.novaPastaDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_save.setOnClickListener(new FolderSaveClickListener(this));

        activity.novaPastaDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new FolderCancelClickListener(this));
    }
}
