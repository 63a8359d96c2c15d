/*
 * Shows one chat of the current network: the network-wide chat with its agreements mixed in by
 * date, the list of private chats, or one private chat picked from that list. load runs on a
 * background thread and builds a fresh item list from the inherited network. It then hands the
 * list to updateList on the UI thread, which fills the adapter and sets the lock and disabled
 * overlays. Sending text or a picture posts it through obvevioService, merges the returned chat
 * into the network and reloads. selectedUser decides which private chat getChat returns, and
 * onBackPressed clears it to go back to the list.
 */
package nl.obvevio.app.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.renmelix.util.ExceptionHandler;
import nl.renmelix.widget.adapter.CollectionAdapter;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.data.model.Chat;
import nl.obvevio.app.data.model.Message;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.UserType;
import nl.obvevio.app.data.model.dto.SendMessage;
import nl.obvevio.app.database.ObvevioDatabase;
import nl.obvevio.app.service.ObvevioService;
import nl.obvevio.app.ui.activity.AgreementActivity_;
import nl.obvevio.app.ui.activity.MainActivity;
import nl.obvevio.app.ui.activity.PictureViewActivity_;
import nl.obvevio.app.ui.itemview.AgreementItemView;
import nl.obvevio.app.ui.itemview.MemberPrivateChatItemView;
import nl.obvevio.app.ui.itemview.MessageItemView;
import nl.obvevio.app.ui.menu.MainMenu;
import nl.obvevio.app.ui.util.IntentUtilities;
import nl.obvevio.app.ui.util.Utilities;
import nl.obvevio.app.ui.widget.ProgressListView;

/**
 * Also acts as the adapter's item-enabled listener, so only the rows that listItemClicked can
 * handle respond to taps.
 */
@EFragment(R.layout.fragment_chat)
public class ChatFragment extends BaseNetworkFragment implements CollectionAdapter.IsItemEnabledListener {
    public static final int PICK_IMAGE_REQUEST_CODE = 0;

    @ViewById(R.id.chatTextField)
    EditText inputView;

    @ViewById(R.id.listView)
    ProgressListView listView;

    @ViewById(R.id.dis_layout)
    RelativeLayout layout;

    @ViewById(R.id.dis_txt)
    TextView disabledLayer;

    @ViewById(R.id.empty_text)
    TextView emptyView;

    @ViewById(R.id.inputLayout)
    View inputLayout;

    @FragmentArg("chatType")
    MainActivity.NavigationOption chatType;

    @SystemService
    InputMethodManager inputMethodManager;

    @Bean
    ObvevioDatabase db;

    @Bean
    ObvevioService obvevioService;

    @Bean
    ExceptionHandler exceptionHandler;

    @Bean
    MainMenu mainMenu;

    /**
     * Lets one load run at a time; a load requested while another runs is dropped, not queued.
     */
    AtomicBoolean loading = new AtomicBoolean(false);

    private CollectionAdapter adapter;
    // Kept in the instance state, so a camera photo is found after the process was killed while
    // the camera was in front.
    @InstanceState
    String imageOutputPath;
    /**
     * Set in onPickImageResult before an image is sent; sendImage compresses the file only when
     * this is set.
     */
    String cropOutputPath;
    /**
     * True for a camera photo, false for a picture chosen from a content URI.
     */
    boolean imageFromCamera;
    private List<Object> items;
    /**
     * The member picked from the private chat list; it also decides which private chat getChat
     * returns.
     */
    User selectedUser;
    /**
     * The account user, fetched on the first load and needed by getChat in private chat mode.
     */
    User user;
    /**
     * Computed in load on the background thread and applied in updateList.
     */
    boolean locked;

    @AfterInject
    void afterInject() {
        // The null check keeps an existing adapter with its items, so afterViews can tell whether
        // a fresh load is needed.
        if(adapter == null) {
            adapter = new CollectionAdapter(getActivity());
            adapter.registerItemType(Agreement.class, AgreementItemView.class);
            adapter.registerItemType(Message.class, MessageItemView.class);
            adapter.registerItemType(Pair.class, MemberPrivateChatItemView.class);
            adapter.setIsItemEnabledListener(this);
        }
    }

