/*
 * Lock-screen page indicator that starts with a transparent page fill and white outlines, and lets
 * the screen recolour the fill and the outline later.
 */
package com.elnerel.weather.radar.weather.indicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Page dots drawn as outlines, the current page filled, in colours the screen sets.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageFillPaint.setColor(Color.TRANSPARENT);
        strokePaint.setColor(Color.WHITE);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        // Changing a Paint alone does not redraw the view, so invalidate schedules a new draw with
        // the new colour.
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }
}
