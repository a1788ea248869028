/*
 * Fills the login fields from the registration result's e-mail and password extras, then calls
 * login() so the new account passes the same checks as a manual sign-in.
 */
package gf.qapmultas;

import android.content.Intent;

class LoginResultRunnable implements Runnable {

    final CadastroClickListener listener;
    final Intent intent;

    LoginResultRunnable(CadastroClickListener listener, Intent intent) {
        this.listener = listener;
        this.intent = intent;
    }

    public void run() {
        listener.activity.emailInput.setText(intent.getStringExtra("RETORNO_EMAIL"));
        listener.activity.passwordInput.setText(intent.getStringExtra("RETORNO_SENHA"));
        listener.activity.login();
    }
}
