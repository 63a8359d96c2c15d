/*
 * Covers the new-network form, which setUp opens from the main menu after Anna signs in with an
 * existing network. The intent that started the form is kept so its result can be handed back to
 * the main activity, which should then select the new network. Participants are added through a
 * dialog and removed with a row's delete button, and sending validates the name and youth email
 * before anything reaches the server.
 */
package nl.obvevio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.obvevio.app.Host;
import nl.obvevio.app.ObvevioTestRunner;
import nl.obvevio.app.R;
import nl.obvevio.app.ui.activity.MainActivity_;
import nl.obvevio.app.ui.activity.NewNetworkActivity_;

@RunWith(ObvevioTestRunner.class)
public class NewNetworkTest {
    private static final String PW = "secret12", ANNA = "anna@example.nl";
    private MainActivity_ main;
    private Intent started;
    private NewNetworkActivity_ form;

    @Before
    public void setUp() throws Exception {
        Host.startServer(ANNA + ":" + PW + ":COUNSELOR:Anna");
        Host.createNetwork(ANNA, PW, "Team", "yara@example.nl");
        main = Host.signIn(ANNA, PW);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        Host.waitUntil("the tabs are shown", () -> pager.getAdapter() != null);
        shadowOf(main).clickMenuItem(R.id.action_main_menu);
        // The open popup's content is the menu list, searched by the label text of the new-network
        // item.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            // The click is made with no row view; only the position and id are used.
            if (main.getString(R.string.action_new_network).equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
        // Kept so the form's result can later be delivered as the answer to this exact request.
        started = shadowOf(main).getNextStartedActivity();
        form = Robolectric.buildActivity(NewNetworkActivity_.class, started).setup().get();
        Host.idle();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private EditText field(int id) {
        return (EditText) form.findViewById(id);
    }

    private void addParticipant(String email) {
        form.findViewById(R.id.add_participant).performClick();
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private List<TextView> participantRows() {
        ListView list = (ListView) form.findViewById(R.id.list);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without an email view are skipped, so only participant rows are counted.
            TextView email = list.getChildAt(i).findViewById(R.id.email);
            if (email != null) rows.add(email);
        }
        return rows;
    }

    private void send() {
        shadowOf(form).clickMenuItem(R.id.action_send);
        Host.settle();
    }

    @Test
    public void createdNetworkIsHandedBackAndSelected() throws Exception {
        field(R.id.network_name).setText("Buurt");
        field(R.id.email_youth).setText("sam@example.nl");
        addParticipant("kees@example.nl");
        addParticipant("lies@example.nl");
        assertEquals(2, participantRows().size());
        ((ViewGroup) participantRows().get(0).getParent()).findViewById(R.id.delete).performClick();
        Host.idle();
        assertEquals(1, participantRows().size());
        assertEquals("lies@example.nl", participantRows().get(0).getText().toString());

        send();
        Host.waitUntil("the form is finished", form::isFinishing);
        // The server lists the creator first, then the youth, then the remaining participant.
        assertEquals(Arrays.asList(ANNA, "sam@example.nl", "lies@example.nl"), Host.server.members("Buurt"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result is handed to the main activity as Robolectric does not deliver it by
        // itself.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Host.waitUntil("the new network is selected", () -> "Buurt".equals(main.getActionBar().getTitle()));
    }

    @Test
    public void emptyNameOrInvalidYouthEmailShowsFieldErrorAndSendsNothing() throws Exception {
        String required = main.getString(R.string.error_field_required);
        field(R.id.email_youth).setText("sam@example.nl");
        send();
        // With only the name empty, only the name field shows the required error.
        assertEquals(required, field(R.id.network_name).getError());
        assertNull(field(R.id.email_youth).getError());

        field(R.id.network_name).setText("Buurt");
        // The stale error is cleared by hand so the next check reflects only the new attempt.
        field(R.id.network_name).setError(null);
        field(R.id.email_youth).setText("sam@example");
        send();
        assertNull(field(R.id.network_name).getError());
        assertEquals(required, field(R.id.email_youth).getError());
        assertFalse(form.isFinishing());
        // No network called "Buurt" exists on the server, so nothing was sent.
        assertNull(Host.server.members("Buurt"));
    }
}
