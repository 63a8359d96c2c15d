/*
 * Shows a list section header as a plain text view in the platform's list separator style; bind
 * takes a string resource id.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.widget.TextView;

import org.androidannotations.annotations.EView;

import nl.renmelix.widget.adapter.ItemViewController;

/**
 * A list section title, bound from a string resource id.
 */
@EView
public class SectionItemView extends TextView implements ItemViewController<Integer> {

    public SectionItemView(Context context) {
        super(context, null, android.R.attr.listSeparatorTextViewStyle);
    }

    @Override
    public void bind(Integer titleResId) {
        // The Integer is unboxed to reach the resource-id overload of setText, so it must not be
        // null.
        setText(titleResId);
    }
}
