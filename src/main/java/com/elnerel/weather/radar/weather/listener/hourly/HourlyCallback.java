package com.elnerel.weather.radar.weather.listener.hourly;

/**
 * Activities hear the temperature unit change here (see TemperatureUnitObserver).
 */
public interface HourlyCallback {

    default void onHourlyLoaded() {
    }
}
