/*
 * A popup menu row with a title and a switch. The title comes from bind, while the switch state
 * and its listener go through setChecked and setOnCheckedChangeListener, which pass straight to
 * the Switch, so the caller decides when a change gets reported.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.util.Pair;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import nl.renmelix.widget.adapter.ItemViewController;
import nl.obvevio.app.R;

/**
 * A menu item title with a switch, bound from a (title, checked) pair.
 */
@EViewGroup(R.layout.item_switch_popup)
public class SwitchPopupItemView extends LinearLayout implements ItemViewController<Pair<CharSequence, Boolean>> {

    /**
     * Assigned from the item_switch_popup layout when the view is inflated, so both fields are
     * null until then.
     */
    @ViewById
    TextView title;
    @ViewById
    Switch switchView;

    public SwitchPopupItemView(Context context) {
        super(context);
    }

    /**
     * Sets the title only. The checked state is set by the caller through setChecked, after it has
     * detached its listener, so rebinding a row never reports a change.
     */
    @Override
    public void bind(Pair<CharSequence, Boolean> item) {
        title.setText(item.first);
    }

    /**
     * The Switch calls whichever listener is attached at this moment, and only if the state
     * actually changes.
     */
    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
