package com.elnerel.weather.radar.models;

import android.content.Context;

import com.elnerel.weather.radar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wind speed units. The name is stored under WIND_SPEED_UNIT; the constant order is the row
 * order of the unit dialog.
 */
public enum WindSpeed {
    Mph(R.string.distance_mi),
    Kmh(R.string.distance_km),
    Ms(R.string.distance_ms),
    Knot(R.string.distance_knot),
    Fts(R.string.distance_fts);

    private final int labelRes;

    WindSpeed(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Localised labels in constant order.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed unit : values()) {
            list.add(context.getString(unit.labelRes));
        }
        return list;
    }
}
