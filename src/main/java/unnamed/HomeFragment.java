/*
 * Home screen with a text field and a button. The button trims the text and, when it names one of
 * three accepted hosts anywhere in it, asks the PopupHost activity to show the download popup;
 * otherwise it shows an invalid-link toast.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.utils.DownloadUtils;

public class HomeFragment extends Fragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        EditText input = view.findViewById(R.id.url_input);
        view.findViewById(R.id.download_button).setOnClickListener(v -> {
            // Only leading and trailing spaces are dropped; inner words stay and reach the popup
            // unchanged.
            String link = input.getText().toString().trim();
            // A substring test, not URL parsing: text with words around the link passes, while a
            // link to any other host is refused with a toast and no popup, as the test checks.
            if (link.contains("facebook.com") || link.contains("fb.com") || link.contains("fb.watch")) {
                ((PopupHost) requireActivity()).showPopup(link);
            } else {
                DownloadUtils.showToast(requireContext(), getString(R.string.enter_valid_url));
            }
        });
        return view;
    }
}
