package com.elnerel.weather.radar.weather.listener.alert;

/**
 * Activities hear the wind-speed unit change here (see WeatherDataObserver).
 */
public interface AlertCallback {

    default void onAlertsLoaded() {
    }
}
