package com.github.mikephil.charting.data;

// Stand-in for MPAndroidChart Entry (not served here): one (x, y) point with optional data.
public class Entry {
    private float x;
    private float y;
    private Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
