/*
 * Shows the members of the current network as a list and lets the user pause, resume or delete the
 * network and add or remove participants, with actions offered according to the account user's
 * type. A load runs on a background thread to fetch the account user once, then posts updateList
 * to the UI thread, which rebuilds the rows from the inherited network and sets which buttons and
 * overlays show. Service calls run in the background, and failures go to the exception handler.
 * The editMode flag decides whether participant rows can be deleted and whether the add button
 * shows.
 */
package nl.obvevio.app.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.renmelix.util.ExceptionHandler;
import nl.renmelix.widget.adapter.AbsItemBindListener;
import nl.renmelix.widget.adapter.CollectionAdapter;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.UserType;
import nl.obvevio.app.data.model.dto.AddParticipants;
import nl.obvevio.app.data.model.dto.EditNetworkStatus;
import nl.obvevio.app.data.model.dto.RemoveParticipants;
import nl.obvevio.app.service.ObvevioService;
import nl.obvevio.app.ui.itemview.MemberItemView;
import nl.obvevio.app.ui.util.Utilities;
import nl.obvevio.app.ui.widget.ProgressListView;

@EFragment(R.layout.fragment_network_floatingbar)
public class MembersFragment extends BaseNetworkFragment implements CollectionAdapter.IsItemEnabledListener {

    @ViewById(R.id.list)
    ProgressListView listView;
    @ViewById(R.id.add_participant)
    FloatingActionButton addParticipant;

    /**
     * Overlay that covers the list when the network is paused for a non-counselor, or when there
     * is no network or user yet.
     */
    @ViewById(R.id.disabled_layer)
    TextView disabledLayer;

    @ViewById
    View footerButtonBar;

    @ViewById
    Button deleteNetwork;
    @ViewById
    Button pauseResumeNetwork;

    @Bean
    ObvevioService obvevioService;
    @Bean
    ExceptionHandler exceptionHandler;
    @SystemService
    InputMethodManager inputMethodManager;

    /**
     * Fetched once in load and reused after that; it stays null until the first background load
     * finishes.
     */
    User user;

    /**
     * Kept across recreation, so a rebuilt fragment still shows delete icons and the add button if
     * edit mode was on.
     */
    @InstanceState
    boolean editMode;

    private CollectionAdapter adapter;
    /**
     * Stops two background loads from overlapping, for example when onUpdate arrives while the
     * first load is still running.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Created on the first show and set back to null on dismiss, so the next show builds a new
     * dialog with its own label.
     */
    private ProgressDialog progressDialog;


