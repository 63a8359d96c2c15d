/*
 * Creates a NewNetworkHeaderView in code. build calls onFinishInflate, whose first run inflates
 * view_new_network_header into the view, after which onViewChanged_ looks up the network_name and
 * email_youth fields. The parent's onFinishInflate runs last, once the fields are set.
 */
package nl.obvevio.app.ui.widget;

import android.content.Context;
import android.widget.EditText;

import nl.obvevio.app.R;

/**
 * Generated subclass: inflates the layout on first onFinishInflate, then assigns the view fields
 * (View.findViewById is final, so the view does not go through HasViews).
 */
public final class NewNetworkHeaderView_
    extends NewNetworkHeaderView
{

    /**
     * Prevents a second inflation, which would add the layout's fields twice.
     */
    private boolean alreadyInflated_ = false;

    public NewNetworkHeaderView_(Context context) {
        super(context);
    }

    public static NewNetworkHeaderView build(Context context) {
        NewNetworkHeaderView_ instance = new NewNetworkHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_new_network_header, this);
            onViewChanged_();
        }
        super.onFinishInflate();
    }

    /**
     * Must run after inflation; before it findViewById finds nothing and both fields would stay
     * null.
     */
    private void onViewChanged_() {
        networkName = ((EditText) findViewById(R.id.network_name));
        emailYouth = ((EditText) findViewById(R.id.email_youth));
    }

}
