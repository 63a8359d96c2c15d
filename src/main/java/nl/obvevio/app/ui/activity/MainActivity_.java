/*
 * Wires MainActivity's injected parts and routes its annotated methods to the right thread.
 * onCreate installs its own notifier; init_ then creates the preferences, input service, extras
 * and beans and calls afterInject, all before MainActivity.onCreate. setContentView(activity_main)
 * then binds the tab views and calls afterViews. UI methods are posted to the main looper and
 * init, sync and registerGCM run on BackgroundExecutor, so callers return at once in both cases.
 * GcmIntentService reaches it through IntentBuilder_, whose networkId and chatId methods fill the
 * extras that injectExtras_ reads back.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import android.support.v4.view.ViewPager;

import nl.renmelix.util.ExceptionHandler_;
import nl.obvevio.app.R;
import nl.obvevio.app.SharedPreference_;
import nl.obvevio.app.auth.ObvevioAccountManager_;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.database.ObvevioDatabase_;
import nl.obvevio.app.service.ObvevioService_;
import nl.obvevio.app.ui.menu.MainMenu_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that implements the annotations: bean, preference, extra and view injection,
 * options menus and items, activity results and thread switching.
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The keys that IntentBuilder_ writes and injectExtras_ reads; both sides use these constants,
     * so they stay in step.
     */
    public static final String NETWORK_ID_EXTRA = "networkId";
    public static final String CHAT_ID_EXTRA = "chatId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posts from any thread, BackgroundExecutor tasks included, run
     * on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Static swap: beans created in init_ and whatever super.onCreate registers attach to
        // onViewChangedNotifier_, and the previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Before super.onCreate, so every bean and extra is ready when MainActivity.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, so afterViews runs after afterInject and can use both the beans and
        // the views.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A fresh SharedPreference_ for each activity instance.
        prefs = new SharedPreference_(this);
        inputMethodManager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Extras are read before the beans and afterInject, so afterInject already sees networkId
        // and chatId.
        injectExtras_();
        // MainMenu is not a singleton: each activity gets its own, bound to it.
        mainMenu = MainMenu_.getInstance_(this);
        accountManager = ObvevioAccountManager_.getInstance_(this);
        obvevioService = ObvevioService_.getInstance_(this);
        dataProvider = DbDataProvider_.getInstance_(this);
        exceptionHandler = ExceptionHandler_.getInstance_(this);
        db = ObvevioDatabase_.getInstance_(this);
        // Last step of init_: every injected field above is set by now.
        afterInject();
    }

    /**
     * HasViews needs a plain findViewById; Activity's is generic since API 26.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigned by id with casts: a view missing from activity_main leaves its field null, and
        // one of the wrong type throws ClassCastException.
        tabNotication1 = ((TextView) hasViews.findViewById(R.id.tabNotication1));
        tabNotication2 = ((TextView) hasViews.findViewById(R.id.tabNotication2));
        tabNotication3 = ((TextView) hasViews.findViewById(R.id.tabNotication3));
        pager = ((ViewPager) hasViews.findViewById(R.id.pager));
        tabs = ((PagerSlidingTabStrip) hasViews.findViewById(R.id.tabs));
        // Called last, so every view field is already set.
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Four resources inflate into one menu; findItem below searches all of them.
        menuInflater.inflate(R.menu.main, menu);
        menuInflater.inflate(R.menu.main_add, menu);
        menuInflater.inflate(R.menu.main_edit, menu);
        menuInflater.inflate(R.menu.main_done, menu);
        // These fields stay null until the system first calls onCreateOptionsMenu, so code that
        // uses them must allow null.
        addMenuItem = menu.findItem(R.id.action_new_agreement);
        doneMenuItem = menu.findItem(R.id.action_done);
        editMenuItem = menu.findItem(R.id.action_edit);
        // super's return value decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super gets the item first; the ids below are checked only when it returns false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        // Checked in order; the first match runs its handler and returns true.
        if (itemId_ == R.id.action_main_menu) {
            actionMainMenuClicked();
            return true;
        }
        if (itemId_ == R.id.action_new_agreement) {
            actionAddClicked();
            return true;
        }
        if (itemId_ == R.id.action_edit) {
            actionEditClicked();
            return true;
        }
        if (itemId_ == R.id.action_done) {
            actionDoneClicked();
            return true;
        }
        if (itemId_ == android.R.id.home) {
            actionHomeClicked();
            return true;
        }
        return false;
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras the fields keep their values.
        if (extras_!= null) {
            // containsKey, not a null check: a key present with a null value still sets the field
            // to null, as with a notification built from a push that had no networkId.
            if (extras_.containsKey(NETWORK_ID_EXTRA)) {
                networkId = extras_.getString(NETWORK_ID_EXTRA);
            }
            if (extras_.containsKey(CHAT_ID_EXTRA)) {
                chatId = extras_.getString(CHAT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A newer intent, such as one from a notification tap, updates networkId and chatId only
        // when setIntent is called with it.
        injectExtras_();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first for every request code; only NEW_NETWORK_REQUEST_CODE is then also
        // passed to onResult.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case  MainActivity.NEW_NETWORK_REQUEST_CODE:
            MainActivity_.this.onResult(resultCode, data);
            break;
        // Other request codes get nothing beyond super.
        default:
            break;
        }
    }

    @Override
    public void updateActionbar(final Network selectedNetwork) {
        // @UiThread calls are always posted to the main looper, so they run later even when called
        // from the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // selectedNetwork is captured by reference, so changes made to it before the post
                // runs are seen.
                MainActivity_.super.updateActionbar(selectedNetwork);
            }

        }
        );
    }

    @Override
    public void updateTabNotifications() {
        // Each call queues its own post, so two quick calls run twice, in call order.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.updateTabNotifications();
            }

        }
        );
    }

    @Override
    public void initTabs() {
        // Posted as well, so tabs are built after the current main-thread work finishes, not
        // inside the caller.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.initTabs();
            }

        }
        );
    }

    @Override
    public void syncNotifications() {
        // Posted like the others, so it also runs later when called from a background task.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.syncNotifications();
            }

        }
        );
    }

    @Override
    public void changePassword(final User user) {
        // user is captured by reference and handed to the base method when the post runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.changePassword(user);
            }

        }
        );
    }

    @Override
    public void updateView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.updateView();
            }

        }
        );
    }

    @Override
    public void showProgressDialog(final boolean show, final int labelResourceId) {
        // show and labelResourceId are captured as given; a hide posted after a show runs after
        // it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showProgressDialog(show, labelResourceId);
            }

        }
        );
    }

    @Override
    public void init() {
        // @Background calls run on BackgroundExecutor. Any Throwable goes to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Runs MainActivity.init off the main thread, so it must not touch views
                    // directly; the posted methods above do that.
                    MainActivity_.super.init();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void sync() {
        // Empty id and serial leave the task unserialized with zero delay, so overlapping sync
        // calls can run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.sync();
                } catch (Throwable e) {
                    // The throwable goes to the default handler on this worker thread; the caller
                    // has already returned and never sees it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void registerGCM() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Same pattern as sync: runs on a worker thread and reports failures to the
                    // default handler.
                    MainActivity_.super.registerGCM();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that starts MainActivity_, with one method per extra.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            // Only a Context constructor: unlike AgreementActivity_, this builder cannot start the
            // activity from a fragment.
            super(context, MainActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // From an Activity the result comes back to it; any other context just starts it.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        public MainActivity_.IntentBuilder_ networkId(String networkId) {
            // Puts the value even when null; injectExtras_ then sets networkId to null.
            return super.extra(NETWORK_ID_EXTRA, networkId);
        }

        public MainActivity_.IntentBuilder_ chatId(String chatId) {
            // Puts the value even when null, and injectExtras_ then sets chatId to null as well.
            return super.extra(CHAT_ID_EXTRA, chatId);
        }

    }

}
