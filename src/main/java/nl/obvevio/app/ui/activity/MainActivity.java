/*
 * Runs the main screen: it signs the user in, then loads the user and their networks on a
 * background thread and shows the selected network in four pager tabs for network chat, private
 * chat, agreements and members. The network is chosen from the intent extra, then the saved
 * preference, then the first network loaded. While the activity is resumed, a Handler poll repeats
 * every ten seconds: it syncs the selected network or retries loading. The `loading` flag keeps
 * that load and the sync from overlapping. Updates that come back through `onUpdate` refresh the
 * action bar, the tab badges and the menu items. After sign-in, the device registers for push
 * messages once for each app version.
 */
package nl.obvevio.app.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.renmelix.android.accountmanager.OnTaskCompleteListener;
import nl.renmelix.util.ExceptionHandler;
import nl.obvevio.app.Config;
import nl.obvevio.app.Main;
import nl.obvevio.app.R;
import nl.obvevio.app.SharedPreference_;
import nl.obvevio.app.auth.ObvevioAccountManager;
import nl.obvevio.app.data.DataProvider;
import nl.obvevio.app.data.NetworkUpdater;
import nl.obvevio.app.data.model.Chat;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.NetworkName;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.UserType;
import nl.obvevio.app.data.model.dto.Device;
import nl.obvevio.app.database.ObvevioDatabase;
import nl.obvevio.app.service.GcmIntentService;
import nl.obvevio.app.service.ObvevioService;
import nl.obvevio.app.ui.fragment.AgreementsFragment;
import nl.obvevio.app.ui.fragment.AgreementsFragment_;
import nl.obvevio.app.ui.fragment.BaseNetworkFragment;
import nl.obvevio.app.ui.fragment.ChatFragment;
import nl.obvevio.app.ui.fragment.ChatFragment_;
import nl.obvevio.app.ui.fragment.MembersFragment;
import nl.obvevio.app.ui.fragment.MembersFragment_;
import nl.obvevio.app.ui.menu.MainMenu;
import nl.obvevio.app.ui.util.Utilities;

