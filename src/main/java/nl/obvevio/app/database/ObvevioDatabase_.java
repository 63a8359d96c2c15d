/*
 * Lazily creates one shared database bound to the application context, injects preferences,
 * context and config, then opens it through init.
 */
package nl.obvevio.app.database;

import android.content.Context;

import nl.obvevio.app.Config_;
import nl.obvevio.app.SharedPreference_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObvevioDatabase_ extends ObvevioDatabase {
  private Context context_;

  private ObvevioDatabase_(Context context) {
    context_ = context;
  }

  private static ObvevioDatabase_ instance_;

  public static ObvevioDatabase_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
      // Uses the application context so the singleton does not hold onto the caller's context.
      instance_ = new ObvevioDatabase_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }
    return instance_;
  }

  private void init_() {
    sharedPrefs = new SharedPreference_(context_);
    // context and config must be assigned before init(), which opens the database with them;
    // calling init() earlier would read null fields.
    context = context_;
    config = Config_.getInstance_(context_);
    init();
  }
}
