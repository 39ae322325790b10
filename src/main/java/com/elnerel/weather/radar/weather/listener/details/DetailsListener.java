package com.elnerel.weather.radar.weather.listener.details;

/**
 * Unit and format changes made in the unit settings, as the observers pass them on. Every method
 * is empty by default, so a screen overrides only what it shows.
 */
public interface DetailsListener {

    default void onTimeFormatChanged() {
    }

    default void onDateFormatChanged() {
    }

    default void onTemperatureUnitChanged() {
    }

    default void onWindSpeedUnitChanged() {
    }

    default void onPressureUnitChanged() {
    }

    default void onPrecipitationUnitChanged() {
    }

    default void onWeatherDataChanged() {
    }
}
