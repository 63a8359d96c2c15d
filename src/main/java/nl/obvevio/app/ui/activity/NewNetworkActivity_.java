/*
 * Wires NewNetworkActivity: it fetches the input method service, sets the empty layout, binds
 * emptyView and sends the home item to actionHomeClicked. onCreate makes this instance's notifier
 * current, registers the activity and fetches the service, runs the base onCreate, restores the
 * previous notifier and then sets the layout. That layout change notifies onViewChanged, which
 * binds the view and calls afterViews. intent() returns a builder that adds no extras.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import nl.obvevio.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass: sets the layout, injects the views and the system service, and dispatches
 * the home item.
 */
public final class NewNetworkActivity_
    extends NewNetworkActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ targets the current notifier, so it has to happen between this
        // swap and the restore.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_empty);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fetched before super.onCreate, so the base class can already use inputMethodManager in
        // its own onCreate.
        inputMethodManager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public View findViewById(int id) {
        // Non-generic form of Activity.findViewById, as HasViews declares it.
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies the listener, so any layout change re-binds
        // emptyView and runs afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewNetworkActivity_.IntentBuilder_ intent(Context context) {
        return new NewNetworkActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyView = hasViews.findViewById(R.id.emptyView);
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only items that the base class leaves unhandled reach the home check. false lets the
        // system keep dispatching.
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
     * Starts the activity; startForResult needs an Activity context to deliver the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewNetworkActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, NewNetworkActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A context that is not an Activity cannot receive a result, so it falls back to a
            // plain start and requestCode is ignored.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}
