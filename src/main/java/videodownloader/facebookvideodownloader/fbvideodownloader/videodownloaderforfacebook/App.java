/*
 * Application subclass that publishes itself as App.instance and, on Android 8.0 and later,
 * registers the two notification channels the app posts to. Both happen in onCreate, before any
 * activity or service starts.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * Creates the notification channels before any service posts to them: "channel1" for the
 * clipboard service, "channel2" for notices.
 */
public class App extends Application {

    /**
     * Null until onCreate runs; ApiClient reads resources through it.
     */
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Channels exist only from API 26. Creating an existing channel again on each start only
        // updates its name and keeps the importance it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Low importance: posts on this channel make no sound.
            manager.createNotificationChannel(new NotificationChannel("channel1", getString(R.string.DownloadService), NotificationManager.IMPORTANCE_LOW));
            // High importance, so posts may make sound and show as heads-up; the completion notice
            // uses this channel.
            manager.createNotificationChannel(new NotificationChannel("channel2", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
