package com.elnerel.weather.radar.weather.listener.banner;

/**
 * Activities hear the pressure unit change here (see HourlyDataObserver).
 */
public interface BannerListener {

    default void onCurrentWeatherLoaded() {
    }
}
