/*
 * build creates the view in code and calls onFinishInflate, which inflates item_participant once
 * and hands off to onViewChanged_ to find the email and delete views. The alreadyInflated_ guard
 * keeps later calls from inflating the layout again.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import nl.obvevio.app.R;

/**
 * Generated subclass: inflates the layout on first onFinishInflate, then assigns the view fields
 * (View.findViewById is final, so the view does not go through HasViews).
 */
public final class ParticipantItemView_
    extends ParticipantItemView
{

    private boolean alreadyInflated_ = false;

    public ParticipantItemView_(Context context) {
        super(context);
    }

    public static ParticipantItemView build(Context context) {
        ParticipantItemView_ instance = new ParticipantItemView_(context);
        // This is the only inflation trigger for a view built in code. Without it, email and
        // delete stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            // The flag is set before inflation, so the layout's children are added once.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_participant, this);
            // Must follow inflate, because the two children only exist after the layout has been
            // added.
            onViewChanged_();
        }
        super.onFinishInflate();
    }

    private void onViewChanged_() {
        email = ((TextView) findViewById(R.id.email));
        delete = ((ImageButton) findViewById(R.id.delete));
    }

}
