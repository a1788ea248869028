/*
 * Validates and saves a new folder when the dialog's save button is tapped, working directly on
 * the fragment's fields. It hides the keyboard and refreshes the fragment's list from the adapter.
 * It then rejects an empty name, or one equal to an existing folder's suffix, and otherwise calls
 * insertPasta. Only on success does it close the dialog and highlight and scroll to the new
 * folder.
 */
package favorito;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import util.AppUtils;

import java.util.Iterator;

import app.model2.Schedule;

class SaveClickListener implements View.OnClickListener {

    private final DialogShowListener listener;

    SaveClickListener(DialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        InputMethodManager imm = (InputMethodManager) listener.fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        boolean flag_nome_repetido = false;

        // Refreshed first so the duplicate check and insertPasta's position both see the current
        // order.
        listener.fragment.pastas = listener.fragment.adapter.refreshEmptyState();

        // se nome for nulo ou vazio no campo informar o erro
        if(AppUtils.isNullOrEmpty(listener.nameInput.getText().toString())){
            listener.nameInput.setError("Digite um nome para a pasta");
        }
        else {
            for (Iterator iterator = listener.fragment.pastas.iterator(); iterator.hasNext(); ) {
                Schedule pasta = (Schedule) iterator.next();

                // An exact, case-sensitive match, so "Casa" and "casa" count as different names.
                if (listener.nameInput.getText().toString().equals(pasta.getSuffix())) {
                    flag_nome_repetido = true;
                    break;
                }
            }

            if (flag_nome_repetido) {
                listener.nameInput.setError("Nome já utilizado, tente um diferente");
            } else {

                if (listener.fragment.insertPasta(listener.fragment.iconName, listener.nameInput.getText().toString())) {

                    listener.fragment.newPastaDialog.dismiss();
                    // insertPasta appended the new row, so its index is size - 1.
                    listener.fragment.adapter.setHighlight(true, listener.fragment.pastas.size() - 1);
                    listener.fragment.adapter.replaceItems(listener.fragment.pastas);
                    listener.fragment.recyclerView.scrollToPosition(listener.fragment.pastas.size() - 1);
                }
            }
        }
    }
}
