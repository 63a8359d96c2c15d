/*
 * Lazily builds a single process-wide ObvevioService tied to the application context rather than
 * the caller's, and fills the dependencies ObvevioService leaves unset. getInstance_ creates it on
 * first use; init_ takes the account manager, database, data provider and config from their own
 * singletons, then calls afterInject so the web proxies exist. The view-change notifier is cleared
 * during construction and restored afterwards.
 */
package nl.obvevio.app.service;

import android.content.Context;

import nl.obvevio.app.Config_;
import nl.obvevio.app.auth.ObvevioAccountManager_;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.database.ObvevioDatabase_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObvevioService_ extends ObvevioService {
    private Context context_;
    private static ObvevioService_ instance_;

    private ObvevioService_(Context context) {
        context_ = context;
    }

    public static ObvevioService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ObvevioService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        accountManager = ObvevioAccountManager_.getInstance_(context_);
        db = ObvevioDatabase_.getInstance_(context_);
        dataProvider = DbDataProvider_.getInstance_(context_);
        config = Config_.getInstance_(context_);
        afterInject();
    }
}
