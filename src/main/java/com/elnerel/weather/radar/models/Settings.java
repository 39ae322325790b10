package com.elnerel.weather.radar.models;

/**
 * Initial states of the feature toggles, stored with Gson under KEY_SETTINGS.
 */
public class Settings {
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
    public boolean isLockScreen;
}
