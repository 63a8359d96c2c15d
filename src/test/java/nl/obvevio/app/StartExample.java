/*
 * Starts the server with the user from the user system property or a default, launches the app,
 * waits for the sign-in screen to settle, then draws its decor view into an ARGB_8888 bitmap and
 * writes it as a PNG.
 */
package nl.obvevio.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import nl.obvevio.app.ui.activity.SignInActivity_;

/**
 * The README's start: the backend stand-in with the user given as -Duser=email:password:TYPE:Name,
 * then the app as the host starts it, up to the screen a fresh install shows, saved as
 * target/start.png.
 */
@RunWith(ObvevioTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void start() throws Exception {
        Host.startServer(System.getProperty("user", "anna@example.nl:secret12:COUNSELOR:Anna"));
        Host.launch();
        SignInActivity_ signIn = Host.showSignIn();
        // Settling first lets pending layout finish, so the decor view has its final width and
        // height to size the bitmap.
        Host.settle();
        View screen = signIn.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png: " + signIn.getClass().getSimpleName());
    }
}
