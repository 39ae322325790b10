/*
 * Reports a typed result or error, with a numeric code, to the weather screens.
 */
package com.elnerel.weather.radar.network;

public interface WeatherCallback {
    void onSuccess(RequestType type, String dataRaw, String locationText);

    void onError(RequestType type, int error, String message);
}
