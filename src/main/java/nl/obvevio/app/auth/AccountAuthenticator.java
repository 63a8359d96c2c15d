package nl.obvevio.app.auth;

import android.content.Context;
import android.util.Pair;

import nl.obvevio.app.Config;
import nl.obvevio.app.data.model.exceptions.InvalidCredentialsException;
import nl.obvevio.app.service.ObvevioService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.jboss.resteasy.util.BasicAuthHelper;

@EBean
public class AccountAuthenticator extends BaseAccountAuthenticator {
    @Bean Config config;
    @Bean ObvevioService obvevioService;

    public AccountAuthenticator(Context context) {
        super(context);
    }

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
        try {
            obvevioService.getUser(accountId, password);
        } catch (InvalidCredentialsException e) {
            return Pair.create(AuthenticationResult.INVALID_CREDENTIALS, null);
        } catch (Throwable e) {
            return Pair.create(AuthenticationResult.FAILED, null);
        }
        return Pair.create(AuthenticationResult.OK, BasicAuthHelper.createHeader(accountId, password));
    }
}