@OptionsMenu({R.menu.main, R.menu.main_add, R.menu.main_edit, R.menu.main_done})
@EActivity(R.layout.activity_main)
public class MainActivity extends Activity implements ViewPager.OnPageChangeListener, NetworkUpdater.UpdateListener {
    // Request code for starting `NewNetworkActivity` from `init`; `onResult` reacts only to this
    // code.
    public static final int NEW_NETWORK_REQUEST_CODE = 0;
    private static final String TAG = MainActivity.class.getSimpleName();
    // Delay in milliseconds between polls. `pollingRunnable` reposts itself with it, so a poll
    // runs about every ten seconds while the activity is resumed.
    private int POLLING_INTERVAL = 10000;//ms
    @Bean
    MainMenu mainMenu;
    @Pref
    SharedPreference_ prefs;
    @OptionsMenuItem(R.id.action_new_agreement)
    MenuItem addMenuItem;
    @OptionsMenuItem(R.id.action_done)
    MenuItem doneMenuItem;
    @OptionsMenuItem(R.id.action_edit)
    MenuItem editMenuItem;
    @ViewById
    PagerSlidingTabStrip tabs;
    @ViewById
    ViewPager pager;
    @ViewById
    TextView tabNotication1;
    @ViewById
    TextView tabNotication2;
    @ViewById
    TextView tabNotication3;
    @Extra
    String networkId;
    @Extra
    String chatId;
    @Bean
    ObvevioAccountManager accountManager;
    @Bean
    ObvevioService obvevioService;
    @Bean
    DataProvider dataProvider;
    @Bean
    ExceptionHandler exceptionHandler;
    @SystemService
    InputMethodManager inputMethodManager;
    @Bean
    ObvevioDatabase db;
    // Created once, by the first `initTabs` call. It stays null until then, which is why
    // `onBackPressed` checks it.
    private FragmentsAdapter adapter;
    private GoogleCloudMessaging gcm;
    protected Network selectedNetwork;
    protected List<NetworkName> networkNames;
    // Set only after a successful sign-in (or through `setSignedIn`). Until then the poll does
    // nothing but reschedule itself.
    private boolean signedIn;
    // Built on the first show and dropped on hide, so the next show builds a new dialog with its
    // own label.
    private ProgressDialog progressDialog;
    User user;
    // Guard shared by `init` and `sync`. Each one proceeds only if it flips this from false to
    // true, so a poll that arrives while a load is still running is skipped rather than queued
    // behind it.
    AtomicBoolean loading = new AtomicBoolean(false);
    private final Handler handler = new Handler();
    // With a network selected the poll syncs it. When signed in without a network it retries
    // `init`, which covers a failed first load.
    private final Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            if (signedIn && selectedNetwork != null) {
                sync();
            } else if (signedIn) {
                init();
            }
            // Reposted after every branch, so polling continues until `onPause` removes it.
            handler.postDelayed(pollingRunnable, POLLING_INTERVAL);
        }
    };

    @AfterInject
    void afterInject() {
    }

    @AfterViews
    void afterViews() {
        // On failure it hides any progress dialog and closes the activity. On success it loads
        // data first, then registers for GCM, but only when Play Services is usable and no valid
        // stored registration ID exists.
        this.accountManager.signIn(this, true, new OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(boolean success) {
                if (!success) {
                    showProgressDialog(false, 0);
                    finish();
                } else {
                    signedIn = true;
                    init();
                    if (GcmIntentService.checkPlayServices(MainActivity.this)) {
                        gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                        // Returns empty when nothing is stored or the app version changed since
                        // registration; both cases lead to `registerGCM`.
                        String regid = getRegistrationId(MainActivity.this);

                        if (regid.isEmpty()) {
                            registerGCM();
                        }
                    } else {
                        Log.i(TAG, "No valid Google Play Services APK found.");
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This activity is registered with `Main` as a listener only between `onResume` and
        // `onPause`.
        Main.get().registerListener(this);
        if (handler != null) {
            // `post` runs the first poll right away on resume instead of waiting a full interval.
            handler.post(pollingRunnable);
        }
    }

    @Override
    public void onPause() {
        if (handler != null) {
            // Removing the pending callback stops all polling while paused; `onResume` starts it
            // again.
            handler.removeCallbacks(pollingRunnable);
        }
        Main.get().unregisterListener(this);
        super.onPause();
    }

    @Background
    void init() {
        // If another load or sync holds the flag, this call returns at once without doing
        // anything.
        if (loading.compareAndSet(false, true)) {
            // `showProgressDialog` runs on the UI thread, so it can be called from this background
            // method.
            showProgressDialog(true, R.string.dialog_msg_loading_network);

            // The locally known account user is used first; the service is asked only when there
            // is none.
            user = dataProvider.getAccountUser();
            if (user == null) {
                try {
                    user = obvevioService.getUser();
                } catch (Throwable tr) {
                    Log.e(TAG, "Failed to init networks", tr);
                    exceptionHandler.handle(this, tr);
                }
            }

            // When no user could be obtained, the dialog and flag are cleared, and a later poll
            // retries the load.
            if (user == null) {
                showProgressDialog(false, 0);
                loading.set(false);
                return;
            }

            // A user who must change their password is sent to the profile editor, and no networks
            // are loaded.
            if (user.getChangePassword()) {
                changePassword(user);
                showProgressDialog(false, 0);
                loading.set(false);
            } else {
                List<Network> networks = null;
                try {
                    // Network names are fetched once and cached. `onUpdate(null)` and `onResult`
                    // clear them to force a new fetch.
                    if (networkNames == null) {
                        networkNames = obvevioService.getNetworkNames();
                    }

                    if (networkNames != null) {
                        networks = obvevioService.updateNetworks(networkNames, false);
                    }
                } catch (Throwable tr) {
                    Log.e(TAG, "Failed to init networks", tr);
                    exceptionHandler.handle(this, tr);
                    networks = dataProvider.getNetworks();
                }


                // Selection order is the extra, then the saved preference, then the first network.
                // Example: networks [A, B] and a saved "B" select B. If the saved id matches none
                // of them, A is chosen, provided nothing was selected before.
                if (networks != null && !networks.isEmpty()) {
                    String selectedNetworkId;
                    if (networkId != null) {
                        selectedNetworkId = networkId;
                    } else {
                        selectedNetworkId = prefs.selectedNetworkId().get();
                    }

                    for (Network network : networks) {
                        if (network.getId().equals(selectedNetworkId)) {
                            selectedNetwork = network;
                        }
                    }

                    if (selectedNetwork == null) {
                        selectedNetwork = networks.get(0);
                    }
                }

                // With no network, a counselor is asked to create one. Any other user just gets
                // tabs built with no network.
                if (selectedNetwork == null) {
                    if (user.getType() == UserType.COUNSELOR) {
                        NewNetworkActivity_.intent(this).startForResult(NEW_NETWORK_REQUEST_CODE);
                    }
                }

                initTabs();

                // The selection is handed to `Main` even when it is null.
                Main.get().updateSelectedNetwork(selectedNetwork);

                loading.set(false);
                showProgressDialog(false, 0);
            }
        }
    }

    @UiThread
    void updateActionbar(Network selectedNetwork) {
        // The title is the chat fragment's own title when that fragment has a network id.
        // Otherwise it is the network name, or the app name when there is no network.
        ActionBar actionBar = getActionBar();
        boolean homeButtonEnabled = false;
        Fragment fragment = getCurrentFragment();
        if (selectedNetwork != null && fragment instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) fragment;
            homeButtonEnabled = chatFragment.homeButtonEnabled();
            actionBar.setTitle(chatFragment.getNetworkId() != null ? chatFragment.getActionBarTitle() : selectedNetwork.getName());
        } else if (selectedNetwork != null) {
            actionBar.setTitle(selectedNetwork.getName());
        } else {
            actionBar.setTitle(R.string.app_name);
        }

        // The subtitle is the current tab's title. The add button appears only on the agreements
        // tab (position 2).
        if (pager != null) {
            actionBar.setSubtitle(adapter.getPageTitle(pager.getCurrentItem()));
            addMenuItem.setVisible(adapter.navigationOptions.get(pager.getCurrentItem()) == NavigationOption.APPOINTMENTS);
        }

        // Edit and done appear only for counselors on the members tab, and exactly one of them
        // shows depending on the fragment's edit mode.
        boolean hasEditButton = (fragment instanceof MembersFragment && selectedNetwork != null && user.getType() == UserType.COUNSELOR);
        editMenuItem.setVisible(hasEditButton && !((MembersFragment) fragment).isEditMode());
        doneMenuItem.setVisible(hasEditButton && ((MembersFragment) fragment).isEditMode());
        actionBar.setDisplayHomeAsUpEnabled(homeButtonEnabled);
    }

    @UiThread
    public void updateTabNotifications() {
        // Unread counts are the message or agreement list size minus the stored read index.
        // Example: 5 agreements with read index 3 give a badge of 2.
        int chatUpdates = 0;
        int privateChatUpdates = 0;
        int agreementUpdates = 0;
        if (selectedNetwork != null) {
            for (Chat chat : selectedNetwork.getChats()) {
                if (chat.isPrivateChat()) {
                    privateChatUpdates += chat.getMessages().size() - chat.getReadIndex();
                } else {
                    chatUpdates = chat.getMessages().size() - chat.getReadIndex();
                }
            }
            agreementUpdates = selectedNetwork.getAgreements().size() - selectedNetwork.getAgreementReadIndex();
        }
        // Counts over 99 leave the badge text blank instead of showing the number.
        tabNotication1.setText(chatUpdates > 99 ? "" : String.valueOf(chatUpdates));
        tabNotication2.setText(privateChatUpdates > 99 ? "" : String.valueOf(privateChatUpdates));
        tabNotication3.setText(agreementUpdates > 99 ? "" : String.valueOf(agreementUpdates));

        // A badge shows only when its count is positive and its tab (positions 0, 1, 2) is not the
        // one being viewed.
        tabNotication1.setVisibility(chatUpdates > 0 && pager.getCurrentItem() != 0 ? View.VISIBLE : View.GONE);
        tabNotication2.setVisibility(privateChatUpdates > 0 && pager.getCurrentItem() != 1 ? View.VISIBLE : View.GONE);
        tabNotication3.setVisibility(agreementUpdates > 0 && pager.getCurrentItem() != 2 ? View.VISIBLE : View.GONE);
    }

    @UiThread
    void initTabs() {
        // The adapter and tab strip are set up only once; later calls only pick the page.
        if (pager.getAdapter() == null) {
            adapter = new FragmentsAdapter(getFragmentManager(), NavigationOption.values());
            pager.setAdapter(adapter);
            tabs.setViewPager(pager);
            // The listener is set on the tab strip, so swipes and tab taps reach `onPageSelected`.
            tabs.setOnPageChangeListener(this);
        }

        // A requested chat opens the private chat tab (1) or the network chat tab (0). `chatId` is
        // then cleared so later `init` runs don't jump there again.
        if (chatId != null && selectedNetwork != null) {
            for (Chat chat : selectedNetwork.getChats()) {
                if (chatId.equals(chat.getId())) {
                    pager.setCurrentItem(chat.isPrivateChat() ? 1 : 0);
                    // Called directly so the action bar and badges refresh even when the page does
                    // not change.
                    onPageSelected(chat.isPrivateChat() ? 1 : 0);
                }
            }
            chatId = null;
        } else {
            // Refreshes the action bar and badges for the current tab after a load.
            onPageSelected(0);
        }
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    @Background
    void sync() {
        // The same guard as in `init`, so a sync never overlaps a load. Its result is not read
        // here.
        if (loading.compareAndSet(false, true)) {
            Log.d(TAG, "Sync");
            try {
                if (networkNames == null) {
                    networkNames = obvevioService.getNetworkNames();
                }

                if (networkNames != null) {
                    obvevioService.updateNetworks(networkNames, true);
                }
            } catch (Throwable tr) {
                Log.e(TAG, "Failed to sync", tr);
                exceptionHandler.handle(this, tr);
            }
            loading.set(false);
        }
    }

    @UiThread
    void syncNotifications() {
        if (selectedNetwork != null) {
            // Viewing a chat tab lets the fragment mark its chat read. Viewing agreements marks
            // all of them read by moving the read index to the list size.
            if (getCurrentFragment() instanceof ChatFragment) {
                ((ChatFragment) getCurrentFragment()).syncChatNotifications();
            } else if (getCurrentFragment() instanceof AgreementsFragment) {
                // The network is saved only when the index actually changes, so repeated page
                // selections don't write again.
                if(selectedNetwork.getAgreementReadIndex() != selectedNetwork.getAgreements().size()) {
                    selectedNetwork.setAgreementReadIndex(selectedNetwork.getAgreements().size());
                    db.save(selectedNetwork);
                }
            }

            updateTabNotifications();
        }
    }

    @Background
    void registerGCM() {
        try {
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(this);
            }

            String regId = gcm.register(Config.GCM_SENDER_ID);
            Log.d(TAG, "Device registered, registration ID=" + regId);

            // Send the registration ID to the obvevio server
            Device device = new Device();
            device.setIdentifier(regId);

            obvevioService.addDevice(device);
            // Save the regid - no need to register again.


            int regVersion = Utilities.getAppVersion(this);
            // The registration ID is stored with the app version so that `getRegistrationId` can
            // detect an upgrade.
            prefs.edit().gcmRegId().put(regId).gcmRegVersion().put(regVersion).apply();
        } catch (Throwable tr) {
            Log.e(TAG, "Failed to register GCM", tr);
            exceptionHandler.handle(this, tr);
        }
    }

    private String getRegistrationId(Context context) {
        String registrationId = prefs.gcmRegId().get();

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, register again
        int registeredVersion = prefs.gcmRegVersion().get();
        int currentVersion = Utilities.getAppVersion(context);

        // After an app update, an empty result forces a new registration, because an older ID is
        // treated as invalid.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    @UiThread
    void changePassword(User user) {
        // The profile opens in forced-edit mode, where back does not leave the screen.
        ProfileActivity_.intent(this).initEdit(true).start();
    }

    @OptionsItem(R.id.action_main_menu)
    void actionMainMenuClicked() {
        // Focus, for example from a chat input, is cleared before the menu opens. `invalidate`
        // receives the action view to anchor to.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
        mainMenu.invalidate(findViewById(R.id.action_main_menu));
        mainMenu.show();
    }

    @OptionsItem({R.id.action_new_agreement})
    void actionAddClicked() {
        // Reachable only from the agreements tab, and it uses the selected network's id.
        NewAgreementActivity_.intent(this).networkId(selectedNetwork.getId()).start();
    }

    @OptionsItem({R.id.action_edit})
    void actionEditClicked() {
        if (getCurrentFragment() instanceof MembersFragment) {
            ((MembersFragment) getCurrentFragment()).setEditMode(true);
        }
        updateActionbar(selectedNetwork);
    }

    @OptionsItem({R.id.action_done})
    void actionDoneClicked() {
        if (getCurrentFragment() instanceof MembersFragment) {
            ((MembersFragment) getCurrentFragment()).setEditMode(false);
        }
        updateActionbar(selectedNetwork);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // `getCurrentFragment` already returns the new page here, so the members tab always opens
        // outside edit mode.
        if (getCurrentFragment() instanceof MembersFragment) {
            ((MembersFragment) getCurrentFragment()).setEditMode(false);
        }
        updateActionbar(selectedNetwork);
        syncNotifications();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Returns null while no network is selected.
    public String getNetworkId() {
        return selectedNetwork != null ? selectedNetwork.getId() : null;
    }

    // A null network in place of a selection clears it and the cached names, and init reloads
    // everything; the null that init publishes itself when there is no network does not start it
    // again (the polls retry it). Otherwise the published network is stored as the selection in
    // preferences, the action bar follows a newly chosen one, then the view is refreshed.
    public void onUpdate(Network network) {
        if (network == null) {
            if (selectedNetwork != null) {
                selectedNetwork = network;
                networkNames = null;
                init();
            }
        } else {
            syncNotifications();
            if (selectedNetwork == null || !network.getId().equals(selectedNetwork.getId())) {
                selectedNetwork = network;
                updateActionbar(network);
            }
            // Saving the id lets the next `init` reselect this network.
            prefs.edit().selectedNetworkId().put(network.getId()).apply();
            selectedNetwork = network;
            updateView();
        }
    }

    @UiThread
    public void updateView() {
        // Adding agreements is allowed only for a selected network that is enabled.
        setEnabled(selectedNetwork != null && selectedNetwork.isEnabled());
    }

    @OptionsItem(android.R.id.home)
    void actionHomeClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // The chat fragment gets back presses first, for example to leave a chat. The adapter
        // check ensures the pager is set up.
        if (adapter != null && getCurrentFragment() instanceof ChatFragment) {
            handled = ((ChatFragment) getCurrentFragment()).onBackPressed();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @UiThread
    void showProgressDialog(boolean show, int labelResourceId) {
        // An existing dialog is reused, so a later label is ignored until the dialog is hidden.
        if (show) {
            if (progressDialog == null) {
                progressDialog = Utilities.getProgressDialog(this, labelResourceId, false);
            }
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    private void setEnabled(boolean enabled) {
        addMenuItem.setEnabled(enabled);
    }

    private Fragment getCurrentFragment() {
        // Finds the pager's fragment through the tag `FragmentPagerAdapter` gives its pages. It is
        // null until that page has been created.
        return getFragmentManager().findFragmentByTag(getFragmentTag(pager.getId(), pager.getCurrentItem()));
    }

    private String getFragmentTag(int viewPagerId, int fragmentPosition) {
        return "android:switcher:" + viewPagerId + ":" + fragmentPosition;
    }

    @OnActivityResult(NEW_NETWORK_REQUEST_CODE)
    void onResult(int resultCode, Intent data) {
        // The network comes back under the lowercased simple name of `Network`. The names cache is
        // cleared so the next load includes it.
        if (resultCode == RESULT_OK && data.hasExtra(Network.class.getSimpleName().toLowerCase())) {
            Network network = (Network) data.getSerializableExtra(Network.class.getSimpleName().toLowerCase());
            onUpdate(network);
            Main.get().updateSelectedNetwork(network);
            networkNames = null;
        }
    }

    // Tabs follow the declaration order of `NavigationOption`, and `ICONS` is matched to them by
    // index.
    private class FragmentsAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        final List<NavigationOption> navigationOptions;
        private final int[] ICONS = {
                R.drawable.tabbar_group_chat,
                R.drawable.tabbar_private_chat,
                R.drawable.tabbar_agreement,
                R.drawable.tabbar_people};

        public FragmentsAdapter(FragmentManager fm, List<NavigationOption> navigationOptions) {
            super(fm);
            this.navigationOptions = navigationOptions;
        }

        public FragmentsAdapter(FragmentManager fm, NavigationOption[] navigationOptions) {
            this(fm, Arrays.asList(navigationOptions));
        }

        @Override
        public int getCount() {
            // The count comes from the four icons, the same as the number of options.
            return ICONS.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets `selectedNetwork` as it is when the page is first created.
            // `FragmentPagerAdapter` reuses pages it has already added instead of calling this
            // again.
            BaseNetworkFragment fragment;
            switch (navigationOptions.get(position)) {
                case APPOINTMENTS:
                    fragment = AgreementsFragment_.builder().network(selectedNetwork).build();
                    break;
                case MEMBERS:
                    fragment = MembersFragment_.builder().network(selectedNetwork).build();
                    break;
                case PRIVATE_CHAT:
                    fragment = ChatFragment_.builder().network(selectedNetwork).chatType(NavigationOption.PRIVATE_CHAT).build();
                    break;
                case NETWORK_CHAT:
                // Any other option gets the network chat page.
                default:
                    fragment = ChatFragment_.builder().network(selectedNetwork).chatType(NavigationOption.NETWORK_CHAT).build();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(navigationOptions.get(position).value());
        }

        @Override
        public int getPageIconResId(int position) {
            return ICONS[position];
        }
    }

    // Each tab option carries the string resource of its title.
    public enum NavigationOption {
        NETWORK_CHAT(R.string.title_network_chat),
        PRIVATE_CHAT(R.string.title_private_chat),
        APPOINTMENTS(R.string.title_agreements),
        MEMBERS(R.string.title_members);

        private final int value;

        private NavigationOption(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Reverse lookup by title resource; an unknown resource throws `IllegalArgumentException`.
         */
        public static NavigationOption fromValue(int value) {
            for (NavigationOption val : NavigationOption.values()) {
                if (val.value == value) {
                    return val;
                }
            }
            throw new IllegalArgumentException("value");
        }
    }
}
