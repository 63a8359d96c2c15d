/*
 * Checks the members tab (pager page 3) for each role: Anna the counselor, Yara the youth and Piet
 * the participant, all in one network called "Team". openMembers signs a user in, turns to page 3
 * and waits for three rows, and the other helpers find views inside a tab's fragment through its
 * pager tag. Edit mode must be entered before participants can be added or removed, and the footer
 * buttons pause, resume or delete the network depending on role. Server state is checked through
 * Host.server by network name.
 */
package nl.obvevio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jboss.resteasy.util.BasicAuthHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.obvevio.app.Host;
import nl.obvevio.app.ObvevioTestRunner;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.dto.EditNetworkStatus;
import nl.obvevio.app.service.web.NetworkWebService;
import nl.obvevio.app.ui.activity.MainActivity_;

@RunWith(ObvevioTestRunner.class)
public class MembersTest {
    private static final String PW = "secret12", ANNA = "anna@example.nl", YARA = "yara@example.nl", PIET = "piet@example.nl";
    private Network team;
    private MainActivity_ main;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        Host.startServer(ANNA + ":" + PW + ":COUNSELOR:Anna", YARA + ":" + PW + ":YOUTH:Yara", PIET + ":" + PW + ":PARTICIPANT:Piet");
        // Anna creates the network, so it has three members: Anna, Yara and Piet.
        team = Host.createNetwork(ANNA, PW, "Team", YARA, PIET);
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private void openMembers(String email) throws Exception {
        main = Host.signIn(email, PW);
        pager = (ViewPager) main.findViewById(R.id.pager);
        Host.waitUntil("the tabs are shown", () -> pager.getAdapter() != null);
        // Page 3 is the members tab.
        pager.setCurrentItem(3);
        // Three rows, one for each member, mean the list has loaded.
        Host.waitUntil("the members are listed", () -> rows().size() == 3);
    }

    private View tab(int position) {
        // The tag is the one a FragmentPagerAdapter gives its fragments, built from the pager id
        // and page index.
        return main.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    private <T extends View> T view(int id) {
        return tab(3).findViewById(id);
    }

    private List<String> rows() {
        ListView list = view(R.id.list);
        List<String> names = new ArrayList<>();
        // Only rows that have child views are read, so this assumes every member row is laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private View deleteButton(int row) {
        return ((ListView) view(R.id.list)).getChildAt(row).findViewById(R.id.delete);
    }

    /**
     * Returns the dialog after clicking so callers can still read its message afterwards.
     */
    private AlertDialog confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Host.idle();
        return dialog;
    }

