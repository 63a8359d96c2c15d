package nl.renmelix.android.accountmanager;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.AuthenticationException;

/**
 * A wrapper for Android's {@link android.accounts.AccountManager}.
 * Takes care of providing access to the logged in account and its authentication information, and provides getters/setters for the attributes of the signed in account (the latter is delegated to
 * the user, through a subclass of {@link Account}.
 * <br/><br/>
 * The class is not thread-safe, so care must be taken to implement it in a thread-safe manner.
 */
public abstract class AccountManager<KT> {

	public static interface OnTokenFetchedListener {
		public void onTokenFetched(String token);
	}

	private static final String TAG = AccountManager.class.getSimpleName();

	/**
	 * Intent extra that BaseAccountAuthenticatorActivity.onCreate reads as the auth token type.
	 */
	public final static String KEY_AUTH_TOKEN_TYPE = "authTokenType";

	private Account mCurrentAccount;

	private String mAccountType;

	private String mAuthTokenType;

	private android.accounts.AccountManager mAccountManager;

	private boolean mAllowsMultipleAccounts;

	private static final String ERROR_NO_CURRENT_ACCOUNT = "There is no current (authenticated) account";

	/**
	 * Must be called before any other method. Until then mAccountManager and mAccountType are
	 * null.
	 */
	protected void init(Context context, String accountType, String authTokenType, boolean allowMultipleAccounts) {
		this.mAccountType = accountType;
		this.mAuthTokenType = authTokenType;
		this.mAllowsMultipleAccounts = allowMultipleAccounts;

		this.mAccountManager = android.accounts.AccountManager.get(context);
	}

	/**
	 * Returns true if one or more (system) accounts of the accepted type exists
	 *
	 * @return	true if accounts exist
	 */
	public boolean hasAccounts() {
		return !getAccounts().isEmpty();
	}

	/**
	 * Returns the (system) accounts of the accepted type.
	 *
	 * @return	A list containing (registered) accounts of the accepted type.
	 */
	public List<android.accounts.Account> getAccounts() {
		android.accounts.Account[] accounts = mAccountManager.getAccountsByType(mAccountType);
		// Fixed-size view of the array, so add and remove throw UnsupportedOperationException.
		// With no accounts the list is empty.
		return Arrays.asList(accounts);
	}

	private final Map<KT, Account> mAuthenticatedAccounts = new HashMap<KT, Account>();

	/**
	 * Returns true if at least one authenticated account has been stored
	 * @return	whether there exists one or more signed in users
	 */
	public boolean hasAuthenticatedAccounts() {
		return !getAuthenticatedAccounts().isEmpty();
	}

	/**
	 * Returns all authenticated (signed in) accounts
	 * @return the authenticated accounts
	 */
	public Collection<Account> getAuthenticatedAccounts() {
		// This is a live view of the map. Later sign-ins and removals show up in it.
		return mAuthenticatedAccounts.values();
	}

	/**
	 * Adds a (system) account that is already authenticated
	 * (e.g. after signing in)
	 */
	protected void addAuthenticatedAccount(Account<KT> account) {
		// Keyed by identifier, so signing in the same user again replaces the earlier entry. The
		// added account always becomes current.
		mAuthenticatedAccounts.put(account.getIdentifier(), account);
		mCurrentAccount = account;
	}

	private void removeAuthenticatedAccount(Account<KT> account) {
		// The current account is cleared only if it has the same identifier as the removed one.
		if(account.equals(getCurrentAccount())) {
			mCurrentAccount = null;
		}
		mAuthenticatedAccounts.remove(account.getIdentifier());
	}

	/**
	 * Authenticates an account by bringing up the login page
	 *
	 * @param activity		the (activity) context
	 * @param authenticationCompleteListener	After the account has signed in this listener is called
	 */
	public void authenticate(Activity activity, OnTaskCompleteListener authenticationCompleteListener) {
		signIn(activity, false, authenticationCompleteListener);
	}

	/**
	 * Signs in to the app
	 *
	 * @param activity					is the activity context
	 * @param createAccountIfNeeded		flag that indicates whether an account should be created if none exist. If false and no accounts exist, the listener is notified of failure.
	 * @param signInCompleteListener	After the account has signed in this listener is called
	 */
	public void signIn(Activity activity, boolean createAccountIfNeeded, final OnTaskCompleteListener signInCompleteListener) {
		// If an account may not be created and none exist, failure is reported synchronously
		// without showing any UI.
		if(createAccountIfNeeded || hasAccounts()) {
			mAccountManager.getAuthTokenByFeatures(mAccountType, mAuthTokenType, null, activity, null, null,
					new AccountManagerCallback<Bundle>() {
						@Override
						public void run(AccountManagerFuture<Bundle> future) {
							try {
								Bundle result = future.getResult();
								// Any exception, including a cancel or a failure in
								// getAccountInstance, is reported as false. The listener is called
								// exactly once.
								Account<KT> account = getAccountInstance(result);
								if(!account.isValid()) {
									signInCompleteListener.onTaskComplete(false);
								} else {
									addAuthenticatedAccount(account);
									signInCompleteListener.onTaskComplete(true);
								}
							} catch (Exception e) {
								// Authentication was cancelled or failed
								signInCompleteListener.onTaskComplete(false);
							}
						}
					}, null);
		} else {
			signInCompleteListener.onTaskComplete(false);
		}
	}

