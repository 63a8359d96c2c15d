/*
 * Creates one shared AccountAuthenticator on the application context, then injects a fresh Config_
 * and calls afterInject. The view-change notifier is set to null during construction and restored
 * afterwards.
 */
package nl.obvevio.app.auth;

import android.content.Context;

import nl.obvevio.app.Config_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountAuthenticator_
        extends AccountAuthenticator
{

    private static AccountAuthenticator_ instance_;
    private Context context_;

    private AccountAuthenticator_(Context context) {
        super(context);
        context_ = context;
    }

    public static AccountAuthenticator_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AccountAuthenticator_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        config = Config_.getInstance_(context_);
        afterInject();
    }

}
