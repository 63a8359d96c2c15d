/*
 * Creates a SwitchPopupItemView in code: build calls onFinishInflate, whose first run inflates
 * item_switch_popup into the view and assigns title and switchView by id, then lets the parent
 * class finish.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import nl.obvevio.app.R;

/**
 * Generated subclass: inflates the layout on first onFinishInflate, then assigns the view fields.
 * (View.findViewById is final and generic since API 26, so the view can't be a HasViews.)
 */
public final class SwitchPopupItemView_
    extends SwitchPopupItemView
{

    /**
     * Guards the inflation, so a repeated onFinishInflate keeps one copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    public SwitchPopupItemView_(Context context) {
        super(context);
    }

    public static SwitchPopupItemView build(Context context) {
        SwitchPopupItemView_ instance = new SwitchPopupItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_switch_popup, this);
            title = ((TextView) findViewById(R.id.title));
            switchView = ((Switch) findViewById(R.id.switchView));
        }
        // Runs after the fields are set, so the parent's onFinishInflate can already use them.
        super.onFinishInflate();
    }

}
