/*
 * Builds and shows an action-bar popup list that combines the user's networks with entries from a
 * menu resource, then acts on clicks. A click can select a network, open a screen, toggle
 * availability or sign out. invalidate reads the account user, the network list and the selected
 * network id, and rebuilds the window and adapter from them; show calls it before every display so
 * the list is current. Adapter positions and the pruned Menu share one order, networks first and
 * then menu items, and onItemClick relies on that to map a click back to a menu item. Sign-out and
 * availability changes report progress through one shared dialog.
 */
package nl.obvevio.app.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.renmelix.android.accountmanager.OnTaskCompleteListener;
import nl.renmelix.util.ExceptionHandler;
import nl.renmelix.widget.adapter.AbsItemBindListener;
import nl.renmelix.widget.adapter.CollectionAdapter;
import nl.obvevio.app.Main;
import nl.obvevio.app.R;
import nl.obvevio.app.SharedPreference_;
import nl.obvevio.app.auth.ObvevioAccountManager;
import nl.obvevio.app.data.DataProvider;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.UserType;
import nl.obvevio.app.data.model.dto.Device;
import nl.obvevio.app.service.ObvevioService;
import nl.obvevio.app.ui.activity.InfoActivity_;
import nl.obvevio.app.ui.activity.MainActivity;
import nl.obvevio.app.ui.activity.MainActivity_;
import nl.obvevio.app.ui.activity.NewNetworkActivity_;
import nl.obvevio.app.ui.activity.ProfileActivity_;
import nl.obvevio.app.ui.itemview.NetworkItemView;
import nl.obvevio.app.ui.itemview.PopupItemView;
import nl.obvevio.app.ui.itemview.SwitchPopupItemView;
import nl.obvevio.app.ui.util.Utilities;

/**
 * Serves as the click listener for the popup list and as the change listener for the availability
 * switch shown inside it.
 */
