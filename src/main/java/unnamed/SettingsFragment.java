/*
 * Settings screen with two buttons that open system settings pages for this app: the page for
 * drawing over other apps and the app details page.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // A package: URI naming this app, so each settings page opens on this app rather than on a
        // list of all apps.
        Uri app = Uri.parse("package:" + requireContext().getPackageName());
        view.findViewById(R.id.allow_floating).setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app)));
        // Storage access is granted by the user from the app details page; this only opens the
        // page and checks nothing.
        view.findViewById(R.id.allow_storage).setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app)));
        return view;
    }
}
