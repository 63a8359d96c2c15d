/*
 * Concrete authenticator whose settings come from Config. It accepts any account id and password
 * and turns them into an HTTP Basic authorization header, which serves as the auth token.
 */
package nl.obvevio.app.auth;

import android.content.Context;
import android.util.Pair;

import nl.obvevio.app.Config;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.jboss.resteasy.util.BasicAuthHelper;

@EBean
public class AccountAuthenticator extends BaseAccountAuthenticator {
    @Bean Config config;

    public AccountAuthenticator(Context context) {
        super(context);
    }

    /**
     * Runs after config is injected, because init reads its token type, multi-account flag and
     * sign-in activity class.
     */
    @AfterInject
    void afterInject() {
        init(config.AUTH_TOKEN_NORMAL_ACCESS, config.ALLOWS_MULTIPLE_ACCOUNTS, config.AUTHENTICATOR_ACTIVITY);
    }

    @Override
    String getAccountType() {
        return config.AUTH_ACCOUNT_TYPE;
    }

    @Override
    Pair<AuthenticationResult, String> authenticateAccount(String accountId, String password) {
        return Pair.create(AuthenticationResult.OK, BasicAuthHelper.createHeader(accountId, password));
    }
}
