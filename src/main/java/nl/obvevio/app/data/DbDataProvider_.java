/*
 * Lazily builds one process-wide provider bound to the application context, then wires its
 * database and account manager from their own shared instances.
 */
package nl.obvevio.app.data;

import android.content.Context;

import nl.obvevio.app.auth.ObvevioAccountManager_;
import nl.obvevio.app.database.ObvevioDatabase_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DbDataProvider_ extends DbDataProvider {
  private Context context_;

  private DbDataProvider_(Context context) {
    context_ = context;
  }

  private static DbDataProvider_ instance_;

  public static DbDataProvider_ getInstance_(Context context) {
    if (instance_ == null) {
      // The active view-change notifier is set aside (replaced with null) during construction and
      // init_, then restored. The caller's notifier is left as it was.
      OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new DbDataProvider_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }
    return instance_;
  }

  private void init_() {
    db = ObvevioDatabase_.getInstance_(context_);
    accountManager = ObvevioAccountManager_.getInstance_(context_);
  }
}
