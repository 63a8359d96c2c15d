/*
 * Fills an item_participant row with one e-mail and lets its owner attach a click listener to the
 * delete button. bind leaves the button alone.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import nl.renmelix.widget.adapter.ItemViewController;
import nl.obvevio.app.R;

/**
 * A participant e-mail of a network being created, with a delete button.
 */
@EViewGroup(R.layout.item_participant)
public class ParticipantItemView extends LinearLayout implements ItemViewController<String> {

    @ViewById
    TextView email;
    @ViewById
    ImageButton delete;

    public ParticipantItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(String participantEmail) {
        // Only the e-mail text changes, so the delete listener set earlier stays on a recycled row
        // until it is replaced.
        email.setText(participantEmail);
    }

    public void setOnDeleteClickedListener(View.OnClickListener listener) {
        // Replaces the previous listener. A recycled row needs a new one that refers to its
        // current e-mail.
        delete.setOnClickListener(listener);
    }
}
