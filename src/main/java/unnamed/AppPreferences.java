/*
 * Thin wrapper over the private app_preferences file for boolean flags, such as the one
 * FaceAppIntro checks to skip the intro.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public static final String KEY_MAIN_OPENED = "main_opened";

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on every call; all of them open the same preferences file, so a value
     * put through one is seen by the others.
     */
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public void put(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getBoolean already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // Keys never stored read as false.
        return preferences.getBoolean(key, false);
    }
}
