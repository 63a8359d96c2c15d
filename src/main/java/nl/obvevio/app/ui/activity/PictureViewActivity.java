/*
 * Shows a picture by passing the `imageUrl` extra to the picture fragment, which is placed in the
 * shared container. It is added only when no fragment with this class's tag exists, so recreation
 * reuses the restored fragment. The empty view is hidden, and up acts as back.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import javax.validation.constraints.NotNull;

import nl.obvevio.app.R;
import nl.obvevio.app.ui.fragment.PictureViewFragment_;

@EActivity(R.layout.activity_empty)
public class PictureViewActivity extends Activity {
    @NotNull
    @Extra
    String imageUrl;
    @ViewById
    View emptyView;

    @AfterViews
    void afterViews() {
        getActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView.setVisibility(View.GONE);
        if (getFragmentManager().findFragmentByTag(PictureViewActivity.class.getSimpleName()) == null) {
            Fragment fragment = PictureViewFragment_.builder().imageUrl(imageUrl).build();
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, PictureViewActivity.class.getSimpleName()).commit();
        }
    }

    @OptionsItem(android.R.id.home)
    void actionHomeClicked() {
        onBackPressed();
    }
}
