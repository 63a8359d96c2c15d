package nl.renmelix.android.accountmanager;

import android.content.Context;
import android.os.Bundle;

/**
 * A user account.
 */
public abstract class Account<T> {

	protected android.accounts.Account mAccount = null;

	private String mAuthToken;

	protected Account(String accountName, String accountType, String authToken) {
		mAccount = new android.accounts.Account(accountName, accountType);
		mAuthToken = authToken;
	}

	public Account(Context context, android.accounts.Account account, String authToken) {
		mAccount = account;
		mAuthToken = authToken;

		// setData runs inside this constructor, so an override executes before the subclass
		// constructor body and its field initializers. It may rely only on its arguments and on
		// fields set above.
		setData(android.accounts.AccountManager.get(context), mAccount);
	}

	public Account(Context context, Bundle accountAndTokenData) {
		String accountName = accountAndTokenData.getString(android.accounts.AccountManager.KEY_ACCOUNT_NAME);
		String accountType = accountAndTokenData.getString(android.accounts.AccountManager.KEY_ACCOUNT_TYPE);

		if(accountName == null || accountType == null) {
			throw new IllegalArgumentException("The data bundle must contain a valid account name and account type");
		}

		mAccount = new android.accounts.Account(accountName, accountType);
		// Only name and type are required. A bundle without KEY_AUTHTOKEN gives a null token,
		// which isValid() reports as invalid.
		mAuthToken = accountAndTokenData.getString(android.accounts.AccountManager.KEY_AUTHTOKEN);

		setData(android.accounts.AccountManager.get(context), mAccount);
	}

	/**
	 * Returns the account as created by Android's AccountManager
	 * @return	The account
	 */
	public android.accounts.Account getSystemAccount() {
		return mAccount;
	}

	/**
	 * Returns an unambiguous key suitable for use in HashMaps.
	 * @return	An ID that can be safely used for maps and verifying two accounts belong to the same physical user account
	 */
	public abstract T getIdentifier();

	/**
	 * Returns true if the account was successfully created and its data is valid
	 * @return	Whether the account is valid
	 */
	public boolean isValid() {
		// An empty token counts as invalid, just like null. So after invalidateAuthToken() this
		// returns false.
		return mAccount != null && mAuthToken != null && !mAuthToken.isEmpty() && isDataValid();
	}

	/**
	 * Returns the user data of the account (e.g. after structured data is added to the system account)
	 * @return	the user data
	 */
	public Bundle getUserData() {
		// Each call builds a new Bundle, so callers may change it without affecting later calls.
		Bundle userData = new Bundle();
		putUserData(userData);

		return userData;
	}

	/**
	 * Called on construction with Android's AccountManager and the system account; override to set up account data
	 * @param am		The account manager instance
	 * @param account	The account
	 */
	protected void setData(android.accounts.AccountManager am, android.accounts.Account account) {}

	/**
	 * Whether or not the account data is valid
	 * @return	Whether or not the account data is valid
	 */
	protected boolean isDataValid() { return true; }

	/**
	 * Adds data from the account to a {@link Bundle data bundle}
	 * @param data	Bundle to hold the account data
	 */
	protected void putUserData(Bundle data) {}

	/**
	 * Returns the name of the account, used for display purposes.
	 * @return	The name of the account
	 */
	public String getName() {
		return mAccount.name;
	}

	/**
	 * Returns the type of the account
	 * @return	The type of the account
	 */
	public String getType() {
		return mAccount.type;
	}

	/**
	 * Returns the auth token belonging to the account
	 * @return	the auth token
	 */
	public String getAuthToken() {
		return mAuthToken;
	}

	/**
	 * Invalidates the account auth token by nullifying its reference to it
	 */
	public void invalidateAuthToken() {
		// This clears only the reference held by this instance. The token stored in the system
		// AccountManager is untouched.
		mAuthToken = null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Account)) {
			return false;
		}

		// Equality uses only getIdentifier(). Two instances with different system accounts or
		// tokens are equal when their identifiers match. getIdentifier() must not return null
		// here.
		return getIdentifier().equals(((Account<?>)o).getIdentifier());
	}

	@Override
	public int hashCode() {
		return getIdentifier().hashCode();
	}
}
