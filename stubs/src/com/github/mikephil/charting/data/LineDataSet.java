package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.List;

// Stand-in for MPAndroidChart LineDataSet (not served here): the points of one line and how it
// is drawn. Defaults follow the library (light blue line, circles on, no fill, one decimal).
public class LineDataSet implements ILineDataSet {
    private static final int DEFAULT_COLOR = Color.rgb(140, 234, 255);

    private List<Entry> mValues;
    private final String mLabel;
    private int mColor = DEFAULT_COLOR;
    private float mLineWidth = 2.5f;
    private boolean mDrawFilled = false;
    private int mFillColor = DEFAULT_COLOR;
    private Drawable mFillDrawable;
    private boolean mDrawCircles = true;
    private float mValueTextSize = 17f;
    private int mValueTextColor = Color.BLACK;
    private IValueFormatter mValueFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        mValues = yVals;
        mLabel = label;
    }

    public void setValues(List<Entry> values) {
        mValues = values;
    }

    public void setColor(int color) {
        mColor = color;
    }

    // Width in dp, kept between 0 and 10 as the library does.
    public void setLineWidth(float width) {
        mLineWidth = Math.max(0f, Math.min(10f, width));
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    // A fill colour replaces a fill drawable, as in the library.
    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    // Size in dp.
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public int getEntryCount() {
        return mValues == null ? 0 : mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    @Override
    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }

    // Without a formatter set, values show with one decimal.
    @Override
    public IValueFormatter getValueFormatter() {
        // When data is set, the library's chart gives sets without their own formatter one whose
        // number of decimals follows the data's range; here it always stays one decimal.
        if (mValueFormatter == null) {
            DecimalFormat format = new DecimalFormat("###,###,##0.0");
            mValueFormatter = (value, entry, dataSetIndex, viewPortHandler) -> format.format(value);
        }
        return mValueFormatter;
    }
}
