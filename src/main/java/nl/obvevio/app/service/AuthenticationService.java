/*
 * Binds the account authenticator to the system account framework: only the authenticator intent
 * action receives the authenticator's binder, and any other or missing action receives null.
 */
package nl.obvevio.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import nl.obvevio.app.auth.AccountAuthenticator;

public class AuthenticationService extends Service {
    AccountAuthenticator accountAuthenticator;

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
            return accountAuthenticator.getIBinder();
        }
        return null;
    }
}
