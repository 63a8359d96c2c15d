/*
 * Connects NewNetworkFragment to its lifecycle and threads. onCreate turns on the options menu,
 * injects the input method manager and the app singletons, and calls afterInject, all before the
 * base onCreate. onViewChanged binds the list and the add-participant button, wiring its click,
 * then calls afterViews; the send menu item leads to actionSendClicked. updateList, showProgress
 * and addParticipantClicked are posted to the main thread, and send runs the CreateNetwork on a
 * background thread. The builder attaches an empty argument bundle, since this class reads no
 * arguments.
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

import com.melnykov.fab.FloatingActionButton;

import nl.renmelix.util.ExceptionHandler_;
import nl.obvevio.app.R;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.dto.CreateNetwork;
import nl.obvevio.app.service.ObvevioService_;
import nl.obvevio.app.ui.widget.ProgressListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that implements the annotations: view and bean injection, the send options
 * menu, click binding and thread switching.
 */
public final class NewNetworkFragment_
    extends NewNetworkFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so the listener registered in init_ attaches to
        // it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection finishes before super.onCreate, so the base class can already use the beans.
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
            // The fragment_network_list layout is used only when the base class supplies no view.
            // The fragment manager attaches it, hence attachToRoot false.
            contentView_ = inflater.inflate(R.layout.fragment_network_list, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // @OptionsMenu: the fragment adds R.menu.send to the activity's action bar.
        setHasOptionsMenu(true);
        // Needs the attached activity, which is present while onCreate runs.
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        dataProvider = DbDataProvider_.getInstance_(getActivity());
        obvevioService = ObvevioService_.getInstance_(getActivity());
        exceptionHandler = ExceptionHandler_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that contentView_ can be searched.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewNetworkFragment_.FragmentBuilder_ builder() {
        return new NewNetworkFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ProgressListView) hasViews.findViewById(R.id.list));
        addParticipant = ((FloatingActionButton) hasViews.findViewById(R.id.add_participant));
        // Wired only when the layout contains the button; otherwise the field stays null and no
        // click is bound.
        if (addParticipant!= null) {
            addParticipant.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Goes through the overriding addParticipantClicked, so the click is handled
                    // in a later main-thread message rather than inside the click callback.
                    NewNetworkFragment_.this.addParticipantClicked();
                }

            }
            );
        }
        // Runs after the list and the button are assigned and wired.
        afterViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated before super, so the base class can change or add to the send menu items.
        inflater.inflate(R.menu.send, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance; when it returns true, actionSendClicked is not
        // called.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_send) {
            actionSendClicked();
            return true;
        }
        // Unknown items return false so the activity or other fragments can handle them.
        return false;
    }

    @Override
    public void updateList() {
        // Posting lets a background send refresh the list safely on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                NewNetworkFragment_.super.updateList();
            }

        }
        );
    }

    @Override
    public void showProgress(final boolean show) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                NewNetworkFragment_.super.showProgress(show);
            }

        }
        );
    }

    @Override
    public void addParticipantClicked() {
        // Even when called on the main thread, the base method runs only after the current message
        // has finished.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                NewNetworkFragment_.super.addParticipantClicked();
            }

        }
        );
    }

    @Override
    public void send(final CreateNetwork dto) {
        // Returns at once; the base send runs with the CreateNetwork on a background thread, and a
        // Throwable goes to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    NewNetworkFragment_.super.send(dto);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the generated subclass with an empty argument bundle.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public NewNetworkFragment build() {
            // The bundle stays empty because no setter fills it; getArguments then returns an
            // empty bundle rather than null.
            NewNetworkFragment_ fragment_ = new NewNetworkFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
