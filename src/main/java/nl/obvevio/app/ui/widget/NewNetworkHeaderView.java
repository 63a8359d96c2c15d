/*
 * Holds the two text fields at the top of the new-network form and hands them out through getters,
 * so the form can read and check what was typed.
 */
package nl.obvevio.app.ui.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import nl.obvevio.app.R;

/**
 * List header of the new-network form: the network name and the youth's e-mail.
 */
@EViewGroup(R.layout.view_new_network_header)
public class NewNetworkHeaderView extends LinearLayout {

    @ViewById
    EditText networkName;
    @ViewById
    EditText emailYouth;

    public NewNetworkHeaderView(Context context) {
        super(context);
        // Set in the constructor, before the layout is inflated into this view, so the inflated
        // fields stack vertically.
        setOrientation(VERTICAL);
    }

    /**
     * Returns null until onFinishInflate has inflated the layout, as build does.
     */
    public EditText getNetworkNameView() {
        return networkName;
    }

    public EditText getEmailYouthView() {
        return emailYouth;
    }
}
