/*
 * Fills an item_member row from a User. It shows the name (or the e-mail when the name is null), a
 * type label, an availability label and an avatar loaded through the shared ImageLoader. The
 * delete button's visibility and click listener are set separately from bind, by the adapter code
 * that owns the row.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import nl.renmelix.widget.adapter.ItemViewController;
import nl.obvevio.app.Config;
import nl.obvevio.app.Main;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.UserType;

/**
 * A network member: avatar, name (or e-mail), type and availability, with a delete button that
 * shows only when setDeletable(true).
 */
@EViewGroup(R.layout.item_member)
public class MemberItemView extends LinearLayout implements ItemViewController<User> {

    /**
     * Built once when the class loads and shared by every row. The same placeholder covers
     * loading, an empty uri and a failed load, so a member without an avatar still shows a
     * picture.
     */
    private static final DisplayImageOptions AVATAR_OPTIONS = Main.getDefaultDisplayImageOptionsBuilder()
            .showImageOnLoading(R.drawable.ph_avatar)
            .showImageForEmptyUri(R.drawable.ph_avatar)
            .showImageOnFail(R.drawable.ph_avatar)
            .build();

    @ViewById
    ImageView avatar;
    @ViewById
    TextView name;
    @ViewById
    TextView type;
    @ViewById
    TextView availability;
    @ViewById
    ImageButton delete;

    @Bean
    Config config;

    public MemberItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(User user) {
        name.setText(user.getName() != null ? user.getName() : user.getEmail());
        // Only COUNSELOR and YOUTH have their own labels. Every other type, including null, shows
        // the participant label.
        type.setText(user.getType() == UserType.COUNSELOR ? R.string.label_member_counselor
                : user.getType() == UserType.YOUTH ? R.string.label_member_youth : R.string.label_member_participant);
        availability.setText(user.isAway() ? R.string.label_member_away : R.string.label_member_available);
        // A null uri shows the placeholder and cancels any load still running for a recycled row.
        String imageUrl = user.getImageUrl();
        // For example, an imageUrl of "/a.png" loads BASE_URL + "/a.png". Both null and an empty
        // path become a null uri.
        ImageLoader.getInstance().displayImage(imageUrl == null || imageUrl.isEmpty() ? null : config.BASE_URL + imageUrl, avatar, AVATAR_OPTIONS);
    }

    public void setDeletable(boolean deletable) {
        // bind never touches this button, so a recycled row keeps its last visibility until this
        // is called again. GONE also frees the button's space in the layout.
        delete.setVisibility(deletable ? View.VISIBLE : View.GONE);
    }

    public void setOnDeleteClickedListener(View.OnClickListener listener) {
        // Replaces any earlier listener, so a recycled row must get a new one for its current
        // user.
        delete.setOnClickListener(listener);
    }
}
