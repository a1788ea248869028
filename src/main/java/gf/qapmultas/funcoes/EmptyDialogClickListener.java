/*
 * Supplies a dialog button handler that does nothing, so a click only triggers the dialog's
 * default dismissal.
 */
package gf.qapmultas.funcoes;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final EnquadramentoDetalheActivity activity;

    EmptyDialogClickListener(EnquadramentoDetalheActivity enquadramentodetalheactivity) {
        activity = enquadramentodetalheactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int j) {

    }
}
