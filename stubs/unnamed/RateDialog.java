/*
 * Records the first launch time and a launch count in private "rate_dialog" preferences on each
 * onLaunch call; showIfNeeded shows the dialog once both the Config's launch count and days since
 * that first launch are reached (by default 5 and 3), unless stop() has set its flag.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;

/**
 * Replacement for the rate-prompt library, which no registry serves: it keeps the install date
 * and the launch count, shows the rate dialog once both thresholds are reached, and never again
 * after stop().
 */
public class RateDialog {

    public interface Callback {
        void onAccepted();

        void onPostponed();

        void onDeclined();
    }

    public static class Config {
        final int days;
        final int launches;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }

    private static Config config = new Config(3, 5);
    private static Callback callback;

    public static void init(Config newConfig) {
        config = newConfig;
    }

    public static void setCallback(Callback newCallback) {
        callback = newCallback;
    }

    public static void onLaunch(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putLong("install_date", prefs.getLong("install_date", System.currentTimeMillis()))
                .putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    public static void showIfNeeded(Activity activity, int style) {
        SharedPreferences prefs = prefs(activity);
        long due = prefs.getLong("install_date", System.currentTimeMillis()) + config.days * 86_400_000L;
        if (prefs.getBoolean("stopped", false) || prefs.getInt("launches", 0) < config.launches || System.currentTimeMillis() < due) {
            return;
        }
        new AlertDialog.Builder(activity, style)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, (d, w) -> {
                    AppActions.rateApp(activity);
                    if (callback != null) callback.onAccepted();
                })
                .setNeutralButton(R.string.later, (d, w) -> {
                    if (callback != null) callback.onPostponed();
                })
                .setNegativeButton(R.string.dialog_action_no, (d, w) -> {
                    if (callback != null) callback.onDeclined();
                })
                .show();
    }

    public static void stop(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }
}
