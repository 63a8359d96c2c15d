/*
 * Base for the app's fragments: it keeps each instance across configuration changes through
 * setRetainInstance, so fields such as adapters survive activity recreation.
 */
package nl.obvevio.app.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;

import nl.obvevio.app.data.DataProvider;

public abstract class BaseFragment extends Fragment {

    DataProvider dataProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
}
