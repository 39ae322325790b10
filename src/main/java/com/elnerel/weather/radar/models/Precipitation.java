package com.elnerel.weather.radar.models;

import android.content.Context;

import com.elnerel.weather.radar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Precipitation units. The name is stored under PRECIPITATION_UNIT; the constant order is the row
 * order of the unit dialog.
 */
public enum Precipitation {
    mm(R.string.unit_mm),
    in(R.string.unit_in);

    private final int labelRes;

    Precipitation(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Localised labels in constant order.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Precipitation unit : values()) {
            list.add(context.getString(unit.labelRes));
        }
        return list;
    }
}
