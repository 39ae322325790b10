/*
 * One shared listener list serves two announcements, time format and date format, each sent only
 * to registered DetailsListener objects. Callers pick the method that matches what changed.
 */
package com.elnerel.weather.radar.weather.observer;

import com.elnerel.weather.radar.weather.listener.details.DetailsListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Screens registered here are told when the time format (12/24 h) or the date format changes.
 */
public class TimeFormatObserver {

    private static final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    public static void register(Object listener) {
        // Null is ignored, and addIfAbsent skips an object already present, so a screen registered
        // twice is still told only once.
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public static void unregister(Object listener) {
        listeners.remove(listener);
    }

    public static void notifyTimeFormatChanged() {
        // Iteration sees a snapshot of the list, so unregistering inside a callback is allowed.
        for (Object listener : listeners) {
            if (listener instanceof DetailsListener) {
                ((DetailsListener) listener).onTimeFormatChanged();
            }
        }
    }

    public static void notifyDateFormatChanged() {
        for (Object listener : listeners) {
            if (listener instanceof DetailsListener) {
                ((DetailsListener) listener).onDateFormatChanged();
            }
        }
    }
}
