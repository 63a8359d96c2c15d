/*
 * End-to-end checks of the chat tabs against a test server with Anna, Yara and Piet in the network
 * Team. Page 0 is the network chat and page 1 the private chats. Other users' messages are posted
 * straight through the web services, while the signed-in side is driven through the app. The tests
 * cover ordering, unread badges and read indexes, the youth's chat list, the counselor's locked
 * chat, photos from the picker and the camera, failed picks, state restore and a paused network.
 */
package nl.obvevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.jboss.resteasy.util.BasicAuthHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.data.model.Chat;
import nl.obvevio.app.data.model.Message;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.dto.AddAgreement;
import nl.obvevio.app.data.model.dto.EditNetworkStatus;
import nl.obvevio.app.data.model.dto.GetNetworkUpdate;
import nl.obvevio.app.data.model.dto.SendMessage;
import nl.obvevio.app.service.web.ChatWebService;
import nl.obvevio.app.service.web.NetworkWebService;
import nl.obvevio.app.service.web.PollingWebService;
import nl.obvevio.app.ui.activity.MainActivity;
import nl.obvevio.app.ui.activity.MainActivity_;
import nl.obvevio.app.ui.activity.PictureViewActivity_;
import nl.obvevio.app.ui.fragment.ChatFragment;
import nl.obvevio.app.ui.fragment.ChatFragment_;

@RunWith(ObvevioTestRunner.class)
public class ChatTest {
    static final String PW = "secret12", ANNA = "anna@example.nl", YARA = "yara@example.nl", PIET = "piet@example.nl";
    Network network;
    /**
     * Server-side user ids of Anna and Piet, used as the userId that picks a private chat.
     */
    String annaId, pietId;
    MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        Host.startServer(ANNA + ":" + PW + ":COUNSELOR:Anna", YARA + ":" + PW + ":YOUTH:Yara", PIET + ":" + PW + ":PARTICIPANT:Piet");
        network = Host.createNetwork(ANNA, PW, "Team", YARA, PIET);
        // The ids are known only after the network is created, so they are looked up among its
        // users by e-mail.
        for (User u : network.getUsers()) {
            if (u.getEmail().equals(ANNA)) annaId = u.getId();
            if (u.getEmail().equals(PIET)) pietId = u.getId();
        }
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void networkChatListsByDateAndSendsTextButNotAnEmptyOne() throws Exception {
        // Piet's message, Anna's agreement and Yara's message are made in that order, with tick
        // between them, so the three have distinct dates and a fixed order.
        send(PIET, null, "first");
        tick();
        AddAgreement agreement = new AddAgreement();
        agreement.setTitle("Rules");
        Host.webService(NetworkWebService.class).addAgreement(auth(ANNA), network.getId(), agreement);
        tick();
        send(YARA, null, "second");

        main = Host.signIn(ANNA, PW);
        // The network chat lists agreements among the messages: 3 rows before Anna writes.
        ListView list = list(0, 3);
        EditText input = view(0, R.id.chatTextField);
        // A click with an empty field sends nothing, so the list must reach 4 below, not 5.
        view(0, R.id.sendButton).performClick();
        input.setText("mine");
        view(0, R.id.sendButton).performClick();
        // The field is cleared once the text is sent.
        assertEquals("", input.getText().toString());
        list(0, 4);
        assertEquals(List.of("first", "Rules", "second", "mine"), items(list));
        assertEquals("Piet", ((TextView) row(list, 0).findViewById(R.id.sender)).getText().toString());
        // Rows of one's own messages hide the sender name; others show it, as Piet's row does.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.sender).getVisibility());
        // The server chat holds only the three messages; the agreement is not a chat message
        // there.
        assertEquals(List.of("first", "second", "mine"), texts(serverChat(PIET, null)));
        // Index 2 is "mine", sent as Anna.
        assertEquals(annaId, serverChat(PIET, null).getMessages().get(2).getSenderId());
    }

