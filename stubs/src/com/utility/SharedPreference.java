/*
 * Each getter and setter fetches one SharedPreferences file, named by the package name plus a
 * fixed suffix, so all keys share one store; setters save with apply(), which writes to disk
 * asynchronously.
 */
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

// Stand-in for the maker's com.utility.SharedPreference: static getters/setters over one
// SharedPreferences file, opened in the mode set by setPreferenceMode.
public class SharedPreference {
    private static final String FILE_SUFFIX = ".SHARED_PREFERENCE";

    public enum PreferenceMode {
        MODE_PRIVATE(Context.MODE_PRIVATE);

        final int mode;

        PreferenceMode(int mode) {
            this.mode = mode;
        }
    }

    private static int mode = Context.MODE_PRIVATE;

    public static void setPreferenceMode(Context context, PreferenceMode preferenceMode) {
        mode = preferenceMode.mode;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + FILE_SUFFIX, mode);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return preferences(context).getFloat(key, defaultValue);
    }

    public static void setFloat(Context context, String key, float value) {
        preferences(context).edit().putFloat(key, value).apply();
    }
}
