/*
 * Shows the agreement passed in as an intent extra by hosting an AgreementFragment in the fragment
 * container. The action bar's home button acts as back. The fragment is created only when none is
 * found under its tag, so one restored by the fragment manager is reused.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import javax.validation.constraints.NotNull;

import nl.obvevio.app.R;
import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.ui.fragment.AgreementFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AgreementActivity extends Activity {

	@Extra
	@NotNull
	Agreement agreement;

	@ViewById
	View emptyView;

	@AfterViews
	void afterViews() {
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Make empty view invisible
		emptyView.setVisibility(View.GONE);

		// Get or create fragment
		Fragment fragment = getFragmentManager().findFragmentByTag(ProfileActivity.class.getSimpleName());
		// The tag is ProfileActivity's simple name. The lookup and the replace must use the same
		// tag, or a new fragment is added each time.
		if (fragment == null) {
			fragment = AgreementFragment_.builder()
				.agreement(agreement)
				.build();
			getFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment, ProfileActivity.class.getSimpleName())
				.commit();
		}
	}

	@OptionsItem(android.R.id.home)
	void actionHomeClicked() {
		onBackPressed();
	}

}
