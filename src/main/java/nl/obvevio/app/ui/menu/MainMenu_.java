/*
 * Subclass that wires MainMenu's dependencies and dimensions from a Context and moves its work
 * onto the right threads. signOut and setAvailability run the parent logic on BackgroundExecutor,
 * so the blocking service calls stay off the main thread. showProgress is posted to the main
 * looper, so the dialog is only touched there. Instances come only from getInstance_, which makes
 * a new one on each call.
 */
package nl.obvevio.app.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import nl.renmelix.util.ExceptionHandler_;
import nl.obvevio.app.R;
import nl.obvevio.app.SharedPreference_;
import nl.obvevio.app.auth.ObvevioAccountManager_;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.service.ObvevioService_;

import org.androidannotations.api.BackgroundExecutor;

public final class MainMenu_ extends MainMenu {

    private Context context_;

    private MainMenu_(Context context) {
        context_ = context;
        init_();
    }

    public static MainMenu_ getInstance_(Context context) {
        return new MainMenu_(context);
    }

    /**
     * activity is assigned only when the context is an Activity; otherwise it keeps its earlier
     * value, which is null after a first construction.
     */
    private void init_() {
        prefs = new SharedPreference_(context_);
        Resources resources_ = context_.getResources();
        actionButtonWidth = resources_.getDimensionPixelSize(R.dimen.action_button_width);
        marginNormal = resources_.getDimensionPixelSize(R.dimen.margin_normal);
        menuWidth = resources_.getDimensionPixelSize(R.dimen.main_menu_width);
        if (context_ instanceof Activity) {
            activity = (Activity) context_;
        } else {
            Log.w("MainMenu_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
        exceptionHandler = ExceptionHandler_.getInstance_(context_);
        dataProvider = DbDataProvider_.getInstance_(context_);
        accountManager = ObvevioAccountManager_.getInstance_(context_);
        obvevioService = ObvevioService_.getInstance_(context_);
    }

    /**
     * Swaps the context and recreates every dependency and dimension from it. The progress dialog
     * belongs to the earlier context's window, so the next one is made anew.
     */
    public void rebind(Context context) {
        context_ = context;
        progressDialog = null;
        init_();
    }

    /**
     * Bound to the main looper, so posts made from background tasks run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());


    @Override
    public void showProgress(final boolean show, final int msgResId) {
        // Posted even when already on the main thread, so it runs after the current message rather
        // than immediately.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MainMenu_.super.showProgress(show, msgResId);
            }
        });

    }

    @Override
    public void signOut() {
        // Returns at once; the parent signOut runs on a worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainMenu_.super.signOut();
                } catch (Throwable e) {
                    // Errors escaping the task are passed to the default uncaught-exception
                    // handler rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });

    }

    @Override
    public void setAvailability(final boolean available) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Runs the parent availability logic on a worker thread; its progress calls
                    // come back to the main thread through showProgress.
                    MainMenu_.super.setAvailability(available);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });

    }
}
