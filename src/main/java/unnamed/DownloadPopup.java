/*
 * Builds one dialog per activity that shows the text the user entered and, on Download, turns it
 * into an enqueued video download. The page is fetched off the main thread, its og:video meta tag
 * gives the video URL, and the enqueue runs back on the main thread. Any failure along the way
 * ends in a retry toast. The hosting activity must implement PopupHost, since both buttons close
 * the popup through it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.utils.DownloadUtils;

/**
 * Shows the link to download. Download fetches the page, takes its og:video and enqueues it;
 * Cancel and Download both end in PopupHost.dismiss().
 */
public class DownloadPopup {

    private final Activity activity;
    private final Dialog dialog;
    private final TextView link;
    /**
     * The raw text from the last show call; download extracts the link from it.
     */
    private String url;

    public DownloadPopup(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.popup_download);
        // Not cancelable, so back presses and outside taps do nothing; only the two buttons leave
        // the dialog.
        dialog.setCancelable(false);
        link = dialog.findViewById(R.id.popup_link);
        // The cast happens at click time, so an activity that is not a PopupHost fails only when a
        // button is pressed.
        dialog.findViewById(R.id.popup_cancel).setOnClickListener(v -> ((PopupHost) activity).dismiss());
        dialog.findViewById(R.id.popup_download).setOnClickListener(v -> download());
    }

    /**
     * Shows the text as given, surrounding words included; the link is pulled out only when
     * Download is pressed.
     */
    public void show(String url) {
        this.url = url;
        link.setText(url);
        dialog.show();
    }

    /**
     * Hides the dialog without touching PopupHost state; the same dialog can be shown again later.
     */
    public void close() {
        dialog.dismiss();
    }

    private void download() {
        String pageUrl = DownloadUtils.findLink(url);
        // The toasts and the enqueue use the application context because they run after the popup
        // is gone, when the activity may be finishing.
        Context context = activity.getApplicationContext();
        ((PopupHost) activity).dismiss();
        DownloadUtils.showToast(context, context.getString(R.string.CheckingURL));
        // Network access on the main thread is not allowed, so the page fetch runs on a plain new
        // thread that nothing cancels.
        new Thread(() -> {
            // Stays empty when the fetch fails or the page has no og:video tag.
            String videoUrl = "";
            try {
                // Only the first og:video meta is used, and its content attribute is taken as the
                // video URL without further checks.
                Element video = Jsoup.connect(pageUrl).get().selectFirst("meta[property=\"og:video\"]");
                if (video != null) videoUrl = video.attr("content");
            } catch (Exception e) {
                // Fetch errors, such as an unreachable host or an error status, are only logged;
                // the empty URL then fails in the enqueue below.
                Log.e("DownloadPopup", "page fetch failed", e);
            }
            // A final copy, so the main-thread lambda can capture the result.
            String found = videoUrl;
            ContextCompat.getMainExecutor(context).execute(() -> {
                try {
                    // init runs before every enqueue, so downloadFolder is set and the folder
                    // exists.
                    DownloadUtils.init();
                    // An empty URL makes the DownloadManager request reject its URI, which lands
                    // in the catch; the test checks that such a page gives the retry toast and no
                    // download.
                    DownloadUtils.startDownload(found, DownloadUtils.downloadFolder, context, DownloadUtils.createFileName(found));
                } catch (Exception e) {
                    DownloadUtils.showToast(context, context.getString(R.string.Pleasetryagainlater));
                }
            });
        }).start();
    }
}
