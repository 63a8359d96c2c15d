/*
 * Checks, under Robolectric with ObvevioTestRunner, that an ExceptionHandler still shows a toast
 * and a new alert on a later activity after an earlier alert lost its window without being
 * dismissed. Host.reset() runs after every test.
 */
package nl.renmelix.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nl.obvevio.app.Host;
import nl.obvevio.app.ObvevioTestRunner;

@RunWith(ObvevioTestRunner.class)
public class ExceptionHandlerTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void anAlertGoneWithItsDestroyedActivityLetsLaterAlertsAndToastsShow() {
        ExceptionHandler handler = new ExceptionHandler();
        // setup() takes the activity through create, start and resume, so it has a live window
        // that the first alert can attach to.
        ActivityController<Activity> rotated = Robolectric.buildActivity(Activity.class).setup();
        handler.showAlert(rotated.get(), "first");
        Host.idle();
        // Destroyed, for example on rotation, the activity's windows are taken down as the system
        // does it: the alert is not cancelled.
        rotated.pause().stop().destroy();
        // The decor view is taken out straight through the window manager and dismiss() is never
        // called, so the first dialog still believes it is showing while its window is gone.
        rotated.get().getWindowManager().removeViewImmediate(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        handler.showToast(next, "toast");
        handler.showAlert(next, "second");
        Host.idle();
        // Both checks read only the latest toast and dialog, so they pass only if both later calls
        // were shown; if the second alert were skipped, the dialog check would still find "first".
        assertEquals("toast", ShadowToast.getTextOfLatestToast());
        assertEquals("second", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
