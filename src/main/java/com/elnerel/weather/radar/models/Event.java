package com.elnerel.weather.radar.models;

/**
 * App-wide events posted on the EventBus.
 */
public enum Event {
    DARK_BACKGROUND_ENABLE,
    RECREATE_APP,
    OPEN_NAV_MENU,
    CHECK_AUTO_START_MANAGER,
    CURRENT_ADDRESS_CHANGED,
    WEATHER_NEWS_STATUS_CHANGED
}
