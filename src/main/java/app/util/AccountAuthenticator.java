/*
 * Subclasses AbstractAccountAuthenticator for the Android account framework, but each of the seven
 * overridden operations returns null. Callers therefore get no result Bundle, intent or token
 * label back from it.
 */
package app.util;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    // simple constructor
    public AccountAuthenticator(Context context) {
        // The Context goes straight to AbstractAccountAuthenticator, and this class keeps no
        // fields of its own.
        super(context);
    }

    /**
     * The requested account type, token type, features and options are all ignored, and the caller
     * gets null instead of a Bundle.
     */
    public Bundle addAccount(
            AccountAuthenticatorResponse
                    response,
            String
                    accountType,
            String
                    authTokenType,
            String[]
                    requiredFeatures,
            Bundle
                    options) {
        return null;
    }

    public Bundle confirmCredentials(
            AccountAuthenticatorResponse
                    response,
            Account
                    account,
            Bundle
                    options) {
        return null;
    }

    public Bundle editProperties(
            AccountAuthenticatorResponse
                    response,
            String
                    accountType) {
        return null;
    }

    /**
     * Returns null whatever account or token type is asked for, so no token is issued through this
     * class.
     */
    public Bundle getAuthToken(
            AccountAuthenticatorResponse
                    response,
            Account
                    account,
            String
                    authTokenType,
            Bundle
                    options) {
        return null;
    }

    /**
     * Returns null for any token type, including null.
     */
    public String getAuthTokenLabel(
            String
                    authTokenType) {
        return null;
    }

    public Bundle updateCredentials(
            AccountAuthenticatorResponse
                    response,
            Account
                    account,
            String
                    authTokenType,
            Bundle
                    options) {
        return null;
    }

    /**
     * Never reports a result, since it returns null for every feature list.
     */
    public Bundle hasFeatures(
            AccountAuthenticatorResponse
                    response,
            Account
                    account,
            String[]
                    features) {
        return null;
    }
}
