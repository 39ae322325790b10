/*
 * Static helpers that keep app settings in three separate SharedPreferences stores: a file named
 * after the package, a file per key for the SPR booleans, and the default shared preferences for
 * strings, JSON objects, SPR ints, the location API key and the radar type. A value written
 * through one store cannot be read through another, even under the same key, so a getter must use
 * the same store as its setter. Writes go through Editor.apply, so they show in memory at once and
 * reach disk in the background.
 */
package com.elnerel.weather.radar.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.utility.DebugLog;

import java.lang.reflect.Type;

public class PreferenceHelper {
    /**
     * File name used only by getPreference; every other method opens the package-named file, a
     * per-key file or the default store.
     */
    private static final String PREFERENCE_NAME = "preference";
    private static final String RADAR_TYPE = "RADAR_TYPE";
    private static String TAG = PreferenceHelper.class.getSimpleName();
    private static Context context;
    /**
     * Cached by getInt and setInt so that a later call with a null context still has a store to
     * use; the other methods open their own store and never touch this field.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Every member is static, so instances are never needed.
     */
    private PreferenceHelper() {
    }

    /**
     * With a null context nothing is written and no error is raised.
     */
    public static void saveBoolean(Context mContext, String key, boolean value) {
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(
                    mContext.getPackageName(), Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context mContext, String key, boolean defaultValue) {
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(
                    mContext.getPackageName(), Context.MODE_PRIVATE);
            return preferences.getBoolean(key, defaultValue);
        }
        return false;
    }

    /**
     * The key goes through String.valueOf, so any object works; for example, the Integer 5 becomes
     * the key "5". A null context falls back to the store cached by an earlier getInt or setInt.
     * If nothing was cached, or the stored value is not an int, the exception is logged and
     * returnValue is returned.
     */
    public static Integer getInt(Context context, Object key, Integer returnValue) {
        if (context != null)
            sharedPreferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getInt(String.valueOf(key), returnValue);
        } catch (Exception e) {
            DebugLog.loge(e);
            return returnValue;
        }
    }

    public static void setInt(Context context, Object key, Integer value) {
        try {
            // A null context writes through the cached store; if none was cached, the exception is
            // logged and nothing is saved.
            if (context != null)
                sharedPreferences = context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE);
            Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putInt(String.valueOf(key), value);
            preferencesEditor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLockScreenEnable(Context context) {
        // Reads the per-key file named "KEY_LOCK_SCREEN", so the result stays false until
        // saveBooleanSPR stores true under that same key.
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        // The key names both the file and the entry inside it, so each SPR flag lives in its own
        // file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBooleanSPR(String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Gson serialises the object to a JSON string, which is stored under the key; the matching
     * getObjectSPR needs the same key and a compatible type.
     */
    public static void saveObjectSPR(Object object, String key, Context context) {
        try {
            if (object == null || key == null || context == null)
                return;
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String json = new Gson().toJson(object);
            if (json == null)
                return;
            editor.putString(key, json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserialises the stored JSON into typeOfObject, and the caller casts the result. Malformed
     * or mismatched JSON raises JsonSyntaxException, which yields null; other exceptions are not
     * caught here.
     */
    public static Object getObjectSPR(String key, Type typeOfObject,
                                      Context context) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return new Gson().fromJson(sharedPreferences.getString(key, ""),
                    typeOfObject);
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A missing key returns the literal "fail", so callers must compare against that string rather
     * than against null.
     */
    public static String getStringKey(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, "fail");
    }

    public static void saveIntSPR(String key, int value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as 0, so a stored 0 cannot be told apart from an absent value.
     */
    public static int getIntSPR(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * LocationDetector reads this "API_KEY" entry back through getApiKeyFindLocation before each
     * IP lookup.
     */
    public static void saveApiKeyFindLocation(Context context, String key) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("API_KEY", key);
        editor.apply();
    }

    public static String getApiKeyFindLocation(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // An empty string means no key is stored yet, which is the signal LocationDetector uses to
        // fetch a key.
        return sharedPreferences.getString("API_KEY", "");
    }

    public static String getRadarType(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "TEMPERATURE" until setRadarType has stored a value.
        return sharedPreferences.getString(RADAR_TYPE, "TEMPERATURE");
    }

    public static void setRadarType(Context context, String radarType) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(RADAR_TYPE, radarType);
        editor.apply();
    }
}
