/*
 * Exercises sign-in from start to finish against a server started for each test with one counselor
 * user. It covers the sign-in form's validation and error display, password reset, and the
 * account, password and token the account manager stores. It also covers the authenticator
 * service's getAuthToken and addAccount answers, and what happens when the server rejects a stored
 * token. setUp reads the account type and token type from resources and starts the server, and
 * tearDown resets Host after every test. Authenticator calls go through call(), which binds the
 * service, records results in answers and idles before returning the first answer.
 */
package nl.obvevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.jboss.resteasy.util.BasicAuthHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import nl.obvevio.app.auth.ObvevioAccountManager;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.dto.EditUser;
import nl.obvevio.app.service.AuthenticationService_;
import nl.obvevio.app.service.web.UserWebService;
import nl.obvevio.app.ui.activity.MainActivity_;
import nl.obvevio.app.ui.activity.SignInActivity_;

@RunWith(ObvevioTestRunner.class)
public class SignInTest {
    /**
     * HEADER is the Basic authorization value for the seeded user; the tests expect the auth token
     * the account manager keeps to equal exactly this string.
     */
    private static final String ANNA = "anna@example.nl", PW = "secret12", HEADER = BasicAuthHelper.createHeader(ANNA, PW);

    private Application app;
    private AccountManager accounts;
    /**
     * Read from configuration resources so the assertions use the same account type and token type
     * as the app itself.
     */
    private String type, tokenType;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        accounts = AccountManager.get(app);
        type = app.getString(R.string.config_auth_account_type);
        tokenType = app.getString(R.string.config_auth_token_normal_access);
        // The user spec is colon-separated: email, password, user type and display name.
        Host.startServer(ANNA + ":" + PW + ":COUNSELOR:Anna");
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failing ones too, so each setUp begins by starting its
        // own server again.
        Host.reset();
    }

    /**
     * Tests pass null for whichever of the two fields they do not mean to change.
     */
    private static EditUser edit(Boolean away, String password) {
        EditUser edit = new EditUser();
        edit.setAway(away);
        edit.setPassword(password);
        return edit;
    }

    private static EditText field(SignInActivity_ signIn, int id) {
        return (EditText) signIn.findViewById(id);
    }

    private static void type(SignInActivity_ signIn, String email, String password) {
        field(signIn, R.id.emailView).setText(email);
        field(signIn, R.id.passwordView).setText(password);
    }

    /**
     * Turns the field's error into a String, or null when none is shown, so it can be compared
     * with resource strings or passed to assertNull.
     */
    private static String error(SignInActivity_ signIn, int id) {
        CharSequence error = field(signIn, id).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Waits for a showing dialog that is not `after`; passing the dialog seen last (or null before
     * any) keeps an already shown dialog from satisfying the wait, so a second dialog from the
     * same screen is not taken for the first.
     */
    private static AlertDialog awaitDialog(AlertDialog after) {
        Host.waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != after
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Fails unless exactly one account of the app's type exists; some tests call it only for that
     * check.
     */
    private Account account() {
        Account[] all = accounts.getAccountsByType(type);
        assertEquals(1, all.length);
        return all[0];
    }

    /** The authenticator's answer, and (answers[1]) what its sign-in screen hands back later. */
    private final Bundle[] answers = new Bundle[2];

    /**
     * Binds AuthenticationService_ with the authenticator intent, wraps its binder as
     * IAccountAuthenticator and runs the given call with a response stub; onError fails the test.
     * Host.idle lets a result posted later arrive before answers[0] is returned, which stays null
     * if none came.
     */
    private Bundle call(AuthenticatorCall call) throws Exception {
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticationService_.class, bind).create().get().onBind(bind));
        // Clears both slots so answers left over from an earlier call cannot be read as this
        // call's.
        answers[0] = answers[1] = null;
        call.run(authenticator, new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                // The slot depends on whether answers[0] is still empty, so the first result is
                // never overwritten; a third result would replace answers[1].
                answers[answers[0] == null ? 0 : 1] = value;
            }

            // Nothing is recorded here; only results and errors matter to these tests.
            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                fail(errorMessage);
            }
        });
        Host.idle();
        return answers[0];
    }

    private interface AuthenticatorCall {
        void run(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws Exception;
    }

    @Test
    public void signInAddsTheAccountSavesTheUserAndMakesItAvailable() throws Exception {
        // The user is marked away on the server before signing in, so the not-away checks below
        // show that sign-in clears the flag both locally and on the server.
        Host.webService(UserWebService.class).editUser(HEADER, edit(true, null));
        Host.signIn(ANNA, PW);

        Account account = account();
        assertEquals(ANNA, account.name);
        assertEquals(PW, accounts.getPassword(account));
        assertEquals(HEADER, accounts.peekAuthToken(account, tokenType));
        User saved = DbDataProvider_.getInstance_(app).getAccountUser();
        assertEquals("Anna", saved.getName());
        // The account's accountId user data links the account manager entry to the id of the
        // locally saved user.
        assertEquals(saved.getId(), accounts.getUserData(account, "accountId"));
        assertFalse(saved.isAway());
        assertFalse(Host.webService(UserWebService.class).getUser(HEADER).isAway());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentialsOnThePasswordField() throws Exception {
        Host.launch();
        SignInActivity_ signIn = Host.showSignIn();
        type(signIn, ANNA, "wrong-password");
        signIn.findViewById(R.id.signInButton).performClick();

        // The server answers asynchronously, so the test waits for the error instead of checking
        // right after the click.
        Host.waitUntil("the error", () -> error(signIn, R.id.passwordView) != null);
        assertEquals(app.getString(R.string.error_invalid_credentials), error(signIn, R.id.passwordView));
        // Visible button, enabled email field and an activity that is not finishing show the form
        // is editable again and nothing was added.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.signInButton).getVisibility());
        assertTrue(field(signIn, R.id.emailView).isEnabled());
        assertFalse(signIn.isFinishing());
        assertEquals(0, accounts.getAccountsByType(type).length);
    }

    @Test
    public void emptyOrMalformedEmailAndShortPasswordAreRefusedWithoutServerCall() throws Exception {
        Host.launch();
        SignInActivity_ signIn = Host.showSignIn();
        // With the server stopped, any request would fail with a dialog; the missing dialog at the
        // end shows validation stopped before any request.
        Host.server.stop();
        EditText password = field(signIn, R.id.passwordView);

        type(signIn, "", "abc");
        // An empty email disables the button, so validation is triggered through the password
        // field's IME action instead.
        assertFalse(signIn.findViewById(R.id.signInButton).isEnabled());
        password.onEditorAction(password.getImeActionId());
        assertEquals(app.getString(R.string.error_field_required), error(signIn, R.id.emailView));
        // The minimum-length message is formatted with 4, which the three-character password falls
        // short of.
        assertEquals(app.getString(R.string.error_password_min_length, 4), error(signIn, R.id.passwordView));
        // Focus ends on the password field even though the email field also shows an error.
        assertTrue(password.hasFocus());

        type(signIn, "anna@", PW);
        // A non-empty email and a long enough password enable the button although the email is
        // malformed; its format is only checked on submit.
        assertTrue(signIn.findViewById(R.id.signInButton).isEnabled());
        signIn.findViewById(R.id.signInButton).performClick();
        assertEquals(app.getString(R.string.error_invalid_email), error(signIn, R.id.emailView));
        // Entering a valid password clears the earlier password error.
        assertNull(error(signIn, R.id.passwordView));

        // After all pending work has run, no dialog was shown and the progress view stayed
        // invisible.
        Host.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.INVISIBLE, signIn.findViewById(R.id.progressView).getVisibility());
    }

    @Test
    public void resetPasswordReachesTheServerOnlyForAValidEmail() throws Exception {
        Host.launch();
        SignInActivity_ signIn = Host.showSignIn();
        // The reset dialog's input is prefilled from this email field, as the next assertions
        // show.
        field(signIn, R.id.emailView).setText("anna");

        signIn.findViewById(R.id.forgotPasswordButton).performClick();
        AlertDialog ask = awaitDialog(null);
        // The dialog's view is a ViewGroup whose first child is the email input.
        EditText input = (EditText) ((ViewGroup) shadowOf(ask).getView()).getChildAt(0);
        assertEquals("anna", input.getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // An invalid email is reported with a toast, the same dialog remains the latest, and the
        // server password is unchanged, so no request was sent.
        assertEquals(app.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(PW, Host.server.password(ANNA));

        signIn.findViewById(R.id.forgotPasswordButton).performClick();
        // Passing the earlier dialog makes the wait require a newly shown one.
        ask = awaitDialog(ask);
        ((EditText) ((ViewGroup) shadowOf(ask).getView()).getChildAt(0)).setText(ANNA);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A valid email yields the confirmation dialog, and the changed server password shows the
        // request reached the server.
        assertEquals(app.getString(R.string.dialog_msg_reset_email_sent), message(awaitDialog(ask)));
        assertNotEquals(PW, Host.server.password(ANNA));
    }

    @Test
    public void getAuthTokenReauthenticatesFromTheStoredPassword() throws Exception {
        Host.signIn(ANNA, PW);
        Account account = account();
        // Invalidating HEADER removes the cached token but keeps the stored password, which
        // getAuthToken must then use to obtain the same header again.
        accounts.invalidateAuthToken(type, HEADER);
        assertNull(accounts.peekAuthToken(account, tokenType));

        Bundle token = call((a, r) -> a.getAuthToken(r, account, tokenType, new Bundle()));
        assertEquals(HEADER, token.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(ANNA, token.getString(AccountManager.KEY_ACCOUNT_NAME));

    }

    @Test
    public void addAccountRefusesASecondAccount() throws Exception {
        Host.signIn(ANNA, PW);
        Bundle answer = call((a, r) -> a.addAccount(r, type, null, null, new Bundle()));
        // The -1 default tells a missing error code apart from the 0 the answer carries; with no
        // intent returned, no sign-in screen is started.
        assertEquals(0, answer.getInt(AccountManager.KEY_ERROR_CODE, -1));
        assertNull(answer.getParcelable(AccountManager.KEY_INTENT));
        assertEquals(app.getString(R.string.error_single_account_allowed), ShadowToast.getTextOfLatestToast());
        // Checks that the existing single account is still there.
        account();
    }

    @Test
    public void serverDownGivesTheCannotConnectDialog() throws Exception {
        Host.launch();
        SignInActivity_ signIn = Host.showSignIn();
        Host.server.stop();
        type(signIn, ANNA, PW);
        signIn.findViewById(R.id.signInButton).performClick();

        assertEquals(app.getString(R.string.error_cannot_connect_host), message(awaitDialog(null)));
        // After the dialog, the form is enabled again and no account was added.
        Host.waitUntil("the form is back", () -> field(signIn, R.id.emailView).isEnabled());
        assertEquals(0, accounts.getAccountsByType(type).length);
    }

    @Test
    public void rejectedTokenInvalidatesTheAccountAndRestartsMain() throws Exception {
        // Gives the user a network with one more member, so MainActivity_ has a network to select;
        // the wait reads its private selectedNetwork field by reflection.
        Host.createNetwork(ANNA, PW, "Family", "tom@example.nl");
        MainActivity_ main = Host.signIn(ANNA, PW);
        Host.waitUntil("the network is selected", () -> ReflectionHelpers.getField(main, "selectedNetwork") != null);
        Account account = account();

        // Changing the password on the server makes the stored header invalid.
        Host.webService(UserWebService.class).editUser(HEADER, edit(null, "changed99"));
        // Advancing the main looper's clock by ten seconds runs the delayed tasks due in that
        // time; the unauthorized dialog shows one of them sent the rejected header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AlertDialog dialog = awaitDialog(null);
        assertEquals(app.getString(R.string.error_unauthorized), message(dialog));
        // Both the stored password and the cached token are cleared before the user confirms the
        // dialog.
        assertNull(accounts.getPassword(account));
        assertNull(accounts.peekAuthToken(account, tokenType));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(MainActivity_.class.getName(), restart.getComponent().getClassName());
        // Masking with both flags checks that each is set while ignoring any other flags the
        // intent carries.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, restart.getFlags() & flags);
        assertTrue(main.isFinishing());
    }

    @Test
    public void renamingAnAccountWhoseTokenExpiredKeepsItsPasswordAndReports() throws Exception {
        // The platform account is added with a password but no auth token.
        accounts.addAccountExplicitly(new Account(ANNA, type), PW, null);
        // A manager that allows several accounts, signed in as Anna, whose stored token has expired.
        ObvevioAccountManager manager = new ObvevioAccountManager() {
            {
                init(app, type, tokenType, true);
                // getAccountInstance takes name, type, token and id; the manager starts with this
                // record as its authenticated account.
                addAuthenticatedAccount(getAccountInstance(ANNA, type, HEADER, "1"));
            }
        };
        boolean[] reported = new boolean[1];
        // The activity is built but never created; reported is a one-element array so the callback
        // lambda can set it.
        manager.setCurrentAccountName(Robolectric.buildActivity(Activity.class).get(), "anna@example.org", success -> reported[0] = true);
        Host.idle();
        // Afterwards the single platform account has the new name and still holds the original
        // password.
        assertEquals("anna@example.org", account().name);
        assertEquals(PW, accounts.getPassword(account()));
        assertTrue(reported[0]);
    }

    @Test
    public void equalAccountsAreOneInAHashSet() {
        // The two instances differ only in token, so a set size of 1 shows equals and hashCode
        // ignore the token.
        assertEquals(1, new HashSet<>(Arrays.asList(ObvevioAccountManager.getAccountInstance(ANNA, type, HEADER, "1"),
                ObvevioAccountManager.getAccountInstance(ANNA, type, null, "1"))).size());
    }
}
