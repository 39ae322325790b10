/*
 * Touch events change only thumbOffset and the drag anchor downX, and every change to thumbOffset
 * is followed by invalidate so that onDraw repaints the thumb at its new place. maxOffset ties the
 * drag range to the current size, so the same thresholds work at any width. ACTION_DOWN must come
 * before ACTION_MOVE, because MOVE measures from the anchor that DOWN records. A release that
 * unlocks leaves the thumb at the end until reset is called.
 */
package com.elnerel.weather.radar.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar of the lock screen: a round thumb dragged along a track. Released past 80 %
 * of the track it calls the unlock listener; released earlier it goes back to the start.
 */
public class UnlockBar extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnUnlockListener onUnlockListener;
    private float thumbOffset = 0;
    private float downX;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x40FFFFFF);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    /** Puts the thumb back at the start. */
    public void reset() {
        thumbOffset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact height the bar is 56 dp high.
        int height = resolveSize(Math.round(56 * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /**
     * The thumb may travel the inner width minus the inner height, so the round ends of the track
     * fit it at both stops. For example, 300 px wide and 56 px high with no padding gives 244 px.
     * A view taller than it is wide gives 0.
     */
    private float maxOffset() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()
                - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2f;
        track.set(left, top, getWidth() - getPaddingRight(), top + height);
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        // The thumb's centre sits one radius from the left edge plus the offset, so offset 0 fills
        // the left cap. The 0.85 factor leaves a rim of track around the thumb.
        canvas.drawCircle(left + radius + thumbOffset, top + radius, radius * 0.85f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The anchor is stored relative to the thumb, so a drag that starts in the middle
                // of the thumb does not make it jump. For example, thumb at 100 and touch at 130
                // give 30; moving to 150 then gives an offset of 120.
                downX = event.getX() - thumbOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is clamped to the range 0 to maxOffset, whatever the finger does.
                thumbOffset = Math.max(0, Math.min(maxOffset(), event.getX() - downX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The maxOffset() > 0 test stops a bar with no travel from unlocking on a tap,
                // since 0 >= 0 would hold. With 244 px of travel, the thumb must reach 195.2 px.
                if (maxOffset() > 0 && thumbOffset >= maxOffset() * 0.8f) {
                    // The thumb snaps to the end before the listener runs, so the bar shows the
                    // unlocked state.
                    thumbOffset = maxOffset();
                    invalidate();
                    if (onUnlockListener != null) {
                        onUnlockListener.onUnlock();
                    }
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
