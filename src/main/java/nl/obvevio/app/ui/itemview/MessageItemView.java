/*
 * Fills an item_message row from a Message. Rows for the user's own messages are aligned to the
 * end with the own colour, others to the start with the sender's name. Either the text or the
 * server image is shown, never both. Every field is reset on each bind, because rows are recycled
 * between messages.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.text.DateFormat;

import nl.renmelix.widget.adapter.ItemViewController;
import nl.obvevio.app.Config;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.Message;
import nl.obvevio.app.data.model.User;

/**
 * A chat message in a bubble: the account user's own on the right, others' on the left with the
 * sender's name; the text, or the image loaded from the server; and the post time.
 */
@EViewGroup(R.layout.item_message)
public class MessageItemView extends LinearLayout implements ItemViewController<Message> {

    @ViewById
    View bubble;
    @ViewById
    TextView sender;
    @ViewById
    TextView text;
    @ViewById
    ImageView image;
    @ViewById
    TextView time;

    @Bean
    Config config;

    public MessageItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(Message message) {
        boolean mine = message.isMine();
        // Gravity aligns the bubble inside the full-width row, which puts the user's own messages
        // on the end side.
        setGravity(mine ? Gravity.END : Gravity.START);
        // The background is always set from one of two colour resources, so a recycled row never
        // keeps the other kind's colour.
        bubble.setBackgroundResource(mine ? R.color.message_own : R.color.message_other);

        User user = message.getSender();
        // The sender line is hidden for the user's own messages and when the sender is unknown.
        sender.setVisibility(mine || user == null ? View.GONE : View.VISIBLE);
        if (user != null) {
            // When the sender is null the text is not updated. The line is already hidden in that
            // case, so the old name never shows.
            sender.setText(user.getName() == null ? user.getEmail() : user.getName());
        }

        String imageUrl = message.getImageUrl();
        boolean hasImage = imageUrl != null && !imageUrl.isEmpty();
        // The text is set even when hidden, so a row reused for a text message never shows an
        // image's leftover text.
        text.setVisibility(hasImage ? View.GONE : View.VISIBLE);
        text.setText(message.getText());
        image.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        // A null uri cancels a load still running for a recycled row.
        ImageLoader.getInstance().displayImage(hasImage ? config.BASE_URL + imageUrl : null, image);

        // Uses the short date and time styles of the default locale. A null post time gives an
        // empty string.
        time.setText(message.getPostDateTime() == null ? ""
                : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(message.getPostDateTime()));
    }
}
