/*
 * Shows the account user's avatar, name and email, and reloads them after the user returns from
 * editing the profile. A background load fetches the user and posts updateView to the UI thread;
 * fromEdit, set when edit is chosen and cleared in updateView, forces a reload the next time views
 * are created. Editing is passed on to the host activity, which has to be a ProfileActivity.
 */
package nl.obvevio.app.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.concurrent.atomic.AtomicBoolean;

import nl.obvevio.app.Config;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.ui.activity.ProfileActivity;

@OptionsMenu(R.menu.main_edit)
@EFragment(R.layout.fragment_profile)
public class ProfileFragment extends BaseFragment {

    @ViewById
    ImageView avatarView;
    @ViewById
    TextView nameView;
    @ViewById
    TextView emailView;

    @Bean
    Config config;

    private User user;
    private final AtomicBoolean loading = new AtomicBoolean(false);
    boolean fromEdit;

    @AfterViews
    void afterViews() {
        // The first time, or after editing, the user is fetched again; otherwise the user already
        // held is only redrawn.
        if (user == null || fromEdit)
            loadUser();
        else
            updateView();
    }

    @Background
    void loadUser() {
        // A load that is already running makes this call return without doing anything.
        if (loading.compareAndSet(false, true)) {
            user = dataProvider.getAccountUser();
            updateView();
            loading.set(false);
        }
    }

    @UiThread
    void updateView() {
        fromEdit = false;
        // The placeholder is set first, so a missing or empty image URL, or an image still
        // loading, shows the placeholder.
        avatarView.setImageResource(R.drawable.ph_avatar);
        if (user != null && user.getImageUrl() != null && !user.getImageUrl().isEmpty())
            ImageLoader.getInstance().displayImage(config.BASE_URL + user.getImageUrl(), avatarView);
        // A null user clears the name and email text.
        nameView.setText(user == null ? null : user.getName());
        emailView.setText(user == null ? null : user.getEmail());
    }

    @OptionsItem(R.id.action_edit)
    void actionEditClicked() {
        // Set before handing off, so afterViews reloads the user when the views are rebuilt after
        // editing.
        fromEdit = true;
        ((ProfileActivity) getActivity()).editProfile();
    }

}
