/*
 * Hosts the new-agreement fragment for the network id passed as an extra. The empty-state view is
 * hidden, and the fragment is added only when none with this class's tag exists, so a recreated
 * activity keeps its restored fragment instead of stacking a second one. The up button behaves
 * like back.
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

import nl.obvevio.app.R;
import nl.obvevio.app.ui.fragment.NewAgreementFragment_;

@EActivity(R.layout.activity_empty)
public class NewAgreementActivity extends Activity {
    @ViewById
    View emptyView;
    @Extra
    String networkId;

    @AfterViews
    void afterViews() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView.setVisibility(View.GONE);
        if (getFragmentManager().findFragmentByTag(NewAgreementActivity.class.getSimpleName()) == null) {
            Fragment fragment = NewAgreementFragment_.builder().networkId(networkId).build();
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, NewAgreementActivity.class.getSimpleName()).commit();
        }
    }

    @OptionsItem(android.R.id.home)
    void actionHomeClicked() {
        onBackPressed();
    }
}
