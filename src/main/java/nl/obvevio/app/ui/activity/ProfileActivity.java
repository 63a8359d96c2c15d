/*
 * Shows the user's profile in one of two modes chosen by the `initEdit` extra. In normal mode it
 * shows the profile with an up button, and `editProfile` swaps in the editor on the back stack. In
 * forced-edit mode, which `MainActivity` uses when a password change is required, the editor opens
 * directly with no up button, and back only hides the keyboard. As with the other screens, the
 * fragment is added only when none with this class's tag exists.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import nl.obvevio.app.R;
import nl.obvevio.app.ui.fragment.EditProfileFragment_;
import nl.obvevio.app.ui.fragment.ProfileFragment_;

@OptionsMenu(R.menu.empty)
@EActivity(R.layout.activity_empty)
public class ProfileActivity extends Activity {

    @ViewById
    View emptyView;
    @SystemService
    InputMethodManager inputMethodManager;
    /**
     * When true, the screen starts in the editor and cannot be left with back.
     */
    @Extra
    boolean initEdit = false;

    @AfterViews
    void afterViews() {
        if (!initEdit) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        emptyView.setVisibility(View.GONE);
        if (getFragmentManager().findFragmentByTag(ProfileActivity.class.getSimpleName()) == null) {
            Fragment fragment = initEdit ? getEditProfileFragment() : getProfileFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, ProfileActivity.class.getSimpleName()).commit();
        }
    }

    private Fragment getProfileFragment() {
        return ProfileFragment_.builder().build();
    }

    private Fragment getEditProfileFragment() {
        return EditProfileFragment_.builder().build();
    }

    @OptionsItem(android.R.id.home)
    void actionHomeClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In forced-edit mode, back only closes the soft keyboard and never finishes the activity.
        if (initEdit) {
            inputMethodManager.hideSoftInputFromWindow(emptyView.getWindowToken(), 0);
        } else {
            super.onBackPressed();
        }
    }

    public void editProfile() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The editor replaces the profile view without a tag. It goes on the back stack so that
        // back returns to the view.
        transaction.replace(R.id.fragment_container, getEditProfileFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