	/**
	 * Signs out from the app
	 *
	 * @param account the account that should log out
	 * @param signOutCompleteListener	After the account has signed out this listener is called
	 */
	public void signOut(Account account, OnTaskCompleteListener signOutCompleteListener) {
		removeAccount(account, signOutCompleteListener);
	}

	/**
	 * Returns the current account logged in to the app (null if no one is logged in)
	 *
	 * @return	The current account
	 */
	public Account<KT> getCurrentAccount() {
		return mCurrentAccount;
	}

	/**
	 * Returns the auth token of the current account (null if no one is logged in)
	 *
	 * @return	The current account's auth token
	 */
	public String getCurrentAccountAuthToken() {
		Account<KT> account = getCurrentAccount();
		return account == null ? null : getAccountAuthToken(account);
	}

	/**
	 * Returns the current account password
	 *
	 * @return	the current account password
	 */
	public String getCurrentAccountPassword() {
		Account<KT> account = getCurrentAccount();
		if(account == null) {
			throw new IllegalStateException(ERROR_NO_CURRENT_ACCOUNT);
		} else {
			return mAccountManager.getPassword(account.getSystemAccount());
		}
	}

	/**
	 * Sets the current account password (e.g. after a password reset)
	 *
	 * @param password	The new password
	 */
	public void setCurrentAccountPassword(String password) {
		Account<KT> account = getCurrentAccount();
		if(account == null) {
			// Clearing the password with no current account only logs. Setting a non-null one
			// throws.
			if(password != null) {
				throw new IllegalStateException(ERROR_NO_CURRENT_ACCOUNT);
			} else {
				Log.e(TAG, ERROR_NO_CURRENT_ACCOUNT);
			}
		} else {
			mAccountManager.setPassword(account.getSystemAccount(), password);
		}
	}

	/**
	 * Sets the current account name (e.g. after changing an e-mail address). Since updating the account name is not a default function provided by {@link android.accounts.AccountManager},
	 * the account is removed and re-added with the new name. Keep this issue in mind when performing other (un)registration operations.
	 *
	 * @param activity				The (activity) context
	 * @param accountName					The new current account name
	 * @param setNameCompleteListener				After the account name has been set this listener is called
	 */
	public void setCurrentAccountName(final Activity activity, final String accountName, final OnTaskCompleteListener setNameCompleteListener) {
		final Account<KT> account = getCurrentAccount();
		if(account == null) {
			throw new IllegalStateException(ERROR_NO_CURRENT_ACCOUNT);
		} else if(accountName.equals(account.getName())) {
			setNameCompleteListener.onTaskComplete(true);
		} else {
			android.accounts.Account systemAccount = account.getSystemAccount();

			final android.accounts.Account newSystemAccount = new android.accounts.Account(accountName, systemAccount.type);
			// Token and password are read while the old system account still exists, since
			// removing it discards its stored data. The token lookup blocks and may itself remove
			// the account or clear the current one, so the password is read first.
			final String password = getCurrentAccountPassword();
			final String authToken = getCurrentAccountAuthToken();
			// notifyListener is false, so a rename never raises onAccountRemoved.
			removeAccount(account, false, new OnTaskCompleteListener() {
				@Override
				public void onTaskComplete(boolean success) {
					if(!success) {
						Log.w(TAG, "Failed to remove the account");
						setNameCompleteListener.onTaskComplete(false);
					} else {
						// Add the account again
						mAccountManager.addAccountExplicitly(newSystemAccount, password, account.getUserData());
						mAccountManager.setAuthToken(newSystemAccount, mAuthTokenType, authToken);

						// Add the account to the app, from the user's perspective this should be all that is needed to add the account with the new name
						authenticate(activity, setNameCompleteListener);
					}
				}
			});
		}
	}

