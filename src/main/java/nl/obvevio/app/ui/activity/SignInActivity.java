/*
 * Drives an account sign-in screen. The email and password fields enable the sign-in button only
 * when both are filled. attemptSignIn validates the inputs, then signIn calls the service, builds
 * an account that uses a Basic auth header as its token, and hands that account to the base
 * authenticator class. While a request runs, showProgress disables the form and swaps the button
 * for a progress view. A separate dialog path sends a password-reset email to an address typed
 * into a prefilled input.
 */
package nl.obvevio.app.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import nl.renmelix.android.accountmanager.BaseAccountAuthenticatorActivity;
import nl.renmelix.android.accountmanager.OnTaskCompleteListener;
import nl.renmelix.util.ExceptionHandler;
import nl.obvevio.app.Config;
import nl.obvevio.app.R;
import nl.obvevio.app.auth.ObvevioAccountManager;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.exceptions.InvalidCredentialsException;
import nl.obvevio.app.database.ObvevioDatabase;
import nl.obvevio.app.service.ObvevioService;
import nl.obvevio.app.ui.util.Utilities;

import org.jboss.resteasy.util.BasicAuthHelper;

public class SignInActivity extends BaseAccountAuthenticatorActivity<ObvevioAccountManager> {

	EditText emailView;
	EditText passwordView;
	Button signInButton;
    Button forgotPasswordButton;
	View progressView;

    ObvevioAccountManager accountManager;
    Config config;
    ObvevioService obvevioService;
    ExceptionHandler exceptionHandler;
    InputMethodManager inputMethodManager;
    ObvevioDatabase db;

	/**
	 * Sets the initial button state from whatever the fields already hold. It then makes the
	 * keyboard's sign-in action, or a plain Enter key (reported as IME_NULL), start the same
	 * validation path as the button.
	 */
	void afterViews() {
        afterTextChanged();

        // setup Enter-key handler on password
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Returning true consumes the action, while any other action id is left to the
                // default handling.
                if (id == R.id.action_sign_in || id == EditorInfo.IME_NULL) {
                    attemptSignIn();
                    return true;
                }
                return false;
            }
        });
	}

    @Override
    public void onBackPressed() {
        // Back leaves the screen through the base class's cancel path rather than the default
        // finish.
        finishCancelled();
    }

	void afterTextChanged() {
        String username = emailView.getText().toString();
        String password = passwordView.getText().toString();
        signInButton.setEnabled(!username.isEmpty() && !password.isEmpty());
	}

    void onSiginInClicked() {
        attemptSignIn();
    }

    void onResetPasswordClicked() {
        resetPasswordDialog();
    }

	/**
	 * Checks the inputs locally before any network call. An empty or malformed email, or a
	 * non-empty password shorter than four characters, sets an error on its field, and signIn runs
	 * only when no check fails.
	 */
	private void attemptSignIn() {
        // Reset errors.
        emailView.setError(null);
        passwordView.setError(null);

        // Store values at the time of the login attempt.
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (email.isEmpty()) {
            emailView.setError(getString(R.string.error_field_required));
            focusView = emailView;
            cancel = true;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError(getString(R.string.error_invalid_email));
            focusView = emailView;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (!password.isEmpty() && password.length() < 4) {
            passwordView.setError(getString(R.string.error_password_min_length, 4));
            focusView = passwordView;
            cancel = true;
        }

        // focusView is non-null here, because every branch that sets cancel also sets it.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else {
            // Perform the user login attempt.
             signIn();
        }
	}

    /**
     * Shows the progress UI and hides the login form.
     */
    void showProgress(final boolean show) {
        // hide the soft-keyboard
        inputMethodManager.hideSoftInputFromWindow(emailView.getWindowToken(), 0);

        // Disabling the inputs stops edits while a request is in flight, and the sign-in button is
        // hidden instead of disabled.
        emailView.setEnabled(!show);
        passwordView.setEnabled(!show);
        forgotPasswordButton.setEnabled(!show);

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is applied before the fade and again when it ends, so the view settles in the
        // requested state once the alpha animation finishes.
        signInButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        signInButton.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        signInButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                    }
                });

        progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                    }
                });
    }

    /**
     * Shows the message on the given field and moves focus there, so the error is displayed next
     * to the input the user must correct.
     */
    void setError(EditText editTextView, int messageId) {
        editTextView.setError(getString(messageId));
        editTextView.requestFocus();
    }

    @Override
    protected ObvevioAccountManager getAccountManager() {
        return accountManager;
    }

    @Override
    protected void signIn() {
        // The progress UI is shown first, and each failure path below turns it off again before
        // returning.
        showProgress(true);

        final String email = emailView.getText().toString();
        final String password = passwordView.getText().toString();
        // The Basic authorization header built from email and password serves both as the
        // account's auth token and as the credential for the availability call.
        final String authToken = BasicAuthHelper.createHeader(email, password);

        // check if password is correct and return the User instance
		final User loggedInUser;
        // Both service calls run in place on the calling thread. The user returned by
        // setAvailability is the one that is stored and whose id goes into the account.
        try {
            obvevioService.getUser(email, password);
            loggedInUser = obvevioService.setAvailability(true, authToken);
        }
        catch (InvalidCredentialsException ex) {
            showProgress(false);
            setError(passwordView, R.string.error_invalid_credentials);
            return;
        }
        catch (Throwable ex) {
            exceptionHandler.handle(this, ex);
            showProgress(false);
            return;
        }

		final ObvevioAccountManager.Account account
                = ObvevioAccountManager.getAccountInstance(email, mAccountType, authToken, loggedInUser.getId());
        // The base class decides whether the account can be used. Only on success is the user
        // saved locally and the account finished with the password and token; otherwise the form
        // is re-enabled.
        isSucceeded(account, new OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(boolean succeeded) {
            if (succeeded) {
                db.save(loggedInUser);
                finishSucceeded(account, password, authToken, mAuthTokenType);
            }
            else {
                showProgress(false);
            }
            }
        });
	}

    /**
     * Opens a dialog whose input is prefilled from the email field. The positive button checks the
     * address with Utilities.isEmailValid and either shows a toast or sends the reset request, and
     * both buttons hide the keyboard first.
     */
    private void resetPasswordDialog() {
        final EditText input = new EditText(this);
        input.setText(emailView.getText());

        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                String email = input.getText().toString();
                if (!Utilities.isEmailValid(email)) {
                    Toast.makeText(SignInActivity.this, R.string.error_invalid_email, Toast.LENGTH_LONG).show();
                }
                else {
                    resetPassword(email);
                }
            }
        };

        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        };

        AlertDialog dialog = Utilities.getEditTextDialog(this,
                getString(R.string.dialog_title_reset_password),
                getString(R.string.dialog_msg_reset_password),
                input,
                getString(R.string.button_restore),
                positiveClick,
                negativeClick);
        dialog.show();
    }

    /**
     * A confirmation dialog follows a successful request, and failures are routed to the exception
     * handler.
     */
    protected void resetPassword(String email) {
        try {
            obvevioService.resetPassword(email);
            resetEmailSent();
        }
        catch (Throwable ex) {
            exceptionHandler.handle(this, ex);
            showProgress(false);
        }
    }

    protected void resetEmailSent() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_msg_reset_email_sent)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The OK button does nothing beyond the dialog's own dismissal.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }
}
