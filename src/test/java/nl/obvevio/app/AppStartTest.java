/*
 * Checks that the app starts on a clean install: Robolectric's application object is the app class
 * Main_, Main.get returns it, and launching the main screen leads to a visible sign-in screen.
 */
package nl.obvevio.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import nl.obvevio.app.ui.activity.MainActivity_;
import nl.obvevio.app.ui.activity.SignInActivity_;

@RunWith(ObvevioTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void freshInstallStartsAndReachesSignIn() throws Exception {
        // One account is enough, as this test never signs in.
        Host.startServer("anna@example.nl:secret12:COUNSELOR:Anna");
        assertSame(RuntimeEnvironment.getApplication(), Main.get());
        assertTrue(Main.get() instanceof Main_);

        // The main screen starts first; with nobody signed in, the test then expects the sign-in
        // screen.
        MainActivity_ main = Host.launch();
        assertNotNull(main);
        SignInActivity_ signIn = Host.showSignIn();
        assertNotNull(signIn.findViewById(R.id.emailView));
        assertTrue(signIn.findViewById(R.id.signInButton).isShown());
    }
}
