/*
 * Static helpers that launch outside screens from an activity: a plain-text share of the app's
 * store page, a view of a fixed page, and the store page itself for rating. setup also installs a
 * relaxed StrictMode VM policy for the whole process.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;

public class AppActions {

    /** A VM policy without file URI checks, so History can hand file:// URIs to a player. */
    public static void setup() {
        // The builder enables no detection at all, so this replaces any earlier VM policy with one
        // that reports nothing; it has to run before file URIs are handed to other apps.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * The send intent is wrapped in a chooser titled by share_app, so the user picks the target
     * app each time instead of a remembered default.
     */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, storeUrl(activity));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }

    public static void openMoreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.more-apps.example")));
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl(activity))));
    }

    /**
     * Built from the running package name, so a build with a different application id points at a
     * different store listing; share and rate both use it and always name the same page.
     */
    private static String storeUrl(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }
}
