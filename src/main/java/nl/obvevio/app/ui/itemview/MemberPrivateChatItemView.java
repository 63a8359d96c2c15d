/*
 * Fills an item_member_private_chat row from a user paired with their private chat. It shows the
 * user's name, or the e-mail when the name is null, and an unread count that is hidden when it is
 * not positive.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import nl.renmelix.widget.adapter.ItemViewController;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.Chat;
import nl.obvevio.app.data.model.User;

/**
 * A member and the private chat with them: the member's name (or e-mail) and a badge with the
 * number of messages past the chat's read index, shown only when there are any.
 */
@EViewGroup(R.layout.item_member_private_chat)
public class MemberPrivateChatItemView extends LinearLayout implements ItemViewController<Pair<User, Chat>> {

    @ViewById
    TextView name;
    @ViewById
    TextView unread;

    public MemberPrivateChatItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(Pair<User, Chat> item) {
        name.setText(item.first.getName() == null ? item.first.getEmail() : item.first.getName());
        // For example, a chat with 12 messages and read index 9 gives a count of 3. A read index
        // at or past the list size gives 0 or less, and the badge is hidden.
        int count = item.second.getMessages().size() - item.second.getReadIndex();
        unread.setText(String.valueOf(count));
        // Both the text and the visibility are set on every bind, so a recycled row never keeps a
        // stale badge.
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
