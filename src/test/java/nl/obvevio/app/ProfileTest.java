/*
 * Tests the profile screen end to end against a real backend. Each test starts the server with one
 * user, signs in through the full account flow, opens ProfileActivity from the main menu and
 * drives the edit fragment through the action bar. Outcomes are checked both on screen and on the
 * server, read with the user's own credentials. PlatformBack lets back pop the fragment back
 * stack, and tearDown resets all of Host's shared state.
 */
package nl.obvevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.jboss.resteasy.util.BasicAuthHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.dto.ResetPassword;
import nl.obvevio.app.service.web.UserWebService;
import nl.obvevio.app.ui.activity.MainActivity_;
import nl.obvevio.app.ui.activity.ProfileActivity_;
import nl.obvevio.app.ui.fragment.EditProfileFragment;
import nl.obvevio.app.ui.fragment.EditProfileFragment_;
import nl.obvevio.app.ui.fragment.ProfileFragment_;
import nl.obvevio.app.ui.util.IntentUtilities;

/**
 * The PlatformBack shadow applies to every test in this class.
 */
@RunWith(ObvevioTestRunner.class)
@Config(shadows = ProfileTest.PlatformBack.class)
public class ProfileTest {
    /**
     * The one user setUp creates; tests sign in with it and the password secret12.
     */
    private static final String ANNA = "anna@example.nl";
    /**
     * Set by openProfile or by the forced-change test; the helpers below read views from it.
     */
    private ProfileActivity_ profile;

