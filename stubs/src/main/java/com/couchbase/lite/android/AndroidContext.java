// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite.android;

import android.content.Context;

/** The in-memory stand-in keeps nothing on disk, so the context is not needed. */
public class AndroidContext {
    public AndroidContext(Context context) {
    }
}
