/*
 * Connects AgreementsFragment to its lifecycle and threads. During onCreate it registers for view
 * changes, reads the serialized network argument, injects the data provider and calls afterInject,
 * all before the base onCreate runs. Once the view exists, onViewCreated fires the notifier, which
 * calls onViewChanged to look up the list and the disabled overlay, bind item clicks and call
 * afterViews. load is moved to a background thread. showListProgress and updateList are posted to
 * the main thread, so work running off the main thread can call them to touch the views.
 */
package nl.obvevio.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import nl.obvevio.app.R;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.ui.widget.ChatListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass: layout, view and bean injection, the network argument, item clicks and
 * thread switching.
 */
public final class AgreementsFragment_
    extends AgreementsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the static registration inside init_ land on
        // onViewChangedNotifier_. The previous notifier is put back afterwards, so objects created
        // later register with their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so network and dataProvider are already set when the base
        // onCreate and afterInject read them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // contentView_ is null until onCreateView has run, so lookups made before the view exists
        // return null instead of throwing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view of its own.
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_agreements, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        dataProvider = DbDataProvider_.getInstance_(getActivity());
        afterInject();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null && args_.containsKey("network")) {
            network = ((Network) args_.getSerializable("network"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged; contentView_ is set by now, so findViewById can resolve the ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AgreementsFragment_.FragmentBuilder_ builder() {
        return new AgreementsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ChatListView) hasViews.findViewById(R.id.listView));
        disabledLayer = ((TextView) hasViews.findViewById(R.id.disabledLayer));
        // The same list is looked up again as an AdapterView. When the layout has no listView id,
        // both lookups give null and no click listener is set.
        AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.listView));
        if (view!= null) {
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter must hold Agreement items, because the item at the clicked
                    // position is cast before it is passed to listItemClicked.
                    AgreementsFragment_.this.listItemClicked(((Agreement) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // Called last, so every view field and listener is in place when afterViews runs.
        afterViews();
    }

    @Override
    public void showListProgress(final boolean showProgress) {
        // The base method runs later on the main thread, after this call returns, even when the
        // caller is already on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AgreementsFragment_.super.showListProgress(showProgress);
            }

        }
        );
    }

    @Override
    public void updateList(final boolean scrollToBottom) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AgreementsFragment_.super.updateList(scrollToBottom);
            }

        }
        );
    }

    @Override
    public void load(final boolean scrollToBottom) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Runs on a BackgroundExecutor thread, and the call returns at once. Any
                    // Throwable is handed to the default uncaught exception handler instead of
                    // vanishing with the task.
                    AgreementsFragment_.super.load(scrollToBottom);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the generated subclass with the network argument.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public AgreementsFragment build() {
            AgreementsFragment_ fragment_ = new AgreementsFragment_();
            // The arguments are set before the fragment is attached; injectFragmentArguments_
            // reads them back during onCreate.
            fragment_.setArguments(args_);
            return fragment_;
        }

        public AgreementsFragment_.FragmentBuilder_ network(Network network) {
            // Stored under the same "network" key that injectFragmentArguments_ checks. The value
            // travels as a Serializable.
            args_.putSerializable("network", network);
            return this;
        }

    }

}
