package com.elnerel.weather.radar.models;

import android.content.Context;

import com.elnerel.weather.radar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pressure units. The name is stored under PRESSURE_UNIT; the constant order is the row order of
 * the unit dialog.
 */
public enum Pressure {
    mmHg(R.string.unit_mmHg),
    inHg(R.string.unit_inHg),
    hPa(R.string.unit_hPa),
    mbar(R.string.unit_mbar);

    private final int labelRes;

    Pressure(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Localised labels in constant order.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Pressure unit : values()) {
            list.add(context.getString(unit.labelRes));
        }
        return list;
    }
}
