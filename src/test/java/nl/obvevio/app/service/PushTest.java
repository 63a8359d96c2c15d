/*
 * Exercises push handling against a fresh test server that setUp starts and tearDown resets for
 * every test, with Anna signed in as a counselor. The first test checks that signing in stores a
 * registration id and the app's version code, and that a later start neither changes the id nor
 * adds a device on the server. The second test fakes an incoming push broadcast, checks that it
 * only starts GcmIntentService, runs that service by hand and then follows the posted
 * notification's tap intent back into the main activity.
 */
package nl.obvevio.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import nl.obvevio.app.Host;
import nl.obvevio.app.ObvevioTestRunner;
import nl.obvevio.app.R;
import nl.obvevio.app.SharedPreference_;
import nl.obvevio.app.data.model.Chat;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.ui.activity.MainActivity_;

@RunWith(ObvevioTestRunner.class)
public class PushTest {
    /**
     * Anna's credentials, matching the account that setUp registers on the server.
     */
    private static final String ANNA = "anna@example.nl", PW = "secret12";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application the activities run in, so it reads the values the app writes.
     */
    private final SharedPreference_ prefs = new SharedPreference_(app);

    @Before
    public void setUp() throws Exception {
        // Each account is given as email, password, role and display name, separated by colons.
        Host.startServer(ANNA + ":" + PW + ":COUNSELOR:Anna");
        // Anna gets "Team Jan" before the push test creates "Team Kim", so the tap there has to
        // move the selection away from an earlier network.
        Host.createNetwork(ANNA, PW, "Team Jan", "jan@example.nl");
    }

    @After
    public void tearDown() {
        // Clears server and app state so no registration, account or network leaks into the next
        // test.
        Host.reset();
    }

    /** A later start of the launcher, the account already there; waits until its background work ends. */
    private static MainActivity_ start(Intent intent) {
        // setup() drives the activity through create, start and resume before any waiting begins.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        // Reads the private flag reflectively; the lambda hands back its value, so the field has
        // to hold a Boolean.
        Host.waitUntil("signed in", () -> ReflectionHelpers.getField(main, "signedIn"));
        // Lets background work finish so the assertions see stored results rather than work still
        // in flight.
        Host.waitForBackground();
        return main;
    }

    @Test
    public void signInRegistersTheDeviceOncePerAppVersion() throws Exception {
        Host.signIn(ANNA, PW);
        // Registration runs in the background after sign-in, so this polls until a non-empty id is
        // stored.
        Host.waitUntil("the registration is stored", () -> !prefs.gcmRegId().get().isEmpty());
        String id = prefs.gcmRegId().get();
        // A singleton set proves that exactly this one device is known to the server for Anna.
        assertEquals(Collections.singleton(id), Host.server.devices(ANNA));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, prefs.gcmRegVersion().get().intValue());

        // A second launch with the stored id and version must reuse them; a new registration would
        // change the id or grow the set to two.
        start(null);
        assertEquals(id, prefs.gcmRegId().get());
        assertEquals(Collections.singleton(id), Host.server.devices(ANNA));
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensThatNetworksChat() throws Exception {
        Host.signIn(ANNA, PW);
        Network kim = Host.createNetwork(ANNA, PW, "Team Kim", "kim@example.nl");
        // Picks the private chat: index 0 when that one is private, otherwise index 1, which
        // relies on the network having two chats.
        Chat chat = kim.getChats().get(kim.getChats().get(0).isPrivateChat() ? 0 : 1);

        // Builds the same action and package category that a real push delivery carries; the
        // extras name the target network and chat and give the notification's title and text.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("networkId", kim.getId()).putExtra("chatId", chat.getId())
                .putExtra("title", "Team Kim").putExtra("message", "Hello Anna"));
        // Lets the broadcast reach the receiver before the started service is inspected.
        Host.idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // The receiver only records the service start, so the test creates the service and
        // delivers one start command itself (flags 0, start id 1).
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test waits for exactly one.
        Host.waitUntil("the notification is posted", () -> shadowOf(notifications).size() == 1);

        Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Team Kim", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello Anna", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved inside the PendingIntent is what a tap would launch.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity_.class.getName(), open.getComponent().getClassName());

        // Launching with the tap's intent should select Kim's network and show page 1 of the pager
        // for the pushed chat.
        MainActivity_ main = start(open);
        assertEquals(kim.getId(), main.getNetworkId());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }
}
