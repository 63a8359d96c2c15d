/*
 * A bare TextView row that shows the bound string as its text, with no layout to inflate.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.widget.TextView;

import org.androidannotations.annotations.EView;

import nl.renmelix.widget.adapter.ItemViewController;

/**
 * A plain text row of ItemsFragment's list.
 */
@EView
public class ItemItemView extends TextView implements ItemViewController<String> {

    public ItemItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(String item) {
        setText(item);
    }
}
