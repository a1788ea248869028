/*
 * Opens the registration screen through the activity's shared launcher. When that screen returns
 * RESULT_OK, it shows a non-cancelable progress dialog and posts a LoginResultRunnable to the main
 * looper 100 ms later, which signs the new user in. The dialog is stored on the activity so that
 * login() can dismiss it.
 */
package gf.qapmultas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.activity.result.ActivityResult;

class CadastroClickListener implements View.OnClickListener {

    final MainActivity activity;

    CadastroClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity.context, NewCadastro1Activity.class);

        activity.activityLauncher.launch(intent, result -> handleResult(result));

        activity.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
    }

    private void handleResult(ActivityResult result) {
        // Any other result code, such as the user backing out of registration, leaves the login
        // screen as it was.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();

            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage("AUTENTICANDO ACESSO");
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.show();

            new Handler(Looper.getMainLooper()).postDelayed(new LoginResultRunnable(this, intent), 100);
        }
    }
}
