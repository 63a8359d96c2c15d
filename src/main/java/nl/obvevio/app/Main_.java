/*
 * Wires the application's beans and keeps the static instance behind Main.get. onCreate stores
 * this instance and creates the data provider, account manager and exception handler before
 * Main.onCreate runs, because that method uses the last two.
 */
package nl.obvevio.app;

import android.os.Handler;
import android.os.Looper;

import nl.renmelix.util.ExceptionHandler_;
import nl.obvevio.app.auth.ObvevioAccountManager_;
import nl.obvevio.app.data.DbDataProvider_;

public final class Main_
        extends Main
{

    private static Main INSTANCE_;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static Main getInstance() {
        return INSTANCE_;
    }

    /**
     * Replaces the instance that getInstance and Main.get return.
     */
    public static void setForTesting(Main application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        dataProvider = DbDataProvider_.getInstance_(this);
        accountManager = ObvevioAccountManager_.getInstance_(this);
        exceptionHandler = ExceptionHandler_.getInstance_(this);
    }

    @Override
    public void showToast(final int resourceId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                Main_.super.showToast(resourceId);
            }

        }
        );
    }

}
