/*
 * Logs the same new account in twice through the login screen. It then checks that AccountManager
 * holds exactly one account of the app's type, named by the e-mail, whose password is the session
 * user's API key. It also checks that AuthenticatorService hands out a binder for the standard
 * authenticator action.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import gf.qapmultas.novoLayout.NovoMenu;
import gf.qapmultas.services.AuthenticatorService;

public class AccountTest extends AppTestBase {

    @Test
    public void loginLeavesOneAndroidAccountWithTheApiKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = newAccount();
        login(email, "senha123", NovoMenu.class);
        // The repeated login is what separates replacing the account from adding a second one.
        login(email, "senha123", NovoMenu.class);
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.accountType));
        assertEquals("a second login replaces the account", 1, accounts.length);
        assertEquals(email, accounts[0].name);
        String apiKey = new app.util.UserSession(app).getUser().getApiKey();
        assertEquals(apiKey, AccountManager.get(app).getPassword(accounts[0]));
        // Creates the service through Robolectric and requires a non-null binder for the
        // AccountAuthenticator action.
        assertNotNull(Robolectric.buildService(AuthenticatorService.class, new Intent()).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator")));
    }
}
