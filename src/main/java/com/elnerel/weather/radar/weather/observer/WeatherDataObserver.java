package com.elnerel.weather.radar.weather.observer;

import com.elnerel.weather.radar.weather.listener.alert.AlertCallback;
import com.elnerel.weather.radar.weather.listener.details.DetailsListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Screens registered here are told when the shown weather data changes. The wind-speed unit has
 * no observer of its own and is announced here (UnitSettingsFragment.saveSettings).
 */
public class WeatherDataObserver {

    private static final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    public static void register(Object listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public static void unregister(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Fragments get onWindSpeedUnitChanged and onWeatherDataChanged; activities get
     * onAlertsLoaded, where RadarActivity refreshes the wind layers.
     */
    public static void notifyChanged() {
        for (Object listener : listeners) {
            if (listener instanceof DetailsListener) {
                ((DetailsListener) listener).onWindSpeedUnitChanged();
                ((DetailsListener) listener).onWeatherDataChanged();
            } else if (listener instanceof AlertCallback) {
                ((AlertCallback) listener).onAlertsLoaded();
            }
        }
    }
}
