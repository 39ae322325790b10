package com.elnerel.weather.radar.weather.listener.forecast;

/**
 * Activities hear the precipitation unit change here (see AlertDataObserver).
 */
public interface ForecastCallback {

    default void onForecastLoaded() {
    }
}
