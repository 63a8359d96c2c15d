/*
 * build inflates item_member_private_chat once by calling onFinishInflate itself, which then looks
 * up name and unread. The alreadyInflated_ flag keeps a repeated onFinishInflate from adding the
 * layout a second time.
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
public final class MemberPrivateChatItemView_
    extends MemberPrivateChatItemView
{

    private boolean alreadyInflated_ = false;

    public MemberPrivateChatItemView_(Context context) {
        super(context);
    }

    public static MemberPrivateChatItemView build(Context context) {
        MemberPrivateChatItemView_ instance = new MemberPrivateChatItemView_(context);
        // This view is created in code, not from XML, so this is the only call that inflates it.
        // Without it, bind would meet null fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            // The flag is set before inflate, so the two children are added once no matter how
            // often onFinishInflate runs.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_member_private_chat, this);
            name = ((TextView) findViewById(R.id.name));
            unread = ((TextView) findViewById(R.id.unread));
        }
        // The superclass call is made on every invocation, not only the first.
        super.onFinishInflate();
    }

}
