/*
 * Adds actual and feels-like temperatures to the shared DataPoint fields; DataHour reuses this
 * class for hourly entries.
 */
package com.elnerel.weather.radar.models.weather;

/**
 * Current conditions of the forecast.
 */
public class Currently extends DataPoint {
    private double temperature;
    private double apparentTemperature;

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }
}
