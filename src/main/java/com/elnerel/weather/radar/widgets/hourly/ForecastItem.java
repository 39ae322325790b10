package com.elnerel.weather.radar.widgets.hourly;

/**
 * One row of a widget's forecast list. time is in milliseconds; temperatures are in Fahrenheit,
 * as stored.
 */
public class ForecastItem {

    public String icon;

    public long time;

    public double temperatureMin;

    public double temperatureMax;
}
