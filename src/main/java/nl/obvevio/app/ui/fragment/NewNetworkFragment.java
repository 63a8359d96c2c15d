/*
 * Builds a new network before it exists on the server: a header view takes the network name and
 * the youth's email, and a list below it holds participant emails that are added through a dialog
 * and removed row by row. The participants list is kept only in this fragment; each add or remove
 * changes it and then calls updateList, which refills the adapter with a section row and one row
 * per email. On send, the fields are checked and a create request runs in the background, and the
 * created network is returned to the calling activity.
 */
package nl.obvevio.app.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import nl.renmelix.util.ExceptionHandler;
import nl.renmelix.widget.adapter.AbsItemBindListener;
import nl.renmelix.widget.adapter.CollectionAdapter;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.dto.CreateNetwork;
import nl.obvevio.app.service.ObvevioService;
import nl.obvevio.app.ui.itemview.ParticipantItemView;
import nl.obvevio.app.ui.itemview.SectionItemView;
import nl.obvevio.app.ui.util.Utilities;
import nl.obvevio.app.ui.widget.NewNetworkHeaderView;
import nl.obvevio.app.ui.widget.NewNetworkHeaderView_;
import nl.obvevio.app.ui.widget.ProgressListView;

@EFragment(R.layout.fragment_network_list)
@OptionsMenu(R.menu.send)
public class NewNetworkFragment extends BaseFragment implements CollectionAdapter.IsItemEnabledListener {

    @ViewById(R.id.list)
    ProgressListView listView;
    @ViewById(R.id.add_participant)
    FloatingActionButton addParticipant;

    @Bean
    ObvevioService obvevioService;
    @Bean
    ExceptionHandler exceptionHandler;
    @SystemService
    InputMethodManager inputMethodManager;

    private NewNetworkHeaderView newNetworkHeader;
    private CollectionAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * The same list object is later passed into the create request, so any change made before
     * sending is sent too.
     */
    private List<String> participants;

    @AfterInject
    void afterInject() {
        if (adapter == null) {
            adapter = new CollectionAdapter(getActivity());
            // Integer items are drawn as section headers; updateList adds a string resource id as
            // the Integer item.
            adapter.registerItemType(Integer.class, SectionItemView.class);
            adapter.registerItemType(String.class, ParticipantItemView.class, new AbsItemBindListener<String, ParticipantItemView>() {

                @Override
                public void onBind() {
                    // A listener per row, for the email bound to it. List.remove drops the first
                    // equal string, so a duplicated email loses one copy per click.
                    final String email = itemViewModel;
                    itemViewController.setOnDeleteClickedListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            participants.remove(email);
                            updateList();
                        }
                    });
                }
            });
            adapter.setIsItemEnabledListener(this);
        }
        // Set up here and not at the declaration, so it exists before afterViews calls updateList.
        if (participants == null)
            participants = new ArrayList<>();
    }

    @AfterViews
    void afterViews() {
        showListProgress(true);

        // The header has to exist before the first updateList, which adds it to the list.
        newNetworkHeader = NewNetworkHeaderView_.build(getActivity());

        updateList();
    }

    @UiThread
    void updateList() {

        if (listView.getAdapter() == null) {
            // The header is added before setAdapter, and this happens only on the first call, so
            // it is never added twice.
            listView.addHeaderView(newNetworkHeader);
            listView.setAdapter(adapter);
            addParticipant.attachToListView(listView);
        }
        adapter.setNotifyOnChange(false);
        adapter.clear();
        // The autoboxed resource id matches the Integer item type, so it appears as the members
        // section title above the emails.
        adapter.add(R.string.title_members);

        // When there are no participants, only the section row is added after the header.
        adapter.addAll(participants);

        showListProgress(false);
        adapter.notifyDataSetChanged();
    }


    void showListProgress(boolean showProgress) {
        listView.setShowNoItemsNotice(this, R.id.empty_text, !showProgress);
    }

    @OptionsItem(R.id.action_send)
    void actionSendClicked() {
        addNetwork();
    }

    private void addNetwork() {
        String networkName = newNetworkHeader.getNetworkNameView().getText().toString();
        String youthEmail = newNetworkHeader.getEmailYouthView().getText().toString();

        View focusView = null;
        boolean isValid = true;

        if (networkName.isEmpty()) {
            newNetworkHeader.getNetworkNameView().setError(getString(R.string.error_field_required));
            focusView = newNetworkHeader.getNetworkNameView();
            isValid = false;
        }

        // The youth email has to pass the email check, not just be non-empty; if both fields fail,
        // focus goes to the email field because it is checked last.
        if (!Utilities.isEmailValid(youthEmail)) {
            newNetworkHeader.getEmailYouthView().setError(getString(R.string.error_field_required));
            focusView = newNetworkHeader.getEmailYouthView();
            isValid = false;
        }

        if (!isValid)
            focusView.requestFocus();
        else {
            inputMethodManager.hideSoftInputFromWindow(newNetworkHeader.getNetworkNameView().getWindowToken(), 0);

            CreateNetwork createNetwork = new CreateNetwork();
            createNetwork.setName(networkName);
            createNetwork.setYouthEmail(youthEmail);
            createNetwork.setParticipantEmails(participants);

            send(createNetwork);
        }
    }

    @Background
    void send(CreateNetwork dto) {
        showProgress(true);
        try {
            // On success the created network is put in the result intent under "network" with
            // RESULT_OK, and then the activity finishes.
            Network result = obvevioService.createNetwork(dto);
            showProgress(false);
            Intent intent = new Intent();
            intent.putExtra("network", result);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        catch (Throwable tr) {
            // On failure the activity stays open, so the form and participant list can be sent
            // again.
            showProgress(false);
            exceptionHandler.handle(getActivity(), tr);
        }
    }

    @UiThread
    void showProgress(boolean show) {
        if (show) {
            // The label is fixed to the creating-network text; a dialog is created only if none
            // exists.
            if (progressDialog == null)
                progressDialog = Utilities.getProgressDialog(getActivity(), R.string.dialog_msg_creating_network, false);
            progressDialog.show();
        }
        else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public boolean isItemEnabled(int position, Object item) {
        // Every row, including the section header, is reported as disabled, so rows respond only
        // through their own delete control.
        return false;
    }

    @Click(R.id.add_participant)
    @UiThread
    void addParticipantClicked() {
        final EditText input = new EditText(getActivity());
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                String email = input.getText().toString();
                if (!Utilities.isEmailValid(email))
                    Toast.makeText(getActivity(), R.string.error_invalid_email, Toast.LENGTH_LONG).show();
                else {
                    // The email is added without checking for duplicates, so the same email can
                    // appear in more than one row.
                    participants.add(email);
                    updateList();
                }
            }
        };

        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        };

        AlertDialog dialog = Utilities.getEditTextDialog(getActivity(), getString(R.string.dialog_title_add_participant), getString(R.string.dialog_msg_add_participant), input, getString(R.string.button_add), positiveClick, negativeClick);
        dialog.show();
        // The keyboard request is posted after the focus change and the dialog is shown first, so
        // the input is attached to a window when the keyboard opens.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        input.requestFocus();
    }
}
