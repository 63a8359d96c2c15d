/*
 * Singleton account manager that configures the shared account-manager base class from Config and
 * builds accounts of the nested Account type. The base class receives the context, account type,
 * token type and multi-account flag in afterInject, once both fields are injected. Each Account
 * keeps an id in the system account's user data under accountId and counts as valid only when that
 * id is present.
 */
package nl.obvevio.app.auth;

import android.content.Context;
import android.os.Bundle;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import nl.renmelix.android.accountmanager.AccountManager;
import nl.obvevio.app.Config;

@EBean(scope = EBean.Scope.Singleton)
public class ObvevioAccountManager extends AccountManager<String> {
    @RootContext
    Context context;

    @Bean
    Config config;

    @AfterInject
    void afterInject() {
        super.init(context, config.AUTH_ACCOUNT_TYPE, config.AUTH_TOKEN_NORMAL_ACCESS, config.ALLOWS_MULTIPLE_ACCOUNTS);
    }

    /**
     * Both factory overrides return the nested Account, which the cast in getCurrentAccount
     * depends on.
     */
    @Override
    public nl.renmelix.android.accountmanager.Account<String> getAccountInstance(Bundle accountBundle) {
        return new Account(context, accountBundle);
    }

    @Override
    public nl.renmelix.android.accountmanager.Account<String> getAccountInstance(android.accounts.Account account, String authToken) {
        return new Account(context, account, authToken);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onAccountRemoved(boolean last) {
    }

    /**
     * Builds an account from plain values and sets its id directly; apart from setData, this is
     * the only path that assigns the id.
     */
    public static Account getAccountInstance(String accountName, String accountType, String authToken, String id) {
        return Account.getInstance(accountName, accountType, authToken, id);
    }

    @Override
    public Account getCurrentAccount() {
        return (Account) super.getCurrentAccount();
    }

    /**
     * The Account class encapsulates the user credentials
     */
    public static class Account extends nl.renmelix.android.accountmanager.Account<String> {
        private static final String KEY_ACCOUNT_ID = "accountId";

        private String id;

        private Account(String name, String accountType, String authToken) {
            super(name, accountType, authToken);
        }

        public Account(Context context, Bundle accountData) {
            super(context, accountData);
        }

        public Account(Context context, android.accounts.Account account, String authToken) {
            super(context, account, authToken);
        }

        private static Account getInstance(String name, String accountType, String authToken, String id) {
            Account account = new Account(name, accountType, authToken);
            account.setId(id);
            return account;
        }

        /**
         * The account name, not the id, serves as the identifier.
         */
        @Override
        public String getIdentifier() {
            return getName();
        }

        @Override
        protected void setData(android.accounts.AccountManager accountManager, android.accounts.Account account) {
            // Reads the id back from user data. A missing key leaves it null, which makes
            // isDataValid return false.
            id = accountManager.getUserData(account, KEY_ACCOUNT_ID);
        }

        @Override
        protected boolean isDataValid() {
            return id != null;
        }

        @Override
        protected void putUserData(Bundle data) {
            // Writes the id under the same key that setData reads, so a stored account keeps its
            // id on reload.
            data.putString(KEY_ACCOUNT_ID, id);
        }

        public String getId() {
            return id;
        }

        private void setId(String id) {
            this.id = id;
        }
    }
}
