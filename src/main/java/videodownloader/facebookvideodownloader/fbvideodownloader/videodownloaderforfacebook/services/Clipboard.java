/*
 * Runs as a foreground service that watches the system clipboard and passes copied text that
 * mentions a Facebook link to the FloatingWindow service. onStartCommand posts a persistent
 * low-priority notification, then registers one clipboard listener. The listener is kept in
 * clipListener so repeated starts add no second one and onDestroy can remove it. Each clipboard
 * change reads the text of the first clip item and hands it to handleClip. handleClip either
 * starts FloatingWindow with that text or, on Android M and later without overlay permission,
 * posts a notification that leads to the overlay permission screen.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities.MainActivity;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities.SplashScreen;

public class Clipboard extends Service {

    /**
     * Overwritten with the text of each new clip and passed straight to handleClip.
     */
    String lastClipText = "";
    private ClipboardManager clipboardManager;
    private NotificationManagerCompat notificationManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;


    /**
     * The match is a plain substring test on the whole text, so "watch fb.watch/abc now" matches
     * as well as a bare link, and text with none of the three markers is ignored without any
     * notice. Overlay permission is checked here because FloatingWindow draws its view over other
     * apps.
     */
    public void handleClip(String clip) {
        if (clip.contains("facebook.com/") || clip.contains("fb.com/")||clip.contains("fb.watch/") ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !Settings.canDrawOverlays(getApplicationContext())) {

                // The "package:" URI opens this app's own entry on the overlay-permission settings
                // page.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel2");
                builder.setSmallIcon(R.drawable.logo);
                builder.setContentTitle(getString(R.string.GrantDrawOver));
                builder.setContentText(getString(R.string.ThisAppNeeds));
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setCategory("service");
                builder.setColor(Color.BLUE);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                Notification buildNotification = builder.build();
                // Reusing id 1 means repeated copies replace this notice rather than stacking
                // them, and auto-cancel removes it once tapped.
                notificationManager.notify(1, buildNotification);

            } else {
                Intent intent = new Intent(getApplicationContext(), FloatingWindow.class);
                intent.putExtra("newClip", clip);
                // The text travels as the "newClip" extra, which FloatingWindow.onStartCommand
                // stores as the URL it will fetch.
                getApplicationContext().startService(intent);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clipListener is still null if the service is destroyed before onStartCommand has
        // registered it.
        if (clipListener != null) clipboardManager.removePrimaryClipChangedListener(clipListener);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set here, before the listener is registered, because handleClip uses notificationManager
        // for the permission notice.
        notificationManager = NotificationManagerCompat.from(this);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashScreen.class), 0);
        Intent StopIntent = new Intent(this, MainActivity.class);
        StopIntent.putExtra("notificationId", 2);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel1");
        builder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        // Ongoing and without a timestamp, so the user cannot swipe it away; tapping it opens
        // SplashScreen.
        builder.setOngoing(true);
        builder.setShowWhen(false);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(getString(R.string.ToHideMe));
        builder.setStyle(style);
        builder.setContentTitle(getString(R.string.DownloadService));
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Notification id 2 is used for the foreground notice. It is posted before the listener is
        // added, so the service is already in the foreground while it listens.
        startForeground(2, notification);

        clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
        // A second start command finds clipListener already set and skips registering. Without
        // this check each copy would call handleClip once per start.
        if (clipboardManager != null && clipListener == null) {
            clipboardManager.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    try {
                        // A clip with no items, or an item without text such as an image, throws
                        // here. The catch only logs it, so that change is skipped.
                        Clipboard.this.lastClipText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                        handleClip(lastClipText);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until something
        // starts it again.
        return Service.START_NOT_STICKY;
    }


}
