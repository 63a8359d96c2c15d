/*
 * Gives the Robolectric tests the host's side of the app. startServer starts the backend and sends
 * the JVM's HTTP and HTTPS traffic to it. launch, showSignIn and finishSignIn play the account
 * system's part in signing in, in that order; signIn runs all three. waitUntil, pollUntil and
 * settle run the main looper while background work runs on real threads, and a counting executor
 * installed for @Background methods lets waitForBackground see when that work is done. The server,
 * executor, authenticatorResult and media store fields are static and shared, so reset must run
 * after every test.
 */
package nl.obvevio.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManager;
import android.accounts.IAccountManagerResponse;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.api.BackgroundExecutor;
import org.jboss.resteasy.util.BasicAuthHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.dto.CreateNetwork;
import nl.obvevio.app.service.AuthenticationService_;
import nl.obvevio.app.service.web.NetworkWebService;
import nl.obvevio.app.ui.activity.MainActivity_;
import nl.obvevio.app.ui.activity.SignInActivity_;
import nl.renmelix.util.WebServiceFactory;
import stub.backend.BackendServer;

/**
 * Does the host's part around the app in tests: the backend stand-in reached through the proxy
 * settings, the account system's binding of the authenticator service (Robolectric's account
 * manager does not bind it), waiting for background work, and a clean start for every test.
 */
public final class Host {
    /**
     * The backend of the current test, or null before startServer and after reset; tests read it
     * to check the passwords the server holds.
     */
    public static BackendServer server;

    private Host() {
    }

