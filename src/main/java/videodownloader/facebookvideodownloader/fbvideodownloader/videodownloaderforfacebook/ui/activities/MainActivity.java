/*
 * Hosts the main screen: a navigation drawer, a toolbar menu and one fragment container whose
 * contents showFragment swaps, while syncNavigationCheckedItem keeps the drawer highlight in step
 * after back navigation. A download popup is driven through PopupViewModel, whose pending flag and
 * text survive recreation so that onCreate can reopen the popup. On API 33 and above, onCreate
 * either starts the Clipboard foreground service or goes through the notification permission flow,
 * whose answer arrives in onRequestPermissionsResult with request code 0. The exit dialog shown on
 * back also shows the consent form and fills its own ad views according to the stored AppConfig.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import unnamed.AppActions;
import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.AppStartup;
import unnamed.ConfigRepository;
import unnamed.ConsentForm;
import unnamed.DownloadPopup;
import unnamed.HistoryFragment;
import unnamed.HomeFragment;
import unnamed.NativeAdLoader;
import unnamed.PopupHost;
import unnamed.PopupViewModel;
import unnamed.RateDialog;
import unnamed.SettingsFragment;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.services.Clipboard;

public class MainActivity extends AppCompatActivity implements PopupHost, NavigationView.OnNavigationItemSelectedListener {

    public FirebaseAnalytics firebaseAnalytics;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public Toolbar toolbar;
    /**
     * Scoped to this activity through ViewModelProvider, so the same instance outlives
     * configuration changes; its pending flag and text tell onCreate whether a popup was open
     * before recreation.
     */
    public PopupViewModel popupViewModel;
    /**
     * Created in onCreate and again in showPopup if it is null; closePopup tolerates null.
     */
    public DownloadPopup downloadPopup;
    public final String logTag = "MainActivity";
    public View rootView;
    public Intent launchIntent  = null;
    /**
     * This field and nativeAdTemplate point into the most recent exit dialog's layout and are
     * reassigned on each showExitDialog call; loadAds reads both, so they must be set before it
     * runs.
     */
    public RelativeLayout startAppAdContainer;
    public TemplateView nativeAdTemplate;

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch falls through to closing the drawer, and an unmatched id only closes it;
        // returning true marks the tapped item as selected.
        switch (item.getItemId()) {
            case R.id.web_version:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.web-version.example")));
                break;
            case R.id.nav_home:
                // Tags are class names, so tapping Home, History or Settings a second time reuses
                // the existing entry in showFragment instead of stacking a new one.
                showFragment(HomeFragment.newInstance(), HomeFragment.class.getName());
                break;
            case R.id.nav_history:
                showFragment(HistoryFragment.newInstance(), HistoryFragment.class.getName());
                break;
            case R.id.nav_settings:
                showFragment(new SettingsFragment(), SettingsFragment.class.getName());
                break;
            case R.id.nav_share:
                AppActions.shareApp(this);
                break;
            case R.id.nav_about_us:
                showAboutDialog();
                break;
            case R.id.more_app:
                AppActions.openMoreApps(this);
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void showPopup(String url) {
        // The pending state is recorded before the popup is shown, so if the activity is recreated
        // while the popup is open, onCreate shows it again with the same url.
        popupViewModel.setPending(true, url);
        if (downloadPopup == null) {
            downloadPopup = new DownloadPopup(this);
        }
        downloadPopup.show(url);
    }

    @Override
    public void dismiss() {
        // closePopup clears the pending state too, so a dismissed popup does not come back after
        // recreation.
        popupViewModel.setPending(false, null);
        closePopup();
    }

    @Override
    public void onBackPressed() {
        // When getBackStackEntryCount() is exactly 1, the exit dialog replaces the default back handling and the
        // activity stays open until Exit is tapped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            showExitDialog(this);
        } else {
            super.onBackPressed();
        }
        // Runs after either branch, so the drawer highlight follows whichever fragment is now in
        // the container.
        syncNavigationCheckedItem();
    }

    public boolean isSameFragmentType(Fragment f1, Fragment f2, Class<?> type) {
        // Returns true only when both fragments are instances of type; a null fragment gives false
        // because isInstance(null) is false.
        return type.isInstance(f1) && type.isInstance(f2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences.getInstance(this).put(AppPreferences.KEY_MAIN_OPENED, true);
        // requestFeature has to be called before setContentView adds content to the window, which
        // is why it sits between those two calls.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.drawer_layout);
        popupViewModel = new ViewModelProvider(this).get(PopupViewModel.class);
        AppActions.setup();
        // Notification handling here applies only on API 33+. If notifications are enabled, the
        // Clipboard service starts at once, and failures are logged and swallowed. Otherwise the
        // permission flow runs and the service is started from onRequestPermissionsResult on a
        // grant.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                checkNotificationPermission();
            } else {
                try {
                   ContextCompat.startForegroundService(this, new Intent(this, Clipboard.class));
                } catch (Throwable e) {
                    Log.e("startService", String.valueOf(e.getMessage()));
                }
            }
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle =  new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.notification_color));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        AppStartup.init(this);
        initRateDialog();
        // The popup restore below relies on this instance being non-null.
        downloadPopup = new DownloadPopup(this);
        // Home is added only on a first launch; after recreation the FragmentManager restores its
        // own back stack, and adding Home again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(HomeFragment.newInstance(), HomeFragment.class.getName());
            navigationView.setCheckedItem(R.id.nav_home);
        }
        // Reopens a popup that was showing before recreation, using the text stored by showPopup.
        if (popupViewModel.hasPending()) {
            downloadPopup.show(popupViewModel.getPendingText());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Stops the rate prompt; the callbacks in initRateDialog also stop it on accept or decline.
        RateDialog.stop(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        switch (item.getItemId()) {
            case R.id.clear_app_data:
                // Asks for confirmation first; Yes runs clearAppData with the application context,
                // and No only dismisses the dialog.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.ClearAppDataTitle);
                builder.setMessage(R.string.ClearAppDataMsg);
                builder.setPositiveButton(R.string.dialog_action_yes, new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.clearAppData(MainActivity.this.getApplicationContext());
                    }
                });
                builder.setNegativeButton(R.string.dialog_action_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return true;
            case R.id.menu_help:
                intent = new Intent(this, HowToUse.class);
                startActivity(intent);
                return true;
            case R.id.menu_rate:
                AppActions.rateApp(this);
                return true;
            case R.id.web_version:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.web-version.example")));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 is the one requestNotificationPermission uses; the service starts only when
        // exactly one result came back and it is a grant.
        if (requestCode == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(rootView, R.string.notification_permission_granted,  Snackbar.LENGTH_SHORT).show();
                ContextCompat.startForegroundService(this, new Intent(this, Clipboard.class));
            } else {
                Snackbar.make(rootView, R.string.notification_permission_denied,  Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    public void closePopup() {
        // The pending state is cleared before the null check, so even when no popup exists,
        // nothing is restored on recreation.
        popupViewModel.setPending(false, null);
        DownloadPopup popup = this.downloadPopup;
        if (popup != null) {
            popup.close();
        }
    }

    public void showAboutDialog() {
        @SuppressLint("DefaultLocale") View view = getLayoutInflater().inflate(R.layout.about, null, false);
        TextView tv = view.findViewById(R.id.title);
        TextView credit = view.findViewById(R.id.about_credits);
        TextView txt2 = view.findViewById(R.id.textView2);
        tv.setTextColor(Color.DKGRAY);
        // The version line is the localized label with a fixed version string appended to it.
        tv.setText(getString(R.string.version) + "0.0.4.3");
        credit.setTextColor(Color.DKGRAY);
        txt2.setTextColor(Color.DKGRAY);
        txt2.setText(getString(R.string.about));
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.logo);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * The Context parameter drives inflation and the builder, but finish() in the Exit handler
     * always acts on this activity. The ad views are stored in fields before openPrivacyPolicy
     * runs, because that method calls loadAds, which reads them. Cancel only dismisses the dialog.
     */
    public void showExitDialog(Context appCompatActivity) {
        @SuppressLint({"InflateParams"}) View dialogView = LayoutInflater.from( appCompatActivity).inflate(R.layout.dialog_exit_full, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(appCompatActivity);
        builder.setView(dialogView);
        TextView tvExit = dialogView.findViewById(R.id.tvExit);
        TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
        nativeAdTemplate = dialogView.findViewById(R.id.admob_nativead_template);
        startAppAdContainer = dialogView.findViewById(R.id.startappNativeAdContainer);
        openPrivacyPolicy();
        AlertDialog alertDialog = builder.show();
        tvCancel.setOnClickListener(view -> alertDialog.dismiss());
        tvExit.setOnClickListener(view -> {
            alertDialog.dismiss();
            finish();
        });

    }

    public final void checkNotificationPermission() {
        // When permission is already granted, only a snackbar is shown, and the Clipboard service
        // is not started on this path.
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(rootView, "Notification permission is available. Starting preview", Snackbar.LENGTH_SHORT).show();
        } else {
            requestNotificationPermission();
        }
    }

    public void initRateDialog() {
        RateDialog.init(new RateDialog.Config(3, 5));
        RateDialog.onLaunch(this);
        RateDialog.showIfNeeded(this, R.style.MyAlertDialogStyle2);
        // Accepting or declining stops further prompts through the application context; postponing
        // leaves the prompt active.
        RateDialog.setCallback(new RateDialog.Callback() {
            @Override
            public void onAccepted() {
                RateDialog.stop(getApplicationContext());
            }

            @Override
            public void onPostponed() {
            }

            @Override
            public void onDeclined() {
                RateDialog.stop(getApplicationContext());
            }
        });
    }

    public final void requestNotificationPermission() {
        // When the system asks for a rationale, an indefinite snackbar waits for OK before
        // requesting; otherwise the request goes out at once. Both paths use request code 0, which
        // onRequestPermissionsResult matches.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
            Snackbar.make(rootView, "Notification access is required to display the Notification preview.",  Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
                }
            }).show();
        } else {
            Snackbar.make(rootView, "Permission is not available. Requesting Notification permission.", Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    public final void openPrivacyPolicy() {
        // The stored config is read directly from the repository to supply the consent form's
        // publisher id; loadAds then reads it again on its own.
        AppConfig data = new ConfigRepository(this).configDao().getConfig();
        new ConsentForm().withContext(this).withPrivacyUrl("https://privacy-policy.example").withPublisherId(data.getPublisherId()).show();
        loadAds();
    }

    public final void loadAds() {
        AppConfig data = new ConfigRepository(this).configDao().getConfig();
        // Ads load only when the stored flag is exactly "1". The network name is compared without
        // regard to case against admob and startApp, and any other name leaves both views as they
        // are. When ads are off, both views are hidden.
        if ((data.getAdsEnabled()).equals("1")) {
            if (data.getAdNetwork().equalsIgnoreCase("admob")) {
                NativeAdLoader.loadAdmob(this, nativeAdTemplate, startAppAdContainer);
            } else if (data.getAdNetwork().equalsIgnoreCase("startApp")) {
                NativeAdLoader.loadStartApp(this, startAppAdContainer);
            }
        } else {
            nativeAdTemplate.setVisibility(View.GONE);
            startAppAdContainer.setVisibility(View.GONE);
        }
    }

    public void showFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // popBackStackImmediate with flags 0 pops every entry above the one named by tag, leaving
        // that entry on top, and returns true if it was found. It runs before the transaction
        // begun above is committed.
        boolean inBackStack = fragmentManager.popBackStackImmediate(tag, 0);
        Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
        // A new fragment is added only when neither popBackStackImmediate nor findFragmentByTag finds this tag.
        if (!inBackStack && existingFragment == null) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // The back stack entry is named with the same tag, which is what
            // popBackStackImmediate(tag, 0) looks up on a later call.
            transaction.addToBackStack(tag);
            transaction.replace(R.id.fragment_container, fragment, tag).commit();
            return;
        }
        // An existing fragment goes to show() and the passed instance is discarded. When popBackStackImmediate finds the
        // tag but findFragmentByTag returns null, nothing is done.
        if (existingFragment != null) {
            transaction.show(existingFragment).commit();
            isSameFragmentType( existingFragment, fragment, HomeFragment.class);
        }
    }

    public void clearAppData(Context context) {
        File cacheDirectory = context.getCacheDir();
        // The parent of the cache directory is the app's data directory, so each top-level entry
        // there, cache included, is passed to deleteRecursively.
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                File file = new File(applicationDirectory, fileName);
                // Only entries for which deleteRecursively returned true are logged; failures are
                // silent.
                if (deleteRecursively(file)) {
                    Log.i(logTag, String.format("**************** DELETED -> (%s) *******************", file.getAbsolutePath()));
                }
            }
        }
    }

    // Contents of shared_prefs and databases are not emptied, so those directories survive
    public final boolean deleteRecursively(File file) {
        // Works depth-first: children are deleted before the directory itself, and the first
        // failing child makes the call return false at once. The shared_prefs and databases check
        // is a substring match on the full path. A plain file goes straight to delete().
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if (!file.toString().contains("shared_prefs") && !file.toString().contains("databases")) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(file, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    public final void syncNavigationCheckedItem() {
        // Reads whatever fragment is in the container now; an empty container, or a fragment type
        // with no drawer item, leaves the checked item unchanged.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment == null) return;

        if (fragment instanceof HistoryFragment) {
            navigationView.setCheckedItem(R.id.nav_history);
        } else if (fragment instanceof HomeFragment) {
            navigationView.setCheckedItem(R.id.nav_home);
        } else if (fragment instanceof SettingsFragment) {
            navigationView.setCheckedItem(R.id.nav_settings);
        }
    }

}
