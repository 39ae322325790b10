package com.elnerel.weather.radar.weather.listener;

/**
 * A screen that shows a clock: updateTime runs on each minute tick. The lifecycle calls follow
 * the screen that holds it.
 */
public interface WeatherListener {

    void updateTime();

    void onResume();

    void onPause();

    void onStart();

    void onDestroy();
}
