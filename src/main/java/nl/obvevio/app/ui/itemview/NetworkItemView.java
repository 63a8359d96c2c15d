/*
 * Fills an item_network row with the network's name. It turns setSelected into a bold or normal
 * typeface instead of the view's selected state.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import nl.renmelix.widget.adapter.ItemViewController;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.Network;

/**
 * A network in the main menu; the selected network's name is shown in bold.
 */
@EViewGroup(R.layout.item_network)
public class NetworkItemView extends LinearLayout implements ItemViewController<Network> {

    @ViewById
    TextView name;

    public NetworkItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(Network network) {
        // Only the name is set, so the bold or normal style stays whatever the last setSelected
        // call left.
        name.setText(network.getName());
    }

    /**
     * Shows whether this is the selected network. The view's own selected state is left alone, so
     * in touch mode the list never calls this; outside it, the list's key selection marks its row.
     */
    @Override
    public void setSelected(boolean selected) {
        name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
