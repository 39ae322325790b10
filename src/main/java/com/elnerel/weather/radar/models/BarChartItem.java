package com.elnerel.weather.radar.models;

/**
 * One bar of the daily min/max temperature chart. progressMax, min and max are the scale shared
 * by all bars and are filled in after every item has been built.
 */
public class BarChartItem {
    public int progress;
    public int tempMin;
    public int tempMax;
    public int progressMax;
    public int min;
    public int max;

    public BarChartItem(int progress, int tempMin, int tempMax) {
        this.progress = progress;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }
}
