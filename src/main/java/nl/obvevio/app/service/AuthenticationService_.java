/*
 * Generated subclass that fills in AuthenticationService's injected authenticator.
 */
package nl.obvevio.app.service;

import nl.obvevio.app.auth.AccountAuthenticator_;

/**
 * Sets the authenticator bean that the account system reaches through onBind.
 */
public final class AuthenticationService_ extends AuthenticationService {

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so the field is already set when the base onCreate and any
        // later onBind read it.
        init_();
        super.onCreate();
    }

    private void init_() {
        accountAuthenticator = AccountAuthenticator_.getInstance_(this);
    }
}