	/**
	 * Invalidates the current account's authtoken and optionally also its password
	 * @param alsoInvalidatePassword	if the password should be invalidated
	 */
	public void invalidateCurrentAccount(boolean alsoInvalidatePassword) {
		Account account = getCurrentAccount();
		if(account == null) {
			Log.e(TAG, ERROR_NO_CURRENT_ACCOUNT);
		} else {
			invalidateAccountAuthToken(account);
			if(alsoInvalidatePassword) {
				setCurrentAccountPassword(null);
			}
		}
	}

	/**
	 * Removes an account and notifies its listener
	 *
	 * @param account					the account to be removed
	 * @param removeCompleteListener	After the account has been removed this listener is called
	 */
	private void removeAccount(final Account account, OnTaskCompleteListener removeCompleteListener) {
		removeAccount(account, true, removeCompleteListener);
	}

	/**
	 * Removes an account and notifies its listener
	 *
	 * @param account					the account to be removed
	 * @param notifyListener	Flag that indicates if the {@link #onAccountRemoved(boolean)} callback should be raised
	 * @param removeCompleteListener	After the account has been removed this listener is called
	 */
	protected void removeAccount(final Account account, final boolean notifyListener, final OnTaskCompleteListener removeCompleteListener) {
		// A null account fails at once. onAccountRemoved(false) is raised even when notifyListener
		// is false, and removeCompleteListener must be non-null on this path.
		if(account == null) {
			onAccountRemoved(false);
			removeCompleteListener.onTaskComplete(false);
		} else {
			mAccountManager.removeAccount(account.getSystemAccount(), new AccountManagerCallback<Boolean>() {
				@Override
				public void run(AccountManagerFuture<Boolean> accountManagerFuture) {
					try {
						boolean accountRemoved = accountManagerFuture.getResult();
						if(accountRemoved) {
							// The in-app entry is dropped only after the system removal succeeds.
							// A failed removal leaves it authenticated.
							removeAuthenticatedAccount(account);
						}
						if(notifyListener) {
							onAccountRemoved(accountRemoved);
						}
						if(removeCompleteListener != null) {
							removeCompleteListener.onTaskComplete(accountRemoved);
						}
					} catch(Exception e) {
						if(notifyListener) {
							onAccountRemoved(false);
						}
						if(removeCompleteListener != null) {
							removeCompleteListener.onTaskComplete(false);
						}
					}
				}
			}, null);
		}
	}

	/**
	 * Retrieves the auth token for an account. Removes the account if authentication fails
	 *
	 * @param account	The account to retrieve an auth token for
	 * @return	the auth token
	 */
	private String getAccountAuthToken(Account account) {
		String authToken;
		try {
			// notifyAuthFailure is false, so no notification is posted on failure.
			// blockingGetAuthToken blocks and must not be called on the main thread. A null token
			// is handled as a failed authentication.
			authToken = mAccountManager.blockingGetAuthToken(account.getSystemAccount(), mAuthTokenType, false);
			if(authToken == null) {
				throw new AuthenticationException("Not authenticated");
			}
		}
		catch(AuthenticationException | OperationCanceledException e) {
			// Authentication has failed, try to repair by removing the account so that it can be re-added through the UI (in case auth credentials have expired/changed)
			if(mAllowsMultipleAccounts) {
				removeAuthenticatedAccount(account);
			} else {
				removeAccount(account, null);
			}
			authToken = null;
		}
		catch (AuthenticatorException | IOException e) {
			// These are rethrown unchecked, so getCurrentAccountAuthToken and
			// invalidateCurrentAccount can throw IllegalStateException.
			throw new IllegalStateException("Failed to get account auth token", e);
		}

		return authToken;
	}

	/**
	 * Invalidates the account auth token, e.g. to force a refresh
	 * @param account	the account to invalidate the auth token for
	 */
	private void invalidateAccountAuthToken(Account account) {
		// The token is fetched first, which may block. The system cache entry is invalidated
		// before the local copy, so the next lookup goes back to the authenticator.
		String authToken = getAccountAuthToken(account);
		mAccountManager.invalidateAuthToken(account.getSystemAccount().type, authToken);

		account.invalidateAuthToken();
	}

	/**
	 * Triggered after an account is removed
	 *
	 * @param accountRemoved	Indicates whether the account was removed from the (Android's built-in) account manager
	 */
	public abstract void onAccountRemoved(boolean accountRemoved);

	/**
	 * Returns an Account instance from a bundle
	 * @param userData	the bundle with account user data
	 * @return			the account
	 */
	public abstract Account<KT> getAccountInstance(Bundle userData);

	/**
	 * Returns an Account instance from an (Android) system account
	 * @param account	the system account
	 * @param password	the system account password
	 * @return			the account
	 */
	public abstract Account<KT> getAccountInstance(android.accounts.Account account, String password);

}
