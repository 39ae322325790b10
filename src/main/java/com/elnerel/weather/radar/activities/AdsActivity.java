package com.elnerel.weather.radar.activities;

import com.android.volley.VolleyError;
import com.elnerel.weather.radar.base.BaseActivity;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.WeatherCallback;

/**
 * Base of the home screen. The screen is handed to LocationDetector as its WeatherCallback; the
 * answers of the IP location lookup arrive as onLocationReceived / onLocationError. Back goes
 * through onBackRequested.
 */
public abstract class AdsActivity extends BaseActivity implements WeatherCallback {

    @Override
    public void onSuccess(RequestType type, String dataRaw, String locationText) {
        onLocationReceived(type, dataRaw, locationText);
    }

    @Override
    public void onError(RequestType type, int error, String message) {
        onLocationError(type, error, message);
    }

    public void onLocationReceived(RequestType requestType, String response, String city) {
    }

    public void onLocationError(RequestType requestType, int errorCode, String message) {
    }

    /** A failed location request. */
    public void onLocationFailed(VolleyError error) {
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /** By default back does what it does in BaseActivity. */
    public synchronized void onBackRequested() {
        super.onBackPressed();
    }
}
