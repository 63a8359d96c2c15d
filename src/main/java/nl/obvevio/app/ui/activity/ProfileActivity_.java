/*
 * Wires ProfileActivity: it fetches the input method service, reads the initEdit flag, sets the
 * empty layout, binds emptyView, inflates the options menu and sends the home item to
 * actionHomeClicked. onCreate fills the service and extras while this instance's notifier is
 * current and runs the base onCreate. It then restores the old notifier and sets the layout, whose
 * notification binds the view and calls afterViews. IntentBuilder_ writes initEdit under the key
 * that injectExtras_ reads.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import nl.obvevio.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass: layout, view injection, the initEdit extra, options menu and its intent
 * builder.
 */
public final class ProfileActivity_
    extends ProfileActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The builder and injectExtras_ share this key, so the flag set by a caller is the one read
     * here.
     */
    public final static String INIT_EDIT_EXTRA = "initEdit";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Both the service lookup and the extra injection finish before the base onCreate runs, so
        // it can use inputMethodManager and initEdit.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so afterViews runs once the base class has
        // finished its own setup.
        setContentView(R.layout.activity_empty);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        injectExtras_();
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
        // Any setContentView overload notifies, which re-binds emptyView and runs afterViews
        // again.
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

    public static ProfileActivity_.IntentBuilder_ intent(Context context) {
        return new ProfileActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyView = hasViews.findViewById(R.id.emptyView);
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without the extra, initEdit keeps its field default (false).
        if (extras_!= null) {
            if (extras_.containsKey(INIT_EDIT_EXTRA)) {
                // getBoolean runs only when the key is present, so an intent passed to setIntent
                // without the key keeps the old initEdit.
                initEdit = extras_.getBoolean(INIT_EDIT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating before calling super lets the base class change the menu, and its return value
        // decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Base handling wins; the home item is the fallback, and other items return false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == android.R.id.home) {
            actionHomeClicked();
            return true;
        }
        return false;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProfileActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ProfileActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context can deliver a result; otherwise the screen starts plainly
            // and requestCode is dropped.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        public ProfileActivity_.IntentBuilder_ initEdit(boolean initEdit) {
            // Example: initEdit(true) stores true under INIT_EDIT_EXTRA, so the new activity
            // starts with initEdit true.
            return super.extra(INIT_EDIT_EXTRA, initEdit);
        }

    }

}
