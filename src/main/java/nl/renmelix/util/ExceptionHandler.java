/*
 * Routes a throwable to the listener registered for its exact class and otherwise falls back to an
 * unknown-exception listener or a default log and alert; it also offers alert and toast helpers.
 * The shared isExceptionVisible flag lets only one alert from this handler show at a time:
 * showAlert sets it, and the alert's cancel or its window detaching clears it. Toasts are skipped
 * while the flag is set, so they never appear over an open alert. Listeners receive the handler
 * itself, so they can use these same helpers.
 */
package nl.renmelix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExceptionHandler {

    public interface OnHandleExceptionListener {
        /**
         * Gets the handler back so it can use the shared alert and toast helpers, plus the
         * finishActivity flag to pass on to them.
         */
        void onHandleException(final ExceptionHandler handler, final Activity activity, final Throwable throwable, final boolean finishActivity);
    }

    /**
     * Keyed by exact class, since handle looks up throwable.getClass(); a listener for a
     * superclass does not receive its subclasses, and registering a class again replaces its
     * listener.
     */
    private final Map<Class, OnHandleExceptionListener> listeners = new HashMap<>();
    private OnHandleExceptionListener handleUnknownExceptionListener;
    /**
     * True while an alert from this handler is on screen; the compareAndSet in showAlert keeps a
     * second alert from opening.
     */
    private final AtomicBoolean isExceptionVisible = new AtomicBoolean(false);

    public void registerListener(final Class<? extends Throwable> throwableClass, final OnHandleExceptionListener listener) {
        listeners.put(throwableClass, listener);
    }

    public void registerUnknownExceptionListener(final OnHandleExceptionListener listener) {
        handleUnknownExceptionListener = listener;
    }

    public <T extends Throwable> void handle(final Activity activity, final T throwable) {
        handle(activity, throwable, false);
    }

    public <T extends Throwable> void handle(final Activity activity, final T throwable, final boolean finishActivity) {
        // A null activity drops the throwable without logging, because both the listeners and the
        // default alert need one.
        if (activity != null) {
            OnHandleExceptionListener listener = listeners.get(throwable.getClass());
            if (listener == null) {
                handleUnknown(activity, throwable, finishActivity);
            } else {
                listener.onHandleException(this, activity, throwable, finishActivity);
            }
        }
    }

    public <T extends Throwable> void handleUnknown(final Activity activity, final T throwable, final boolean finishActivity) {
        if (this.handleUnknownExceptionListener != null) {
            this.handleUnknownExceptionListener.onHandleException(this, activity, throwable, finishActivity);
        } else {
            // Logged under the activity's simple class name before the generic alert is shown.
            Log.e(activity.getClass().getSimpleName(), "Unknown exception", throwable);
            showAlert(activity, "Unknown exception", finishActivity);
        }
    }

    public void showAlert(final Activity activity, final int resId) {
        showAlert(activity, activity.getString(resId), false);
    }

    public void showAlert(final Activity activity, final String msg) {
        showAlert(activity, msg, false);
    }

    public void showAlert(final Activity activity, final int resId, final boolean finishActivity) {
        showAlert(activity, activity.getString(resId), finishActivity);
    }

    public void showAlert(final Activity activity, final String msg, final boolean finishActivity) {
        showAlert(activity, msg, finishActivity, null);
    }

    public void showAlert(final Activity activity, final String msg, final boolean finishActivity, final DialogInterface.OnCancelListener extraOnCancelListener) {
        // Alerts requested while the activity is finishing or while another alert is showing are
        // dropped, not queued.
        if (!activity.isFinishing()) {
            if (isExceptionVisible.compareAndSet(false, true)) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setMessage(msg);
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        // Cancel rather than dismiss, so the OK button also runs the cancel
                        // listener that clears the flag and may finish the activity.
                        dialog.cancel();
                    }
                });

                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        isExceptionVisible.set(false);
                        if (extraOnCancelListener != null) {
                            extraOnCancelListener.onCancel(dialogInterface);
                        }
                        // Finishing waits until the user closes the alert, so the message is seen
                        // before the activity goes.
                        if (finishActivity) activity.finish();
                    }
                });

                // The builder can be set up on any thread, but show runs on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An alert also goes without a cancel when its activity is destroyed, for
                        // example on rotation, so its window leaving the screen clears the flag.
                        alertDialog.show().getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(final View view) {
                            }

                            @Override
                            public void onViewDetachedFromWindow(final View view) {
                                isExceptionVisible.set(false);
                            }
                        });
                    }
                });
            }
        }
    }

    public void showToast(final Activity activity, final int resId) {
        showToast(activity, activity.getString(resId));
    }

    public void showToast(final Activity activity, final String msg) {
        // Toasts are dropped while an alert is visible or the activity is finishing.
        if (!activity.isFinishing() && !isExceptionVisible.get()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
