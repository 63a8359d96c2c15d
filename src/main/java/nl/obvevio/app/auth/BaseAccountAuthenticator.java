/*
 * Account authenticator for the system AccountManager: addAccount and getAuthToken return either a
 * result bundle or an intent for the sign-in activity, while subclasses supply the account type
 * and the credential check. init must run before those methods, because it sets the default token
 * type, the multi-account flag and the activity class they use. Static helpers join and split
 * tokens of the form accountId:sessionId.
 */
package nl.obvevio.app.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import nl.renmelix.android.accountmanager.BaseAccountAuthenticatorActivity;
import nl.obvevio.app.R;

public abstract class BaseAccountAuthenticator extends AbstractAccountAuthenticator {
    public static final int ERROR_CODE_SINGLE_ACCOUNT_ALLOWED = 0;
    private static final char AUTH_TOKEN_SEPARATOR = ':';
    private final Context mContext;
    /**
     * Created without a looper, so it runs on the thread that built the authenticator. A rejected
     * addAccount posts its error message here to show a toast; messages without a bundle or
     * message text are ignored.
     */
    private Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_CODE_SINGLE_ACCOUNT_ALLOWED:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String errorMessage = bundle.getString(AccountManager.KEY_ERROR_MESSAGE, null);
                        if (errorMessage != null) {
                            Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    };
    private String mDefaultAuthTokenType;
    private boolean mAllowsMultipleAccounts;
    private Class mAuthenticationActivityClass;

    public BaseAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    void init(String authTokenType, boolean allowMultipleAccounts, Class authenticationActivityClass) {
        this.mDefaultAuthTokenType = authTokenType;
        this.mAllowsMultipleAccounts = allowMultipleAccounts;
        this.mAuthenticationActivityClass = authenticationActivityClass;
    }

    /**
     * Example: accountId u1 and sessionId s9 give u1:s9. An id that itself contains a colon, such
     * as u:1, gives u:1:s9, which disassembleAuthToken rejects.
     */
    public static String assembleAuthToken(String accountId, String sessionId) {
        return accountId + AUTH_TOKEN_SEPARATOR + sessionId;
    }

    /**
     * Splits on every colon and requires exactly two parts. u1:s9 gives (u1, s9) and a:b:c throws.
     * split drops a trailing empty part, so u1: also throws, while :s9 yields an empty id.
     */
    public static Pair<String, String> disassembleAuthToken(String authToken) {
        String[] elements = authToken.split(Character.toString(AUTH_TOKEN_SEPARATOR));
        if (elements.length != 2) {
            throw new IllegalArgumentException("The auth token provided was of an invalid format (should contain two elements)");
        }
        return new Pair<String, String>(elements[0], elements[1]);
    }

    /**
     * Accounts already registered on the device under the subclass's account type.
     */
    private List<Account> getAccounts() {
        AccountManager am = AccountManager.get(mContext);
        Account[] accounts = am.getAccountsByType(getAccountType());
        return Arrays.asList(accounts);
    }

    abstract String getAccountType();

    abstract Pair<AuthenticationResult, String> authenticateAccount(String accountId, String password);

    private Bundle getAccountAuthenticatorIntentBundle(String accountType, String authTokenType, AccountAuthenticatorResponse response) {
        return getAccountAuthenticatorIntentBundle(accountType, authTokenType, response, null);
    }

    /**
     * Passing an account adds it and a revalidate flag as extras. Either way the returned bundle
     * holds only the intent under KEY_INTENT, which AccountManager treats as a request to start
     * that activity.
     */
    private Bundle getAccountAuthenticatorIntentBundle(String accountType, String authTokenType, AccountAuthenticatorResponse response, Account account) {
        Intent baseIntent = new Intent(mContext, mAuthenticationActivityClass);
        baseIntent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        baseIntent.putExtra(nl.renmelix.android.accountmanager.AccountManager.KEY_AUTH_TOKEN_TYPE, authTokenType);
        baseIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (account != null) {
            baseIntent.putExtra(BaseAccountAuthenticatorActivity.KEY_EXISTING_ACCOUNT, account);
            baseIntent.putExtra(BaseAccountAuthenticatorActivity.KEY_REVALIDATE_ACCOUNT, true);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, baseIntent);

        return bundle;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        if (authTokenType == null) {
            authTokenType = mDefaultAuthTokenType;
        }

        Bundle bundle;
        // Single-account mode: once any account of this type exists, an error bundle is returned
        // instead of the sign-in intent. The Message keeps its default what of 0, which equals
        // ERROR_CODE_SINGLE_ACCOUNT_ALLOWED and selects the toast branch in mToastHandler.
        if (getAccounts().size() > 0 && !mAllowsMultipleAccounts) {
            //show a toast, telling the user he is trying to add another account
            //then return the result
            bundle = new Bundle();
            bundle.putInt(AccountManager.KEY_ERROR_CODE, ERROR_CODE_SINGLE_ACCOUNT_ALLOWED);
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, mContext.getString(R.string.error_single_account_allowed));
            Message message = new Message();
            message.setData(bundle);
            mToastHandler.sendMessage(message);
        } else {
            bundle = getAccountAuthenticatorIntentBundle(accountType, authTokenType, response);
        }
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        if (authTokenType == null) {
            authTokenType = mDefaultAuthTokenType;
        }

        AccountManager am = AccountManager.get(mContext);
        // A cached token is returned as is; the stored password goes to authenticateAccount only
        // when no token is cached.
        String authToken = am.peekAuthToken(account, authTokenType);
        if (authToken == null || authToken.isEmpty()) {
            String password = am.getPassword(account);
            if (password != null) {
                Pair<AuthenticationResult, String> result = authenticateAccount(account.name, password);
                // OK adopts the new token. INVALID_CREDENTIALS clears the password, so the next
                // call goes straight to the sign-in intent. FAILED keeps the password so a later
                // call can retry. Every non-OK result falls through to the intent below.
                switch (result.first) {
                    case OK:
                        authToken = result.second;
                        break;
                    case INVALID_CREDENTIALS:
                        am.clearPassword(account); //reset password so re-authentication will be triggered
                        break;
                    case FAILED:
                        break;
                }
            }
        }

        Bundle bundle;
        // A non-empty token yields the standard name, type and token bundle. Otherwise, including
        // when no password is stored, the sign-in intent is returned carrying the existing
        // account.
        if (authToken != null && !authToken.isEmpty()) {
            bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            //show login screen
            bundle = getAccountAuthenticatorIntentBundle(account.type, authTokenType, response, account);
        }
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    /**
     * Outcome of authenticateAccount, read only by the switch in getAuthToken.
     */
    enum AuthenticationResult {
        OK, FAILED, INVALID_CREDENTIALS
    }
}
