/*
 * GcmBroadcastReceiver hands each push intent here, and onHandleIntent runs it on the
 * IntentService worker thread. onHandleIntent checks that it is a plain message with data, turns
 * four extras into a notification, and always releases the receiver's wake lock. Tapping the
 * notification opens MainActivity_ with the networkId and chatId extras. checkPlayServices is a
 * static helper an activity can call to learn whether Play services are usable.
 */
package nl.obvevio.app.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import nl.obvevio.app.R;
import nl.obvevio.app.ui.activity.MainActivity_;

/**
 * Handles a push message: data keys "networkId" and "chatId" say which chat it is about,
 * "title" and "message" what the notification shows.
 */
public class GcmIntentService extends IntentService {
    /**
     * Every notification posts under this id; pass it to NotificationManager.cancel to remove the
     * current one.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = GcmIntentService.class.getSimpleName();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public static boolean checkPlayServices(Activity activity) {
        // Any result other than SUCCESS, including a version that needs updating, counts as
        // unavailable; only a log line is written and no dialog is shown.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(TAG, "Google Play services not available: " + resultCode);
            return false;
        }
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
        // Send errors, deleted-message notices and empty bundles fall through without a
        // notification.
        if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            sendNotification(extras.getString("networkId"), extras.getString("chatId"),
                    extras.getString("title"), extras.getString("message"));
        }
        // Outside the if, so the wake lock from GcmBroadcastReceiver is released for every intent,
        // shown or not.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // One notification for the app: a newer message replaces it, and its tap opens the newer chat.
    private void sendNotification(String networkId, String chatId, String title, String message) {
        // A missing key gives null here; the builder still puts that null, and
        // MainActivity_.injectExtras_ then sets the field to null. CLEAR_TOP closes any activities
        // above a running MainActivity_.
        Intent open = MainActivity_.intent(this).networkId(networkId).chatId(chatId)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).get();
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent and swaps in the
        // new extras each time.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title != null ? title : getString(R.string.app_name))
                .setContentText(message != null ? message : getString(R.string.push_new_message))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .getNotification(); // build() needs API 16
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
