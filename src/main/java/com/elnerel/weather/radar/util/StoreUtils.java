package com.elnerel.weather.radar.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store page of the paid pro version, a separate app listed as this package plus ".pro".
 */
public class StoreUtils {

    private static final String PRO_PACKAGE = "com.elnerel.weather.radar.pro";

    /** Store app first, the web page when no store app is installed. */
    public static void openProVersion(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=" + PRO_PACKAGE));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PRO_PACKAGE));
            context.startActivity(intent);
        }
    }
}