    /** Back as on a device (Robolectric's only finishes): the fragment back stack first, else the system finishes. */
    @Implements(Activity.class)
    public static class PlatformBack extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            // popBackStackImmediate returns false when there is nothing to pop, and only then is
            // the activity finished.
            if (!realActivity.getFragmentManager().popBackStackImmediate()) realActivity.finish();
        }
    }

    @Before
    public void setUp() {
        // Every test gets its own server with one youth user.
        Host.startServer(ANNA + ":secret12:YOUTH:Anna");
    }

    @After
    public void tearDown() {
        // Stops the server and clears singletons and background work, so the next test starts like
        // a fresh process.
        Host.reset();
    }

    @Test
    public void profileShowsNameAndEmail() throws Exception {
        openProfile();
        assertEquals("Anna", text(R.id.nameView));
        assertEquals(ANNA, text(R.id.emailView));
    }

    @Test
    public void editedNameIsSavedAndShown() throws Exception {
        openProfile();
        type(openEditor(), R.id.name, "Anna B");
        save();
        waitForProfile("Anna B");
        // Reads the name back from the server, so the edit is known to have been sent, not just
        // shown.
        assertEquals("Anna B", serverUser(ANNA, "secret12").getName());
    }

    @Test
    public void newEmailRenamesTheAccount() throws Exception {
        openProfile();
        type(openEditor(), R.id.email, "anna.b@example.nl");
        save();
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        String type = profile.getString(R.string.config_auth_account_type);
        // Requires exactly one account of the type, so a rename passes but an added second account
        // does not.
        Host.waitUntil("the account is renamed", () -> accounts.getAccountsByType(type).length == 1
                && accounts.getAccountsByType(type)[0].name.equals("anna.b@example.nl"));
        waitForProfile("Anna");
        assertEquals("anna.b@example.nl", text(R.id.emailView));
        // The server now accepts the new email with the unchanged password.
        assertEquals("Anna", serverUser("anna.b@example.nl", "secret12").getName());
    }

    @Test
    public void newPasswordNeedsTheCurrentOne() throws Exception {
        openProfile();
        EditProfileFragment_ editor = openEditor();
        type(editor, R.id.new_password, "geheim34");
        type(editor, R.id.new_password_confirm, "geheim34");
        type(editor, R.id.password, "wrong123");
        save();
        // String.valueOf turns a null error into the text "null", which never matches, so the wait
        // goes on until the error is set.
        Host.waitUntil("the wrong password is shown", () -> profile.getString(R.string.error_invalid_password)
                .equals(String.valueOf(field(editor, R.id.password).getError())));
        // The rejected attempt left the server's password unchanged.
        assertEquals("secret12", Host.server.password(ANNA));

        type(editor, R.id.password, "secret12");
        save();
        waitForProfile("Anna");
        assertEquals("geheim34", Host.server.password(ANNA));
        Account account = AccountManager.get(profile).getAccountsByType(profile.getString(R.string.config_auth_account_type))[0];
        // The stored account password follows the server's, so later sign-ins keep working.
        assertEquals("geheim34", AccountManager.get(profile).getPassword(account));
    }

    @Test
    public void invalidFieldsShowErrorsAndSendNothing() throws Exception {
        openProfile();
        EditProfileFragment_ editor = openEditor();
        type(editor, R.id.name, "Anna B");
        type(editor, R.id.password, "secret12");
        type(editor, R.id.new_password, "abc");
        type(editor, R.id.new_password_confirm, "abc");
        save();
        // The error appears right after the click with no waiting, so validation runs before any
        // request; 4 is the minimum length passed into the message.
        assertEquals(profile.getString(R.string.error_password_min_length, 4), field(editor, R.id.new_password).getError());

        type(editor, R.id.new_password, "geheim34");
        type(editor, R.id.new_password_confirm, "geheim43");
        save();
        assertEquals(profile.getString(R.string.error_password_mismatch), field(editor, R.id.new_password_confirm).getError());

        type(editor, R.id.new_password_confirm, "geheim34");
        type(editor, R.id.email, "anna@");
        save();
        assertEquals(profile.getString(R.string.error_invalid_email), field(editor, R.id.email).getError());

        // Gives any request that was sent time to arrive, then checks that nothing changed: the
        // editor is still shown and the server is unchanged.
        Host.settle();
        assertSame(editor, current());
        assertEquals("secret12", Host.server.password(ANNA));
        assertEquals("Anna", serverUser(ANNA, "secret12").getName());
    }

    @Test
    public void croppedAvatarIsUploadedAndShown() throws Exception {
        openProfile();
        EditProfileFragment_ editor = openEditor();
        // Registers an activity with a filter for the crop action on image types, so the app finds
        // a crop app when it resolves the crop intent.
        ComponentName cropApp = new ComponentName("com.android.camera", "CropImage");
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataType("image/*");
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(cropApp);
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(cropApp, crop);
        Host.registerMediaStore();

        editor.getView().findViewById(R.id.edit_avatar).performClick();
        // The avatar button opens a chooser; that intent is only taken off the queue here, not
        // answered.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(profile).getNextStartedActivity().getAction());
        // The camera writes its photo, which takes a moment: the crop's file gets a later name.
        String photo = ReflectionHelpers.getField(editor, "imageOutputPath");
        writeJpeg(photo);
        Host.waitUntil("a later file name", () -> !IntentUtilities.getOutputMediaFile(1, "").getPath().equals(photo));
        // A result with no data is handled as a camera photo at imageOutputPath, so the app goes
        // on to crop that file.
        editor.onActivityResult(EditProfileFragment.PICK_IMAGE_REQUEST_CODE, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
        assertEquals(Uri.fromFile(new File(photo)), cropIntent.getData());
        // Writes a file where the crop was told to put its output, as the crop app would.
        writeJpeg(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        editor.onActivityResult(EditProfileFragment.CROP_IMAGE_REQUEST_CODE, Activity.RESULT_OK, null);
        assertTrue(showsImage((ImageView) editor.getView().findViewById(R.id.avatar)));
        assertEquals(profile.getString(R.string.button_edit_avatar), field(editor, R.id.edit_avatar).getText().toString());

        // Saving uploads the avatar; the server then reports an image URL and the profile view
        // loads it.
        save();
        waitForProfile("Anna");
        String imageUrl = serverUser(ANNA, "secret12").getImageUrl();
        assertNotNull(imageUrl);
        ImageView avatar = (ImageView) profile.findViewById(R.id.avatarView);
        Host.waitUntil("the avatar is loaded", () -> showsImage(avatar));
    }

    @Test
    public void anAvatarThatCannotBeFetchedShowsTheLoadingError() throws Exception {
        openProfile();
        EditProfileFragment_ editor = openEditor();
        // With no path and no content, the picked picture can be neither found as a file nor
        // opened.
        Host.MediaStoreProvider.pickedPath = null;
        Host.MediaStoreProvider.pickedContent = null;
        Host.registerMediaStore();
        editor.getView().findViewById(R.id.edit_avatar).performClick();
        editor.onActivityResult(EditProfileFragment.PICK_IMAGE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Host.waitUntil("the loading error is shown", () -> profile.getString(R.string.error_loading_img).equals(ShadowToast.getTextOfLatestToast()));
        // The last dialog that was shown is closed again once loading fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forcedPasswordChangeKeepsTheUserInTheEditor() throws Exception {
        ResetPassword reset = new ResetPassword();
        reset.setEmail(ANNA);
        // The reset needs no credentials. The new password is read straight from the server, as if
        // taken from the reset mail.
        Host.webService(UserWebService.class).resetPassword(reset);
        String mailed = Host.server.password(ANNA);
        MainActivity_ main = Host.signIn(ANNA, mailed);
        // peek waits without taking the intent, which is then taken for real on the next line.
        Host.waitUntil("the editor is started", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(ProfileActivity_.INIT_EDIT_EXTRA, false));
        profile = Robolectric.buildActivity(ProfileActivity_.class, intent).setup().get();
        // R.id.email is the editor's field, not the profile's emailView, so this waits for the
        // editor to be loaded.
        Host.waitUntil("the editor is loaded", () -> !text(R.id.email).isEmpty());
        EditProfileFragment_ editor = (EditProfileFragment_) profile.getFragmentManager().findFragmentById(R.id.fragment_container);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(profile.getString(R.string.label_change_password), shadowOf(dialog).getMessage().toString());
        // The cancel button is hidden, so the editor cannot be left that way.
        assertEquals(View.INVISIBLE, profile.getActionBar().getCustomView().findViewById(R.id.actionbar_cancel).getVisibility());

        dialog.dismiss();
        // Neither back nor a save without a new password ends the forced change. A new dialog
        // appears, the activity keeps running, the editor stays and the server password is
        // unchanged.
        profile.onBackPressed();
        type(editor, R.id.password, mailed);
        save();
        Host.settle();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(profile.isFinishing());
        assertSame(editor, current());
        assertEquals(mailed, Host.server.password(ANNA));

        type(editor, R.id.new_password, "geheim34");
        type(editor, R.id.new_password_confirm, "geheim34");
        save();
        // Only a real new password closes the editor, and the server then clears the
        // change-password flag.
        Host.waitUntil("the editor is closed", () -> profile.isFinishing());
        assertEquals("geheim34", Host.server.password(ANNA));
        assertFalse(serverUser(ANNA, "geheim34").getChangePassword());
    }

    private void openProfile() throws Exception {
        MainActivity_ main = Host.signIn(ANNA, "secret12");
        shadowOf(main).clickMenuItem(R.id.action_main_menu);
        // The menu's list is reached by reflection: the activity's mainMenu field, then its
        // listPopupWindow.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mainMenu"), "listPopupWindow")).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by their label text. If none matches, nothing is clicked and no
            // activity is started.
            if (main.getString(R.string.action_profile).equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), intent.getComponent().getClassName());
        profile = Robolectric.buildActivity(ProfileActivity_.class, intent).setup().get();
        // The profile loads asynchronously; an empty email view means it has not arrived yet.
        Host.waitUntil("the profile is loaded", () -> !text(R.id.emailView).isEmpty());
    }

    private EditProfileFragment_ openEditor() {
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        // Waits for both the fragment switch and the editor's data, since the fields are filled
        // after the fragment appears.
        Host.waitUntil("the editor is loaded", () -> current() instanceof EditProfileFragment_ && !text(R.id.email).isEmpty());
        return (EditProfileFragment_) current();
    }

    private void waitForProfile(String name) {
        Host.waitUntil("back on the profile", () -> current() instanceof ProfileFragment_ && text(R.id.nameView).equals(name));
        // Back on the profile must mean the fragment switched, not that the activity finished.
        assertFalse(profile.isFinishing());
    }

    private Fragment current() {
        return profile.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void save() {
        // The done button sits in the action bar's custom view, not in a menu item.
        profile.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
    }

    private String text(int id) {
        // Searches the whole activity, so it reads the id in whichever fragment currently shows
        // it.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static TextView field(Fragment fragment, int id) {
        // Searches only the given fragment's view, so it keeps working on an editor that is no
        // longer shown.
        return (TextView) fragment.getView().findViewById(id);
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) field(fragment, id)).setText(text);
    }

    private static boolean showsImage(ImageView view) {
        // Robolectric records which resource a drawable was made from; anything other than the
        // placeholder counts as a shown image.
        return shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.ph_avatar;
    }

    private static void writeJpeg(String path) throws Exception {
        // Writes a black 16 by 16 RGB JPEG; ImageIO.write returns false when no writer exists for
        // the format, which fails the assertion.
        assertTrue(ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(path)));
    }

    private static User serverUser(String email, String password) {
        // Reads the user with Basic credentials, so this also proves the server accepts that email
        // and password.
        return Host.webService(UserWebService.class).getUser(BasicAuthHelper.createHeader(email, password));
    }
}
