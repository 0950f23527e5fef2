/*
 * Checks MainActivity with a config row written straight into the database, so no server is
 * needed. It covers drawer navigation and its fragment back stack, the options menu, and the
 * back-press exit dialog with ads chosen by adsEnabled and adNetwork. It also covers starting the
 * Clipboard service or asking for notification permission, the rate prompt's thresholds, and a
 * pending link popup that outlives recreation. Work that MainActivity posts is flushed by idling
 * the main looper before each check.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import unnamed.ConfigRepository;
import unnamed.HistoryFragment;
import unnamed.HomeFragment;
import unnamed.SettingsFragment;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.services.Clipboard;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The Play Store page for the app's package; both the share text and the rate action are
     * expected to open it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook";

    private void storeConfig(String adsEnabled, String adNetwork) {
        // Values go in table column order: id, publisher id, adsEnabled, adNetwork. Fixing id 1
        // with INSERT OR REPLACE makes repeated calls replace one row instead of adding rows.
        new ConfigRepository(app).getWritableDatabase().execSQL("INSERT OR REPLACE INTO config VALUES (1, 'pub-1', ?, ?)", new Object[]{adsEnabled, adNetwork});
    }

    /**
     * The row is written before the activity is built so that its creation sees that config.
     */
    private MainActivity launch(String adsEnabled, String adNetwork) {
        storeConfig(adsEnabled, adNetwork);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Calls the listener directly instead of clicking the drawer; idling then runs the posted
     * fragment transactions.
     */
    private static void select(MainActivity main, int item) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerShowsFragmentsAndOpensPages() {
        MainActivity main = launch("1", "admob");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        // The drawer is opened first so the next check shows that selecting an item closes it.
        main.drawerLayout.openDrawer(GravityCompat.START);
        select(main, R.id.nav_history);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Selecting history again still adds a transaction, so two entries are on the back stack.
        select(main, R.id.nav_history);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HistoryFragment);
        select(main, R.id.nav_settings);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        // With more than one entry, back pops to HistoryFragment and the checked drawer item
        // follows; compare the exit dialog when one entry is left.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_history, main.navigationView.getCheckedItem().getItemId());

        select(main, R.id.nav_share);
        // Share starts a chooser; the text sits in the wrapped intent under EXTRA_INTENT.
        Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));
        select(main, R.id.more_app);
        assertEquals(Intent.ACTION_VIEW, started(main).getAction());
        select(main, R.id.web_version);
        assertEquals("https://www.web-version.example", started(main).getDataString());
        select(main, R.id.nav_about_us);
        assertEquals("Version 0.0.4.3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void optionsMenuClearsDataButPrefsAndDatabases() throws Exception {
        MainActivity main = launch("1", "admob");
        // The app data folder is taken as the parent of the cache folder.
        File dataDir = main.getCacheDir().getParentFile();
        File kept = new File(dataDir, "shared_prefs/kept.xml");
        File gone = new File(dataDir, "files/video.mp4");
        kept.getParentFile().mkdirs();
        gone.getParentFile().mkdirs();
        assertTrue(kept.createNewFile() && gone.createNewFile());
        shadowOf(main).clickMenuItem(R.id.clear_app_data);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(gone.exists());
        shadowOf(main).clickMenuItem(R.id.clear_app_data);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gone.exists() || gone.getParentFile().exists());
        assertTrue(kept.exists() && new File(dataDir, "databases/config.db").exists());

        // Help opens HowToUse, and Rate opens the STORE page.
        shadowOf(main).clickMenuItem(R.id.menu_help);
        assertEquals(HowToUse.class.getName(), started(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_rate);
        assertEquals(STORE, started(main).getDataString());
    }

    @Test
    public void backWithOneEntryShowsExitDialogWithAdsPerConfig() {
        MainActivity main = launch("1", "admob");
        // The log is cleared so that index 0 is the first entry after back: the consent form comes
        // before the ad loader, which logs "admob".
        ShadowLog.clear();
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ConsentForm", ShadowLog.getLogs().get(0).tag);
        assertEquals("admob", ShadowLog.getLogsForTag("NativeAdLoader").get(0).msg);
        // Cancel dismisses the dialog without finishing; the next back shows a new dialog, and its
        // Exit finishes the activity.
        exit.findViewById(R.id.tvCancel).performClick();
        assertFalse(exit.isShowing() || main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvExit).performClick();
        assertTrue(main.isFinishing());

        // With adsEnabled "0" both ad views are GONE.
        main = launch("0", "admob");
        main.onBackPressed();
        assertEquals(View.GONE, main.nativeAdTemplate.getVisibility());
        assertEquals(View.GONE, main.startAppAdContainer.getVisibility());
    }

    @Test
    public void notificationsStartClipboardOrAskForPermission() {
        launch("1", "admob");
        // Notifications are enabled by default here, so creation starts Clipboard.
        assertEquals(Clipboard.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // With notifications off, no service starts and a permission is requested instead.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        // Grant result 0 is PERMISSION_GRANTED, which shows the granted snackbar.
        main.onRequestPermissionsResult(0, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notification_permission_granted), ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // Empty arrays count as a denial.
        main.onRequestPermissionsResult(0, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notification_permission_denied), ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void ratePromptNeedsThreeDaysAndFiveLaunchesAndStops() {
        // Installed 4 days ago with 3 launches. The first launch brings the count to 4, below 5,
        // so there is no dialog; the second brings it to 5, and 4 days is at least 3, so the
        // prompt shows.
        app.getSharedPreferences("rate_dialog", 0).edit().putLong("install_date", System.currentTimeMillis() - 4 * 86_400_000L).putInt("launches", 3).apply();
        launch("1", "admob");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting opens STORE and sets "stopped", so the prompt is not shown again.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORE, started(main).getDataString());
        assertTrue(app.getSharedPreferences("rate_dialog", 0).getBoolean("stopped", false));
    }

    @Test
    public void pendingPopupSurvivesRecreationUntilDismissed() {
        storeConfig("1", "admob");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The popup is requested, then the activity is recreated; the new instance must show it
        // again with the same link.
        controller.get().showPopup("https://www.facebook.com/reel/1");
        controller.recreate();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("https://www.facebook.com/reel/1", ((TextView) popup.findViewById(R.id.popup_link)).getText().toString());
        popup.findViewById(R.id.popup_cancel).performClick();
        // Cancel closes the popup and clears the pending link in popupViewModel.
        assertFalse(popup.isShowing() || controller.get().popupViewModel.hasPending());
    }
}
