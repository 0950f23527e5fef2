package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the AdMob and StartApp native ad loaders (ad networks are not rebuilt here): it
 * logs the request and leaves the ad views empty.
 */
public class NativeAdLoader {

    public static void loadAdmob(Context context, View template, View startAppContainer) {
        Log.i("NativeAdLoader", "admob");
    }

    public static void loadStartApp(Context context, View container) {
        Log.i("NativeAdLoader", "startApp");
    }
}
