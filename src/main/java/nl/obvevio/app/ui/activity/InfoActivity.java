/*
 * Fills the version label once views are bound, reading versionName for the running package into
 * the info_version format string.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import nl.obvevio.app.R;

/**
 * Shows the app's name and version. Opened from the main menu; the up button closes it.
 */
@EActivity(R.layout.activity_info)
public class InfoActivity extends Activity {
    @ViewById
    TextView version;

    @AfterViews
    void afterViews() {
        // Needs a theme with an action bar, since getActionBar returns null otherwise.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // Flags 0 ask only for basic PackageInfo, which already includes versionName.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.info_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            throw new RuntimeException(e);
        }
    }

    @OptionsItem(android.R.id.home)
    void actionHomeClicked() {
        // Closes this screen and returns to whichever one opened it.
        finish();
    }
}
