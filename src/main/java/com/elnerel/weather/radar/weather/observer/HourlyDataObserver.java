/*
 * Keeps one process-wide list of listeners and, on notifyChanged, calls onCurrentWeatherLoaded on
 * each of them that is a BannerListener. PressureUnitObserver.notifyChanged calls it after telling
 * its own listeners.
 */
package com.elnerel.weather.radar.weather.observer;

import com.elnerel.weather.radar.weather.listener.banner.BannerListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activities (BaseActivity) registered here hear a pressure-unit change as
 * onCurrentWeatherLoaded, where RadarActivity refreshes the pressure layer.
 */
public class HourlyDataObserver {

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
        // CopyOnWriteArrayList iterates over a snapshot, so a listener may unregister inside its
        // callback without breaking the loop.
        for (Object listener : listeners) {
            if (listener instanceof BannerListener) {
                ((BannerListener) listener).onCurrentWeatherLoaded();
            }
        }
    }
}
