/*
 * Reacts to DownloadManager broadcasts. When a download finishes, it looks up that download by its
 * id. If the download succeeded, it shows a toast, builds a small thumbnail from the saved video
 * file and stores the title, path, size and thumbnail in the download history database.
 * Notification-click broadcasts are accepted but do nothing.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.adapters;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.DownloadCompletionNotifier;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.DownloadHistoryDatabase;

public class DownloadReceiver extends BroadcastReceiver {

    String localPath;

    Bitmap thumbnail;
    private DownloadHistoryDatabase database;
    DownloadManager downloadManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        database = new DownloadHistoryDatabase(context);

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            Bundle extras = intent.getExtras();

            downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query();
            // The id from the broadcast extras selects only the row for the download that just
            // finished, so the cursor holds at most one row.
            q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
            Cursor c = downloadManager.query(q);
            if (c == null) {
                return;
            }
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Only successful downloads are recorded; any other status falls through to the
                // cursor close with nothing saved.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // process download
                    new DownloadCompletionNotifier(context);
                    Toast.makeText(context, "Download Completed", Toast.LENGTH_LONG).show();

                    String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    long file_size = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // COLUMN_LOCAL_URI holds a file URI, and getPath strips the scheme to give the
                    // filesystem path used for both the thumbnail and the stored record.
                    localPath = Uri.parse(localUri).getPath();
                    // MINI_KIND asks for a small thumbnail. createVideoThumbnail returns null if
                    // the file cannot be decoded, and that null goes to insertDownload as it is.
                    thumbnail = ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Video.Thumbnails.MINI_KIND);

                    // The helper is closed straight after the single insert because onReceive
                    // builds a new one on every broadcast.
                    database.insertDownload(title, localPath, file_size, thumbnail);
                    database.close();

                    c.close();
                }
            }
            c.close();

        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {

        }
    }

}