    @Test
    public void unreadBadgesCountPastTheReadIndexAndOpeningATabMarksRead() throws Exception {
        // Two network messages and one private message to Anna, all before she signs in.
        send(PIET, null, "p1");
        send(PIET, null, "p2");
        send(YARA, annaId, "y1");
        main = Host.signIn(ANNA, PW);
        // badge1 belongs to the network chat tab and badge2 to the private chats tab.
        TextView badge1 = (TextView) main.findViewById(R.id.tabNotication1), badge2 = (TextView) main.findViewById(R.id.tabNotication2);
        list(0, 2);
        // The private chat was not opened, so its one message counts as unread.
        Host.waitUntil("the private chat badge shows 1", () -> badge2.isShown() && badge2.getText().toString().equals("1"));
        assertEquals(View.GONE, badge1.getVisibility());
        // The network chat opens first on page 0, so it is marked read up to its 2 messages and
        // its badge stays hidden.
        Host.waitUntil("the network chat is marked read", () -> storedChat(null).getReadIndex() == 2);

        send(PIET, null, "p3");
        tab(1);
        // Opening tab 1 shows the private chat with its 1 message and marks it read.
        list(1, 1);
        Host.waitUntil("the private chat is marked read", () -> storedChat(annaId).getReadIndex() == 1);
        assertEquals(View.GONE, badge2.getVisibility());
        // p3 arrives by poll while the network chat is not in front: 3 messages past a read index
        // of 2 give a badge of 1.
        Host.pollUntil("a poll brings one unread network chat message", () -> badge1.isShown() && badge1.getText().toString().equals("1"));
        tab(0);
        list(0, 3);
        Host.waitUntil("the network chat is marked read", () -> storedChat(null).getReadIndex() == 3);
        assertEquals(View.GONE, badge1.getVisibility());

        // A send keeps the chat read, also when another tab then saves the network: two later
        // messages from others count 2.
        send(YARA, annaId, "y2");
        Host.pollUntil("a poll brings a private message", () -> badge2.isShown());
        ((EditText) view(0, R.id.chatTextField)).setText("mine");
        view(0, R.id.sendButton).performClick();
        // After Anna's send, the chat holds p1 to p3 and mine: 4 items.
        list(0, 4);
        tab(1);
        assertEquals(View.GONE, badge1.getVisibility());
        Host.waitUntil("the private chat is marked read", () -> storedChat(annaId).getReadIndex() == 2);
        send(PIET, null, "p4");
        send(PIET, null, "p5");
        Host.pollUntil("a poll brings the network chat messages", () -> badge1.isShown());
        // p4 and p5 make 6 messages against a read index of 4, so the badge reads 2.
        assertEquals("2", badge1.getText().toString());
    }

