/*
 * Connects MembersFragment to its lifecycle and threads. onCreate injects the input method manager
 * and the app singletons, then the network argument, then the saved editMode flag, and calls
 * afterInject last, all before the base onCreate. onViewChanged binds the list, the
 * add-participant button, the overlay, the footer bar and the delete and pause/resume buttons,
 * wires their clicks and calls afterViews. Network updates, loading, participant changes, deletion
 * and state changes run on a background thread. List updates and the progress dialog are posted to
 * the main thread, so that background work can change the screen through them.
 */
package nl.obvevio.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import nl.renmelix.util.ExceptionHandler_;
import nl.obvevio.app.R;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.service.ObvevioService_;
import nl.obvevio.app.ui.widget.ProgressListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that implements the annotations: view and bean injection, the network
 * argument, instance state, click binding and thread switching.
 */
public final class MembersFragment_
    extends MembersFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The key shared by the builder and injectFragmentArguments_, so the written and read keys
     * match.
     */
    public static final String NETWORK_ARG = "network";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current so the listener registered in init_ is attached
        // to it; the previous notifier is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Everything is injected before super.onCreate, so the base class can rely on the beans,
        // network and editMode.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView has stored the content view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is used only when the base class gives no view. attachToRoot is false because
        // the fragment manager adds the view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_network_floatingbar, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs the attached activity, which is present while onCreate runs.
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        dataProvider = DbDataProvider_.getInstance_(getActivity());
        obvevioService = ObvevioService_.getInstance_(getActivity());
        exceptionHandler = ExceptionHandler_.getInstance_(getActivity());
        // Arguments come after the beans and before the restore, so both network and editMode are
        // set when afterInject runs.
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that contentView_ exists for the id lookups.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MembersFragment_.FragmentBuilder_ builder() {
        return new MembersFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All view fields are assigned first, so the click handlers and afterViews can reach every
        // one of them.
        listView = ((ProgressListView) hasViews.findViewById(R.id.list));
        addParticipant = ((FloatingActionButton) hasViews.findViewById(R.id.add_participant));
        disabledLayer = ((TextView) hasViews.findViewById(R.id.disabled_layer));
        footerButtonBar = hasViews.findViewById(R.id.footer_button_bar);
        deleteNetwork = ((Button) hasViews.findViewById(R.id.delete_network));
        pauseResumeNetwork = ((Button) hasViews.findViewById(R.id.pause_resume_network));
        // Each button is wired only if the layout contains it; a missing id leaves it null and
        // unbound.
        if (deleteNetwork!= null) {
            deleteNetwork.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MembersFragment_.this.deleteNetworkClicked();
                }

            }
            );
        }
        if (pauseResumeNetwork!= null) {
            pauseResumeNetwork.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MembersFragment_.this.pauseResumeNetworkClicked();
                }

            }
            );
        }
        if (addParticipant!= null) {
            addParticipant.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MembersFragment_.this.addParticipantClicked();
                }

            }
            );
        }
        // Runs after all views and listeners are set up.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // The network is an argument of the builder, stored in BaseNetworkFragment.network.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(NETWORK_ARG)) {
                network = ((Network) args_.getSerializable(NETWORK_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // editMode is kept across recreation so the screen returns in the same mode;
        // restoreSavedInstanceState_ reads it back during the next onCreate.
        bundle.putBoolean("editMode", editMode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // getBoolean gives false when the key is missing.
            editMode = savedInstanceState.getBoolean("editMode");
        }
    }

    @Override
    public void updateList() {
        // Runs the base updateList later on the main thread, even when called from a background
        // task such as load.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MembersFragment_.super.updateList();
            }

        }
        );
    }

    @Override
    public void showProgressDialog(final boolean show, final int labelResourceId) {
        // Both values are final so the posted Runnable can use them when it runs on the main
        // thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MembersFragment_.super.showProgressDialog(show, labelResourceId);
            }

        }
        );
    }

    @Override
    public void onUpdate(final Network network) {
        // The Network reference is captured and handed to the base onUpdate on a background thread
        // after this call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MembersFragment_.super.onUpdate(network);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void load() {
        // Loading runs off the main thread; the base load can then use updateList and
        // showProgressDialog, which post back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MembersFragment_.super.load();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void addParticipant(final String email) {
        // Returns at once; the base method adds the participant on a background thread. A
        // Throwable goes to that thread's default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MembersFragment_.super.addParticipant(email);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void removeParticipant(final String participantId) {
        // Same pattern with the participant id, captured as final for the background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MembersFragment_.super.removeParticipant(participantId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void deleteNetwork() {
        // Deletion runs on a background thread; the caller gets no result and no exception back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MembersFragment_.super.deleteNetwork();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setNetworkState() {
        // Also backgrounded, so pauseResumeNetworkClicked can call it from the main thread without
        // blocking.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MembersFragment_.super.setNetworkState();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the generated subclass; network(...) puts the network in the argument bundle.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public MembersFragment build() {
            MembersFragment_ fragment_ = new MembersFragment_();
            // The argument bundle is attached before the fragment is added, and is read in
            // injectFragmentArguments_ during onCreate.
            fragment_.setArguments(args_);
            return fragment_;
        }

        public MembersFragment_.FragmentBuilder_ network(Network network) {
            // Stored as a Serializable under NETWORK_ARG; returns this so calls can be chained
            // before build.
            args_.putSerializable(NETWORK_ARG, network);
            return this;
        }

    }

}
