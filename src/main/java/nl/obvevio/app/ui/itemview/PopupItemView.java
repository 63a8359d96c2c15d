/*
 * Fills an item_popup row with one title string.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import nl.renmelix.widget.adapter.ItemViewController;
import nl.obvevio.app.R;

/**
 * A plain menu item title in the main menu.
 */
@EViewGroup(R.layout.item_popup)
public class PopupItemView extends LinearLayout implements ItemViewController<String> {

    @ViewById
    TextView title;

    public PopupItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(String itemTitle) {
        // Called on every bind, so a recycled row always shows the current title.
        title.setText(itemTitle);
    }
}
