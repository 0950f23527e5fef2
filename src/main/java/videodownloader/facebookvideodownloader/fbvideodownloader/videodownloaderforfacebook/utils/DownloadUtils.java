/*
 * Static helpers around downloading: init prepares the public download folder, startDownload hands
 * a URL to the system DownloadManager, findLink pulls a link out of free text, and createFileName
 * derives the saved file name. DownloadPopup calls them in the order findLink, init,
 * createFileName, startDownload.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.regex.Matcher;

public class DownloadUtils {

    /** Where downloads go; set by init(). */
    public static File downloadFolder;

    /**
     * Must run before downloadFolder is read; calling it again rebuilds the same File, which does
     * no harm.
     */
    public static void init() {
        downloadFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VideoDownloader");
        // mkdirs returns false when the folder already exists, and that result is ignored.
        downloadFolder.mkdirs();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean hasReadStoragePermission(Context context) {
        // Only checks whether the permission is granted now; nothing is requested.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Enqueues url with DownloadManager into folder/fileName; the title is the file name. */
    public static long startDownload(String url, File folder, Context context, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        // The system notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The destination is an exact file in the given folder; the test expects the download
        // folder's clip.mp4 as the local URI.
        request.setDestinationUri(Uri.fromFile(new File(folder, fileName)));
        // The returned id identifies this download in DownloadManager queries and in its
        // completion broadcast.
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** The first link in text, with http:// when it has no scheme; text itself when it holds none. */
    public static String findLink(String text) {
        // Finds the first web-URL match anywhere in the text, not only at its start.
        Matcher link = Patterns.WEB_URL.matcher(text);
        // With no match, the whole text is returned unchanged.
        return link.find() ? URLUtil.guessUrl(link.group()) : text;
    }

    /** The video URL's last path segment as an .mp4 name. */
    public static String createFileName(String videoUrl) {
        // Query and fragment are not part of the path, so a URL ending in clip.mp4?x=1 gives
        // clip.mp4.
        String name = Uri.parse(videoUrl).getLastPathSegment();
        // A URL with no path, such as an empty string, has no last segment, so the current time in
        // milliseconds is used instead.
        if (name == null) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // A segment such as 1 becomes 1.mp4, while clip.mp4 is kept as it is; URLs whose last
        // segments differ therefore get different names.
        return name.endsWith(".mp4") ? name : name + ".mp4";
    }
}