    /**
     * Sets the proxy and trust store properties JVM-wide, and reset never clears them; the next
     * startServer overwrites them with its own server's port.
     */
    public static BackendServer startServer(String... users) {
        server = BackendServer.start(0, users);
        // Both schemes go to the local server whatever host a URL names, for every client that
        // honors these properties. This is how webService can name BackendServer.HOST on port 443.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
        }
        // The device trusts the backend's certificate.
        System.setProperty("javax.net.ssl.trustStore", BackendServer.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.STORE_PASSWORD);
        return server;
    }

    /**
     * The app's @Background work handed over and not yet ended: a pool's active count misses a task
     * that no thread has taken up yet.
     */
    private static final AtomicInteger unfinished = new AtomicInteger();

    /** The app's @Background work of the current test, so that none of it outlives the test. */
    private static ExecutorService background = newBackgroundExecutor();

    /**
     * Sets the counter back to zero first, so the new pool starts with a clean count. The pool has
     * no core threads, no thread limit and a SynchronousQueue, so every task is handed straight to
     * a thread and never waits behind another; idle threads end after 60 s.
     */
    private static ExecutorService newBackgroundExecutor() {
        unfinished.set(0);
        ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable task) {
                // Counts up before the hand-over, so the count cannot read zero between the
                // hand-over and the moment a thread takes the task.
                unfinished.incrementAndGet();
                super.execute(task);
            }

            @Override
            protected void afterExecute(Runnable task, Throwable thrown) {
                // afterExecute runs on the worker thread once the task returns or throws, so the
                // count goes down in both cases.
                unfinished.decrementAndGet();
            }
        };
        // From here on, the app's @Background methods run on this pool instead of the previous
        // test's.
        BackgroundExecutor.setExecutor(executor);
        return executor;
    }

    /** Runs the main looper until no background work is left. */
    public static void waitForBackground() {
        // The main looper keeps running between checks, so work the tasks post to the UI thread is
        // handled while waiting.
        waitUntil("background work ends", () -> unfinished.get() == 0);
    }

    /** Forgets the app's shared instances, so the next test starts like a fresh process. */
    public static void reset() {
        // shutdown lets running tasks go on but refuses new ones; awaitTermination then waits up
        // to 15 s for them to end.
        background.shutdown();
        try {
            background.awaitTermination(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // The next test gets a fresh pool and a zeroed counter.
        background = newBackgroundExecutor();
        if (server != null) {
            server.stop();
            server = null;
        }
        // Each of these classes keeps its one instance in a static instance_ field. Clearing it
        // makes the next lookup build a new instance. A class missing from the class path ends the
        // reset with an IllegalStateException, so this list has to follow any rename.
        for (String name : new String[]{"nl.obvevio.app.service.ObvevioService_", "nl.obvevio.app.data.DbDataProvider_",
                "nl.obvevio.app.database.ObvevioDatabase_", "nl.obvevio.app.auth.AccountAuthenticator_",
                "nl.obvevio.app.auth.ObvevioAccountManager_", "nl.renmelix.util.ExceptionHandler_"}) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(name), "instance_", null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Drops the image loader's configuration, so the app can configure it again in the next
        // test.
        ImageLoader.getInstance().destroy();
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        // The deadline is wall-clock time, 15 s from the call, not looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs posted work before the check, so the condition sees its effects.
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    // Runs once more after success, so work that the change itself posted is done
                    // before the caller goes on.
                    idle();
                    return;
                }
                // The pause lets background threads make progress between checks.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition or from sleeping become an AssertionError labeled with
            // what. An AssertionError is not an Exception, so a failure thrown inside the
            // condition, such as a nested waitUntil timing out, passes through unchanged.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    /** Lets the app's 10 s polls run one after another, each to its end, until the condition holds. */
    public static void pollUntil(String what, Callable<Boolean> condition) {
        // Each round moves the looper clock on 10 s, so a poll scheduled that far ahead comes due
        // and runs. It then waits for the background work that poll started before the condition
        // is checked. The whole loop is still bounded by the outer 15 s.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitForBackground();
            return condition.call();
        });
    }

        /** Lets a few rounds of background work and main-looper posts finish. */
    public static void settle() {
        // Ten rounds of idling and 30 ms sleeps, about 300 ms in all. Having no condition, it
        // suits checks that something did not happen.
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** The launcher as the system starts it, with the authenticator type the manifest declares. */
    public static MainActivity_ launch() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accountManager = AccountManager.get(app);
        // Registers the account type, so the account manager treats it as known.
        shadowOf(accountManager).addAuthenticator(app.getString(R.string.config_auth_account_type));
        // The one account-service call that Robolectric's account manager leaves to the system.
        ReflectionHelpers.setField(accountManager, "mContext", app);
        ReflectionHelpers.setField(accountManager, "mMainHandler", new Handler(Looper.getMainLooper()));
        // Only getAccountByTypeAndFeatures is answered. Any other service call throws, so an
        // unexpected call shows up in the test instead of passing silently.
        ReflectionHelpers.setField(accountManager, "mService", Proxy.newProxyInstance(IAccountManager.class.getClassLoader(),
                new Class[]{IAccountManager.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getAccountByTypeAndFeatures")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    Bundle result = new Bundle();
                    // args[0] is the response and args[1] the account type. Each account
                    // overwrites the bundle, so the last one found is returned; with no account
                    // the bundle stays empty.
                    for (Account account : accountManager.getAccountsByType((String) args[1])) {
                        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    }
                    ((IAccountManagerResponse) args[0]).onResult(result);
                    return null;
                }));
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // setup takes the activity through create, start, resume and making it visible, so it is
        // fully shown when returned.
        return Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    /** What the account system hands back once the sign-in screen finishes. */
    public static final Bundle[] authenticatorResult = new Bundle[1];

    /**
     * Answers a pending add-account request as the system does: binds AuthenticationService_,
     * asks its authenticator, and starts the activity from the intent it answers with.
     */
    public static SignInActivity_ showSignIn() throws Exception {
        // ShadowAccountManager sets pendingAddFuture when the app asks to add an account; it is
        // read by reflection because it is not public.
        waitUntil("the app asks the account system for an account",
                () -> ReflectionHelpers.getStaticField(ShadowAccountManager.class, "pendingAddFuture") != null);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        // The service runs in the same process, so asInterface yields the service's own binder
        // object, and addAccount runs directly on this thread.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticationService_.class, bind).create().get().onBind(bind));
        final Bundle[] answer = new Bundle[1];
        // Cleared, so finishSignIn waits for this sign-in's result and not a leftover one.
        authenticatorResult[0] = null;
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                // The first result is the authenticator's answer carrying the intent. Any later
                // result is taken as what the sign-in screen hands back when it finishes.
                if (answer[0] == null) {
                    answer[0] = value;
                } else {
                    authenticatorResult[0] = value;
                }
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                fail(errorMessage);
            }
        }, app.getString(R.string.config_auth_account_type), null, null, new Bundle());
        // Runs anything the authenticator posted before its answer is checked.
        idle();
        assertNotNull("the authenticator answers", answer[0]);
        // KEY_INTENT holds the intent for the sign-in screen; starting the activity from it keeps
        // the extras the authenticator put in.
        Intent intent = answer[0].getParcelable(AccountManager.KEY_INTENT);
        return Robolectric.buildActivity(SignInActivity_.class, intent).setup().get();
    }

    /** Hands the sign-in screen's result back to the app's waiting request, as the system does. */
    public static void finishSignIn() {
        waitUntil("the sign-in screen hands back an account", () -> authenticatorResult[0] != null);
        // The field is cleared so a later showSignIn waits for a new request instead of finding
        // this finished one.
        Object future = ReflectionHelpers.getStaticField(ShadowAccountManager.class, "pendingAddFuture");
        ReflectionHelpers.setStaticField(ShadowAccountManager.class, "pendingAddFuture", null);
        // Fills the pending request's result bundle with the sign-in result, then runs its start
        // method to complete the request with it.
        Bundle resultBundle = ReflectionHelpers.getField(future, "resultBundle");
        resultBundle.putAll(authenticatorResult[0]);
        ReflectionHelpers.callInstanceMethod(future, "start");
    }

    /** Types the credentials on the sign-in screen and signs in, up to the end of the app's signed-in start. */
    public static MainActivity_ signIn(String email, String password) throws Exception {
        // The main activity must exist first, because showSignIn waits for the add-account request
        // it makes.
        MainActivity_ main = launch();
        SignInActivity_ signIn = showSignIn();
        ((EditText) signIn.findViewById(R.id.emailView)).setText(email);
        ((EditText) signIn.findViewById(R.id.passwordView)).setText(password);
        signIn.findViewById(R.id.signInButton).performClick();
        finishSignIn();
        // signedIn is read by reflection from the main activity; the wait ends once it is true.
        waitUntil("the app is signed in", () -> ReflectionHelpers.getField(main, "signedIn"));
        // Work the app starts right after signing in is also waited for, so tests begin from a
        // settled state.
        waitForBackground();
        return main;
    }

    /** A network made on the server by a counselor, as another device of that counselor would. */
    public static Network createNetwork(String counselor, String password, String name, String youth, String... participants)
            throws Exception {
        CreateNetwork request = new CreateNetwork();
        request.setName(name);
        request.setYouthEmail(youth);
        request.setParticipantEmails(Arrays.asList(participants));
        // Goes straight to the server with the counselor's Basic credentials, without the app's
        // own session.
        return webService(NetworkWebService.class).createNetwork(BasicAuthHelper.createHeader(counselor, password), request);
    }

    /** A web service of the app as another device calls it: through the proxy, on the backend stand-in. */
    public static <T> T webService(Class<T> type) {
        // Only works after startServer, whose proxy and trust store settings carry this HTTPS call
        // to the local server.
        return WebServiceFactory.create(type, WebServiceFactory.Protocol.HTTPS, BackendServer.HOST, 443, "");
    }

    /** Puts the media store stand-in in place for the current test. */
    public static void registerMediaStore() {
        // Registers the provider for MediaStore.AUTHORITY in the current test's environment; a new
        // instance is created each time.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The media store: keeps the file the platform hands it when the camera is asked for a photo
     * (scannedFile), and answers pickedPath as the file of a picked picture; a picture with no file
     * (pickedPath null) is read from pickedContent, a missing one when that is null.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * These fields are static and reset does not clear them, so a test sets the ones it relies
         * on before use.
         */
        public static String pickedPath;
        public static File scannedFile, pickedContent;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method, arg is kept as the file's path, and the answer always carries
            // the same fixed content URI.
            scannedFile = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Whatever the URI or projection, one row is returned with pickedPath in the DATA
            // column, even when pickedPath is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{pickedPath});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // With no content set, any open fails as a missing file; otherwise the file is opened
            // read-only.
            if (pickedContent == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(pickedContent, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
