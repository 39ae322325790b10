/*
 * setViewPager attaches an internal page listener to the pager and a data observer to its adapter,
 * after detaching both from any earlier pager and adapter. Page selection stores the pager's own
 * page index and redraws. Adapter changes trigger both measuring and drawing again, since the
 * number of dots may change. onMeasure and onDraw share one geometry: dots are 2 radii wide with
 * one radius between them, so their centres are 3 radii apart.
 */
package com.elnerel.weather.radar.weather.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.elnerel.weather.radar.lockscreen.LocationPagerAdapter;

/**
 * One dot per page of a ViewPager, the current page filled. It follows the pager's page changes
 * and passes them on to the listener set with setOnPageChangeListener. For the circular
 * LocationPagerAdapter it shows one dot per address, not per page.
 */
public class CirclePageIndicator extends View {

    protected final Paint pageFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private ViewPager.OnPageChangeListener listener;
    /**
     * This is the pager's page index, not the dot index. getDotPosition converts it when the dots
     * are drawn.
     */
    private int currentPage;

    /**
     * This listener is what gets registered on the pager. The caller's listener sits behind it, so
     * replacing the caller's listener never touches the pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * An adapter change may add or remove dots, so the view asks for a new size as well as a
     * redraw.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The defaults are a 3 dp radius and a 1 dp stroke. The stroke is transparent, so it does
        // not show, but its width still counts in onMeasure.
        radius = 3 * density;
        pageFillPaint.setStyle(Paint.Style.FILL);
        pageFillPaint.setColor(0x80FFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.TRANSPARENT);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old registrations are removed first; otherwise an earlier pager could keep changing
        // currentPage.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.viewPager = viewPager;
        // The adapter is read only here. If the pager is later given a new adapter, the dots keep
        // following this one until setViewPager is called again.
        adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Taking the current item now makes the first draw correct before any page is selected.
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getDotCount() {
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof LocationPagerAdapter) {
            return ((LocationPagerAdapter) adapter).getAddressCount();
        }
        return adapter.getCount();
    }

    private int getDotPosition() {
        // With one dot or none, currentPage is used as it is, and onDraw then clamps it.
        if (adapter instanceof LocationPagerAdapter && getDotCount() > 1) {
            return ((LocationPagerAdapter) adapter).getRealPosition(currentPage);
        }
        return currentPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // Dots are 2 radii wide with one radius between them.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * radius + strokePaint.getStrokeWidth());
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius
                + strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) {
            return;
        }
        float step = 3 * radius;
        // This centres the row of dots in the padded width. With a width of 100, 4 dots and a
        // radius of 6, the row is 66 px, so left = (100 - 66) / 2 = 17.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * 2 * radius + (count - 1) * radius)) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Continuing that example, the centres fall at 23, 41, 59 and 77.
            float cx = left + radius + i * step;
            canvas.drawCircle(cx, cy, radius, pageFillPaint);
            // The outline is drawn after the fill so that it stays on top.
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        // Clamping keeps the marker on a real dot if the position is out of range. For example,
        // with 3 dots a position of 4 becomes 2.
        int position = Math.max(0, Math.min(count - 1, getDotPosition()));
        // The current dot is drawn last, over the unselected dot at the same place.
        canvas.drawCircle(left + radius + position * step, cy, radius, fillPaint);
    }
}
