/*
 * Builds the app's Retrofit once, on the first getInstance call, and hands that same object to
 * every later caller; requests go to the configured server and JSON bodies are read with Gson.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.App;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;

/**
 * The app's one Retrofit. Its base URL is the config_server_url setting, and its callbacks run
 * on the main thread.
 */
public class ApiClient {

    private static Retrofit retrofit;

    /**
     * Synchronized so that two threads arriving before the first build cannot each create their
     * own Retrofit; App.instance must already be set, and App.onCreate sets it before any other
     * component of the app runs.
     */
    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            // A fresh Handler on the main looper is made for each callback and only posts the
            // command, so response handlers may touch views without switching threads themselves.
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.instance.getString(R.string.config_server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
