/*
 * Returns the overlay layer list while useNewRadarTypes is true, which is its initial value, and
 * the older radar list otherwise.
 */
package com.elnerel.weather.radar.helper.radarlayers;

import android.content.Context;

import com.elnerel.weather.radar.models.radar.RadarType;

import java.util.List;

public class RadarTypeSelector {

    public static boolean useNewRadarTypes = true;

    public static List<RadarType> getRadarTypes(Context context) {
        if (useNewRadarTypes) {
            return OverlayLayers.getLayerTypes(context);
        }

        return DefaultRadarTypes.getRadarTypes(context);
    }
}
