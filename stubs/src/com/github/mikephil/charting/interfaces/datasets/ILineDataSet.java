package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

// Stand-in for MPAndroidChart ILineDataSet (not served here): what LineChart reads to draw a set.
public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    // In dp.
    float getLineWidth();

    boolean isDrawFilledEnabled();

    int getFillColor();

    Drawable getFillDrawable();

    boolean isDrawCirclesEnabled();

    // In dp.
    float getValueTextSize();

    int getValueTextColor();

    IValueFormatter getValueFormatter();
}
