package com.github.mikephil.charting.utils;

import android.graphics.RectF;

// Stand-in for MPAndroidChart ViewPortHandler (not served here): the area the data is drawn in.
public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public ViewPortHandler() {
    }

    public RectF getContentRect() {
        return mContentRect;
    }
}
