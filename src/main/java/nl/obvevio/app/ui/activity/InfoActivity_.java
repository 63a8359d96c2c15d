/*
 * Runs InfoActivity's annotations. onCreate installs its own view notifier around super.onCreate,
 * then sets activity_info; the notification that follows binds version and calls afterViews.
 * onOptionsItemSelected routes the home item to actionHomeClicked when super leaves it unhandled.
 * IntentBuilder_ starts the activity from any context.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.obvevio.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that implements the annotations: view injection and the up button.
 */
public final class InfoActivity_
    extends InfoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Static swap: registration during init_ and super.onCreate goes to this activity's
        // notifier, and the previous one is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so the listener is registered before the base onCreate.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // After super.onCreate; the notification that follows binds version, so afterViews can use
        // it.
        setContentView(R.layout.activity_info);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // Each setContentView overload notifies, so any new content rebinds version and reruns
        // afterViews.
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

    public static InfoActivity_.IntentBuilder_ intent(Context context) {
        return new InfoActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Throws ClassCastException if R.id.version is not a TextView; a missing id leaves version
        // null.
        version = ((TextView) hasViews.findViewById(R.id.version));
        // Runs again on every setContentView, reading the version anew each time.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super sees the item first; home is handled here only if it returns false.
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

    /**
     * Builds the intent that starts InfoActivity_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<InfoActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, InfoActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A result can come back only to an activity; from any other context requestCode is
            // ignored.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}
