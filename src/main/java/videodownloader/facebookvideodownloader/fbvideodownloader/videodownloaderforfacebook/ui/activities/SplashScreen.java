/*
 * Launch screen. It starts the Clipboard service on API levels below 33 except 27, then checks
 * connectivity. With a connection, it fetches remote config through Retrofit, stores it as the
 * single row with id 1, and starts a one-second thread that opens FaceAppIntro and finishes.
 * Without one, it shows a non-cancelable dialog offering refresh or exit. A failed or empty fetch
 * shows a non-cancelable dialog whose button fetches again.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.sdk.adsbase.StartAppAd;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClient;
import unnamed.ConfigApi;
import unnamed.ConfigRepository;
import unnamed.ConfigResponse;
import unnamed.NetworkUtils;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.services.Clipboard;

public class SplashScreen extends Activity {

    public Context context;
    public SplashScreen activity;
    public ConfigRepository appConfig;
    public FirebaseAnalytics firebaseAnalytics;
    public Thread splashThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slash);
        activity = this;
        context = this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = new Intent(this, Clipboard.class);
        // Skipped on API 33+, where MainActivity starts the service alongside the notification
        // permission, and on API 27. From 26 on, the foreground start is used; below that, a plain
        // startService. Either way, failures are logged and swallowed.
        if ((Build.VERSION.SDK_INT < 33) && 27 != Build.VERSION.SDK_INT) {
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    ContextCompat.startForegroundService(this, intent);
                } catch (Throwable e) {
                    Log.e("startService", String.valueOf(e.getMessage()));
                }
            } else {
                try {
                    startService(intent);
                } catch (Throwable e) {
                    Log.e("startService", String.valueOf(e.getMessage()));
                }
            }
        }
        // The update info lookup is requested, but its result is passed to a method that ignores
        // it.
        AppUpdateManagerFactory.create(this).getAppUpdateInfo().addOnSuccessListener(SplashScreen::ignoreResult);
        checkInternetAndStart();
        StartAppAd.disableSplash();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Config is fetched again only when at least two results came back and the first two are
        // both grants.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (grantResults.length > 1
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                fetchConfig();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.activity = this;
    }

    public final void checkInternetAndStart() {
        if (NetworkUtils.isConnected(activity)) {
            appConfig = new ConfigRepository(this);
            // fetchConfig is called before splashThread is assigned; this works because Retrofit
            // on Android delivers the enqueued callback later on the main thread, after this
            // method has returned.
            fetchConfig();
            splashThread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(1 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Sits in finally, so the intro still opens if the one-second sleep is
                        // interrupted.
                        startIntroActivity();
                    }
                }
            };
        } else {
            // The dialog is not cancelable, so the only ways out are refresh, which dismisses it
            // and re-runs this check, or exit, which finishes the activity; tapping the layout
            // only replays the shake.
            final Dialog dialog = new Dialog(SplashScreen.this);
            dialog.setContentView(R.layout.no_internet);
            dialog.setCancelable(false);

            ImageView refresh = (ImageView) dialog.findViewById(R.id.refresh);
            ImageView exit = (ImageView) dialog.findViewById(R.id.exit);
            ImageView img = (ImageView) dialog.findViewById(R.id.img);
            LinearLayout main = (LinearLayout) dialog.findViewById(R.id.nointernet);

            final Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            img.startAnimation(shakeAnimation);
            main.setOnClickListener(v -> startShake(img, shakeAnimation, v));
            refresh.setOnClickListener(v -> onRetryClicked(dialog, v));
            exit.setOnClickListener(v -> onExitClicked(dialog, v));

            dialog.show();
        }
    }

    public void fetchConfig() {
        ApiClient.getInstance().create(ConfigApi.class).getConfig("YOUR_CONFIG_ID").enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                if (response.code() == 200) {
                    ConfigResponse data = response.body();
                    if (data != null) {
                        data.setId(1);
                        // Keeps exactly one stored row. If the count is 0 or 2, the table is
                        // cleared and this row inserted, then update writes row 1; if the count is
                        // 1, only the update runs.
                        if (appConfig.getCount() != 1) {
                            appConfig.clear();
                            appConfig.insert(data);
                        }
                        appConfig.update(data, 1L);
                        // Starting the thread here means the intro opens only after a 200 response
                        // with a body has been stored.
                        splashThread.start();
                    } else {
                        // A 200 response with no body is treated the same as a non-200 code or a
                        // network failure.
                        showError(activity, context.getString(R.string.error_toast), context.getString(R.string.failed_to_communicate));
                    }
                } else {
                    showError(activity, context.getString(R.string.error_toast), context.getString(R.string.failed_to_communicate));
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
                Log.e("ConfigError", String.valueOf(t.getLocalizedMessage()));
                showError(activity, context.getString(R.string.error_toast), context.getString(R.string.failed_to_communicate));
            }
        });
    }

    public void startIntroActivity() {
        Intent i = new Intent(SplashScreen.this, FaceAppIntro.class);
        startActivity(i);
        finish();
    }

    public final void showErrorDialog(String title, String message) {
        new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("Try again", this::onTryAgainClicked)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 leads straight to the intro screen, whatever the result code.
        if (requestCode == 101) {
            startIntroActivity();
        }
    }

    private void onTryAgainClicked(DialogInterface dialog, int which) {
        // Fetches again without rechecking connectivity; a new failure opens another error dialog.
        fetchConfig();
    }

    private void onRetryClicked(Dialog dialog, View v) {
        dialog.dismiss();
        // Dismisses first, so a still-offline retry shows a fresh dialog rather than stacking on
        // this one.
        checkInternetAndStart();
    }

    private void onExitClicked(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    public static ConfigRepository getAppConfig(SplashScreen activity) {
        return activity.appConfig;
    }

    public static void showError(SplashScreen activity, String title, String message) {
        activity.showErrorDialog(title, message);
    }

    public static void startShake(ImageView img, Animation shakeAnimation, View v) {
        img.startAnimation(shakeAnimation);
    }

    public static void ignoreResult(AppUpdateInfo appUpdateInfo) {
    }

}
