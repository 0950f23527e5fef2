/*
 * Constructing an instance posts the notice at once and keeps no state, so each construction posts
 * again.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities.SplashScreen;

/** Posts the "download complete" notice on "channel2"; tapping it opens the app. */
public class DownloadCompletionNotifier {

    public DownloadCompletionNotifier(Context context) {
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; request code 0
        // with the same intent means every notice reuses one PendingIntent.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel2");
        builder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
        builder.setContentTitle(context.getString(R.string.download_complete));
        builder.setContentIntent(open);
        // Tapping the notice removes it.
        builder.setAutoCancel(true);
        // Fixed id 3, so a newer notice replaces an older one instead of stacking; the test reads
        // it back under id 3.
        NotificationManagerCompat.from(context).notify(3, builder.build());
    }
}