    @Test
    public void youthOpensAPrivateChatFromTheListSendsAndGoesBack() throws Exception {
        // Piet posts in the private chat that serverChat finds under pietId.
        send(PIET, pietId, "hi Yara");
        main = Host.signIn(YARA, PW);
        tab(1);
        ListView list = list(1, 2);
        // The youth sees one private chat per other member, listed by name, and no input field
        // until one is open.
        assertEquals(List.of("Anna", "Piet"), items(list));
        assertEquals(View.GONE, view(1, R.id.inputLayout).getVisibility());
        // Piet's row counts the one unread message.
        assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.unread)).getText().toString());

        // Position 1 and id 1 select Piet's row.
        list.performItemClick(row(list, 1), 1, 1);
        Host.waitUntil("Piet's chat is shown", () -> items(list).equals(List.of("hi Yara")));
        assertEquals("Piet", main.getActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, view(1, R.id.inputLayout).getVisibility());
        ((EditText) view(1, R.id.chatTextField)).setText("hello Piet");
        view(1, R.id.sendButton).performClick();
        Host.waitUntil("the reply is listed", () -> items(list).equals(List.of("hi Yara", "hello Piet")));
        // The reply reaches the server's copy of the same chat, after Piet's message.
        assertEquals(List.of("hi Yara", "hello Piet"), texts(serverChat(PIET, pietId)));

        // Back returns from the open chat to the chat list instead of closing the main screen, and
        // the title reverts to the network name.
        main.onBackPressed();
        Host.waitUntil("the list is back", () -> items(list).equals(List.of("Anna", "Piet")));
        assertFalse(main.isFinishing());
        assertEquals("Team", main.getActionBar().getTitle().toString());
        assertEquals(View.GONE, view(1, R.id.inputLayout).getVisibility());
    }

    @Test
    public void counselorsEmptyPrivateChatIsLockedUntilTheYouthWrites() throws Exception {
        main = Host.signIn(ANNA, PW);
        tab(1);
        // With no messages, Anna's private chat shows a notice naming the youth, and dis_txt is
        // shown as well.
        TextView notice = view(1, R.id.empty_text);
        Host.waitUntil("the locked notice", () -> notice.isShown());
        assertEquals("Waiting for Yara to start this private chat", notice.getText().toString());
        assertTrue(view(1, R.id.dis_txt).isShown());

        send(YARA, annaId, "hi Anna");
        // Any count is accepted (-1); the wait ends once the list holds just Yara's message.
        Host.pollUntil("the youth's message unlocks the chat", () -> items(list(1, -1)).equals(List.of("hi Anna")));
        assertFalse(notice.isShown());
        assertFalse(view(1, R.id.dis_txt).isShown());
    }

    @Test
    public void pickedPhotoIsCompressedPostedAndOpensInThePictureView() throws Exception {
        // A real 1200x900 JPEG file is what the media store provider returns for the pick.
        File jpeg = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Host.MediaStoreProvider.pickedPath = jpeg.getPath();
        Host.registerMediaStore();

        main = Host.signIn(ANNA, PW);
        ListView list = list(0, 0);
        view(0, R.id.photoButton).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The photo button offers a chooser; the result carries a content URI, as a gallery pick
        // would.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        list(0, 1);
        // Row 0's message carries the image URL, and the server has the same URL.
        String url = ((Message) list.getAdapter().getItem(0)).getImageUrl();
        assertEquals(url, serverChat(PIET, null).getMessages().get(0).getImageUrl());
        BufferedImage posted = ImageIO.read(new URL("https://api.server.example/" + url));
        // The posted image is scaled so its longer side is 960: 1200x900 times 0.8 gives 960x720.
        // The camera test below shows a 600x800 photo also ending at 960 on its long side.
        assertEquals(960, posted.getWidth());
        assertEquals(720, posted.getHeight());

        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        PictureViewActivity_ picture = Robolectric.buildActivity(PictureViewActivity_.class, intent).setup().get();
        ImageView image = (ImageView) picture.findViewById(R.id.imageView);
        Host.waitUntil("the picture is loaded from the server", () -> image.getDrawable() != null);
        // The picture view loads the posted 960-pixel-wide image.
        assertEquals(960, image.getDrawable().getIntrinsicWidth());
        // The fitted scale is read before any pinch, as the reference for both checks.
        float fitted = scale(image);
        // Spreading from 400 through 500 to 2000 asks for far more than the asserted 1.75 times
        // the fitted scale, so the result is the upper zoom limit.
        pinch(image, 400, 500, 2000);
        assertEquals(1.75F * fitted, scale(image), 0.001F);
        // Closing to 200 shrinks past the fitted scale, and the lower limit brings it back to
        // exactly fitted.
        pinch(image, 400, 500, 200);
        assertEquals(fitted, scale(image), 0.001F);
    }

    @Test
    public void cameraPhotoIsPostedAndACancelledPickPostsNothing() throws Exception {
        Host.registerMediaStore();
        main = Host.signIn(ANNA, PW);
        ListView list = list(0, 0);
        view(0, R.id.photoButton).performClick();
        // A cancelled result with no data posts nothing.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        view(0, R.id.photoButton).performClick();
        // The camera photo is written to the file the provider handed out; the OK result then
        // carries no data.
        ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "jpg", Host.MediaStoreProvider.scannedFile);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        list(0, 1);
        List<Message> posted = serverChat(PIET, null).getMessages();
        assertEquals(1, posted.size());
        // Only the camera photo was posted, and its 800-pixel height comes out as 960.
        assertEquals(960, ImageIO.read(new URL("https://api.server.example/" + posted.get(0).getImageUrl())).getHeight());
    }

    @Test
    public void aPickedPictureThatCannotBeFetchedOrIsNoImageShowsTheLoadingErrorAndPostsNothing() throws Exception {
        // A file that exists but holds no image, used as the second picked content.
        File text = File.createTempFile("notes", ".txt");
        Files.write(text.toPath(), "no picture".getBytes());
        // Makes Robolectric's BitmapFactory fail on data that is not an image, instead of
        // returning a bitmap anyway.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Host.MediaStoreProvider.pickedPath = null;
        Host.registerMediaStore();
        main = Host.signIn(ANNA, PW);
        list(0, 0);
        // In the first round the pick yields no content at all; in the second it yields the text
        // file.
        for (File content : new File[]{null, text}) {
            Host.MediaStoreProvider.pickedContent = content;
            view(0, R.id.photoButton).performClick();
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            Host.waitUntil("the loading error is shown", () -> main.getString(R.string.error_loading_img).equals(ShadowToast.getTextOfLatestToast()));
            // No dialog is left showing after the error toast.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Clears the toast, so the next round must wait for a new one.
            ShadowToast.reset();
        }
        // Lets late work finish, so an upload would still show up on the server.
        Host.settle();
        assertTrue(serverChat(PIET, null).getMessages().isEmpty());
    }

    @Test
    public void cameraPhotoIsPostedByAChatRestoredFromItsSavedState() throws Exception {
        Host.registerMediaStore();
        main = Host.signIn(ANNA, PW);
        list(0, 0);
        view(0, R.id.photoButton).performClick();
        // As after the process was killed while the camera was in front.
        Fragment.SavedState state = main.getFragmentManager().saveFragmentInstanceState(
                main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0"));
        // A new chat fragment for the same network chat, given the saved state, must finish the
        // camera post that the first fragment started.
        Fragment restored = ChatFragment_.builder().network(network).chatType(MainActivity.NavigationOption.NETWORK_CHAT).build();
        restored.setInitialSavedState(state);
        // commitNow attaches it at once, so its state is restored before the result arrives.
        main.getFragmentManager().beginTransaction().add(restored, "restored").commitNow();
        ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "jpg", Host.MediaStoreProvider.scannedFile);
        // The result is handed to the restored fragment directly, with null data as from the
        // camera.
        restored.onActivityResult(ChatFragment.PICK_IMAGE_REQUEST_CODE, Activity.RESULT_OK, null);
        // The upload runs in the background, so the server is read only after it ends.
        Host.waitForBackground();
        assertEquals(1, serverChat(PIET, null).getMessages().size());
    }

    @Test
    public void refusedSendShowsAnErrorAndAPausedNetworkShowsTheBreakNotice() throws Exception {
        main = Host.signIn(ANNA, PW);
        ListView list = list(0, 0);
        EditNetworkStatus pause = new EditNetworkStatus();
        // The status is sent without setting enabled; the rest of the test shows that the network
        // then counts as paused.
        Host.webService(NetworkWebService.class).setNetworkStatus(auth(ANNA), network.getId(), pause);
        ((EditText) view(0, R.id.chatTextField)).setText("hello");
        view(0, R.id.sendButton).performClick();
        Host.waitUntil("an error dialog", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage().toString().startsWith("Something went wrong");
        });
        // The refused message is added neither to the list nor to the server.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, serverChat(PIET, null).getMessages().size());

        TextView layer = view(0, R.id.dis_txt);
        // The chat learns of the pause by polling and then shows the break notice.
        Host.pollUntil("a poll shows the break notice", () -> layer.isShown());
        assertEquals("This network is on a break", layer.getText().toString());
    }

    static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Both axes scale alike, so the x scale stands for the zoom.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on the view, spans[0] apart, then moved apart or together through the other spans. */
    static void pinch(View view, float... spans) {
        // Finger 0 stays at (0, 0) and finger 1 moves along x, so the distance between them is
        // spans[i].
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The down event holds finger 0 only. The first span adds finger 1 with a pointer-down for
        // index 1, and later spans are moves.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 0; i < spans.length; i++) {
            at[1].x = spans[i];
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The up event lists one pointer, ending the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, spans.length, MotionEvent.ACTION_UP, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static String auth(String email) {
        return BasicAuthHelper.createHeader(email, PW);
    }

    /** Posts as another user's device, in the network chat (userId null) or a private chat. */
    void send(String email, String userId, String text) {
        SendMessage message = new SendMessage();
        message.setText(text);
        // serverChat is read as the sender, so the chat id is the one that sender sees.
        Host.webService(ChatWebService.class).sendMessage(auth(email), serverChat(email, userId).getId(), message);
    }

    Chat serverChat(String email, String userId) {
        // A fresh update from the server, read as the given user.
        return chat(Host.webService(PollingWebService.class).getNetworkUpdate(auth(email), network.getId(), new GetNetworkUpdate()), userId);
    }

    Chat storedChat(String userId) {
        // The app's local copy: the first stored network.
        return chat(DbDataProvider_.getInstance_(RuntimeEnvironment.getApplication()).getNetworks().get(0), userId);
    }

    static Chat chat(Network n, String userId) {
        for (Chat c : n.getChats()) {
            // A null userId picks the network chat; otherwise the private chat whose userId
            // matches.
            if (userId == null ? !c.isPrivateChat() : userId.equals(c.getUserId())) {
                return c;
            }
        }
        throw new AssertionError("no chat for " + userId);
    }

    static List<String> texts(Chat chat) {
        List<String> result = new ArrayList<>();
        for (Message m : chat.getMessages()) result.add(m.getText());
        return result;
    }

    /** Waits until the next millisecond, so what is made next has a later date. */
    static void tick() {
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) Thread.yield();
    }

    void tab(int page) {
        // The tab strip's first child holds one child view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        Host.waitUntil("the tabs", () -> strip.getChildCount() > page);
        strip.getChildAt(page).performClick();
        // Lets the tab's fragment finish its switch before the caller reads it.
        Host.idle();
    }

    <T extends View> T view(int page, int id) {
        Fragment f = main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        // Null while the page's fragment or its view is not there yet, so the wait lambdas can
        // keep polling.
        return f == null || f.getView() == null ? null : f.getView().findViewById(id);
    }

    /** The page's list, once it holds count items (any count: -1). */
    ListView list(int page, int count) {
        Host.waitUntil("page " + page + " lists " + count + " items", () -> {
            ListView list = view(page, R.id.listView);
            return list != null && list.getAdapter() != null && (count < 0 || list.getAdapter().getCount() == count);
        });
        // Looked up again, as the list found inside the wait lambda is not visible here.
        return view(page, R.id.listView);
    }

    static View row(ListView list, int position) {
        // Builds a fresh row from the adapter rather than reading the laid-out children, so it
        // works for rows not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> items(ListView list) {
        List<String> result = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Messages give their text and agreements their title; any other item must be a Pair
            // whose first is a User, and gives the name.
            result.add(item instanceof Message ? ((Message) item).getText() : item instanceof Agreement ? ((Agreement) item).getTitle()
                    : ((User) ((Pair<?, ?>) item).first).getName());
        }
        return result;
    }
}
