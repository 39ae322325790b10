/*
 * Checks location permissions through a lazily created shared instance.
 */
package com.elnerel.weather.radar.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        // The instance is created on the first call and returned on every later one.
        return instance == null ? instance = new PermissionHelper() : instance;
    }

    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int fineLocPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // True only when both fine and coarse location are granted; holding just one yields false.
        return fineLocPermission == PackageManager.PERMISSION_GRANTED &&
                coarseLocPermission == PackageManager.PERMISSION_GRANTED;
    }
}
