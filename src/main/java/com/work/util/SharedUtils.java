/*
 * Stores and reads typed values in the default preferences held in one static field. init fills
 * that field from the application context, so no Activity is retained.
 */
package com.work.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences; init must run first.
 */
public class SharedUtils {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Picks the typed put by runtime class. Any other type, such as a Float or a String, is stored
     * as its toString text and must be read back with getString.
     */
    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background, but the getters see the new value at once.
        editor.apply();
    }

    public static String getString(String key) {
        // Returns null when the key has never been stored or was removed.
        return sp.getString(key, null);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    /**
     * The default is returned only when the key is absent.
     */
    public static int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public static void removeData(String key) {
        sp.edit().remove(key).apply();
    }
}
