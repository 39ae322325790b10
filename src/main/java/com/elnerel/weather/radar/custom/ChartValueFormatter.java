package com.elnerel.weather.radar.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Label above each point of the hourly temperature chart: the value, already in the chosen unit,
 * rounded and followed by a degree sign, e.g. "23°".
 */
public class ChartValueFormatter implements IValueFormatter {

    public ChartValueFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return Math.round(value) + "\u00b0";
    }
}
