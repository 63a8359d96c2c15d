/*
 * Wires PictureViewActivity: it reads the image URL extra, sets the empty layout, binds emptyView
 * and sends the home item to actionHomeClicked. onCreate puts this instance's notifier in place,
 * registers the activity and reads extras, runs the base onCreate, restores the previous notifier
 * and then sets the layout, which triggers onViewChanged and afterViews. setIntent reads extras
 * again. IntentBuilder_ starts the screen from a context or a fragment and writes the extra under
 * the same key.
 */
package nl.obvevio.app.ui.activity;

import android.app.Activity;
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
 * Generated subclass: the imageUrl extra, view injection and the home item.
 */
public final class PictureViewActivity_
    extends PictureViewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One key serves both the builder's imageUrl method and injectExtras_, so renaming it keeps
     * the two in step.
     */
    public static final String IMAGE_URL_EXTRA = "imageUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier must be this instance's while init_ registers, and it is restored
        // only after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, so imageUrl is already injected and the base onCreate has finished when
        // afterViews runs.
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

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static PictureViewActivity_.IntentBuilder_ intent(Context context) {
        return new PictureViewActivity_.IntentBuilder_(context);
    }

    public static PictureViewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PictureViewActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // emptyView is assigned before afterViews, which can rely on it if the layout has the id.
        emptyView = hasViews.findViewById(R.id.emptyView);
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Without the key, imageUrl keeps its previous value, which is null on first creation
            // unless the base class sets it.
            if (extras_.containsKey(IMAGE_URL_EXTRA)) {
                imageUrl = extras_.getString(IMAGE_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The replacement intent's extras overwrite imageUrl only when they carry the key.
        injectExtras_();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles the item first; the home item is the fallback, and anything else
        // returns false.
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
     * Intent for this activity with one method per extra; started from a context or a fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PictureViewActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, PictureViewActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // fragment.getActivity() supplies the context, so building from a detached fragment
            // gives the builder a null context.
            super(fragment.getActivity(), PictureViewActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment gets the result in its own onActivityResult; without one, an Activity
            // context gets it, and any other context starts the screen with no result.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

        public PictureViewActivity_.IntentBuilder_ imageUrl(String imageUrl) {
            // Example: imageUrl("x") stores "x" under IMAGE_URL_EXTRA, and the started activity
            // reads it into imageUrl.
            return super.extra(IMAGE_URL_EXTRA, imageUrl);
        }

    }

}
