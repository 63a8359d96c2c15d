/*
 * Connects PictureViewFragment to the annotation runtime. onCreate makes this fragment's own
 * notifier current while init_ registers the fragment as a listener, reads the imageUrl argument,
 * fetches the Config bean and lets saved state override the argument. onCreateView inflates
 * fragment_picture_view only when the superclass gives no view. onViewCreated then fires the
 * notifier, so onViewChanged binds imageView and calls afterViews. The builder writes imageUrl
 * under IMAGE_URL_ARG, the same key that injectFragmentArguments_ reads back.
 */
package nl.obvevio.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.obvevio.app.Config_;
import nl.obvevio.app.R;
import nl.obvevio.app.ui.widget.TouchImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass: the imageUrl argument (kept in the instance state), the config bean and
 * the image view.
 */
public final class PictureViewFragment_
    extends PictureViewFragment
    implements HasViews, OnViewChangedListener
{

    public static final String IMAGE_URL_ARG = "imageUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration inside init_ attaches to whichever notifier is current, so
        // onViewChangedNotifier_ must be installed first. The previous notifier is put back at the
        // end so the global one is left as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view, and it searches only that
        // view, so view lookups work only from onViewCreated onward.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass wins. The layout is inflated with attachToRoot false
        // because the fragment manager attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_picture_view, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        config = Config_.getInstance_(getActivity());
        // Arguments are read before saved state, so after recreation the saved value replaces the
        // argument. Because getString gives null for an absent key, any non-null saved bundle
        // overwrites imageUrl.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, once contentView_ is set, so the lookups in
        // onViewChanged find the inflated children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PictureViewFragment_.FragmentBuilder_ builder() {
        return new PictureViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageView = ((TouchImageView) hasViews.findViewById(R.id.imageView));
        // afterViews runs only after imageView is assigned. If the layout lacks R.id.imageView,
        // the cast yields null rather than failing.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(IMAGE_URL_ARG)) {
                imageUrl = args_.getString(IMAGE_URL_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the current value, not the original argument, under the same key that
        // restoreSavedInstanceState_ reads.
        bundle.putString("imageUrl", imageUrl);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            imageUrl = savedInstanceState.getString("imageUrl");
        }
    }

    /**
     * Builds the generated subclass with the imageUrl argument.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PictureViewFragment_.FragmentBuilder_, PictureViewFragment>
    {

        @Override
        public PictureViewFragment build() {
            PictureViewFragment_ fragment_ = new PictureViewFragment_();
            // args holds whatever the imageUrl(...) calls added, so those calls must come before
            // build.
            fragment_.setArguments(args);
            return fragment_;
        }

        public PictureViewFragment_.FragmentBuilder_ imageUrl(String imageUrl) {
            args.putString(IMAGE_URL_ARG, imageUrl);
            return this;
        }

    }

}