public class MainMenu implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private ListPopupWindow listPopupWindow;
    private View anchorView;
    /**
     * Inflated menu with the entries hidden from this user removed, so its indices line up with
     * adapter positions after the networks.
     */
    private Menu menu;
    private CollectionAdapter adapter;

    Activity activity;
    ExceptionHandler exceptionHandler;
    ObvevioService obvevioService;
    DataProvider dataProvider;
    ObvevioAccountManager accountManager;

    SharedPreference_ prefs;

    /**
     * Pixel dimensions used to size the popup and place it under the chosen action button.
     */
    int actionButtonWidth;
    int marginNormal;
    int menuWidth;

    private User user;
    private List<Network> networkList;
    /**
     * Switch view of the availability row, reassigned every time that row is bound.
     */
    private SwitchPopupItemView availabilityItemView;
    /**
     * Shared progress dialog, created lazily by showProgress and also dismissed when sign-out
     * completes.
     */
    ProgressDialog progressDialog;

    public void invalidate() {
        invalidate(null);
    }

    public void invalidate(View anchorView) {
        // Rebuilds with the first action button as the reference position.
        invalidate(anchorView, 1);
    }

    /**
     * A null anchor keeps the one stored earlier; until some anchor has been stored, nothing is
     * built.
     */
    public void invalidate(View anchorView, int actionButtonIndex) {
        if (anchorView != null) {
            this.anchorView = anchorView;
        }
        if (this.anchorView != null) {
            user = dataProvider.getAccountUser();
            networkList = dataProvider.getNetworks();
            final String selectedNetworkId = prefs.selectedNetworkId().get();

            // The PopupMenu only inflates the menu resource into a Menu object; it is never shown.
            PopupMenu popup = new PopupMenu(activity, null);
            popup.inflate(R.menu.main_menu);
            menu = popup.getMenu();

            // Uses the action bar's themed context so the list rows match the action bar's
            // styling.
            Context themedContext = activity.getActionBar().getThemedContext();
            listPopupWindow = new ListPopupWindow(themedContext);
            listPopupWindow.setAnchorView(this.anchorView);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(this);

            // Shifts the popup left relative to the anchor according to the chosen button. With
            // menuWidth 600, marginNormal 16, actionButtonWidth 96 and index 1, the offset is
            // -(600 - 16 - 96) = -488 pixels.
            int offset = -(menuWidth - marginNormal - (actionButtonWidth * actionButtonIndex));

            listPopupWindow.setWidth(menuWidth);
            listPopupWindow.setHorizontalOffset(offset);

            adapter = new CollectionAdapter(activity);
            adapter.registerItemType(String.class, PopupItemView.class);
            adapter.registerItemType(Network.class, NetworkItemView.class, new AbsItemBindListener<Network, NetworkItemView>() {
                @Override
                public void onBind() {
                    // selectedNetworkId is captured once per invalidate, so a later selection
                    // shows only after the next rebuild.
                    itemViewController.setSelected(itemViewModel.getId().equals(selectedNetworkId));
                }
            });
            adapter.registerItemType(Pair.class, SwitchPopupItemView.class, new AbsItemBindListener<Pair, SwitchPopupItemView>() {
                @Override
                public void onBind() {
                    availabilityItemView = itemViewController;
                    // The listener is detached while the state is set from the model, so binding
                    // does not fire onCheckedChanged and start a server call.
                    availabilityItemView.setOnCheckedChangeListener(null);
                    availabilityItemView.setChecked(!user.isAway());
                    availabilityItemView.setOnCheckedChangeListener(MainMenu.this);
                }
            });
            // Networks are added first, so any position below networkList.size() is a network.
            adapter.addAll(networkList);

            int size = menu.size();
            List<Integer> removedMenuItems = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_available) {
                    // The availability row is a Pair of title and current state, which the switch
                    // view type binds.
                    adapter.add(Pair.create(item.getTitle(), !user.isAway()));
                } else if (item.getItemId() == R.id.action_new_network) {
                    // Only counselors see the new-network entry; for anyone else its id is queued
                    // for removal from the menu.
                    if (user.getType() == UserType.COUNSELOR) {
                        adapter.add(item.getTitle());
                    } else {
                        removedMenuItems.add(item.getItemId());
                    }
                } else {
                    adapter.add(item.getTitle());
                }
            }
            // Removal waits until after the loop so the loop's indices stay valid; it keeps menu
            // index i equal to adapter position networkList.size() + i.
            for (Integer id : removedMenuItems) {
                menu.removeItem(id);
            }
            listPopupWindow.setAdapter(adapter);
        }
    }

    public boolean isInitialized() {
        // True once any anchor has been stored by invalidate.
        return anchorView != null;
    }

    public boolean isShowing() {
        return listPopupWindow != null && listPopupWindow.isShowing();
    }

    public void show() {
        // Rebuilds from current data before each show, and relies on an anchor stored by an
        // earlier invalidate call.
        if (!isShowing()) {
            invalidate();
            listPopupWindow.show();
        }
    }

    public void dismiss() {
        listPopupWindow.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (adapter.getItem(position) instanceof Network) {
            Network network = (Network) adapter.getItem(position);
            Main.get().updateSelectedNetwork(network);
        } else {
            // Example: with three networks, a click at position 4 maps to menu item 1.
            MenuItem item = menu.getItem(position - networkList.size());
            // Ids not handled here, such as the availability row, only dismiss the popup;
            // availability changes arrive through the switch instead.
            switch (item.getItemId()) {
                case R.id.action_new_network:
                    createNewNetwork();
                    break;
                case R.id.action_profile:
                    showProfile();
                    break;
                case R.id.action_sign_out:
                    showSignOutDialog();
                    break;
                case R.id.action_info:
                    showInfo();
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setAvailability(isChecked);
    }

    private void createNewNetwork() {
        NewNetworkActivity_.intent(activity).startForResult(MainActivity.NEW_NETWORK_REQUEST_CODE);
    }

    private void showProfile() {
        ProfileActivity_.intent(activity).start();
    }

    private void showInfo() {
        InfoActivity_.intent(activity).start();
    }

    private void showSignOutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(R.string.dialog_msg_sign_out);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // signOut runs only after the user confirms; cancel or back just closes the
                // dialog.
                signOut();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setCancelable(true);
        dialog.create().show();
    }

    void signOut() {
        showProgress(true, R.string.dialog_msg_signing_out);

        // Marks the activity signed out before any server call is made.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setSignedIn(false);
        }

        final String gcmRegId = prefs.gcmRegId().get();

        // The server calls are best effort. A failure goes to exceptionHandler, but local data,
        // the registration prefs and the account are still cleared afterwards.
        try {
            obvevioService.setAvailability(false);

            // A device is unregistered only when a registration id was stored.
            if (!gcmRegId.isEmpty()) {
                Device device = new Device();
                device.setIdentifier(gcmRegId);
                obvevioService.removeDevice(device);
            }
        } catch (Throwable tr) {
            exceptionHandler.handle(activity, tr);
        }

        dataProvider.clearUserData();
        prefs.gcmRegId().remove();
        prefs.gcmRegVersion().remove();

        accountManager.signOut(accountManager.getCurrentAccount(), new OnTaskCompleteListener() {

            @Override
            public void onTaskComplete(boolean completed) {
                // The dialog is dismissed whatever the outcome. The toast, the restart of
                // MainActivity and the finishing of this activity happen only when the account
                // removal completed.
                progressDialog.dismiss();
                if (completed) {
                    Toast.makeText(activity, R.string.dialog_msg_signed_out, Toast.LENGTH_LONG).show();
                    MainActivity_.intent(activity).start();
                    activity.finish();
                }
            }
        });
    }

    void setAvailability(boolean available) {
        // Calls the server only when going away or when the user is currently away; switching on
        // while already available does nothing.
        if (!available || user.isAway()) {
            showProgress(true, R.string.dialog_msg_saving_availability);

            try {
                // user is replaced with the server's answer, which the switch binding reads on its
                // next bind.
                user = obvevioService.setAvailability(available);
                showProgress(false, 0);
            } catch (Throwable tr) {
                // On failure the adapter is refreshed on the UI thread, which rebinds the switch
                // to !user.isAway() and so reverts the toggle.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                showProgress(false, 0);
                exceptionHandler.handle(activity, tr);
            }
        }
    }

    /**
     * One dialog is reused: it is created once and afterwards only its message changes. dismiss()
     * closes its window and keeps it for the next call, and msgResId is ignored when show is false.
     */
    void showProgress(boolean show, int msgResId) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = Utilities.getProgressDialog(activity, msgResId, false);
            } else {
                progressDialog.setMessage(activity.getString(msgResId));
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
