/*
 * Drives the main screen end to end against a test server holding two counselors: Anna with "Team
 * Jan" and "Team Kim", and Bob with no network. signIn waits until the tab pager, the selected
 * network and the loading flag settle. openMenu, row, name and choose then reach the action-bar
 * popup through private fields for the network switch, availability, info and sign-out. Other
 * tests call the sync service or the tab badges directly, with say and agree posting to the server
 * as Anna behind the app's back.
 */
package nl.obvevio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ListPopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import org.jboss.resteasy.util.BasicAuthHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import nl.obvevio.app.Host;
import nl.obvevio.app.ObvevioTestRunner;
import nl.obvevio.app.R;
import nl.obvevio.app.SharedPreference_;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.data.model.Chat;
import nl.obvevio.app.data.model.Message;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.dto.AddAgreement;
import nl.obvevio.app.data.model.dto.SendMessage;
import nl.obvevio.app.database.ObvevioDatabase;
import nl.obvevio.app.database.ObvevioDatabase_;
import nl.obvevio.app.service.ObvevioService;
import nl.obvevio.app.service.ObvevioService_;
import nl.obvevio.app.service.web.ChatWebService;
import nl.obvevio.app.service.web.NetworkWebService;
import nl.obvevio.app.service.web.UserWebService;
import nl.obvevio.app.ui.activity.InfoActivity_;
import nl.obvevio.app.ui.activity.MainActivity;
import nl.obvevio.app.ui.activity.MainActivity_;
import nl.obvevio.app.ui.activity.NewNetworkActivity_;
import nl.obvevio.app.ui.menu.MainMenu;

@RunWith(ObvevioTestRunner.class)
public class MainScreenTest {
    /**
     * Basic-auth header used to call the web services directly as Anna, bypassing the app.
     */
    private static final String ANNA = "anna@example.nl", PW = "secret12", AUTH = BasicAuthHelper.createHeader(ANNA, PW);
    private Network first, second;
    private SharedPreference_ prefs;

