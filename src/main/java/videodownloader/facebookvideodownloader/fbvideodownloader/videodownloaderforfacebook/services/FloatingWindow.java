/*
 * Shows a small floating button over other apps for a copied link and, when it is tapped, resolves
 * the link to a video file URL and starts the download. onStartCommand stores the "newClip" text
 * in videoUrl, and onCreate adds the overlay view to the WindowManager and wires its close and tap
 * handlers. A tap first checks both storage permissions. It then calls fetchVideo, which extracts
 * and host-checks the link and runs FetchVideoTask. That task fetches the page HTML in the
 * background, then on the main thread reads its og:video meta tag and passes that URL to
 * DownloadUtils.startDownload. Without storage permission, a notification leading to the app's
 * settings page is posted instead.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.net.URL;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.utils.DownloadUtils;

public class FloatingWindow extends Service {

    public NotificationManagerCompat notificationManager;
    /**
     * Holds the copied text first, then the link found in it, then the video file URL read from
     * the page.
     */
    String videoUrl;
    private WindowManager windowManager;
    private View floatingView;

    private void fetchVideo() {
        try {
            DownloadUtils.init();
            // The first link in the copied text is used, with http:// when it has no scheme. A null
            // videoUrl, or text without a link, throws here and is swallowed below.
            videoUrl = DownloadUtils.findLink(videoUrl);
            URL url = new URL(videoUrl);
            final String host = url.getHost();
            Log.e("initViews: ", host);
            // The test is a substring match on the host, so hosts such as "m.facebook.com" or
            // "web.facebook.com" pass; any other host gets a toast and no request.
            if (!host.contains("facebook.com") && !host.contains("fb.com")&& !host.contains("fb.watch")) {
                DownloadUtils.showToast(this.getApplicationContext(),getResources().getString(R.string.enter_valid_url));
            } else {
                FetchVideoTask task = new FetchVideoTask();
                // The page request runs on the AsyncTask worker thread in doInBackground, not on
                // the main thread that called fetchVideo.
                task.execute(videoUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id 4 keeps this notice apart from the overlay notice (1) and the clipboard service
     * notification (2). Repeated taps without permission replace it rather than stacking.
     */
    public void showStoragePermissionNotice(Context context) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel2");
        builder.setSmallIcon(R.drawable.logo);
        builder.setContentTitle(getString(R.string.storgeper));
        builder.setContentText(getString(R.string.ThisAppNeeds));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory("service");
        builder.setColor(Color.BLUE);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification buildNotification = builder.build();
        notificationManager.notify(4, buildNotification);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        int LAYOUT_FLAG;
        // TYPE_APPLICATION_OVERLAY is the window type for drawing over other apps from Android O
        // on; older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        DownloadUtils.init();


        floatingView = LayoutInflater.from(this)
                .inflate(R.layout.floatingwindow, null);

        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, so the button does not
        // block typing there.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With BOTTOM|RIGHT gravity, x and y of 100 are pixel offsets from the bottom-right corner
        // of the screen.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.x = 100;
        params.y = 100;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);
        ImageView close = floatingView.findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopSelf leads to onDestroy, which removes the overlay from the screen.
                stopSelf();
            }
        });
        notificationManager = NotificationManagerCompat.from(this);
        floatingView.findViewById(R.id.root_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DownloadUtils.hasReadStoragePermission(getApplicationContext()) && DownloadUtils.hasWriteStoragePermission(getApplicationContext())) {
                    // stopSelf only asks for the service to stop, so fetchVideo still runs within
                    // this click. The AsyncTask it starts keeps running after onDestroy has
                    // removed the overlay.
                    stopSelf();
                    fetchVideo();
                    DownloadUtils.showToast(getApplicationContext(), getResources().getString(R.string.CheckingURL));
                } else {
                    showStoragePermissionNotice(getApplicationContext());
                }


            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // floatingView is null only if onCreate stopped before the layout was inflated.
        if (floatingView != null) windowManager.removeView(floatingView);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // On a sticky restart the intent is null, so hasExtra throws. The catch logs it and
            // videoUrl keeps its current value.
            if (intent.hasExtra("newClip")) {
                if (null != intent.getStringExtra("newClip"))
                    this.videoUrl = intent.getStringExtra("newClip");
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("FloatingWindow-onStartCommand-try");
        }


        // START_STICKY: if the system kills the service, it is recreated with a null intent, which
        // the catch above handles.
        return Service.START_STICKY;
    }


    class FetchVideoTask extends AsyncTask<String, Void, Document> {
        /**
         * Stays null when the request fails, and that null is what onPostExecute receives.
         */
        Document document;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Document jsoup_doc) {
            try {
                // A null document, or a page without an og:video meta tag, throws
                // NullPointerException here and leads to the "try again later" toast. A tag with
                // no content attribute gives "", which returns silently below.
                FloatingWindow.this.videoUrl = jsoup_doc.select("meta[property=\"og:video\"]").first().attr("content");

                Log.e("onPostExecute: ", FloatingWindow.this.videoUrl);
                if (FloatingWindow.this.videoUrl.equals(""))
                    return;
                else {
                    try {
                        // The file name is built from the video URL by
                        // DownloadUtils.createFileName. A failure to start the download is only
                        // logged and the user sees no message.
                        DownloadUtils.startDownload(FloatingWindow.this.videoUrl, DownloadUtils.downloadFolder, FloatingWindow.this.getApplication(), DownloadUtils.createFileName(FloatingWindow.this.videoUrl));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                DownloadUtils.showToast(FloatingWindow.this.getApplicationContext(), getResources().getString(R.string.Pleasetryagainlater));
            }
        }

        @Override
        protected Document doInBackground(String... strings) {
            try {
                // Jsoup fetches and parses the page HTML. It throws IOException on a network error
                // or an HTTP error status, which is caught below.
                document = Jsoup.connect(strings[0]).get();

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("ContentValues", "doInBackground: Error");
            }

            return document;
        }
    }
}
