/*
 * Styles the new-folder dialog's positive button once the dialog is shown, and hands the fragment
 * and name field held here to a SaveClickListener.
 */
package favorito;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import gf.qapmultas.R;

class DialogShowListener implements DialogInterface.OnShowListener {

    final FavoritoPastaFragment fragment;
    final EditText nameInput;

    DialogShowListener(FavoritoPastaFragment fragment, EditText nameInput) {
        this.fragment = fragment;
        this.nameInput = nameInput;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button exists only after the dialog is shown, which is why this runs in onShow.
        Button button = fragment.newPastaDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextColor(ContextCompat.getColor(fragment.context, R.color.azul));

        // Installing this listener after show keeps the dialog open when validation fails. The
        // builder's own positive handler would dismiss it on every tap.
        button.setOnClickListener(new SaveClickListener(this));

    }
}
