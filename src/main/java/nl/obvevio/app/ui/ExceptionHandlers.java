/*
 * Wires listeners into an ExceptionHandler so each exception type gets a matching alert. A
 * ProcessingException is unwrapped and its cause handled again. Connection failures and internal
 * server errors show fixed messages. Anything unmatched is logged and shown by class name.
 * Authorization failures invalidate the current account and restart at MainActivity.
 */
package nl.obvevio.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import org.apache.http.conn.HttpHostConnectException;

import java.net.UnknownHostException;

import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ProcessingException;

import nl.renmelix.util.ExceptionHandler;
import nl.obvevio.app.R;
import nl.obvevio.app.auth.ObvevioAccountManager;
import nl.obvevio.app.data.model.exceptions.InvalidCredentialsException;
import nl.obvevio.app.ui.activity.MainActivity_;

/**
 * Class that contains pre-defined exception listeners
 */
public class ExceptionHandlers {

	// Cannot instantiate
	private ExceptionHandlers() {
	}

	/**
	 * The unauthorized listener captures the account manager, so it must stay usable for as long
	 * as the handler does.
	 */
	public static void registerListeners(ExceptionHandler handler, final ObvevioAccountManager accountManager) {
		// If a processingexception is given, try handling the cause of the exception instead
		handler.registerListener(ProcessingException.class, new ExceptionHandler.OnHandleExceptionListener() {
			@Override
			public void onHandleException(ExceptionHandler handler, Activity activity, Throwable throwable, boolean finishActivityOnDialogDismiss) {
				Throwable cause = throwable.getCause();
				if (cause != null) {
					// Handling the cause again means a wrapped UnknownHostException reaches
					// whichever listener is registered for that type.
					handler.handle(activity, cause, finishActivityOnDialogDismiss);
				}
				else {
					handler.handleUnknown(activity, throwable, finishActivityOnDialogDismiss);
				}
			}
		});

		// Handle connection problems
		ExceptionHandler.OnHandleExceptionListener noConnectionListener = new ExceptionHandler.OnHandleExceptionListener() {
			@Override
			public void onHandleException(ExceptionHandler handler, Activity activity, Throwable throwable, boolean finishActivityOnDialogDismiss) {
				handler.showAlert(activity, activity.getString(R.string.error_cannot_connect_host), finishActivityOnDialogDismiss);
			}
		};
		// A single listener instance serves both connection failures with the same cannot-connect
		// message.
		handler.registerListener(HttpHostConnectException.class, noConnectionListener);
		handler.registerListener(UnknownHostException.class, noConnectionListener);

		// Handle an internal server error
		handler.registerListener(InternalServerErrorException.class, new ExceptionHandler.OnHandleExceptionListener() {
			@Override
			public void onHandleException(ExceptionHandler handler, Activity activity, Throwable throwable, boolean finishActivityOnDialogDismiss) {
				handler.showAlert(activity, activity.getString(R.string.error_internal_server), finishActivityOnDialogDismiss);
			}
		});

		// Handle unknown exceptions
		handler.registerUnknownExceptionListener(new ExceptionHandler.OnHandleExceptionListener() {
			@Override
			public void onHandleException(ExceptionHandler handler, Activity activity, Throwable throwable, boolean finishActivityOnDialogDismiss) {
				Log.e(activity.getClass().getSimpleName(), "Unexpected exception", throwable);
				// The message names the cause's class when there is one. For example, a
				// RuntimeException that wraps an IOException is shown as IOException.
				handler.showAlert(activity, activity.getString(R.string.error_unknown, (throwable.getCause() == null ? throwable : throwable.getCause()).getClass().getSimpleName()), finishActivityOnDialogDismiss);
			}
		});

		// Handle not authorized exceptions: invalidate account and send user back to the main activity
		ExceptionHandler.OnHandleExceptionListener unauthorizedListener = new ExceptionHandler.OnHandleExceptionListener() {
			@Override
			public void onHandleException(ExceptionHandler handler, final Activity activity, Throwable throwable, boolean finishActivityOnDialogDismiss) {
				// The account is invalidated only when one is signed in; with none there is
				// nothing to clear.
				if (accountManager.getCurrentAccount() != null) {
					accountManager.invalidateCurrentAccount(true);
				}
				// The third argument here is true rather than the caller's
				// finishActivityOnDialogDismiss, and cancelling the dialog opens MainActivity.
				handler.showAlert(activity, activity.getString(R.string.error_unauthorized), true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// NEW_TASK together with CLEAR_TASK drops the whole back stack, so the
						// user cannot go back into screens that relied on the invalidated account.
						MainActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
					}
				});
			}
		};
		handler.registerListener(NotAuthorizedException.class, unauthorizedListener);
		handler.registerListener(InvalidCredentialsException.class, unauthorizedListener);
	}

}
