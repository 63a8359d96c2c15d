/*
 * Sets up the chat list's scrolling in its constructor; the no-items notice handling comes from
 * ProgressListView.
 */
package nl.obvevio.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ProgressListView that stacks its items from the bottom, like a chat, and follows new items
 * while scrolled to the end.
 */
public class ChatListView extends ProgressListView {

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStackFromBottom(true);
        // Normal transcript mode scrolls down for new data only when the last row is already
        // visible, so reading older messages is not interrupted.
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
    }
}
