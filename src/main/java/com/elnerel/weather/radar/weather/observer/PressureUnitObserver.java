package com.elnerel.weather.radar.weather.observer;

import com.elnerel.weather.radar.weather.listener.details.DetailsListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragments registered here are told when the pressure unit changes.
 */
public class PressureUnitObserver {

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
     * Activities register on HourlyDataObserver instead, so it is told as well.
     */
    public static void notifyChanged() {
        for (Object listener : listeners) {
            if (listener instanceof DetailsListener) {
                ((DetailsListener) listener).onPressureUnitChanged();
            }
        }
        HourlyDataObserver.notifyChanged();
    }
}
