/*
 * Collects a title and a description for a new agreement in the network given by networkId, checks
 * that both are filled, and sends them to the service on a background thread. Sending can be
 * started from the menu's send item or from the description field's editor action. A progress
 * dialog shows while sending; on success the activity finishes, and on failure the dialog closes
 * and the error goes to the exception handler.
 */
package nl.obvevio.app.ui.fragment;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import nl.renmelix.util.ExceptionHandler;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.dto.AddAgreement;
import nl.obvevio.app.service.ObvevioService;
import nl.obvevio.app.ui.util.Utilities;

@EFragment(R.layout.fragment_new_agreement)
@OptionsMenu(R.menu.send)
public class NewAgreementFragment extends BaseFragment {

    /**
     * Comes in as a fragment argument and is also saved with instance state, so it survives
     * recreation.
     */
    @InstanceState
    @FragmentArg
    String networkId;

    @ViewById
    TextView titleView;
    @ViewById
    TextView descriptionView;

    @SystemService
    InputMethodManager inputMethodManager;
    @Bean
    ObvevioService obvevioService;
    @Bean
    ExceptionHandler exceptionHandler;

    private ProgressDialog progressDialog;

    @AfterViews
    void afterViews() {
        updateView();
    }

    @UiThread
    void updateView() {
        descriptionView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Handles both the keyboard's send action and IME_NULL, which an Enter key press
                // reports.
                if (id == R.id.action_send || id == EditorInfo.IME_NULL) {
                    addAgreement();
                    return true;
                }
                return false;
            }
        });
    }

    @OptionsItem(R.id.action_send)
    void actionSendClicked() {
        addAgreement();
    }

    private void addAgreement() {
        String title = titleView.getText().toString();
        String text = descriptionView.getText().toString();

        View focusView = null;

        // Both fields are checked, so both can show errors at once; if both are empty, focus goes
        // to the description because it is checked last.
        boolean isValid = true;
        if (title.isEmpty()) {
            titleView.setError(getString(R.string.error_field_required));
            focusView = titleView;
            isValid = false;
        }

        if (text.isEmpty()) {
            descriptionView.setError(getString(R.string.error_field_required));
            focusView = descriptionView;
            isValid = false;
        }

        if (!isValid)
            focusView.requestFocus();
        else {
            // The keyboard is closed only after validation passes; when it fails, focus moves to
            // the bad field instead.
            inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);

            AddAgreement addAgreement = new AddAgreement();
            addAgreement.setTitle(title);
            addAgreement.setText(text);

            send(addAgreement);
        }
    }

    @Background
    void send(AddAgreement addAgreement) {
        // Runs on a background thread; the progress dialog calls are posted to the UI thread.
        showProgress(true);
        try {
            obvevioService.addAgreement(networkId, addAgreement);
            showProgress(false);
            // Finishing the activity is the only step after a successful send; there is no result
            // passed back.
            getActivity().finish();
        }
        catch (Throwable tr) {
            showProgress(false);
            exceptionHandler.handle(getActivity(), tr);
        }
    }

    @UiThread
    void showProgress(boolean show) {
        if (show) {
            // A dialog that already exists is shown again; dismissing it sets the field to null so
            // the next send creates a fresh one.
            if (progressDialog == null)
                progressDialog = Utilities.getProgressDialog(getActivity(), R.string.dialog_msg_send_agreement, false);
            progressDialog.show();
        }
        else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

}
