/*
 * Daily forecast entry: the shared DataPoint fields plus sunrise, sunset, moon phase and the day's
 * temperature range, all read-only after parsing.
 */
package com.elnerel.weather.radar.models.weather;

/**
 * One entry of daily.data. moonPhase is kept as a string and parsed by the callers.
 */
public class DataDay extends DataPoint {
    /**
     * Timestamps are kept exactly as the forecast response gives them; no conversion or time zone
     * offset is applied here.
     */
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }
}
