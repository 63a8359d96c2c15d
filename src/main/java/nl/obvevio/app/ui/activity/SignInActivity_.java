/*
 * Runs the sign-in screen around SignInActivity. Before the base onCreate it fills the input
 * method service and the account, config, service, exception-handler and database singletons. Once
 * the layout is set, onViewChanged binds the fields and buttons, routes clicks and text edits to
 * base methods and calls afterViews. signIn and resetPassword run their base versions on
 * BackgroundExecutor threads. showProgress, setError and resetEmailSent post their base versions
 * to the main thread, so the background work can update views through them.
 */
package nl.obvevio.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.renmelix.util.ExceptionHandler_;
import nl.obvevio.app.Config_;
import nl.obvevio.app.R;
import nl.obvevio.app.auth.ObvevioAccountManager_;
import nl.obvevio.app.database.ObvevioDatabase_;
import nl.obvevio.app.service.ObvevioService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass for the sign-in screen: layout, view and bean injection, text-change and
 * click binding, network calls in the background and view changes on the UI thread.
 */
public final class SignInActivity_
    extends SignInActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread whatever
     * thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers the activity with the current notifier, so the swap has to precede it
        // and the restore follow the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans first: the base class's onCreate already calls getAccountManager().
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting this layout triggers onViewChanged, which binds the views and listeners and then
        // calls afterViews.
        setContentView(R.layout.activity_sign_in);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Each bean comes from its getInstance_ with this activity as context.
        accountManager = ObvevioAccountManager_.getInstance_(this);
        config = Config_.getInstance_(this);
        obvevioService = ObvevioService_.getInstance_(this);
        exceptionHandler = ExceptionHandler_.getInstance_(this);
        db = ObvevioDatabase_.getInstance_(this);
    }

    /**
     * HasViews needs a plain findViewById; Activity's is generic since API 26.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to its widget type; if a view with that id has a different type, the
        // cast throws.
        emailView = ((EditText) hasViews.findViewById(R.id.emailView));
        passwordView = ((EditText) hasViews.findViewById(R.id.passwordView));
        signInButton = ((Button) hasViews.findViewById(R.id.signInButton));
        forgotPasswordButton = ((Button) hasViews.findViewById(R.id.forgotPasswordButton));
        progressView = hasViews.findViewById(R.id.progressView);
        // The null checks mean a layout without a button simply skips its click binding.
        if (signInButton!= null) {
            signInButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInActivity_.this.onSiginInClicked();
                }

            }
            );
        }
        if (forgotPasswordButton!= null) {
            forgotPasswordButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInActivity_.this.onResetPasswordClicked();
                }

            }
            );
        }
        // @AfterTextChange on both fields.
        TextWatcher textWatcher_ = new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                SignInActivity_.this.afterTextChanged();
            }

        };
        // The same watcher is added to both fields, so an edit in either one calls the
        // argument-less afterTextChanged.
        for (int id_ : new int[] {R.id.emailView, R.id.passwordView }) {
            TextView view = ((TextView) hasViews.findViewById(id_));
            if (view!= null) {
                view.addTextChangedListener(textWatcher_);
            }
        }
        // afterViews runs last, when every field is bound and every listener is attached.
        afterViews();
    }

    @Override
    public void showProgress(final boolean show) {
        // Even on the main thread this posts instead of running at once, so the progress view
        // changes only after the current call returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SignInActivity_.super.showProgress(show);
            }

        }
        );
    }

    @Override
    public void setError(final EditText editTextView, final int messageId) {
        // editTextView and messageId are final, so the posted runnable can pass them to the base
        // setError later on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SignInActivity_.super.setError(editTextView, messageId);
            }

        }
        );
    }

    @Override
    public void resetEmailSent() {
        // Posted like showProgress, so it is safe to call from the background sign-in or reset
        // work.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SignInActivity_.super.resetEmailSent();
            }

        }
        );
    }

    @Override
    public void signIn() {
        // The service calls block, so sign-in runs on BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // The base signIn runs off the UI thread, so it must not touch views except
                // through the posted methods above.
                try {
                    SignInActivity_.super.signIn();
                } catch (Throwable e) {
                    // Any failure goes to the thread's default uncaught exception handler, so it
                    // is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void resetPassword(final String email) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // email is captured as final and handed to the base resetPassword on the
                    // background thread.
                    SignInActivity_.super.resetPassword(email);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
