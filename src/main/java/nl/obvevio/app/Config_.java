/*
 * Fills the two resource-backed settings of Config from the given context's string resources.
 * Every getInstance_ call builds a fresh instance, and rebind swaps the context and reloads both
 * strings.
 */
package nl.obvevio.app;

import android.content.Context;
import android.content.res.Resources;

public final class Config_
        extends Config
{

    private Context context_;

    private Config_(Context context) {
        context_ = context;
        init_();
    }

    public static Config_ getInstance_(Context context) {
        return new Config_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        AUTH_TOKEN_NORMAL_ACCESS = resources_.getString(R.string.config_auth_token_normal_access);
        AUTH_ACCOUNT_TYPE = resources_.getString(R.string.config_auth_account_type);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