    @AfterInject
    void afterInject() {
        // The adapter is built only once per instance, and the same adapter is later attached to
        // the list in updateList.
        if (adapter == null) {
            adapter = new CollectionAdapter(getActivity());
            adapter.registerItemType(User.class, MemberItemView.class, new AbsItemBindListener<User, MemberItemView>() {
                @Override
                public void onBind() {
                    // Held in a final local so each row's delete listener keeps the user bound to
                    // that row and not a later binding; this local also hides the fragment's own
                    // user field.
                    final User user = itemViewModel;
                    itemViewController.setOnDeleteClickedListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRemoveParticipantDialog(user);
                        }
                    });
                    // Only participant rows get a delete control, and only while edit mode is on;
                    // setEditMode rebinds the rows through updateList so this is checked again.
                    itemViewController.setDeletable(itemViewModel.getType() == UserType.PARTICIPANT && editMode);
                }
            });
            adapter.setIsItemEnabledListener(this);
        }
    }

    @AfterViews
    void afterViews() {
        // The empty-list notice stays hidden until updateList has filled the adapter, so an empty
        // network is not reported while it is still loading.
        showListProgress(true);
        load();
    }

    void showListProgress(boolean showProgress) {
        // The notice is allowed only when no progress is showing, which is why the flag is
        // inverted.
        listView.setShowNoItemsNotice(this, R.id.empty_text, !showProgress);
    }

    @Click(R.id.delete_network)
    void deleteNetworkClicked() {
        showDeleteDialog();
    }

    @Click(R.id.pause_resume_network)
    void pauseResumeNetworkClicked() {
        showEditNetworkStateDialog();
    }

    @Click(R.id.add_participant)
    void addParticipantClicked() {
        showAddParticipantDialog();
    }

    @Override
    @Background
    public void onUpdate(Network network) {
        // Runs on a background thread, so the base update and the reload that follows stay off the
        // UI thread.
        super.onUpdate(network);
        load();
    }

    @Background
    void load() {
        // If a load is already running, this call returns and does nothing; updateList is only
        // posted to the UI thread, so the flag is cleared once the user is fetched, not once the
        // list is redrawn.
        if (loading.compareAndSet(false, true)) {
            if (user == null) user = dataProvider.getAccountUser();
            updateList();
            loading.set(false);
        }
    }

    @UiThread
    void updateList() {
        // The adapter is attached on the first call only, and the add button is then tied to the
        // list's scrolling.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
            addParticipant.attachToListView(listView);
        }
        // Change notices are turned off while the adapter is cleared and refilled, so the list
        // redraws once at the notifyDataSetChanged call at the end.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        if (network != null && user != null) {
            // A counselor can still use a paused network, so the paused overlay shows only when
            // the network is disabled and the user is not a counselor.
            setEnabled(network.isEnabled() || user.getType() == UserType.COUNSELOR);
            addParticipant.setVisibility(editMode ? View.VISIBLE : View.GONE);

            boolean hasButtonBar = user.getType() == UserType.COUNSELOR || user.getType() == UserType.YOUTH;
            boolean permissionToPause = user.getType() == UserType.COUNSELOR || user.getType() == UserType.YOUTH;
            boolean permissionToResume = user.getType() == UserType.COUNSELOR;
            boolean permissionToDelete = user.getType() == UserType.COUNSELOR;

            footerButtonBar.setVisibility(hasButtonBar ? View.VISIBLE : View.GONE);
            deleteNetwork.setVisibility(permissionToDelete ? View.VISIBLE : View.GONE);
            // A counselor sees this button in both states, while a youth sees it only to pause.
            // For example, a youth on a disabled network has permissionToPause true but
            // permissionToResume false, so the button is hidden.
            pauseResumeNetwork.setVisibility(((network.isEnabled() && permissionToPause) || (!network.isEnabled() && permissionToResume)) ? View.VISIBLE : View.GONE);
            pauseResumeNetwork.setText(network.isEnabled() ? R.string.action_pause_netwerk : R.string.action_resume_netwerk);

            adapter.addAll(network.getUsers());
        }
        else {
            // With no network or user, no rows are added and the overlay shows the
            // no-active-network text.
            disabledLayer.setVisibility(View.VISIBLE);
            disabledLayer.setText(R.string.label_no_active_network);
        }
        showListProgress(false);
        adapter.notifyDataSetChanged();
    }

    @Background
    void addParticipant(String email) {
        try {
            AddParticipants dto = new AddParticipants();
            dto.setParticipantEmails(Arrays.asList(email));

            // The dto carries a one-element list; this method does not refresh the list after the
            // call.
            obvevioService.addParticipants(getNetworkId(), dto);
        }
        catch (Throwable tr) {
            exceptionHandler.handle(getActivity(), tr);
        }
    }

    @Background
    void removeParticipant(String participantId) {
        try {
            RemoveParticipants dto = new RemoveParticipants();
            dto.setParticipantIds(Arrays.asList(participantId));
            obvevioService.removeParticipants(getNetworkId(), dto);
        }
        catch (Throwable tr) {
            exceptionHandler.handle(getActivity(), tr);
        }
    }

    @Background
    void deleteNetwork() {
        showProgressDialog(true, R.string.dialog_msg_deleting_network);
        try {
            // The progress dialog is dismissed on both success and failure, before any error is
            // handled.
            obvevioService.deleteNetwork(network);
            showProgressDialog(false, 0);
        } catch (Throwable tr) {
            showProgressDialog(false, 0);
            exceptionHandler.handle(getActivity(), tr);
        }
    }

    @Background
    void setNetworkState() {
        // The dialog label and the dto both come from the inverted current state. For example, an
        // enabled network shows the pause message and sends enabled=false.
        showProgressDialog(true, !network.isEnabled() ? R.string.dialog_msg_progress_resume_network : R.string.dialog_msg_progress_pause_network);
        EditNetworkStatus dto = new EditNetworkStatus();
        dto.setEnabled(!network.isEnabled());
        try {
            obvevioService.setNetworkStatus(network, dto);
            showProgressDialog(false, 0);
        } catch (Throwable tr) {
            showProgressDialog(false, 0);
            exceptionHandler.handle(getActivity(), tr);
        }
    }

    @UiThread
    void showProgressDialog(boolean show, int labelResourceId) {
        if (show) {
            // The label is used only when the dialog is created; if a dialog already exists, it is
            // shown again with its first label.
            if (progressDialog == null)
                progressDialog = Utilities.getProgressDialog(getActivity(), labelResourceId, false);
            progressDialog.show();
        }
        else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.dialog_msg_delete_network);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteNetwork();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setCancelable(true);
        dialog.create().show();
    }

    private void showEditNetworkStateDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // The message matches the action that setNetworkState will take for the current state.
        dialog.setMessage(network.isEnabled() ? R.string.dialog_msg_pause_network : R.string.dialog_msg_resume_network);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setNetworkState();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setCancelable(true);
        dialog.create().show();
    }

    private void showAddParticipantDialog() {
        final EditText input = new EditText(getActivity());
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The keyboard is hidden before the check, so it closes whether the email is
                // accepted or rejected with a toast.
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                String email = input.getText().toString();
                if (!Utilities.isEmailValid(email))
                    Toast.makeText(getActivity(), R.string.error_invalid_email, Toast.LENGTH_LONG).show();
                else
                    addParticipant(email);
            }
        };

        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        };

        AlertDialog dialog = Utilities.getEditTextDialog(getActivity(), getString(R.string.dialog_title_add_participant), getString(R.string.dialog_msg_add_participant), input, getString(R.string.button_add), positiveClick, negativeClick);
        dialog.show();
        // The listener is set after the dialog is shown, and the keyboard request is posted so it
        // runs once the input sits in the dialog's window; requestFocus below then fires it.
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

    private void showRemoveParticipantDialog(final User user) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Falls back to the email when the user has no name.
        dialog.setMessage(getString(R.string.dialog_msg_remove_participant, user.getName() != null ? user.getName() : user.getEmail()));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                removeParticipant(user.getId());
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setCancelable(true);
        dialog.create().show();
    }

    private void setEnabled(boolean enabled) {
        disabledLayer.setVisibility(enabled ? View.GONE : View.VISIBLE);
        if (!enabled)
            disabledLayer.setText(R.string.label_network_on_break);
    }

    @Override
    public boolean isItemEnabled(int position, Object item) {
        // Every row is reported as disabled, so the list items do not respond to taps as a whole
        // and only the row's own delete control acts.
        return false;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Called from outside to switch modes; it rebuilds the list at once so the delete controls and
     * the add button follow the new mode.
     */
    public void setEditMode(boolean enabled) {
        editMode = enabled;
        updateList();
    }
}
