/*
 * String values in private SharedPreferences files; get and save name the same file and key to
 * reach the same entry.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in private SharedPreferences files; each call names the file and the key.
 */
public class PreferencesUtil {

    /**
     * Returns the value stored under key in the file fileName, or null when none was saved.
     */
    public static String get(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void save(Context context, String fileName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate get returns the new value.
        editor.apply();
    }
}
