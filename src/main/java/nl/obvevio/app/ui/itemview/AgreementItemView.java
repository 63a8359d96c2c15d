/*
 * Fills an item_agreement row from an Agreement: the title, a creator label and a date. Each field
 * gets an empty value when its data is missing, so a recycled row never shows the previous
 * agreement's text.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.text.DateFormat;

import nl.renmelix.widget.adapter.ItemViewController;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.data.model.User;

/**
 * An agreement: its title, its creator (when known) and its creation date.
 */
@EViewGroup(R.layout.item_agreement)
public class AgreementItemView extends LinearLayout implements ItemViewController<Agreement> {

    @ViewById
    TextView title;
    @ViewById
    TextView creator;
    @ViewById
    TextView date;

    public AgreementItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(Agreement agreement) {
        title.setText(agreement.getTitle());
        User user = agreement.getCreator();
        // Without a creator the label is empty; a creator without a name shows their e-mail. For
        // example, a creator with name null and a set e-mail shows that e-mail.
        creator.setText(user == null ? "" : user.getName() == null ? user.getEmail() : user.getName());
        // Uses the medium date style of the default locale. A null creation time gives an empty
        // string rather than leaving the old date in place.
        date.setText(agreement.getCreationDateTime() == null ? ""
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(agreement.getCreationDateTime()));
    }
}
