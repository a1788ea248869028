/*
 * Handles the new-folder dialog's save press. It reads the user's existing folders through
 * PastaDao. It rejects an empty or already-used name by setting an error on the dialog's EditText.
 * Otherwise it asks the activity's createFolder to store the folder with the current selectedIcon.
 * The dialog stays open after any rejection or failure and is dismissed only when createFolder
 * returns true.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.db.PastaDao;

import app.model2.Schedule;

import util.AppUtils;

import io.sentry.Sentry;

import java.util.List;

class SaveFolderClickListener implements View.OnClickListener {
    final FolderDialogListener listener;
    SaveFolderClickListener(FolderDialogListener listener){

        this.listener =listener;
    }
    @Override
    public void onClick(android.view.View v) {
        InputMethodManager imm = (InputMethodManager)
                listener.sinalizacaoActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // A read failure is reported to Sentry and the press is dropped before any name check, so
        // the dialog stays open.
        PastaDao pastaDao = null;
        List folders = null;
        try {
            pastaDao = new PastaDao(listener.sinalizacaoActivity.context);
            pastaDao.open();
            folders = pastaDao.listByUsuario(listener.sinalizacaoActivity.userSession.getTermNumber());
        }
        catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
            return;
        }
        finally{
            if(pastaDao!=null){

                pastaDao.close();
            }
        }
        if(AppUtils.isNullOrEmpty(listener.input.getText().toString())){
            listener.input.setError("Digite um nome para a pasta");
            return;
        }
        for(Schedule folder : (List<Schedule>)folders){
            // Exact, case-sensitive match against each folder's suffix, which is the field
            // createFolder stores the name in.
            if(listener.input.getText().toString().equals( folder.getSuffix())){
                listener.input.setError("Nome já utilizado, tente um diferente");
                return;
            }
        }
        if(listener.sinalizacaoActivity.createFolder(folders, listener.sinalizacaoActivity.selectedIcon,listener.input.getText().toString())){
            listener.sinalizacaoActivity.newFolderDialog.dismiss();
        }

    }
}
