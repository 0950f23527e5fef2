/*
 * Builds SplashScreen and then, on each pass, builds whichever activity the current one started,
 * passing it that activity's intent, until the new one is a FragmentActivity. It prints each
 * screen and each button it taps. It then reports the fragment placed in R.id.fragment_container
 * and the config row that ConfigRepository holds. The HTTP server is shared state for the whole
 * walk, so it is started first and stopped last.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import unnamed.AppConfig;
import unnamed.ConfigRepository;
import unnamed.ConfigServer;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities.SplashScreen;

/**
 * Starts the app from its launcher with the config stand-in serving stubs/config, and prints each
 * screen it reaches. Robolectric is the Android host. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Started before the first activity is built so that any request made during setup finds
        // it listening; 8089 matches ConfigServer.main's default port, and the relative folder
        // resolves against the working directory.
        HttpServer server = ConfigServer.start(8089, Path.of("stubs/config").toAbsolutePath());
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("Screen: SplashScreen");
        // The loop has no step limit, so it ends only if the chain of started activities reaches a
        // FragmentActivity.
        while (!(screen instanceof FragmentActivity)) {
            // The lambda below can only capture an effectively final variable, and screen is
            // reassigned on every pass.
            Activity current = screen;
            // Only screens with a start button are tapped; any other screen is expected to start
            // its successor on its own.
            if (screen.findViewById(R.id.start) != null) {
                System.out.println("Tap: " + ((Button) screen.findViewById(R.id.start)).getText());
                screen.findViewById(R.id.start).performClick();
            }
            // A one-element array lets the lambda store the intent it finds, since a captured
            // local cannot be assigned.
            Intent[] next = new Intent[1];
            // getNextStartedActivity removes the intent from the shadow's queue, so the assignment
            // keeps the one intent that ended the wait.
            ServerTest.await(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
            Class<Activity> type = (Class<Activity>) Class.forName(next[0].getComponent().getClassName());
            // Passing the started intent gives the new activity the same extras the app sent.
            screen = Robolectric.buildActivity(type, next[0]).setup().get();
            System.out.println("Screen: " + type.getSimpleName());
        }
        System.out.println("Showing: " + ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getSimpleName());
        // Reads back the row saved while the screens ran, using the last activity as the database
        // context.
        AppConfig config = new ConfigRepository(screen).configDao().getConfig();
        System.out.println("Stored config: publisherId=" + config.getPublisherId() + " adsEnabled=" + config.getAdsEnabled() + " adNetwork=" + config.getAdNetwork());
        server.stop(0);
    }
}
