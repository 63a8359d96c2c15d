/*
 * The constructor injects the Config bean. build then calls onFinishInflate, which inflates
 * item_message once and looks up the bubble, sender, text, image and time views. The
 * alreadyInflated_ guard keeps repeated onFinishInflate calls from inflating again.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import nl.obvevio.app.Config_;
import nl.obvevio.app.R;

/**
 * Generated subclass: inflates the layout on first onFinishInflate, then assigns the view fields.
 * View.findViewById is final and generic since API 26, so the view cannot be its own HasViews;
 * the fields are assigned here directly.
 */
public final class MessageItemView_
    extends MessageItemView
{

    private boolean alreadyInflated_ = false;

    public MessageItemView_(Context context) {
        super(context);
        // Injected in the constructor, so BASE_URL is available before the first bind builds an
        // image URL.
        config = Config_.getInstance_(getContext());
    }

    public static MessageItemView build(Context context) {
        MessageItemView_ instance = new MessageItemView_(context);
        // The view is created in code, so this explicit call is what inflates it. Without it, bind
        // would find every view field null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            // Set before inflating, so the layout's children are added exactly once.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_message, this);
            bubble = findViewById(R.id.bubble);
            sender = ((TextView) findViewById(R.id.sender));
            text = ((TextView) findViewById(R.id.text));
            image = ((ImageView) findViewById(R.id.image));
            time = ((TextView) findViewById(R.id.time));
        }
        super.onFinishInflate();
    }

}
