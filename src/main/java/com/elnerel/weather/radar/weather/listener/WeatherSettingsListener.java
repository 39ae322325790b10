package com.elnerel.weather.radar.weather.listener;

/**
 * Keeps the lock-screen toggles of the home screen and the drawer in step. source names the
 * screen that changed it ("LOCK_HOME", "LOCK_SETTINGS").
 */
public interface WeatherSettingsListener {

    void onLockStateChanged(boolean locked, String source);
}
