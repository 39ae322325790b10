package com.utility;

import android.util.Log;

// Stand-in for the maker's com.utility.DebugLog: debug logging through android.util.Log.
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void logd(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
