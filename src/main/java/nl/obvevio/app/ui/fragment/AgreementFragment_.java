/*
 * Wires AgreementFragment: it reads the agreement argument, fetches the data provider, inflates
 * the agreement layout and binds the four text views. onCreate reads the argument and the bean
 * while this instance's notifier is current, so the registration made there is the one that
 * onViewCreated later fires. That notification fills the views and calls afterViews.
 * FragmentBuilder_ is how callers create the fragment with its argument.
 */
package nl.obvevio.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.obvevio.app.R;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.Agreement;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass: layout, view and bean injection and the agreement argument.
 */
public final class AgreementFragment_
    extends AgreementFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ goes to the current notifier, so it must be this
        // instance's during init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view, so lookups only work once
        // the view exists.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the base onCreateView is kept; only a null result falls back to the
        // layout below.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_agreement, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is set by the time onCreate runs, so the provider gets a live context.
        dataProvider = DbDataProvider_.getInstance_(getActivity());
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without an "agreement" argument the field keeps its prior value.
        if (args_!= null && args_.containsKey("agreement")) {
            agreement = ((Agreement) args_.getSerializable("agreement"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base onViewCreated runs first, then onViewChanged binds the text views and calls
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AgreementFragment_.FragmentBuilder_ builder() {
        return new AgreementFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.findViewById(R.id.titleView));
        textView = ((TextView) hasViews.findViewById(R.id.textView));
        dateView = ((TextView) hasViews.findViewById(R.id.dateView));
        creatorView = ((TextView) hasViews.findViewById(R.id.creatorView));
        afterViews();
    }

    /**
     * Builds the generated subclass with the agreement argument.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public AgreementFragment build() {
            AgreementFragment_ fragment_ = new AgreementFragment_();
            // The arguments are set before the fragment is attached, so onCreate can read them
            // back through injectFragmentArguments_.
            fragment_.setArguments(args_);
            return fragment_;
        }

        public AgreementFragment_.FragmentBuilder_ agreement(Agreement agreement) {
            // Stored as Serializable under "agreement", the key injectFragmentArguments_ reads;
            // builder().agreement(a).build() gives a fragment whose agreement field is set from a
            // at creation.
            args_.putSerializable("agreement", agreement);
            return this;
        }

    }

}
