/*
 * A single-method callback that carries a success flag and the raw reply from RequestSender.
 */
package com.elnerel.weather.radar.network;

public interface ResponseCallback {
    void onResponse(boolean success, Object data);
}
