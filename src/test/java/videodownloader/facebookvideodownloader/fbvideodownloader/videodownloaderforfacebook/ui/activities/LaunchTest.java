/*
 * Checks the launch path: SplashScreen fetches the config document from ServerTest's server, keeps
 * it as a single row in the config table, then opens FaceAppIntro and finishes. A failed fetch and
 * a missing network each lead to a dialog that cannot be cancelled, and both are retried from
 * their buttons. FaceAppIntro opens MainActivity on tap, and finishes straight into MainActivity
 * once KEY_MAIN_OPENED is set. Each test shares the server through serveConfig, stopServer and
 * startServer, and waits with await.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.ConfigRepository;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The intent comes from the activity's shadow queue and is removed from it, so a second call
     * waits for a later start.
     */
    private static Intent awaitStarted(SplashScreen splash) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void launchStoresConfigThenOpensIntro() throws Exception {
        serveConfig("1", "admob");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(FaceAppIntro.class.getName(), awaitStarted(splash).getComponent().getClassName());
        // Finishing is awaited on its own because it may come after the next activity has been
        // started.
        await(splash::isFinishing);
        AppConfig config = new ConfigRepository(app).configDao().getConfig();
        // The stored publisher id is expected to be "pub-1" for the served document.
        assertEquals("pub-1", config.getPublisherId());
        assertEquals("admob", config.getAdNetwork());
    }

    @Test
    public void configTableIsClearedToOneRowAndUpdatedOnRelaunch() throws Exception {
        ConfigRepository repository = new ConfigRepository(app);
        // Two rows with ids 5 and 6 exist before launch; the fetched config must leave exactly one
        // row.
        repository.getWritableDatabase().execSQL("INSERT INTO config (id, adsEnabled) VALUES (?, ?), (?, ?)", new Object[]{5, "1", 6, "1"});
        serveConfig("0", "admob");
        awaitStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertEquals(1, repository.getCount());
        // A second launch with another network still leaves one row, now holding "startApp".
        serveConfig("1", "startApp");
        awaitStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertEquals(1, repository.getCount());
        assertEquals("startApp", repository.configDao().getConfig().getAdNetwork());
    }

    @Test
    public void failedFetchShowsErrorDialogAndTryAgainRefetches() throws Exception {
        // With the server down the fetch fails; the dialog cannot be cancelled, so only its
        // buttons move on.
        stopServer();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(refused).isCancelable());
        // The server is back but serves no config yet, so Try again fails again: a new dialog
        // instance, compared by reference, and no started activity.
        startServer();
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Only once the config is served does the next Try again reach FaceAppIntro.
        serveConfig("1", "admob");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(FaceAppIntro.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void noNetworkDialogRetriesAndExits() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The real network is saved so it can be restored before the final refresh.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the offline dialog is shown during setup, so it is read without
        // waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(offline).isCancelable());
        // The animation is cleared first, so a non-null animation after the click shows that the
        // click started it.
        offline.findViewById(R.id.img).clearAnimation();
        offline.findViewById(R.id.nointernet).performClick();
        assertTrue(offline.findViewById(R.id.img).getAnimation() != null);
        // Exit finishes SplashScreen.
        offline.findViewById(R.id.exit).performClick();
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        offline = ShadowDialog.getLatestDialog();
        // Refresh while still offline replaces the dialog with a new one that is showing.
        offline.findViewById(R.id.refresh).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != offline && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        serveConfig("1", "admob");
        // After the network returns and the config is served, refresh proceeds to FaceAppIntro.
        ShadowDialog.getLatestDialog().findViewById(R.id.refresh).performClick();
        assertEquals(FaceAppIntro.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void introOpensMainAndIsSkippedOnceMainWasOpened() {
        FaceAppIntro intro = Robolectric.buildActivity(FaceAppIntro.class).setup().get();
        intro.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // With KEY_MAIN_OPENED true, a new intro finishes at once and opens MainActivity itself.
        AppPreferences.getInstance(app).put(AppPreferences.KEY_MAIN_OPENED, true);
        intro = Robolectric.buildActivity(FaceAppIntro.class).setup().get();
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
