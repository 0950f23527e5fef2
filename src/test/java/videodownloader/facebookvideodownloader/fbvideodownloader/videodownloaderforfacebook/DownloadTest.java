/*
 * Robolectric tests for the download flow, end to end from the home text field to DownloadManager,
 * plus the history list and the settings buttons. Each test serves its pages through ServerTest's
 * local server, builds MainActivity after seeding config row 1, and uses await so background work
 * can post its results to the main looper before the asserts run.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.ConfigRepository;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities.MainActivity;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.utils.DownloadUtils;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ServerTest {

    /**
     * The Robolectric application, fresh for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system DownloadManager; it records enqueued requests, so tests can count and
     * inspect them without any real download.
     */
    private final ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));

    /**
     * Seeds config row 1, the row ConfigRepository.getConfig reads, then creates the activity and
     * takes it through its lifecycle to resumed.
     */
    private MainActivity main() {
        // The five columns are filled by position; the last two come from bound arguments.
        new ConfigRepository(app).getWritableDatabase().execSQL("INSERT INTO config VALUES (1, 'pub-1', ?, ?)", new Object[]{"1", "admob"});
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Types a link, presses the home download button, then presses Download in the newest dialog;
     * the link is expected to pass the host check.
     */
    private static void download(MainActivity main, String link) {
        ((EditText) main.findViewById(R.id.url_input)).setText(link);
        main.findViewById(R.id.download_button).performClick();
        // The Download click closes the popup at once, while the fetch goes on in its own thread.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_download).performClick();
    }

    @Test
    public void homeLinkDownloadsThePagesVideo() throws Exception {
        // The served page carries an og:video tag pointing at a clip.mp4 URL with a query string.
        serve("reel/1", PAGE);
        MainActivity main = main();
        ((EditText) main.findViewById(R.id.url_input)).setText("look at www.facebook.com/reel/1");
        main.findViewById(R.id.download_button).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup shows the text exactly as typed, words and all; only Download extracts the
        // link.
        assertEquals("look at www.facebook.com/reel/1", ((TextView) popup.findViewById(R.id.popup_link)).getText().toString());
        popup.findViewById(R.id.popup_download).performClick();
        // Right after the click, both the dialog and the pending state are cleared, before the
        // page has even been fetched.
        assertFalse(popup.isShowing() || main.popupViewModel.hasPending());
        // The enqueue happens only after the background fetch posts back to the main looper, so
        // the test polls instead of asserting at once.
        await(() -> downloads.getRequestCount() == 1);
        Cursor request = app.getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        request.moveToFirst();
        // The enqueued URI is the og:video content unchanged, query string included.
        assertEquals("http://video.example/v/clip.mp4?x=1", request.getString(request.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The destination drops the query: the file is clip.mp4 in the download folder.
        assertEquals("file://" + new File(DownloadUtils.downloadFolder, "clip.mp4").getPath(), request.getString(request.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
    }

    /**
     * Checks three refusals: a link to another host, a page without og:video, and a page the
     * server does not have.
     */
    @Test
    public void invalidLinkOrPageWithoutVideoDownloadsNothing() throws Exception {
        MainActivity main = main();
        ((EditText) main.findViewById(R.id.url_input)).setText("https://example.org/reel/1");
        main.findViewById(R.id.download_button).performClick();
        // Rejected at the host check: a toast and no dialog at all.
        assertEquals(app.getString(R.string.enter_valid_url), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
        // This page has only an og:title tag, so the video URL stays empty.
        serve("reel/2", "<html><head><meta property=\"og:title\" content=\"x\"></head></html>");
        for (String link : new String[]{"http://www.facebook.com/reel/2", "http://fb.watch/missing"}) {
            // Resetting the toasts means the await below cannot match the previous round's toast.
            ShadowToast.reset();
            download(main, link);
            // Both cases end in the retry toast from the failed enqueue.
            await(() -> app.getString(R.string.Pleasetryagainlater).equals(ShadowToast.getTextOfLatestToast()));
        }
        // Neither attempt reached DownloadManager.
        assertEquals(0, downloads.getRequestCount());
        assertEquals("clip.mp4", DownloadUtils.createFileName("http://video.example/v/clip.mp4?x=1"));
        // The last segments 1 and 2 give 1.mp4 and 2.mp4.
        assertNotEquals(DownloadUtils.createFileName("http://video.example/v/1"), DownloadUtils.createFileName("http://video.example/v/2"));
    }

    /**
     * Sends the completion broadcast for a successful, a failed and an unknown download id, then
     * checks what History records and lists.
     */
    @Test
    public void onlySuccessfulDownloadsAreRecordedAndListed() {
        // Sets downloadFolder, which the expected path below also uses.
        DownloadUtils.init();
        long done = DownloadUtils.startDownload("http://video.example/v/a.mp4", DownloadUtils.downloadFolder, app, "a.mp4");
        long failed = DownloadUtils.startDownload("http://video.example/v/b.mp4", DownloadUtils.downloadFolder, app, "b.mp4");
        // Only the shadow request's status and size are set; nothing is downloaded.
        shadowOf(downloads.getRequest(done)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(downloads.getRequest(done)).setTotalSize(2048);
        shadowOf(downloads.getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        // Id 99 was never enqueued; it is sent between the others to show that an unknown id
        // records nothing and does not keep the later success from being recorded.
        for (long id : new long[]{failed, 99, done}) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        // Runs the broadcast receivers queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Cursor rows = new DownloadHistoryDatabase(app).getDownloads();
        // Only the successful download produced a row.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Row columns by position: the title is the file name, the size is the total size set
        // above, and the path is the file in the download folder.
        assertEquals("a.mp4 2048 " + new File(DownloadUtils.downloadFolder, "a.mp4").getPath(), rows.getString(1) + " " + rows.getLong(3) + " " + rows.getString(2));
        // The completion notice uses fixed id 3 on channel2.
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
        assertEquals("channel2", notice.getChannelId());
        // The test also expects a completion toast with this text.
        assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());

        // A second row with a 4 by 4 thumbnail, inserted later, so it has the higher _id and is
        // listed first.
        new DownloadHistoryDatabase(app).insertDownload("c.mp4", "/sdcard/c.mp4", 10, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        MainActivity main = main();
        // Navigation is driven by calling the item handler directly; idling then lets the fragment
        // transaction run.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_history));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // Both the recorded download and the inserted row are listed.
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 is the newest row, c.mp4.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("file:///sdcard/c.mp4 video/*", play.getDataString() + " " + play.getType());
    }

    /**
     * Each button opens a system settings page for this app's package; the started intents are
     * read back in click order.
     */
    @Test
    public void settingsButtonsOpenPermissionPages() {
        MainActivity main = main();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_settings));
        // Lets the fragment transaction finish, so the buttons exist in the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        String page = "package:" + main.getPackageName();
        main.findViewById(R.id.allow_floating).performClick();
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + page, overlay.getAction() + overlay.getDataString());
        main.findViewById(R.id.allow_storage).performClick();
        Intent storage = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + page, storage.getAction() + storage.getDataString());
    }
}
