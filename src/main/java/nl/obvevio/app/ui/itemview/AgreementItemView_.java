/*
 * build creates the view in code and calls onFinishInflate itself, which triggers the one-time
 * inflation. The alreadyInflated_ guard keeps any later onFinishInflate from adding item_agreement
 * a second time.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.widget.TextView;

import nl.obvevio.app.R;

/**
 * Generated subclass: inflates the layout on first onFinishInflate, then assigns the view fields.
 * View.findViewById is final and generic since API 26, so the view cannot be its own HasViews;
 * the fields are assigned here directly.
 */
public final class AgreementItemView_
    extends AgreementItemView
{

    private boolean alreadyInflated_ = false;

    public AgreementItemView_(Context context) {
        super(context);
    }

    public static AgreementItemView build(Context context) {
        AgreementItemView_ instance = new AgreementItemView_(context);
        // The view is not created from XML, so nothing else would call onFinishInflate. Without
        // this call, title, creator and date would stay null and bind would fail.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            // The flag is set before inflating, so even a nested onFinishInflate call cannot
            // inflate the layout again.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_agreement, this);
            title = ((TextView) findViewById(R.id.title));
            creator = ((TextView) findViewById(R.id.creator));
            date = ((TextView) findViewById(R.id.date));
        }
        // The superclass call runs on every invocation, inside or outside the guard.
        super.onFinishInflate();
    }

}
