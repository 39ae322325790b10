/*
 * Tells registered screens of a temperature-unit change. Each listener is called at most once per
 * notifyChanged: as onTemperatureUnitChanged if it is a DetailsListener, otherwise as
 * onHourlyLoaded if it is an HourlyCallback. Other objects are skipped.
 */
package com.elnerel.weather.radar.weather.observer;

import com.elnerel.weather.radar.weather.listener.details.DetailsListener;
import com.elnerel.weather.radar.weather.listener.hourly.HourlyCallback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Screens registered here are told when the temperature unit changes.
 */
public class TemperatureUnitObserver {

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
     * Fragments get onTemperatureUnitChanged; activities get onHourlyLoaded, where RadarActivity
     * refreshes the temperature layer.
     */
    public static void notifyChanged() {
        for (Object listener : listeners) {
            // The else-if matters: an object that implements both interfaces gets only
            // onTemperatureUnitChanged, never onHourlyLoaded.
            if (listener instanceof DetailsListener) {
                ((DetailsListener) listener).onTemperatureUnitChanged();
            } else if (listener instanceof HourlyCallback) {
                ((HourlyCallback) listener).onHourlyLoaded();
            }
        }
    }
}
