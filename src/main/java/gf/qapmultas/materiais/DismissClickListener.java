/*
 * Dialog button listener with an empty onClick; the dialog still closes through AlertDialog's
 * standard button handling.
 */
package gf.qapmultas.materiais;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final PortariaDetalheActivity activity;

    DismissClickListener(PortariaDetalheActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
