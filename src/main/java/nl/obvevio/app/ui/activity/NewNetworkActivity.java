/*
 * Hosts the new-network fragment in the shared empty-container layout, with the placeholder view
 * hidden. The fragment is added under this class's tag only when none exists yet, so a recreated
 * activity reuses the restored one. `MainActivity` starts this screen for a result, and the up
 * button acts as back.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import nl.obvevio.app.R;
import nl.obvevio.app.ui.fragment.NewNetworkFragment_;

@EActivity(R.layout.activity_empty)
public class NewNetworkActivity extends Activity {
    @ViewById
    View emptyView;

    @SystemService
    InputMethodManager inputMethodManager;

    @AfterViews
    void afterViews() {
        getActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView.setVisibility(View.GONE);
        if (getFragmentManager().findFragmentByTag(NewNetworkActivity.class.getSimpleName()) == null) {
            Fragment fragment = NewNetworkFragment_.builder().build();
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, NewNetworkActivity.class.getSimpleName()).commit();
        }
    }

    @OptionsItem(android.R.id.home)
    void actionHomeClicked() {
        onBackPressed();
    }
}
