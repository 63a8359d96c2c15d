/*
 * Declares the names and types of the app's stored preferences, which SharedPreference_ reads and
 * writes.
 */
package nl.obvevio.app;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface SharedPreference {
    boolean navigationDrawerLearned();
    String gcmRegId();
    int gcmRegVersion();
    String selectedNetworkId();
}
