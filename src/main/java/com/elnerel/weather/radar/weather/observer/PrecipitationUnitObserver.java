package com.elnerel.weather.radar.weather.observer;

import com.elnerel.weather.radar.weather.listener.details.DetailsListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragments registered here are told when the precipitation unit changes.
 */
public class PrecipitationUnitObserver {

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
     * Activities register on AlertDataObserver instead, so it is told as well.
     */
    public static void notifyChanged() {
        for (Object listener : listeners) {
            if (listener instanceof DetailsListener) {
                ((DetailsListener) listener).onPrecipitationUnitChanged();
            }
        }
        AlertDataObserver.notifyChanged();
    }
}
