package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad consent form (not rebuilt here): it only logs that it was shown, with the
 * publisher id and privacy page it was given.
 */
public class ConsentForm {

    private String privacyUrl;
    private String publisherId;

    public ConsentForm withContext(Context context) {
        return this;
    }

    public ConsentForm withPrivacyUrl(String url) {
        privacyUrl = url;
        return this;
    }

    public ConsentForm withPublisherId(String id) {
        publisherId = id;
        return this;
    }

    public void show() {
        Log.i("ConsentForm", "shown for " + publisherId + ", privacy " + privacyUrl);
    }
}
