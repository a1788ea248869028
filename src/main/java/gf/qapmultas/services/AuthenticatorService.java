/*
 * Hands the binder of an AccountAuthenticator to any client that binds, building a new
 * authenticator on each onBind call.
 */
package gf.qapmultas.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.AccountAuthenticator;

public class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
