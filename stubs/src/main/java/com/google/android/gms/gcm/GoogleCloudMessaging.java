// Stands in for Google Cloud Messaging in Play services (not served): registration makes an id on
// the device without a network; the message type is read from the broadcast like GCM sends it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** Declares IOException like the library, for callers that handle it; never thrown here. */
    public String register(String... senderIds) throws IOException {
        // The sender ids are ignored; the library registers them with the GCM service.
        return "local-" + UUID.randomUUID();
    }

    /** The broadcast's "message_type" extra; a plain data message has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
