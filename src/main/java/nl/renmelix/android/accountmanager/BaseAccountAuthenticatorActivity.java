package nl.renmelix.android.accountmanager;

import android.accounts.AccountAuthenticatorActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Whereas AccountAuthenticatorActivity is an Activity that helps you with writing an AccountAuthenticator, this particular Activity will help you interact with an AccountAuthenticator
 *
 */
public abstract class BaseAccountAuthenticatorActivity<T extends AccountManager> extends AccountAuthenticatorActivity {

	/**
	 * Intent extra holding the existing system account
	 */
	public static final String KEY_EXISTING_ACCOUNT = "existingAccount";

	public static final String KEY_REVALIDATE_ACCOUNT = "revalidateAccount";

	protected String mAccountType;

	protected String mAuthTokenType;

	protected Account mExistingAccount;

	protected boolean mRevalidatingAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAccountType = getIntent().getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE);
		mAuthTokenType = getIntent().getStringExtra(AccountManager.KEY_AUTH_TOKEN_TYPE);

		mRevalidatingAccount = getIntent().getBooleanExtra(KEY_REVALIDATE_ACCOUNT, false);
		android.accounts.Account existingAccount = getIntent().getParcelableExtra(KEY_EXISTING_ACCOUNT);
		if(existingAccount != null) {
			// getAccountManager() is called during onCreate, so it must already work here. The
			// instance is built without a password.
			mExistingAccount = getAccountManager().getAccountInstance(existingAccount, null);
		}
	}

	/**
	 * Cancels the authentication flow
	 */
	protected void finishCancelled() {
		// With a null result, the waiting AccountManager request is reported as canceled when the
		// activity finishes.
		setAccountAuthenticatorResult(null);

		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Finishes the authentication flow (e.g. after the (re)created account has been saved (added or updated)
	 *
	 * @param account			The new account
	 * @param accountPassword	The account password
	 * @param accountAuthToken	The new auth token
	 * @param authTokenType		The type of auth token
	 */
	protected void finishSucceeded(Account account, String accountPassword, String accountAuthToken, String authTokenType) {
		// Create the account
		addAccount(account, accountPassword, accountAuthToken, authTokenType);

		// These are the keys the Account(Context, Bundle) constructor reads. Without the token the
		// rebuilt account is invalid.
		Bundle result = new Bundle();
		result.putString(android.accounts.AccountManager.KEY_ACCOUNT_NAME, account.getName());
		result.putString(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, account.getType());
		result.putString(android.accounts.AccountManager.KEY_AUTHTOKEN, accountAuthToken);

		// The result must be set before finish(), because it is delivered when the activity
		// finishes.
		setAccountAuthenticatorResult(result);
		setResult(RESULT_OK);

		finish();
	}

	/**
	 * Notifies the listener that the account has been successfully (re)authenticated (after a password reset
	 *
	 * @param account					The new account
	 * @param accountAuthenticatedListener	Callback to notify that the account has been validated
	 */
	protected void isSucceeded(Account account, OnTaskCompleteListener accountAuthenticatedListener) {
		// When not revalidating, success is reported without comparing against the existing
		// account.
		if(!mRevalidatingAccount) {
			// Nothing to do
			accountAuthenticatedListener.onTaskComplete(true);
		} else {
			// Finish after re-authenticating
			isSuccesfullyRevalidated(account, accountAuthenticatedListener);
		}
	}

	/**
	 * Finishes the authentication flow after the (re)created account is successfully (re)validated, e.g. after a password reset
	 * @param account					The new account
	 * @param accountAuthenticatedListener	Callback to notify that the account has been validated
	 */
	private void isSuccesfullyRevalidated(final Account account, final OnTaskCompleteListener accountAuthenticatedListener) {
		if(!mRevalidatingAccount) {
			throw new IllegalStateException("The account is not being revalidated");
		}

		// Revalidation requires the intent to carry KEY_EXISTING_ACCOUNT. Otherwise
		// mExistingAccount is null here.
		boolean isSameAccount = account.getIdentifier().equals(mExistingAccount.getIdentifier());
		if(!isSameAccount) {
			// Different account: let the user cancel, sign out the existing account or try again
			handleNotMatchingAccount();
			// The listener gets false while the dialog is still showing. The dialog buttons decide
			// whether the activity finishes.
			accountAuthenticatedListener.onTaskComplete(false);
		} else {
			// Same identifier under a new name: the old system entry is removed without raising
			// onAccountRemoved. The new instance then becomes the current account.
			if(account.getName().equals(mExistingAccount.getName())) {
				// Happy flow: same name, just notify that the authentication has succeeded
				accountAuthenticatedListener.onTaskComplete(true);
			} else {
				// Special flow: Existing account authenticated with different name: update account
				getAccountManager().removeAccount(mExistingAccount, false, new OnTaskCompleteListener() {
							@Override
							public void onTaskComplete(boolean success) {
								if(success) {
									// Add the account to the user session
									getAccountManager().addAuthenticatedAccount(account);
								}
								accountAuthenticatedListener.onTaskComplete(success);
							}
						}
				);
			}
		}
	}

	/**
	 * Handles the case that the authenticated account does not match the account that is being verified through sign in
	 */
	private void handleNotMatchingAccount() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Not cancelable, so the user must choose a button. OK has no listener and just closes the
		// dialog, so the user can sign in again.
		alertDialog.setCancelable(false);

		alertDialog.setMessage(R.string.dialog_msg_different_account);
		alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishCancelled();
			}
		});
		alertDialog.setNeutralButton(R.string.button_sign_out, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getAccountManager().signOut(mExistingAccount, new OnTaskCompleteListener() {
					@Override
					public void onTaskComplete(boolean success) {
						// The activity finishes as cancelled whether or not sign-out succeeded.
						finishCancelled();
					}
				});
			}
		});
		alertDialog.setPositiveButton(android.R.string.ok, null);

		alertDialog.show();
	}

	/**
	 * Adds the account to the Android Account Manager
	 *
	 * @param account				The new account
	 * @param accountPassword		The account password
	 * @param accountAuthToken		The new auth token
	 * @param authTokenType			The type of auth token
	 */
	private void addAccount(Account account, String accountPassword, String accountAuthToken, String authTokenType) {
		android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(this);

		android.accounts.Account systemAccount = account.getSystemAccount();
		boolean newAccountAdded = accountManager.addAccountExplicitly(systemAccount, accountPassword, account.getUserData());
		// addAccountExplicitly returns false when the account cannot be added, e.g. it already
		// exists. The password and the bundle's keys are then overwritten. Keys absent from the
		// bundle keep their old values, and every bundle value must be non-null.
		if(!newAccountAdded) {
			// The account already exists, set the password to ensure it is up-to-date
			accountManager.setPassword(systemAccount, accountPassword);

			// Set the new userdata
			final Bundle userData = account.getUserData();
			for(String key: userData.keySet()) {
				accountManager.setUserData(systemAccount, key, userData.get(key).toString());
			}
		}
		// The token is stored on both paths, for new and existing accounts.
		accountManager.setAuthToken(systemAccount, authTokenType, accountAuthToken);
	}

	protected abstract T getAccountManager();

	protected abstract void signIn();

	protected String getAccountType() {
		return mAccountType;
	}

	protected String getAuthTokenType() {
		return mAuthTokenType;
	}

	protected Account getExistingAccount() {
		return mExistingAccount;
	}

	protected boolean isRevalidatingAccount() {
		return mRevalidatingAccount;
	}
}
