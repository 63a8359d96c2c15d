/*
 * Shows one agreement's title, text, creation date and creator name. afterViews must run before
 * updateView, because it creates the medium date formatter that updateView uses.
 */
package nl.obvevio.app.ui.fragment;

import android.widget.TextView;

import java.text.DateFormat;

import javax.validation.constraints.NotNull;

import nl.obvevio.app.data.model.Agreement;

public class AgreementFragment extends BaseFragment {

	@NotNull Agreement agreement;

	TextView titleView;
	TextView textView;
	TextView dateView;
	TextView creatorView;

	private DateFormat formatter;

	void afterViews() {
		formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
		updateView();
	}

	void updateView() {
		titleView.setText(agreement.getTitle());
		textView.setText(agreement.getText());
		dateView.setText(formatter.format(agreement.getCreationDateTime()));
		// Without a creator, the creator view keeps whatever text it already had.
		if (agreement.getCreator() != null) {
			creatorView.setText(agreement.getCreator().getName());
		}
	}
}
