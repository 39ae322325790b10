package com.elnerel.weather.radar.weather.observer;

import com.elnerel.weather.radar.weather.listener.forecast.ForecastCallback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activities (BaseActivity) registered here hear a precipitation-unit change as
 * onForecastLoaded, where RadarActivity refreshes the rain and snow layer.
 */
public class AlertDataObserver {

    private static final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    public static void register(Object listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public static void unregister(Object listener) {
        listeners.remove(listener);
    }

    static void notifyChanged() {
        for (Object listener : listeners) {
            if (listener instanceof ForecastCallback) {
                ((ForecastCallback) listener).onForecastLoaded();
            }
        }
    }
}
