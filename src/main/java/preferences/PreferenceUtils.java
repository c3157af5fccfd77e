/*
 * Shorthand for one-key preference writes.
 */
package preferences;

import android.content.SharedPreferences;

/** Small writes to the app's preferences. */
public final class PreferenceUtils {
    private PreferenceUtils() {}

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        // apply changes the in-memory values at once and writes them to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }
}