    @AfterViews
    void afterViews() {
        // The progress stays until updateList calls showListProgress(false).
        showListProgress(true);

        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                }

            }
        });

        // A filled adapter means the view was rebuilt around kept items, so those are redrawn
        // without a fetch.
        if(adapter.isEmpty())
            load(true);
        else
            updateList(true);
    }

    @Click(R.id.photoButton)
    void photoButtonClicked() {
        File outputFile = IntentUtilities.getOutputMediaFile(1, "");
        // The camera writes to this file, so its path must be stored before the picker starts; it
        // is read again when no data URI comes back.
        imageOutputPath = outputFile.getPath();
        Intent intent = IntentUtilities.pickGalleryOrCamera(getActivity(), outputFile);
        if (intent != null) {
            startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Click(R.id.sendButton)
    void sendButtonClicked() {
        String text = inputView.getText().toString();
        // Empty text is not sent, but the field is cleared in both cases.
        if (!text.isEmpty())
            sendChatMessage(text);

        inputView.setText("");
    }

    @Background
    void sendChatMessage(String text) {
        SendMessage dto = new SendMessage();
        dto.setText(text);
        // If no chat matches, chat.getId() throws and the error goes to exceptionHandler like any
        // failure of the send.
        try {
            Chat chat = getChat();
            Chat chatUpdate = obvevioService.sendMessage(chat.getId(), dto);
            // The previously held messages go in front of those in the returned chat, every message
            // now shown (the own one too) counts as read, and the result then replaces the stored
            // chat with the same id.
            chatUpdate.getMessages().addAll(0, chat.getMessages());
            // With 5 held messages and 1 returned, the read index becomes 6, so
            // syncChatNotifications finds nothing unread.
            chatUpdate.setReadIndex(chatUpdate.getMessages().size());
            setChat(chatUpdate);
            load(true);
        }
        catch(Throwable tr) {
            exceptionHandler.handle(getActivity(), tr);
        }
    }

    @Background
    void sendImage(File image) {
        byte[] imageData = null;
        // imageData stays null unless cropOutputPath is set; otherwise the file is read and
        // compressed through its URI.
        if (cropOutputPath != null) {
            Uri imageUri = Uri.fromFile(image);
            imageData = Utilities.compressImage(getActivity(), imageUri, 70, 960);
        }
        try {
            Chat chat = getChat();
            Chat chatUpdate = obvevioService.sendMessage(chat.getId(), imageData);
            // Same merge as for text messages: the old messages are placed ahead of the returned
            // ones and count as read before the stored chat is replaced.
            chatUpdate.getMessages().addAll(0, chat.getMessages());
            chatUpdate.setReadIndex(chatUpdate.getMessages().size());
            setChat(chatUpdate);
            load(true);
        }
        catch(Throwable tr) {
            exceptionHandler.handle(getActivity(), tr);
        }
    }

    @UiThread
    void showListProgress(boolean show) {
        // The no-items notice is allowed only once the progress is hidden, so an empty list does
        // not flash the notice while loading.
        listView.setShowNoItemsNotice(this, R.id.empty_text, !show);
    }

    @Override
    public void onUpdate(Network network) {
        super.onUpdate(network);

        // A network change reloads without jumping to the newest item.
        load(false);
    }

    @Background
    void load(boolean scrollToBottom) {
        if(!loading.compareAndSet(false, true))
            return;

        // Fetched once and then reused by every later load and by getChat.
        if(user == null)
            user = dataProvider.getAccountUser();

        // Filled here and only then handed to the field, so the UI thread never reads a list that
        // is still being filled.
        List<Object> items = new ArrayList<>();

        // With no network the list stays empty and updateList shows the no-active-network text.
        if(network != null) {
            Chat chat = getChat();
            if(chat != null) {
                //network chat/private chat
                for (Message message : chat.getMessages()) {
                    // Each message gets its sender and a mine flag, which compares its sender id
                    // with the account user's id.
                    message.setSender(getUser(message.getSenderId()));
                    message.setMine(message.getSenderId().equals(user.getId()));
                    items.add(message);
                }

                // Agreements belong only to the network chat, not to private chats.
                if(!chat.isPrivateChat()) {
                    items.addAll(network.getAgreements());
                }
                Collections.sort(items, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        Date lhsDate = null;
                        Date rhsDate = null;
                        if(lhs instanceof Agreement) {
                            lhsDate = ((Agreement) lhs).getCreationDateTime();
                        } else if(lhs instanceof Message) {
                            lhsDate = ((Message) lhs).getPostDateTime();
                        }
                        if(rhs instanceof Agreement) {
                            rhsDate = ((Agreement) rhs).getCreationDateTime();
                        } else if(rhs instanceof Message) {
                            rhsDate = ((Message) rhs).getPostDateTime();
                        }

                        // Items sort by date, oldest first: an agreement made at 09:00 goes above
                        // a message posted at 10:00. An item with no date is placed first.
                        return lhsDate == null ? -1 : rhsDate == null ? 1 : lhsDate.compareTo(rhsDate);
                    }
                });

                // Locked only when the user is not YOUTH, the chat is a private chat and it has no
                // messages yet. For example, a non-youth member with an empty private chat gets
                // the locked notice.
                locked = !(user.getType() == UserType.YOUTH || chatType != MainActivity.NavigationOption.PRIVATE_CHAT || !chat.getMessages().isEmpty());
            }
            else {
                //private chat list
                for(Chat c : network.getChats()) {
                    // Only private chats are listed, one Pair per chat; a chat whose user is not
                    // found is skipped.
                    if(!c.isPrivateChat())
                        continue;

                    User user = getUser(c.getUserId());
                    if(user != null) {
                        items.add(new Pair<User,Chat>(user, c));
                    }
                }
                locked = false;
            }
        }

        // The list is swapped in whole, so updateList never sees a half-built list.
        this.items = items;
        updateList(scrollToBottom);

        // updateList is only queued for the UI thread at this point, so a new load may start
        // before the previous list is drawn.
        loading.set(false);
    }

    @UiThread
    void updateList(boolean scrollToBottom) {
        if(listView.getAdapter() == null) {
            // The adapter is attached lazily on the first update.
            listView.setAdapter(adapter);
        }

        // Notifications stay off while clearing and refilling, so the list redraws once at
        // notifyDataSetChanged.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        if(network != null) {
            // setLocked runs first; setEnabled then overrides it only when the network is disabled
            // or the chat is unlocked, so a break notice takes priority over the lock.
            setLocked(locked);
            setEnabled(network.isEnabled());
        }
        else {
            disabledLayer.setVisibility(View.VISIBLE);
            disabledLayer.setText(R.string.label_no_active_network);
        }

        // A Pair first item means the private chat list is shown, which has no text input.
        inputLayout.setVisibility(!items.isEmpty() && items.get(0) instanceof Pair ? View.GONE : View.VISIBLE);

        adapter.addAll(items);

        showListProgress(false);

        adapter.notifyDataSetChanged();

        if(scrollToBottom) {
            // Posting waits until the list has taken the new items, so getCount covers them and
            // the last row is selected.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(listView.getCount());
                }
            });
        }
    }

    @Background
    public void syncChatNotifications() {
        Chat chat = getChat();
        // Nothing is saved when no chat matches or every message is already read.
        if(chat == null || chat.getReadIndex() == chat.getMessages().size())
            return;

        chat.setReadIndex(chat.getMessages().size());

        // The whole network is saved, since the chat's read index is stored as part of it.
        db.save(network);
    }

    @Override
    public boolean isItemEnabled(int position, Object item) {
        if(item instanceof Message) {
            Message m = (Message) item;
            // A message row is enabled only when it carries an image URL, which listItemClicked
            // opens in the picture viewer.
            return m.getImageUrl() != null && !m.getImageUrl().isEmpty();
        }
        else
            return item instanceof Agreement || item instanceof Pair;
    }

    private void setLocked(boolean locked) {
        inputLayout.setEnabled(!locked);
        disabledLayer.setVisibility(locked ? View.VISIBLE : View.GONE);
        if (locked) {
            disabledLayer.setText("");
            User youth = network.getYouth();
            // The notice names the network's youth by name, or by email when no name is set.
            String emptyText = getString(R.string.label_private_chat_locked, youth.getName() == null ? youth.getEmail() : youth.getName());
            emptyView.setText(emptyText);
        }
    }

    private void setEnabled(boolean enabled) {
        // Acts when the network is disabled, whatever the lock, or when enabled and unlocked; an
        // enabled but locked chat keeps the lock overlay.
        if (!enabled || !locked) {
            inputLayout.setEnabled(enabled);
            disabledLayer.setVisibility(enabled ? View.GONE : View.VISIBLE);
            if (!enabled) {
                disabledLayer.setText(R.string.label_network_on_break);
            }
        }
    }

    public Chat getChat() {
        Chat result = null;

        if (network != null) {
            // The network chat is the first non-private chat; any other chatType gives null.
            if(chatType == MainActivity.NavigationOption.NETWORK_CHAT) {
                for(Chat chat : network.getChats()) {
                    if(!chat.isPrivateChat()) {
                        result = chat;
                        break;
                    }
                }
            }
            else if(chatType == MainActivity.NavigationOption.PRIVATE_CHAT) {
                for(Chat chat : network.getChats()) {
                    // Matches the selected member's chat or, with no member selected, the account
                    // user's own private chat; it relies on user already being set by load.
                    if(chat.isPrivateChat() && (chat.getUserId().equals(selectedUser == null ? null : selectedUser.getId()) || chat.getUserId().equals(user.getId()))) {
                        result = chat;
                        break;
                    }
                }
            }
        }

        return result;
    }

    private void setChat(Chat chat) {
        // Replaces each stored chat with the same id; with no match the network is left unchanged.
        for(int i = 0; i < network.getChats().size(); i++) {
            if(network.getChats().get(i).getId().equals(chat.getId())) {
                network.getChats().set(i, chat);
            }
        }
    }

    public void listItemClicked(Object item) {
        if(item instanceof Agreement) {
            AgreementActivity_.intent(this).agreement((Agreement) item).start();
        }
        else if(item instanceof Message) {
            PictureViewActivity_.intent(this).imageUrl(((Message) item).getImageUrl()).start();
        }
        else if(item instanceof Pair) {
            // Opening a member's chat: getChat now resolves to their private chat, and the action
            // bar gets an up button and their name.
            selectedUser = (User) ((Pair) item).first;
            Chat chat = getChat();
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(selectedUser != null && chat != null && chat.isPrivateChat());
            getActivity().getActionBar().setTitle(getActionBarTitle());

            // load and syncChatNotifications run on background threads after the tab notifications
            // update, so the read index may be saved after the list redraws.
            load(true);
            if(getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updateTabNotifications();
            }
            syncChatNotifications();
        }
    }

    void onPickImageResult(int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A fresh file path is stored before sending, since sendImage compresses only when
            // cropOutputPath is set.
            File cropOutputFile = IntentUtilities.getOutputMediaFile(1, "");
            cropOutputPath = cropOutputFile.getPath();

            if (data != null && data.getData() != null) {
                imageFromCamera = false;
                String path = Utilities.getRealPathFromUri(getActivity(), data.getData());
                // A URI with no local path is fetched in the background under a progress dialog
                // before sending.
                if (path != null) {
                    sendImage(new File(path));
                } else {
                    final ProgressDialog progressDialog = Utilities.getProgressDialog(getActivity(), R.string.dialog_msg_loading_img, false);
                    progressDialog.show();

                    AsyncTask<Void, Void, String> downloadTask = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            try {
                                // An IOException gives null, which onPostExecute reports with a
                                // toast instead of sending.
                                return Utilities.getPicasaPathFromUri(getActivity(), data.getData());
                            } catch (IOException e) {
                                // A failed fetch gives no path, which onPostExecute reports.
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            progressDialog.dismiss();

                            if (s == null) {
                                Toast.makeText(getActivity(), R.string.error_loading_img, Toast.LENGTH_LONG).show();
                            } else {
                                sendImage(new File(s));
                            }
                        }
                    };
                    downloadTask.execute();
                }
            } else {
                // No data URI means the camera wrote to the file path stored when the picker
                // started; nothing is sent if that file does not exist.
                File outputFile = new File(imageOutputPath);
                if (outputFile.exists()) {
                    imageFromCamera = true;
                    sendImage(outputFile);
                }
            }
        }
    }

    public boolean homeButtonEnabled() {
        return selectedUser != null;
    }

    public String getActionBarTitle() {
        // Title order: the selected member's name, or their email when the name is null, then the
        // network name, then the app name.
        return selectedUser != null ? (selectedUser.getName() == null ? selectedUser.getEmail() : selectedUser.getName()) : (network != null ? network.getName() : getString(R.string.app_name));
    }

    public boolean onBackPressed() {
        // Back first leaves an open private chat and returns to the list, returning true to mark
        // the press as handled; otherwise false lets the caller handle it.
        if(selectedUser != null) {
            selectedUser = null;
            // The action bar is changed only while the fragment is attached to an activity.
            if(isAdded()) {
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
                getActivity().getActionBar().setTitle(getActionBarTitle());
            }
            load(true);
            return true;
        }
        return false;
    }
}
