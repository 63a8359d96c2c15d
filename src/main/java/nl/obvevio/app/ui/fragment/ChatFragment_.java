/*
 * Connects ChatFragment to its lifecycle and threads. onCreate injects the network and chat type
 * arguments, the input method manager and the app singletons, and restores imageOutputPath, all
 * before afterInject and the base onCreate. When the view is created, onViewChanged binds the
 * input field, list, overlay, empty text and input row, wires the photo, send and list clicks,
 * then calls afterViews. Results for PICK_IMAGE_REQUEST_CODE go to onPickImageResult, and
 * imageOutputPath is saved so it survives recreation between starting the picker and receiving the
 * result. Sending, loading and notification sync run on a background thread, while list progress
 * and list updates are posted to the main thread.
 */
package nl.obvevio.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import nl.renmelix.util.ExceptionHandler_;
import nl.obvevio.app.R;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.database.ObvevioDatabase_;
import nl.obvevio.app.service.ObvevioService_;
import nl.obvevio.app.ui.activity.MainActivity;
import nl.obvevio.app.ui.menu.MainMenu_;
import nl.obvevio.app.ui.widget.ProgressListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that implements the annotations: view and bean injection, fragment
 * arguments, click and item click binding, activity results and thread switching.
 */
public final class ChatFragment_
    extends ChatFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder and injectFragmentArguments_ both use these constants, so the keys written and
     * the keys read always match.
     */
    public static final String NETWORK_ARG = "network";
    public static final String CHAT_TYPE_ARG = "chatType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this
        // fragment's notifier is swapped in around it and the previous one is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before super.onCreate, so the base class and afterInject see the
        // arguments, beans and restored path already in place.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates only when the base class returned no view. The fragment manager attaches the
        // result, hence attachToRoot false.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chat, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Relies on the activity being attached, which holds while onCreate runs.
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        dataProvider = DbDataProvider_.getInstance_(getActivity());
        db = ObvevioDatabase_.getInstance_(getActivity());
        obvevioService = ObvevioService_.getInstance_(getActivity());
        exceptionHandler = ExceptionHandler_.getInstance_(getActivity());
        mainMenu = MainMenu_.getInstance_(getActivity());
        // Restoring after the arguments and beans but before afterInject lets afterInject see a
        // path saved before recreation.
        restoreSavedInstanceState_(savedInstanceState);
        afterInject();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Written after super so the base class's entries and this path share one bundle.
        // restoreSavedInstanceState_ reads it back in the next onCreate.
        bundle.putString("imageOutputPath", imageOutputPath);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // With no saved state, the field keeps the value it already had.
            imageOutputPath = savedInstanceState.getString("imageOutputPath");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged, whose lookups go through findViewById into contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChatFragment_.FragmentBuilder_ builder() {
        return new ChatFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        inputView = ((EditText) hasViews.findViewById(R.id.chatTextField));
        listView = ((ProgressListView) hasViews.findViewById(R.id.listView));
        layout = ((RelativeLayout) hasViews.findViewById(R.id.dis_layout));
        disabledLayer = ((TextView) hasViews.findViewById(R.id.dis_txt));
        emptyView = ((TextView) hasViews.findViewById(R.id.empty_text));
        inputLayout = hasViews.findViewById(R.id.inputLayout);
        View photoButton = hasViews.findViewById(R.id.photoButton);
        // Each button is optional. When the layout lacks its id, no listener is set and nothing
        // fails.
        if (photoButton != null) {
            photoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatFragment_.this.photoButtonClicked();
                }

            }
            );
        }
        View sendButton = hasViews.findViewById(R.id.sendButton);
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChatFragment_.this.sendButtonClicked();
                }

            }
            );
        }
        // The list is fetched again as an AdapterView only to attach the item click listener; a
        // missing id skips it.
        AdapterView<?> list = ((AdapterView<?>) hasViews.findViewById(R.id.listView));
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is passed on uncast, so listItemClicked receives whatever type the
                    // adapter holds.
                    ChatFragment_.this.listItemClicked(parent.getAdapter().getItem(position));
                }

            }
            );
        }
        // Runs after every field and listener is set, so afterViews can use all of them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each key is read only when present, so a builder that skipped network or chatType
            // leaves that field untouched.
            if (args_.containsKey(NETWORK_ARG)) {
                network = ((Network) args_.getSerializable(NETWORK_ARG));
            }
            if (args_.containsKey(CHAT_TYPE_ARG)) {
                // The chat type is stored as a Serializable and cast back to
                // MainActivity.NavigationOption; the builder only accepts that type.
                chatType = ((MainActivity.NavigationOption) args_.getSerializable(CHAT_TYPE_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class sees every result. After that, only
        // PICK_IMAGE_REQUEST_CODE is handled here, and other request codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case  PICK_IMAGE_REQUEST_CODE:
            onPickImageResult(resultCode, data);
            break;
        default:
            break;
        }
    }

    @Override
    public void showListProgress(final boolean show) {
        // Posting moves the call to the main thread and delays it to a later message, so
        // background tasks can safely ask for the progress change.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChatFragment_.super.showListProgress(show);
            }

        }
        );
    }

    @Override
    public void updateList(final boolean scrollToBottom) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChatFragment_.super.updateList(scrollToBottom);
            }

        }
        );
    }

    @Override
    public void sendChatMessage(final String text) {
        // Returns at once; the base method sends the text on a background thread. A Throwable from
        // it goes to the thread's default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ChatFragment_.super.sendChatMessage(text);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void sendImage(final File image) {
        // The File is captured as a final reference and used by the base method on a background
        // thread after this call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ChatFragment_.super.sendImage(image);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void load(final boolean scrollToBottom) {
        // Loading runs off the main thread; the base load can then use updateList and
        // showListProgress, which post back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ChatFragment_.super.load(scrollToBottom);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void syncChatNotifications() {
        // Same pattern: background execution, with any Throwable routed to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ChatFragment_.super.syncChatNotifications();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the generated subclass with the network and chat type arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ChatFragment_.FragmentBuilder_, ChatFragment>
    {

        @Override
        public ChatFragment build() {
            // Each build gives a fresh instance. args is the bundle kept by FragmentBuilder and
            // filled by network and chatType.
            ChatFragment_ fragment_ = new ChatFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ChatFragment_.FragmentBuilder_ network(Network network) {
            // Setters return this, so network and chatType can be chained in any order before
            // build.
            args.putSerializable(NETWORK_ARG, network);
            return this;
        }

        public ChatFragment_.FragmentBuilder_ chatType(MainActivity.NavigationOption chatType) {
            args.putSerializable(CHAT_TYPE_ARG, chatType);
            return this;
        }

    }

}
