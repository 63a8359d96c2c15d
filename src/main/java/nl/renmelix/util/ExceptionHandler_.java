/*
 * Keeps one ExceptionHandler_ for the whole process, made on first use and returned to every later
 * caller.
 */
package nl.renmelix.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Shared instance: the listeners that Main registers reach every screen that handles its errors
 * through getInstance_.
 */
public final class ExceptionHandler_ extends ExceptionHandler {

    private static ExceptionHandler_ instance_;

    private ExceptionHandler_() {
    }

    public static ExceptionHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while the instance is constructed and put back
            // afterwards, so construction does not report to whatever view is being set up at that
            // moment.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ExceptionHandler_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }
}