    private void edit() {
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_edit).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_edit);
        Host.settle();
    }

    private void addParticipant(String email) {
        view(R.id.add_participant).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(email);
        confirm(DialogInterface.BUTTON_POSITIVE);
    }

    private void assertOnBreak(View tab, int layerId, boolean shown) {
        TextView layer = tab.findViewById(layerId);
        assertEquals(shown, layer.isShown());
        // The label text is only checked when the layer is visible.
        if (shown) assertEquals(main.getString(R.string.label_network_on_break), layer.getText().toString());
    }

    @Test
    public void counselorAddsParticipantInEditMode() throws Exception {
        openMembers(ANNA);
        // The add button stays hidden until edit mode is on.
        assertFalse(view(R.id.add_participant).isShown());
        edit();
        // A domain without a dot is rejected with a toast, and nothing reaches the server.
        addParticipant("nina@example");
        assertEquals(main.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        addParticipant("nina@example.nl");
        // A member without a display name is listed by email address.
        Host.waitUntil("the new member is listed", () -> rows().contains("nina@example.nl"));
        // The new participant is appended after the existing members on the server.
        assertEquals(Arrays.asList(ANNA, YARA, PIET, "nina@example.nl"), Host.server.members("Team"));
    }

    @Test
    public void counselorRemovesParticipantAfterConfirmation() throws Exception {
        openMembers(ANNA);
        assertFalse(deleteButton(2).isShown());
        edit();
        // In edit mode Anna's and Yara's rows still lack a delete button; only the participant in
        // row 2 has one.
        assertFalse(deleteButton(0).isShown());
        assertFalse(deleteButton(1).isShown());
        deleteButton(2).performClick();
        // Cancelling leaves the membership untouched.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        Host.settle();
        assertEquals(Arrays.asList(ANNA, YARA, PIET), Host.server.members("Team"));
        deleteButton(2).performClick();
        // The confirmation names the participant by display name.
        assertEquals(main.getString(R.string.dialog_msg_remove_participant, "Piet"),
                shadowOf(confirm(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
        Host.waitUntil("the participant is gone", () -> rows().equals(Arrays.asList("Anna", "Yara")));
        assertEquals(Arrays.asList(ANNA, YARA), Host.server.members("Team"));
    }

    @Test
    public void counselorPausesAndResumesAndKeepsTheList() throws Exception {
        openMembers(ANNA);
        assertTrue(view(R.id.delete_network).isShown());
        Button pauseResume = view(R.id.pause_resume_network);
        pauseResume.performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // enabled gives a Boolean, and FALSE.equals also copes with null while the state is
        // unknown.
        Host.waitUntil("the network is paused", () -> Boolean.FALSE.equals(Host.server.enabled("Team")));
        Host.waitUntil("resume is offered", () -> main.getString(R.string.action_resume_netwerk).equals(pauseResume.getText().toString()));
        // A counselor does not get the break layer on a paused network.
        assertOnBreak(tab(3), R.id.disabled_layer, false);
        pauseResume.performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        Host.waitUntil("the network is resumed", () -> Boolean.TRUE.equals(Host.server.enabled("Team")));
        Host.waitUntil("pause is offered", () -> main.getString(R.string.action_pause_netwerk).equals(pauseResume.getText().toString()));
    }

    @Test
    public void youthMayPauseButNotDeleteOrResume() throws Exception {
        openMembers(YARA);
        // Youth sees the footer but not the delete button.
        assertTrue(view(R.id.footer_button_bar).isShown());
        assertFalse(view(R.id.delete_network).isShown());
        view(R.id.pause_resume_network).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        Host.waitUntil("the network is paused", () -> Boolean.FALSE.equals(Host.server.enabled("Team")));
        // After pausing, both the members tab and tab 2 show the break label, each under its own
        // view id.
        Host.waitUntil("the members tab is on break", () -> view(R.id.disabled_layer).isShown());
        assertOnBreak(tab(3), R.id.disabled_layer, true);
        assertOnBreak(tab(2), R.id.disabledLayer, true);
        // The pause/resume button disappears, so youth cannot resume.
        assertFalse(view(R.id.pause_resume_network).isShown());
    }

    @Test
    public void participantHasNoFooterAndSeesPausedNetworkOnBreak() throws Exception {
        // A new, unchanged EditNetworkStatus is sent to pause "Team" before Piet signs in.
        EditNetworkStatus paused = new EditNetworkStatus();
        Host.webService(NetworkWebService.class).setNetworkStatus(BasicAuthHelper.createHeader(ANNA, PW), team.getId(), paused);
        openMembers(PIET);
        // Participants get no footer at all.
        assertFalse(view(R.id.footer_button_bar).isShown());
        assertOnBreak(tab(3), R.id.disabled_layer, true);
        pager.setCurrentItem(0);
        Host.settle();
        // Tab 0 uses yet another view id for its break label.
        assertOnBreak(tab(0), R.id.dis_txt, true);
    }

    @Test
    public void deletingNetworkSelectsTheNextOne() throws Exception {
        // A second network, "Club", gives the deletion a next network to select.
        Host.createNetwork(ANNA, PW, "Club", "sam@example.nl");
        openMembers(ANNA);
        assertEquals("Team", main.getActionBar().getTitle());
        view(R.id.delete_network).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        Host.waitUntil("the next network is shown", () -> rows().equals(Arrays.asList("Anna", "sam@example.nl")));
        assertEquals("Club", main.getActionBar().getTitle());
        // members returns null once a network no longer exists on the server.
        assertEquals(null, Host.server.members("Team"));
    }
}
