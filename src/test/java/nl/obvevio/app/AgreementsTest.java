/*
 * End-to-end checks of the agreements tab against a test server: listing with creators, opening an
 * agreement, creating one through the new-agreement screen, field validation, and a paused
 * network. Each test starts a server with Anna, Yara and Piet and creates one network for them.
 * The app is then driven as Anna. Agreements by other users are added, and the server's copy is
 * read, directly through the web services.
 */
package nl.obvevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.jboss.resteasy.util.BasicAuthHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.List;

import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.dto.AddAgreement;
import nl.obvevio.app.data.model.dto.EditNetworkStatus;
import nl.obvevio.app.data.model.dto.GetNetworkUpdate;
import nl.obvevio.app.service.web.NetworkWebService;
import nl.obvevio.app.service.web.PollingWebService;
import nl.obvevio.app.ui.activity.AgreementActivity_;
import nl.obvevio.app.ui.activity.MainActivity_;
import nl.obvevio.app.ui.activity.NewAgreementActivity_;
import nl.obvevio.app.ui.fragment.AgreementsFragment;

@RunWith(ObvevioTestRunner.class)
public class AgreementsTest {
    private static final String ANNA = "anna@example.nl", PIET = "piet@example.nl", PW = "secret12";
    private Network network;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        // Each account string reads e-mail, password, role and display name, separated by colons.
        Host.startServer(ANNA + ":" + PW + ":COUNSELOR:Anna", "yara@example.nl:" + PW + ":YOUTH:Yara",
                PIET + ":" + PW + ":PARTICIPANT:Piet");
        // Anna creates the Family network with Yara and Piet in it; agree and onServer use its id.
        network = Host.createNetwork(ANNA, PW, "Family", "yara@example.nl", PIET);
    }

    @After
    public void tearDown() {
        // The Host state is reset after every test, whether it passed or failed.
        Host.reset();
    }

    /**
     * Posts an agreement as the given user straight to the server, outside the app, and returns
     * the server's copy.
     */
    private Agreement agree(String email, String title, String text) {
        AddAgreement add = new AddAgreement();
        add.setTitle(title);
        add.setText(text);
        return Host.webService(NetworkWebService.class).addAgreement(BasicAuthHelper.createHeader(email, PW), network.getId(), add);
    }

    /**
     * Reads the network's agreements as the server holds them, as Anna, through the update call of
     * the polling service.
     */
    private List<Agreement> onServer() {
        return Host.webService(PollingWebService.class).getNetworkUpdate(BasicAuthHelper.createHeader(ANNA, PW), network.getId(),
                new GetNetworkUpdate()).getAgreements();
    }

    /** Signs Anna in and shows the agreements tab. */
    private ListView agreementsTab() throws Exception {
        // The pager may still have no adapter right after sign-in, so the tab switch waits for it
        // first.
        main = Host.signIn(ANNA, PW);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        Host.waitUntil("the tabs are shown", () -> pager.getAdapter() != null);
        // Page 2 is the agreements tab; tab() finds its fragment by the same index.
        pager.setCurrentItem(2);
        Host.waitUntil("the agreements tab is shown", () -> tab() != null && tab().getView() != null);
        return tab().getView().findViewById(R.id.listView);
    }

    private AgreementsFragment tab() {
        // The tag is the one FragmentPagerAdapter gives its pages: the pager's view id and the
        // page index.
        return (AgreementsFragment) main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int item) {
        // The assertion fails when the menu has no item with that id to perform.
        assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0));
    }

    private Activity newAgreementScreen() {
        tap(main, R.id.action_new_agreement);
        // Robolectric does not start the next activity itself, so the test checks the intent and
        // builds the screen from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewAgreementActivity_.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(NewAgreementActivity_.class, intent).setup().get();
        // Lets the new screen's queued work finish before the caller types into it.
        Host.idle();
        return screen;
    }

    @Test
    public void listsAgreementsWithCreatorsAndOpensOne() throws Exception {
        Agreement bedtime = agree(PIET, "Bedtime", "Lights out at ten");
        agree("yara@example.nl", "Homework", "Before dinner");
        ListView list = agreementsTab();
        // Both the adapter count and the laid-out child count must reach 2, so getChildAt below
        // finds real rows.
        Host.waitUntil("both agreements are listed", () -> list.getCount() == 2 && list.getChildCount() == 2);

        View first = list.getChildAt(0);
        assertEquals("Bedtime", text(first, R.id.title));
        // The creator shows the display name given at server start, not the e-mail.
        assertEquals("Piet", text(first, R.id.creator));
        assertEquals("Yara", text(list.getChildAt(1), R.id.creator));
        // The on-break layer stays hidden while the network is active.
        assertEquals(View.GONE, tab().getView().findViewById(R.id.disabledLayer).getVisibility());

        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AgreementActivity_.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AgreementActivity_.class, intent).setup().get();
        Host.idle();
        View content = screen.findViewById(R.id.fragment_container);
        assertEquals("Bedtime", text(content, R.id.titleView));
        assertEquals("Lights out at ten", text(content, R.id.textView));
        // The date is compared in the device's medium date format, taken from the server's copy
        // that agree returned.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(bedtime.getCreationDateTime()),
                text(content, R.id.dateView));
        assertEquals("Piet", text(content, R.id.creatorView));
    }

    @Test
    public void newAgreementIsSentAndShownAfterTheNextSync() throws Exception {
        ListView list = agreementsTab();
        // No agreement exists yet, so the fragment's empty notice must become visible first.
        View empty = tab().getView().findViewById(R.id.empty_text);
        Host.waitUntil("the empty notice is shown", () -> empty.getVisibility() == View.VISIBLE);
        Activity screen = newAgreementScreen();
        ((TextView) screen.findViewById(R.id.titleView)).setText("Pocket money");
        ((TextView) screen.findViewById(R.id.descriptionView)).setText("Five euro a week");
        tap(screen, R.id.action_send);
        // Sending closes the screen; only after that is the server checked.
        Host.waitUntil("the screen closes", screen::isFinishing);

        List<Agreement> sent = onServer();
        assertEquals(1, sent.size());
        assertEquals("Pocket money", sent.get(0).getTitle());
        assertEquals("Five euro a week", sent.get(0).getText());

        // The list only shows the new agreement after a later sync; pollUntil waits through that.
        Host.pollUntil("the sync lists the new agreement", () -> list.getChildCount() == 1);
        assertEquals("Pocket money", text(list.getChildAt(0), R.id.title));
        assertEquals("Anna", text(list.getChildAt(0), R.id.creator));
        // With one item listed, the empty notice is hidden again.
        assertEquals(View.GONE, empty.getVisibility());
        // The sync also stored the agreement in the local database, as the first network's first
        // agreement.
        assertEquals("Pocket money", DbDataProvider_.getInstance_(main).getNetworks().get(0).getAgreements().get(0).getTitle());
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() throws Exception {
        agreementsTab();
        Activity screen = newAgreementScreen();
        // Both fields start empty on the new screen.
        TextView title = screen.findViewById(R.id.titleView), description = screen.findViewById(R.id.descriptionView);
        String required = screen.getString(R.string.error_field_required);

        title.setText("Bedtime");
        // The editor action on the description runs the same check as sending: only the empty
        // description gets the required error.
        description.onEditorAction(R.id.action_send);
        assertNull(title.getError());
        assertEquals(required, String.valueOf(description.getError()));

        // With both fields empty, send marks the title as required, and the test expects the
        // description field to hold focus.
        title.setText("");
        tap(screen, R.id.action_send);
        assertEquals(required, String.valueOf(title.getError()));
        assertTrue(description.hasFocus());
        // Lets pending work run, so the checks below would catch a late send or close.
        Host.settle();
        assertFalse(screen.isFinishing());
        assertTrue(onServer().isEmpty());
    }

    @Test
    public void pausedNetworkShowsTheOnBreakLayerAndRefusesAgreements() throws Exception {
        agreementsTab();
        // The layer is a TextView that carries the on-break text once shown.
        TextView layer = tab().getView().findViewById(R.id.disabledLayer);
        assertEquals(View.GONE, layer.getVisibility());
        // The new-agreement screen is opened while the network is still active; its send is tried
        // only after the pause.
        Activity screen = newAgreementScreen();

        EditNetworkStatus status = new EditNetworkStatus();
        status.setEnabled(false);
        // The pause goes straight to the server as Anna, and the app learns of it by polling.
        Host.webService(NetworkWebService.class).setNetworkStatus(BasicAuthHelper.createHeader(ANNA, PW), network.getId(), status);
        Host.pollUntil("the layer is shown", () -> layer.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.label_network_on_break), layer.getText().toString());
        // The options menu disables the new-agreement action while the network is on break.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_new_agreement).isEnabled());

        ((TextView) screen.findViewById(R.id.titleView)).setText("Bedtime");
        ((TextView) screen.findViewById(R.id.descriptionView)).setText("Lights out at ten");
        tap(screen, R.id.action_send);
        // A ProgressDialog is also an AlertDialog, so the wait skips it and holds out for the
        // refusal dialog itself.
        Host.waitUntil("the refusal is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(screen.isFinishing());
        // The refused screen keeps what was typed.
        assertEquals("Bedtime", text(screen.getWindow().getDecorView(), R.id.titleView));
        assertTrue(onServer().isEmpty());
    }
}
