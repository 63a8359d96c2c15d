/*
 * Connects ProfileFragment to the annotation runtime. init_ runs before super.onCreate, so
 * dataProvider, config and the options-menu flag are in place when the superclass starts. After
 * the view exists, onViewChanged binds avatarView, nameView and emailView and then calls
 * afterViews. The edit menu item is sent to actionEditClicked. loadUser is moved onto the
 * background executor and updateView onto the main thread, so work can run off the UI thread and
 * still end in a view update.
 */
package nl.obvevio.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.obvevio.app.Config_;
import nl.obvevio.app.R;
import nl.obvevio.app.data.DbDataProvider_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass: view and bean injection, the edit menu and thread switching.
 */
public final class ProfileFragment_
    extends ProfileFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bound to the main looper, so a runnable posted here runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataProvider = DbDataProvider_.getInstance_(getActivity());
        // Both beans are assigned before super.onCreate runs, so the superclass can use them from
        // its first lifecycle call.
        config = Config_.getInstance_(getActivity());
        // @OptionsMenu: the fragment adds R.menu.main_edit to the activity's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so contentView_ is already set when onViewChanged looks
        // up its children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfileFragment_.FragmentBuilder_ builder() {
        return new ProfileFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        avatarView = ((ImageView) hasViews.findViewById(R.id.avatarView));
        nameView = ((TextView) hasViews.findViewById(R.id.nameView));
        emailView = ((TextView) hasViews.findViewById(R.id.emailView));
        // afterViews runs only after all three view fields are assigned. An id missing from
        // fragment_profile leaves its field null.
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_edit, menu);
        // The fragment's own items are inflated first, then the superclass adds its own.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance to handle the item. Only an item it leaves
        // unhandled is checked against action_edit. Any other item returns false so the activity
        // or other fragments can handle it.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_edit) {
            actionEditClicked();
            return true;
        }
        return false;
    }

    @Override
    public void updateView() {
        // Always posts, even when called on the main thread, so the superclass update runs after
        // the current message and never during the caller's own call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.updateView();
            }

        }
        );
    }

    @Override
    public void loadUser() {
        // Returns at once, and the superclass's loadUser runs on an executor thread. updateView
        // can be called from there because this class always posts it to the main looper.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileFragment_.super.loadUser();
                } catch (Throwable e) {
                    // An exception is handed to the default uncaught-exception handler, so a
                    // failure is not swallowed silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Only builder() can create this, and no argument setters exist, so build always attaches
         * an empty bundle.
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public ProfileFragment build() {
            ProfileFragment_ fragment_ = new ProfileFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
