/*
 * Checks the clipboard watcher and the floating window it opens, against a page host run by
 * ServerTest. Clipboard runs in the foreground and reacts to each copied clip. A Facebook link
 * either starts FloatingWindow with the clip text, or posts a notice when overlays are not
 * allowed. FloatingWindow is then driven by tapping its views in the window manager. Its tap path
 * is checked for storage permission, host and page content before a download request is made.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends ServerTest {

    /**
     * Every helper goes through this one Application, so clips, notifications, started services
     * and windows all land in the same shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The clip label is empty because only the text matters; the checks right after each copy
     * expect the reaction to have happened by the time this returns.
     */
    private void copy(String text) {
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * Gives null when no notification with that id was posted; the tests expect ids 1 and 4.
     */
    private Notification notice(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /**
     * Builds the window the way Clipboard would start it, with the clip under the "newClip" extra,
     * and runs create plus one start command with startId 1.
     */
    private FloatingWindow floatingWindow(String clip) {
        return Robolectric.buildService(FloatingWindow.class, new Intent().putExtra("newClip", clip)).create().startCommand(0, 1).get();
    }

    /**
     * The most recently added window view is taken to be the window under test; with no views at
     * all, get(-1) throws IndexOutOfBoundsException.
     */
    private void click(int id) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        views.get(views.size() - 1).findViewById(id).performClick();
    }

    @Test
    public void copiedFacebookLinkStartsFloatingWindowOrPostsNotice() {
        // Two start commands, startIds 1 and 2, reach the same instance before any clip is copied.
        ServiceController<Clipboard> service = Robolectric.buildService(Clipboard.class).create().startCommand(0, 1).startCommand(0, 2);
        Clipboard clipboard = service.get();
        Notification foreground = shadowOf(clipboard).getLastForegroundNotification();
        // Channel id and title are joined so that one assertEquals checks both.
        assertEquals("channel1 " + app.getString(R.string.DownloadService), foreground.getChannelId() + " " + foreground.extras.getString(Notification.EXTRA_TITLE));
        ShadowSettings.setCanDrawOverlays(true);
        copy("no link here");
        assertNull(shadowOf(app).getNextStartedService());
        // A link inside other text still counts, and the whole clip text, not just the link, is
        // handed on in "newClip".
        copy("look at fb.watch/abc");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWindow.class.getName(), started.getComponent().getClassName());
        assertEquals("look at fb.watch/abc", started.getStringExtra("newClip"));
        // Exactly one service start per matching copy.
        assertNull(shadowOf(app).getNextStartedService());

        // Without overlay permission a link starts nothing and instead posts notice 1, titled
        // GrantDrawOver.
        ShadowSettings.setCanDrawOverlays(false);
        copy("https://www.facebook.com/reel/2");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.GrantDrawOver), notice(1).extras.getString(Notification.EXTRA_TITLE));

        // Once destroyed, the service no longer reacts to copies, even with overlay permission
        // back.
        service.destroy();
        ShadowSettings.setCanDrawOverlays(true);
        copy("https://www.facebook.com/reel/5");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tapWithStorageDownloadsThePagesVideo() throws Exception {
        serve("reel/3", PAGE);
        // Both storage permissions are granted so the tap reaches the fetch and download path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FloatingWindow window = floatingWindow("look at www.facebook.com/reel/3");
        click(R.id.root_container);
        // The window stops itself at once and shows CheckingURL; the request is awaited because it
        // arrives only after that.
        assertTrue(shadowOf(window).isStoppedBySelf());
        assertEquals(app.getString(R.string.CheckingURL), ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        await(() -> shadowOf(downloads).getRequestCount() == 1);
        // The exact video address is expected, query string included.
        assertEquals("http://video.example/v/clip.mp4?x=1", window.videoUrl);
    }

    @Test
    public void closeStopsAndTapRejectsMissingStorageForeignHostsAndPagesWithoutVideo() throws Exception {
        // The host is example.org; the Facebook text appears only in the query, so the tap should
        // reject it as a foreign host.
        FloatingWindow window = floatingWindow("http://example.org/?u=fb.com/x");
        click(R.id.close_btn);
        assertTrue(shadowOf(window).isStoppedBySelf());
        // Tapping again after close reaches the same view; without storage permission the result
        // is notice 4, titled storgeper.
        click(R.id.root_container);
        assertEquals(app.getString(R.string.storgeper), notice(4).extras.getString(Notification.EXTRA_TITLE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.root_container);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.enter_valid_url)));

        // A page with no video ends, after the fetch, in the Pleasetryagainlater toast, so the
        // toast is awaited.
        serve("reel/4", "<html></html>");
        floatingWindow("http://www.facebook.com/reel/4");
        // The new window's view was added last, so click lands on it and not on the closed one.
        click(R.id.root_container);
        await(() -> app.getString(R.string.Pleasetryagainlater).equals(ShadowToast.getTextOfLatestToast()));
    }
}
