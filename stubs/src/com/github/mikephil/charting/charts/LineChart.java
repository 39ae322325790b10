/*
 * Draws from the range fixed by the last setData or notifyDataSetChanged; unlike the library,
 * which draws its no-data text when there is no data, a chart without data stays blank here.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

// Stand-in for MPAndroidChart LineChart (not served here): a View that draws each data set of its
// LineData as a polyline, with optional fill, circles and value labels, over the value range of
// the left axis. It has no touch gestures, description, legend, axis labels or grid lines.
public class LineChart extends View {
    // Space kept around the drawing area, in dp (the library's minimum offset).
    private static final float MIN_OFFSET_DP = 15f;
    /**
     * Half the library's default circle radius of 8 dp, so circles here are smaller than in the
     * library.
     */
    private static final float CIRCLE_RADIUS_DP = 4f;
    // Distance of a value label above its point, in dp (library: 1.75 x the 8 dp circle radius,
    // halved when circles are off).
    private static final float VALUE_OFFSET_DP = 14f;
    private static final int FILL_ALPHA = 85;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private LineData mData;
    private float mXMin, mXMax, mYMin, mYMax;
    private boolean mDrawGridBackground = false;
    // Kept for the callers; this stand-in does not react to touch.
    private boolean mTouchEnabled = true;
    /**
     * The drag, scale, pinch-zoom and deceleration flags are only stored; the library uses them
     * for its gestures.
     */
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDragDecelerationEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    // Recomputes the drawn ranges: x from the data, y from the left axis where it has a fixed
    // minimum/maximum, else from the data. A zero range is widened by 1 on each side.
    public void notifyDataSetChanged() {
        if (mData == null || mData.getXMin() > mData.getXMax()) return;
        mXMin = mData.getXMin();
        mXMax = mData.getXMax();
        // The library also pads the y range, by default by 10% of it above and below, so here the
        // extreme points sit on the content edges.
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : mData.getYMin();
        mYMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : mData.getYMax();
        if (mXMax == mXMin) {
            mXMax += 1f;
            mXMin -= 1f;
        }
        if (mYMax == mYMin) {
            mYMax += 1f;
            mYMin -= 1f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mXMax <= mXMin || mYMax <= mYMin) return;
        float density = getResources().getDisplayMetrics().density;
        float offset = MIN_OFFSET_DP * density;
        RectF content = mViewPortHandler.getContentRect();
        content.set(offset, offset, getWidth() - offset, getHeight() - offset);
        if (content.width() <= 0 || content.height() <= 0) return;

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
        drawAxisLines(canvas, content, density);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) {
                drawDataSet(canvas, set, i, content, density);
            }
        }
    }

    private float toPixelX(float x, RectF content) {
        return content.left + (x - mXMin) / (mXMax - mXMin) * content.width();
    }

    private float toPixelY(float y, RectF content) {
        return content.bottom - (y - mYMin) / (mYMax - mYMin) * content.height();
    }

    private void drawAxisLines(Canvas canvas, RectF content, float density) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisRight.getAxisLineColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, int index, RectF content, float density) {
        int count = set.getEntryCount();
        mPath.reset();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float px = toPixelX(e.getX(), content);
            float py = toPixelY(e.getY(), content);
            if (i == 0) {
                mPath.moveTo(px, py);
            } else {
                mPath.lineTo(px, py);
            }
        }

        if (set.isDrawFilledEnabled()) {
            drawFill(canvas, set, content);
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth() * density);
        mPaint.setColor(set.getColor());
        canvas.drawPath(mPath, mPaint);

        if (set.isDrawCirclesEnabled()) {
            // Circles are filled in the line colour with no hole; the library draws them in the
            // set's circle colours with a white hole by default.
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawCircle(toPixelX(e.getX(), content), toPixelY(e.getY(), content),
                        CIRCLE_RADIUS_DP * density, mPaint);
            }
        }

        float valueOffset = VALUE_OFFSET_DP * density / (set.isDrawCirclesEnabled() ? 1f : 2f);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getValueTextColor());
        mPaint.setTextSize(set.getValueTextSize() * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // A label is drawn for every point; the library skips all labels once the data has more
        // entries than the chart's maximum visible count (100 by default) allows at the current
        // zoom.
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            String text = set.getValueFormatter().getFormattedValue(e.getY(), e, index, mViewPortHandler);
            if (text != null) {
                canvas.drawText(text, toPixelX(e.getX(), content),
                        toPixelY(e.getY(), content) - valueOffset, mPaint);
            }
        }
    }

    // Fills between the line and the library's default fill level: the chart bottom for data at
    // or above zero, the top for data below zero, zero for data that crosses it.
    private void drawFill(Canvas canvas, ILineDataSet set, RectF content) {
        float setMin = Float.MAX_VALUE;
        float setMax = -Float.MAX_VALUE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float y = set.getEntryForIndex(i).getY();
            setMin = Math.min(setMin, y);
            setMax = Math.max(setMax, y);
        }
        float fillLevel;
        if (setMax > 0 && setMin < 0) {
            fillLevel = 0f;
        } else {
            float max = mData.getYMax() > 0 ? 0f : mYMax;
            float min = mData.getYMin() < 0 ? 0f : mYMin;
            fillLevel = setMin >= 0 ? min : max;
        }
        float fillY = toPixelY(fillLevel, content);
        Entry first = set.getEntryForIndex(0);
        Entry last = set.getEntryForIndex(set.getEntryCount() - 1);
        Path fill = new Path(mPath);
        fill.lineTo(toPixelX(last.getX(), content), fillY);
        fill.lineTo(toPixelX(first.getX(), content), fillY);
        fill.close();

        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            int save = canvas.save();
            canvas.clipPath(fill);
            drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(FILL_ALPHA);
            canvas.drawPath(fill, mPaint);
            mPaint.setAlpha(255);
        }
    }
}
