/*
 * Creates the single account manager on the application context on first request. init_ sets the
 * context and a fresh Config_ before afterInject, which reads both. The view-change notifier is
 * cleared during construction and restored afterwards.
 */
package nl.obvevio.app.auth;

import android.content.Context;

import nl.obvevio.app.Config_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObvevioAccountManager_
        extends ObvevioAccountManager
{

    private static ObvevioAccountManager_ instance_;
    private Context context_;

    private ObvevioAccountManager_(Context context) {
        context_ = context;
    }

    public static ObvevioAccountManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ObvevioAccountManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        config = Config_.getInstance_(context_);
        afterInject();
    }

}
