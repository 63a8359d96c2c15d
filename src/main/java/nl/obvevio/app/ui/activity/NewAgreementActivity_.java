/*
 * Wires NewAgreementActivity at run time: it reads the networkId extra, sets the empty layout,
 * binds emptyView and sends the up item to actionHomeClicked. onCreate makes this instance's
 * notifier current, registers the activity and reads extras, runs the base onCreate, restores the
 * old notifier and only then sets the layout, whose notification binds the view and calls
 * afterViews. IntentBuilder_ writes the same networkId key that injectExtras_ reads.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.obvevio.app.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass: the networkId extra, view injection and the up item.
 */
public final class NewAgreementActivity_
    extends NewAgreementActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so the swap must come before init_
        // and the restore after it, or onViewChanged would never reach this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the base onCreate runs before emptyView is bound and
        // before afterViews.
        setContentView(R.layout.activity_empty);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    // Activity.findViewById is generic since API 26; this plain override lets the activity be HasViews.
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static NewAgreementActivity_.IntentBuilder_ intent(Context context) {
        return new NewAgreementActivity_.IntentBuilder_(context);
    }

    public static NewAgreementActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NewAgreementActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No null check: if the layout lacks R.id.emptyView, the field is null when afterViews
        // runs.
        emptyView = hasViews.findViewById(R.id.emptyView);
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves networkId as it was, so a later intent without it does not clear an
        // earlier value.
        if (extras_!= null && extras_.containsKey("networkId")) {
            networkId = extras_.getString("networkId");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class sees the item first; only unhandled items reach the up check, and any
        // other item returns false so dispatch goes on.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            actionHomeClicked();
            return true;
        }
        return false;
    }

    /**
     * Starts NewAgreementActivity_ from a context or, when built from a fragment, from that fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<NewAgreementActivity_.IntentBuilder_> {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, NewAgreementActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), NewAgreementActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // This order decides who gets onActivityResult. A context that is not an Activity can
            // only start the screen, and requestCode is then dropped.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        public NewAgreementActivity_.IntentBuilder_ networkId(String networkId) {
            // Example: networkId("n1") stores "n1" under "networkId", and injectExtras_ copies it
            // into the field at creation.
            return super.extra("networkId", networkId);
        }

    }

}
