/*
 * Finds the device's location by IP address and reports it through a WeatherCallback.
 * detectLocation reads the stored lookup key and, if it is empty, first calls fetchApiKey.
 * fetchApiKey saves the returned key and calls detectLocation again, which then sends the lookup
 * itself. Each request arms a 10-second timeout runnable on the handler. A reply removes both
 * runnables; a timeout that fires first cancels the queued request by its tag and reports error
 * -101.
 */
package com.elnerel.weather.radar.network;

import android.content.Context;
import android.os.Handler;

import com.elnerel.weather.radar.BaseApplication;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationDetector {
    /**
     * A 10 000 ms limit that applies to both the key request and the lookup.
     */
    private static int timeoutMs = 10 * 1000;
    /**
     * True while a key request is in flight; it is reset on the reply or on timeout so that a
     * later detectLocation can fetch the key again.
     */
    private boolean keyFetchStarted = false;
    private RequestType locationRequestType = RequestType.CURRENT_LOCATION_IP;
    private volatile boolean locating = false;
    /**
     * keyReady and networkReady are false only while their request is pending; the timeout tasks
     * act only while the flag is still false, so a reply that arrived first disarms them.
     */
    private volatile boolean keyReady = true;
    private volatile boolean networkReady = true;
    private WeatherCallback listener;
    private Handler handler;
    /**
     * Cancels the lookup by the same tag detectLocation uses, clears locating and reports -101.
     */
    Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!networkReady) {
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                locating = false;
                if (listener != null) {
                    listener.onError(locationRequestType, -101, "Detect current location failed.");
                }
            }
        }
    };
    /**
     * Also clears keyFetchStarted, so the next detectLocation call requests a new key instead of
     * giving up.
     */
    Runnable keyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!keyReady) {
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                locating = false;
                keyFetchStarted = false;
                if (listener != null) {
                    listener.onError(locationRequestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    /**
     * A Handler built without a Looper argument binds to the calling thread's Looper, so this must
     * be constructed on a thread that has one, usually the main thread; the timeouts run there.
     */
    public LocationDetector(WeatherCallback callback) {
        this.listener = callback;
        handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void detectLocation(Context context) {
        if (context == null) return;
        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // Fetch the API key before the first lookup, and again after a fetch that failed
        if (apiKey.isEmpty() && !keyFetchStarted) {
            fetchApiKey(context);
            return;
        }

        DebugLog.logd("getAddressFromNetwork");
        networkReady = false;
        locating = true;

        RequestSender sender = new RequestSender();
        sender.requestWithContext(context, ApiUrls.ipFindUrl(apiKey), "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object result) {
                // Both timeouts are removed before the result is checked, so a timeout that is
                // still queued cannot report a second error.
                locating = false;
                networkReady = true;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(keyTimeoutTask);
                if (success) {
                    DebugLog.logd("response: " + result);
                    // A body counts as a location only if it contains "country_code"; the raw body
                    // is passed on as dataRaw with an empty location text.
                    if (result == null || String.valueOf(result).isEmpty() || !String.valueOf(result).contains("country_code")) {
                        if (listener != null)
                            listener.onError(locationRequestType, -101, "Detect current location failed.");
                        return;
                    }
                    listener.onSuccess(locationRequestType, String.valueOf(result), "");
                } else {
                    if (listener != null)
                        listener.onError(locationRequestType, -101, "Detect current location failed.");
                }
            }
        });

        try {
            // Removing before posting keeps at most one timeout queued, so a repeated call
            // restarts the 10-second window instead of adding another.
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(keyTimeoutTask);
            handler.postDelayed(networkTimeoutTask, timeoutMs);
        } catch (Exception ignored) {
        }
    }


    /**
     * Sets the key-pending flags before sending, so detectLocation will not start a second key
     * fetch while this one is running.
     */
    private void fetchApiKey(final Context context) {
        keyFetchStarted = true;
        keyReady = false;
        locating = true;

        RequestSender sender = new RequestSender();
        sender.request(ApiUrls.ipLocationUrl(), "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object result) {
                keyReady = true;
                keyFetchStarted = false;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(keyTimeoutTask);
                if (success) {
                    String apiKey = String.valueOf(result);
                    DebugLog.logd("apiKey received");
                    // The request layer can hand back error text as the result, so a reply that is
                    // empty or mentions "com.android.volley" or "Exception" is rejected as a key.
                    if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) {
                        if (listener != null) {
                            locating = false;
                            listener.onError(locationRequestType, -101, "Detect current location failed.");
                        }
                    } else {
                        // The key is written only when it differs from the stored one. The call
                        // that follows finds a non-empty key and goes straight to the IP lookup.
                        if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }
                        detectLocation(context);
                    }
                } else {
                    locating = false;
                    if (listener != null) {
                        listener.onError(locationRequestType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(keyTimeoutTask);
            handler.postDelayed(keyTimeoutTask, timeoutMs);
        } catch (Exception ignored) {
        }
    }
}
