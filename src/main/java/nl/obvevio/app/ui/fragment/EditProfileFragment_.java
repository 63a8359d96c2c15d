/*
 * Subclass of EditProfileFragment that supplies what its annotations declare. onCreate installs
 * its own OnViewChangedNotifier, injects the services and input-method manager, restores the saved
 * image paths, then puts the previous notifier back. Once the view exists, onViewChanged binds
 * each view field, hooks the edit-avatar click and calls afterViews. UI-thread methods are posted
 * to a main-looper handler and background methods go to BackgroundExecutor, so callers on either
 * thread are switched to the right one. onActivityResult dispatches by request code, and
 * FragmentBuilder_ creates instances with an empty argument bundle.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import nl.renmelix.util.ExceptionHandler_;
import nl.obvevio.app.Config_;
import nl.obvevio.app.R;
import nl.obvevio.app.data.DbDataProvider_;
import nl.obvevio.app.data.model.dto.EditUser;
import nl.obvevio.app.service.ObvevioService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditProfileFragment_
    extends EditProfileFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Posting to the main looper runs work on the UI thread. Even a call already on the UI thread
     * is deferred to a later loop turn.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this fragment's notifier. The earlier
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view, so views can only be bound
        // after that.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity is usable here because onCreate runs after the fragment is attached.
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        dataProvider = DbDataProvider_.getInstance_(getActivity());
        obvevioService = ObvevioService_.getInstance_(getActivity());
        exceptionHandler = ExceptionHandler_.getInstance_(getActivity());
        config = Config_.getInstance_(getActivity());
        // Restoring before super.onCreate means the image paths are back before any result is
        // delivered.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment now that the view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EditProfileFragment_.FragmentBuilder_ builder() {
        return new EditProfileFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        confirmPasswordView = ((EditText) hasViews.findViewById(R.id.new_password_confirm));
        newPasswordView = ((EditText) hasViews.findViewById(R.id.new_password));
        currentPasswordView = ((EditText) hasViews.findViewById(R.id.password));
        emailView = ((EditText) hasViews.findViewById(R.id.email));
        nameView = ((EditText) hasViews.findViewById(R.id.name));
        editAvatarButton = ((Button) hasViews.findViewById(R.id.edit_avatar));
        avatarView = ((ImageView) hasViews.findViewById(R.id.avatar));
        // The click handler is only attached when the layout contains the button.
        View view = hasViews.findViewById(R.id.edit_avatar);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditProfileFragment_.this.editAvatar();
                }

            }
            );
        }
        // Called last, so afterViews sees every bound field.
        afterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match those read in restoreSavedInstanceState_.
        bundle.putString("imageOutputPath", imageOutputPath);
        bundle.putString("cropOutputPath", cropOutputPath);
        bundle.putBoolean("imageFromCamera", imageFromCamera);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            imageOutputPath = savedInstanceState.getString("imageOutputPath");
            cropOutputPath = savedInstanceState.getString("cropOutputPath");
            imageFromCamera = savedInstanceState.getBoolean("imageFromCamera");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unknown request codes are ignored after the superclass has seen them.
        switch (requestCode) {
        case  PICK_IMAGE_REQUEST_CODE:
            onPickImageResult(resultCode, data);
            break;
        case  CROP_IMAGE_REQUEST_CODE:
            onCropImageResult(resultCode);
            break;
        default:
            break;
        }
    }

    @Override
    public void finish(final boolean showProfile) {
        // Posted even when called from the UI thread, so the activity closes on a later loop turn.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.finish(showProfile);
            }

        }
        );
    }

    @Override
    public void updateView() {
        // Lets loadUser call this from its worker thread while the views are touched on the UI
        // thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.updateView();
            }

        }
        );
    }

    @Override
    public void setError(final EditText editText, final int resId) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.setError(editText, resId);
            }

        }
        );
    }

    @Override
    public void showProgress(final boolean show) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EditProfileFragment_.super.showProgress(show);
            }

        }
        );
    }

    @Override
    public void save(final String currentPassword, final EditUser editUserDto) {
        // Runs save off the UI thread. Anything save throws goes to the thread's default
        // uncaught-exception handler instead of vanishing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditProfileFragment_.super.save(currentPassword, editUserDto);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loadUser() {
        // Runs loadUser off the UI thread, so the database read does not block it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditProfileFragment_.super.loadUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds fragments with an empty argument Bundle and returns the subclass typed as
     * EditProfileFragment.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EditProfileFragment build() {
            EditProfileFragment_ fragment_ = new EditProfileFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
