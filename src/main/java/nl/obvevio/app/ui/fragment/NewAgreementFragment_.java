/*
 * Connects NewAgreementFragment to its lifecycle and threads. onCreate registers for view changes,
 * takes networkId from the arguments and then from saved state, injects the input method manager
 * and the app singletons, and turns on the options menu. onViewChanged binds the title and
 * description views and calls afterViews, and the send menu item leads to actionSendClicked.
 * updateView and showProgress are posted to the main thread, while send runs the AddAgreement on a
 * background thread. networkId is saved on every onSaveInstanceState, so a recreated fragment
 * keeps it.
 */
package nl.obvevio.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import nl.renmelix.util.ExceptionHandler_;
import nl.obvevio.app.R;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.dto.AddAgreement;
import nl.obvevio.app.service.ObvevioService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass: layout, view and bean injection, the networkId argument and its instance
 * state, the send menu and thread switching.
 */
public final class NewAgreementFragment_
    extends NewAgreementFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ attaches to the current notifier, which is this
        // fragment's own for the length of onCreate; the previous one is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the base class returns no view. attachToRoot is false since the
            // fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_new_agreement, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Relies on the activity being attached, which holds during onCreate.
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // The saved value, when there is one, wins over the argument.
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
        dataProvider = DbDataProvider_.getInstance_(getActivity());
        obvevioService = ObvevioService_.getInstance_(getActivity());
        exceptionHandler = ExceptionHandler_.getInstance_(getActivity());
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked and
        // the send action does not appear.
        setHasOptionsMenu(true);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null && args_.containsKey("networkId")) {
            networkId = args_.getString("networkId");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged now that the content view can be searched.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewAgreementFragment_.FragmentBuilder_ builder() {
        return new NewAgreementFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.findViewById(R.id.titleView));
        descriptionView = ((TextView) hasViews.findViewById(R.id.descriptionView));
        // Runs after both text views are assigned.
        afterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The key is written even when networkId is null, so the next restoreSavedInstanceState_
        // always finds it.
        bundle.putString("networkId", networkId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Because the key is always written, a networkId saved as null also replaces the
            // argument value.
            networkId = savedInstanceState.getString("networkId");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated before super, so the base class can adjust or add to the send menu items.
        inflater.inflate(R.menu.send, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance; when it returns true, actionSendClicked is
        // skipped.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        if (item.getItemId() == R.id.action_send) {
            actionSendClicked();
            return true;
        }
        // Other items return false so the activity or other fragments can still handle them.
        return false;
    }

    @Override
    public void updateView() {
        // The base updateView runs later on the main thread, so a background send can request it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                NewAgreementFragment_.super.updateView();
            }

        }
        );
    }

    @Override
    public void showProgress(final boolean show) {
        // show is captured as final and applied on the main thread after this call returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                NewAgreementFragment_.super.showProgress(show);
            }

        }
        );
    }

    @Override
    public void send(final AddAgreement addAgreement) {
        // Returns at once; the base send runs with the AddAgreement on a background thread. A
        // Throwable is handed to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewAgreementFragment_.super.send(addAgreement);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the generated subclass with the networkId argument.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public NewAgreementFragment build() {
            NewAgreementFragment_ fragment_ = new NewAgreementFragment_();
            // The bundle filled by networkId is attached before the fragment is added.
            fragment_.setArguments(args_);
            return fragment_;
        }

        public NewAgreementFragment_.FragmentBuilder_ networkId(String networkId) {
            // Stored as a plain String under the same key that injectFragmentArguments_ and the
            // instance state use.
            args_.putString("networkId", networkId);
            return this;
        }

    }

}
