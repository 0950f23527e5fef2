package unnamed;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad SDKs' start-up (not rebuilt here): it only logs. */
public class AppStartup {

    public static void init(Context context) {
        Log.i("AppStartup", "ad SDKs started");
    }
}