    @Before
    public void setUp() throws Exception {
        // Bob is a counselor with no network, which the create-one test relies on.
        Host.startServer(ANNA + ":" + PW + ":COUNSELOR:Anna", "bob@example.nl:secret34:COUNSELOR:Bob");
        // Creation order matters: with no saved selection the tests expect the first network,
        // "Team Jan", to be selected.
        first = Host.createNetwork(ANNA, PW, "Team Jan", "jan@example.nl");
        second = Host.createNetwork(ANNA, PW, "Team Kim", "kim@example.nl");
        prefs = new SharedPreference_(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private MainActivity_ signIn() throws Exception {
        MainActivity_ main = Host.signIn(ANNA, PW);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The AtomicBoolean is fetched once, so the wait watches it only as long as the activity
        // keeps that same instance in the field.
        AtomicBoolean loading = ReflectionHelpers.getField(main, "loading");
        // All three must hold: the adapter is set, a network is selected and loading has ended,
        // otherwise tab assertions could race the first load.
        Host.waitUntil("the tabs show", () -> pager.getAdapter() != null && main.getNetworkId() != null && !loading.get());
        return main;
    }

    /** Opens the main menu from the action bar; answers the popup's list once laid out. */
    private ListView openMenu(MainActivity_ main) {
        ((Instrumentation) ReflectionHelpers.getField(main, "mInstrumentation")).setInTouchMode(true); // a finger taps it
        shadowOf(main).clickMenuItem(R.id.action_main_menu);
        // The popup is reached through the private mainMenu field and its listPopupWindow, as
        // neither is exposed.
        MainMenu menu = ReflectionHelpers.getField(main, "mainMenu");
        assertTrue(menu.isShowing());
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(menu, "listPopupWindow")).getListView();
        // The list has no child views until it is laid out, so reading rows earlier would fail.
        Host.waitUntil("the menu is laid out", () -> list.getChildCount() > 0);
        return list;
    }

    /** The name label of a network's row in the menu. */
    private static TextView name(ListView list, Network network) {
        return list.getChildAt(row(list, network)).findViewById(R.id.name);
    }

    private static int row(ListView list, Network network) {
        // Returns 0 when the network is in the first row and 1 otherwise, so it only works for one
        // of the two networks that fill rows 0 and 1.
        return network.getId().equals(((Network) list.getItemAtPosition(0)).getId()) ? 0 : 1;
    }

    /** Taps a row of the popup's list. */
    private void choose(ListView list, int position) {
        // The view, position and id all use the same index; settle lets the chosen action finish
        // before asserting.
        list.performItemClick(list.getChildAt(position), position, position);
        Host.settle();
    }

    @Test
    public void startLoadsStoresAndSelectsTheSavedNetwork() throws Exception {
        // Saving Kim as the selection before sign-in makes start choose Kim instead of the default
        // first network.
        prefs.edit().selectedNetworkId().put(second.getId()).apply();
        MainActivity_ main = signIn();

        assertEquals(2, DbDataProvider_.getInstance_(main).getNetworks().size());
        assertEquals(second.getId(), main.getNetworkId());
        assertEquals("Team Kim", main.getActionBar().getTitle());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Four pages in the pager; the tab strip keeps its tab views inside its first child, which
        // must also hold four.
        assertEquals(4, pager.getAdapter().getCount());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertTrue(tabs.getChildAt(3).isShown());
    }

    @Test
    public void counselorWithoutNetworkIsSentToCreateOne() throws Exception {
        MainActivity_ main = Host.signIn("bob@example.nl", "secret34");
        // peek leaves the recorded start in place so the next line can take it with its request
        // code.
        Host.waitUntil("the new-network screen is asked for", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewNetworkActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.NEW_NETWORK_REQUEST_CODE, started.requestCode);

        Network created = Host.createNetwork("bob@example.nl", "secret34", "Team Bob", "lia@example.nl");
        // Stands in for the new-network screen returning OK with the created network as the
        // "network" extra.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("network", created));
        Host.waitUntil("the new network is selected", () -> created.getId().equals(main.getNetworkId()));
        Host.settle();
        assertEquals("Team Bob", main.getActionBar().getTitle());
        // The new selection is also written to preferences, so a later start would reopen it.
        assertEquals(created.getId(), prefs.selectedNetworkId().get());
    }

    @Test
    public void syncRemovesNetworkGoneFromServerAndMovesSelection() throws Exception {
        // A third network means that two remain after the first is deleted, so the selection has
        // somewhere to move.
        Host.createNetwork(ANNA, PW, "Team Lot", "lot@example.nl");
        MainActivity_ main = signIn();
        assertEquals(first.getId(), main.getNetworkId());

        // Deleted on the server only; the app must notice it through its own sync.
        Host.webService(NetworkWebService.class).deleteNetwork(AUTH, first.getId());
        // Advances the main looper by ten seconds so the pending sync work becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.waitUntil("the poll deletes the network", () -> DbDataProvider_.getInstance_(main).getNetworks().size() == 2);
        // The new selection is expected to be whichever network the store lists first after the
        // delete.
        Network firstLeft = DbDataProvider_.getInstance_(main).getNetworks().get(0);
        Host.waitUntil("the selection moves", () -> firstLeft.getId().equals(main.getNetworkId()));
        Host.settle();
        // Exactly one toast, which tells the user that the selected network was removed.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.dialog_msg_selected_network_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(firstLeft.getId(), prefs.selectedNetworkId().get());
    }

    @Test
    public void mainMenuListsNetworksAndSwitchesToTheChosenOne() throws Exception {
        MainActivity_ main = signIn();
        ListView list = openMenu(main);
        // Two network rows followed by five fixed rows; the tests use row 2 for availability, 5
        // for info and 6 for sign-out.
        assertEquals(2 + 5, list.getCount());
        assertEquals("Team Kim", name(list, second).getText().toString());
        assertEquals(Typeface.BOLD, name(list, first).getTypeface().getStyle());

        choose(list, row(list, second));
        assertFalse(((MainMenu) ReflectionHelpers.getField(main, "mainMenu")).isShowing());
        assertEquals(second.getId(), main.getNetworkId());
        assertEquals(second.getId(), prefs.selectedNetworkId().get());
        assertEquals("Team Kim", main.getActionBar().getTitle());
        list = openMenu(main);
        assertEquals(Typeface.BOLD, name(list, second).getTypeface().getStyle());
        Typeface jan = name(list, first).getTypeface();
        // An unselected row may keep no typeface at all (null) or a normal one; either counts as
        // not bold.
        assertTrue(jan == null || jan.getStyle() == Typeface.NORMAL);
    }

    @Test
    public void availabilitySwitchReachesServerAndFailureUndoesIt() throws Exception {
        MainActivity_ main = signIn();
        // Row 2 holds the availability switch; checked means available, that is, not away.
        Switch available = openMenu(main).getChildAt(2).findViewById(R.id.switchView);
        assertTrue(available.isChecked());

        available.performClick();
        // The switch must reach both the server and the local store before its unchecked state is
        // trusted.
        Host.waitUntil("the server knows", () -> Host.webService(UserWebService.class).getUser(AUTH).isAway());
        Host.waitUntil("the store knows", () -> DbDataProvider_.getInstance_(main).getAccountUser().isAway());
        assertFalse(available.isChecked());

        // With the server down the next toggle fails, and the app should put the switch back and
        // show the connection error in a dialog.
        Host.server.stop();
        available.performClick();
        Host.waitUntil("the switch is put back", () -> !available.isChecked());
        Host.waitUntil("the failure is shown", () -> main.getString(R.string.error_cannot_connect_host)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void signOutClearsStoreDeviceAndAccountAndStartsAgain() throws Exception {
        MainActivity_ main = signIn();
        // Sign-out is only meaningful once a device is registered, so the test waits for it first.
        Host.waitUntil("the device is registered", () -> !Host.server.devices(ANNA).isEmpty());
        // Row 6 is sign-out, which asks for confirmation before doing anything.
        choose(openMenu(main), 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Sign-out finishes this activity and starts a new main activity from scratch.
        Host.waitUntil("the activity restarts", main::isFinishing);
        assertEquals(MainActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getString(R.string.dialog_msg_signed_out), ShadowToast.getTextOfLatestToast());
        // Sign-out unregisters the device, marks Anna away, empties the store and the stored id,
        // removes the account and clears the account user.
        assertTrue(Host.server.devices(ANNA).isEmpty());
        assertTrue(Host.webService(UserWebService.class).getUser(AUTH).isAway());
        assertTrue(DbDataProvider_.getInstance_(main).getNetworks().isEmpty());
        assertEquals("", prefs.gcmRegId().get());
        assertEquals(0, AccountManager.get(main).getAccountsByType(main.getString(R.string.config_auth_account_type)).length);
        assertNull(DbDataProvider_.getInstance_(main).getAccountUser());
    }

    @Test
    public void infoOpensFromTheMenuAndUpClosesIt() throws Exception {
        MainActivity_ main = signIn();
        // Row 5 opens the info screen.
        choose(openMenu(main), 5);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity_.class.getName(), intent.getComponent().getClassName());
        InfoActivity_ info = Robolectric.buildActivity(InfoActivity_.class, intent).setup().get();
        assertEquals(info.getString(R.string.info_version, "1.0"), ((TextView) info.findViewById(R.id.version)).getText().toString());
        // Tapping the home (up) item closes the info screen.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void updateNetworksPutsLocalItemsInFrontAndKeepsReadIndexesAndPasswordFlag() throws Exception {
        // Picks whichever of Kim's two chats is not private.
        String chatId = second.getChats().get(0).isPrivateChat() ? second.getChats().get(1).getId() : second.getChats().get(0).getId();
        // One message and one agreement exist before sign-in, so the first sync stores them.
        say(chatId, "one");
        agree("A1");
        MainActivity_ main = signIn();
        ObvevioDatabase db = ObvevioDatabase_.getInstance_(main);
        Network local = db.get(Network.class, second.getId());
        // Read indexes and the password flag exist only locally, so the merge below has to carry
        // them over from the store.
        local.setAgreementReadIndex(1);
        for (Chat chat : local.getChats()) chat.setReadIndex(chat.getMessages().size());
        db.save(local);
        User user = DbDataProvider_.getInstance_(main).getAccountUser();
        user.setChangePassword(true);
        db.save(user);
        // Posted after the local save, so the server now has one item more than the store in each
        // list.
        say(chatId, "two");
        agree("A2");

        ObvevioService service = ObvevioService_.getInstance_(main);
        // Pulls the network names and merges the full networks into the stored ones.
        List<Network> merged = service.updateNetworks(service.getNetworkNames(), false);
        // "Team Jan" is expected first in the merged list and "Team Kim" second.
        assertEquals(first.getId(), merged.get(0).getId());
        Network kim = merged.get(1);
        // The agreement read index stays 1 while two agreements now exist, leaving exactly one
        // unread.
        assertEquals(1, kim.getAgreementReadIndex());
        assertEquals(Arrays.asList("A1", "A2"), kim.getAgreements().stream().map(Agreement::getTitle).collect(Collectors.toList()));
        Chat chat = kim.getChats().get(kim.getChats().get(0).getId().equals(chatId) ? 0 : 1);
        // The read index of 1 was set when the chat had one message; after the merge it has two,
        // so one is unread.
        assertEquals(1, chat.getReadIndex());
        assertEquals(Arrays.asList("one", "two"), chat.getMessages().stream().map(Message::getText).collect(Collectors.toList()));
        // The merged result is also written back to the store, not only returned.
        assertEquals(2, db.get(Network.class, second.getId()).getAgreements().size());
        assertTrue(merged.get(0).getUsers().stream().filter(u -> u.getId().equals(user.getId())).findFirst().get().getChangePassword());
        assertTrue(db.get(User.class, user.getId()).getChangePassword());
    }

    @Test
    public void badgesCountUnreadItemsPerTab() throws Exception {
        MainActivity_ main = signIn();
        Host.settle();
        // Mutates the activity's own selected network directly, so the store and server are not
        // involved.
        Network network = ReflectionHelpers.getField(main, "selectedNetwork");
        Chat extra = new Chat();
        extra.setPrivateChat(true);
        // An extra private chat gives two private chats next to the group chat, so the private
        // badge must add up across chats.
        network.getChats().add(extra);
        for (Chat chat : network.getChats()) {
            // nCopies repeats the same Message instance; only the counts matter here.
            chat.setMessages(new ArrayList<>(Collections.nCopies(chat.isPrivateChat() ? 4 : 5, new Message())));
            chat.setReadIndex(chat.isPrivateChat() ? 1 : 2);
        }
        // 102 agreements with read index 2 leave 100 unread, one more than 99.
        network.setAgreements(new ArrayList<>(Collections.nCopies(102, new Agreement())));
        network.setAgreementReadIndex(2);
        main.updateTabNotifications();
        Host.idle();
        // The group chat has 5 minus 2 = 3 unread, and its badge holds that text while hidden.
        assertBadge(main, R.id.tabNotication1, "3", false);
        // Two private chats with 4 minus 1 = 3 unread each give 6.
        assertBadge(main, R.id.tabNotication2, "6", true);
        // With 100 unread the agreement badge shows but has empty text.
        assertBadge(main, R.id.tabNotication3, "", true);

        for (Chat chat : network.getChats()) chat.setReadIndex(chat.getMessages().size());
        network.setAgreementReadIndex(3);
        main.updateTabNotifications();
        Host.idle();
        // Zero unread leaves the text "0" and hides the badge.
        assertBadge(main, R.id.tabNotication2, "0", false);
        // 102 minus 3 = 99 unread is still shown as a number.
        assertBadge(main, R.id.tabNotication3, "99", true);
    }

    private static void assertBadge(MainActivity_ main, int id, String text, boolean shown) {
        TextView badge = (TextView) main.findViewById(id);
        assertEquals(text, badge.getText().toString());
        assertEquals(shown, badge.getVisibility() == View.VISIBLE);
    }

    private static void say(String chatId, String text) {
        SendMessage message = new SendMessage();
        message.setText(text);
        Host.webService(ChatWebService.class).sendMessage(AUTH, chatId, message);
    }

    /**
     * Always adds to "Team Kim", the only network whose agreements the tests count.
     */
    private void agree(String title) {
        AddAgreement agreement = new AddAgreement();
        agreement.setTitle(title);
        agreement.setText(title);
        Host.webService(NetworkWebService.class).addAgreement(AUTH, second.getId(), agreement);
    }
}
