/*
 * The constructor injects the Config bean before any inflation. build then calls onFinishInflate
 * to inflate item_member once, and onViewChanged_ looks up the five child views. The
 * alreadyInflated_ guard keeps a second onFinishInflate from adding the layout again.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import nl.obvevio.app.Config_;
import nl.obvevio.app.R;

/**
 * Generated subclass: inflates the layout on first onFinishInflate, then assigns the view fields
 * (View.findViewById is final, so the view does not go through HasViews).
 */
public final class MemberItemView_
    extends MemberItemView
{

    private boolean alreadyInflated_ = false;

    public MemberItemView_(Context context) {
        super(context);
        // config is set in the constructor, so it is ready before the layout exists and before any
        // bind builds an avatar URL.
        init_();
    }

    public static MemberItemView build(Context context) {
        MemberItemView_ instance = new MemberItemView_(context);
        // Nothing inflates this view from XML, so build starts the inflation itself. Otherwise
        // every view field would stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            // Set before inflating, so the children are added exactly once.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_member, this);
            // Runs right after inflation because findViewById can only find the children once they
            // exist.
            onViewChanged_();
        }
        super.onFinishInflate();
    }

    private void init_() {
        config = Config_.getInstance_(getContext());
    }

    private void onViewChanged_() {
        avatar = ((ImageView) findViewById(R.id.avatar));
        name = ((TextView) findViewById(R.id.name));
        type = ((TextView) findViewById(R.id.type));
        availability = ((TextView) findViewById(R.id.availability));
        delete = ((ImageButton) findViewById(R.id.delete));
    }

}
