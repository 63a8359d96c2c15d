// Stands in for Crashlytics (not served): start only logs; nothing is reported.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    public static void start(Context context) {
        Log.i("Crashlytics", "Crash reporting stand-in: nothing is sent");
    }
}
