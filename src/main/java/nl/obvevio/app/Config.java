/*
 * Holds the app's fixed connection, database and account settings as an injectable bean. The two
 * resource-backed fields stay null until Config_ fills them, while the final fields are set when
 * the object is built.
 */
package nl.obvevio.app;

import android.app.Activity;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringRes;

import nl.renmelix.util.WebServiceFactory;
import nl.obvevio.app.ui.activity.SignInActivity_;

@EBean
public class Config {
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public final WebServiceFactory.Protocol CONNECTION_PROTOCOL = WebServiceFactory.Protocol.HTTPS;
    public final String CONNECTION_HOST = "api.server.example";
    public final String CONNECTION_BASE_PATH = "";
    public final int CONNECTION_PORT = 443;
    /**
     * Instance initializers run in textual order, so the four fields above are already set here.
     * With an empty base path, the result ends in a slash after the port.
     */
    public final String BASE_URL = String.format("%s//%s:%d/%s", CONNECTION_PROTOCOL, CONNECTION_HOST, CONNECTION_PORT, CONNECTION_BASE_PATH);
    public final String DB_NAME = "obvevio";
    @StringRes(R.string.config_auth_token_normal_access)
    public String AUTH_TOKEN_NORMAL_ACCESS;
    @StringRes(R.string.config_auth_account_type)
    public String AUTH_ACCOUNT_TYPE;
    public final boolean ALLOWS_MULTIPLE_ACCOUNTS = false;
    public final Class<? extends Activity> AUTHENTICATOR_ACTIVITY = SignInActivity_.class;

}
