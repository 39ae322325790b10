/*
 * Fetches forecast data through two independent channels, each with its own pending flag, Handler,
 * 10-second timeout and request tag. The main channel uses requestType and the forecast URL. The
 * hourly channel uses hourlyRequestType and the time-machine URL. A reply counts as success only
 * if it contains both "timezone" and "hourly". Every failure, whether rejected, skipped or timed
 * out, reports error -101 with an empty message. The Handlers are created when the object is
 * constructed, so it must be built on a thread that has a Looper.
 */
package com.elnerel.weather.radar.network;

import android.os.Handler;
import android.util.Log;

import com.elnerel.weather.radar.BaseApplication;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.DebugLog;

public class WeatherFetcher {
    /**
     * Runs 10 s after a main request. If that request is still pending, it cancels it by tag and
     * reports -101; otherwise it does nothing.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (pending) {
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + requestType.toString());
                pending = false;
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
            }
        }
    };
    /**
     * Does the same for the hourly channel, using its own flag and tag so that it never cancels a
     * main request.
     */
    Runnable hourlyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (hourlyPending) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyRequestType.toString());
                hourlyPending = false;
                if (listener != null) {
                    listener.onError(hourlyRequestType, -101, "");
                }
            }
        }
    };
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    private WeatherCallback listener;
    /**
     * Neither pending flag is volatile, so both are meant to be read and written on the Handler's
     * thread.
     */
    private boolean pending = false;
    private boolean hourlyPending = false;
    private String locationText = "";
    private Handler handler = new Handler();
    private Handler hourlyHandler = new Handler();

    public WeatherFetcher(WeatherCallback listener) {
        this.listener = listener;
    }

    /**
     * The given type sets both the request tag and the type reported to the listener, which lets
     * two fetchers run without cancelling each other.
     */
    public WeatherFetcher(RequestType requestType, WeatherCallback listener) {
        this.listener = listener;
        this.requestType = requestType;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    /**
     * Lets a caller clear a stuck flag so that the next request is not rejected at once.
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void getWeatherData(double lat, double lng, long lastGetTime) {
        DebugLog.loge("getWeatherData");
        // Skip the request when the last update is less than 15 minutes old
        if (lastGetTime > 0 && System.currentTimeMillis() - lastGetTime < 900000L) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes::"
                    + " \nCurrent Time: " + WeatherFormatter.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherFormatter.formatTime(lastGetTime, "HH:mm:ss"));
            // For example, a last update 600 000 ms ago is below 900 000, so -101 is reported and
            // nothing is sent; a lastGetTime of 0 always sends.
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
        } else {
            requestWeather(lat, lng);
        }
    }

    public void getHourlyWeatherData(double lat, double lng, long lastHour) {
        // Skip the request when the last update is less than 30 minutes old
        if (lastHour > 0 && System.currentTimeMillis() - lastHour < 1800000L) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes::"
                    + " \nCurrent Time: " + WeatherFormatter.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherFormatter.formatTime(lastHour, "HH:mm:ss"));
            // Both this error and the request below use the main channel, so they are reported
            // with requestType and share its pending flag with getWeatherData.
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
        } else {
            requestWeather(lat, lng);
        }
    }

    private void requestWeather(double lat, double lng) {
        // A second call while a request is pending gets an immediate error instead of sending a
        // duplicate.
        if (pending) {
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
            return;
        }
        pending = true;
        RequestSender sender = new RequestSender();
        sender.request(ApiUrls.forecastUrl(lat, lng), "GET_WEATHER_DATA" + requestType.toString(), true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object response) {
                pending = false;
                if (success) {
                    String result = String.valueOf(response);
                    if (result == null || result.isEmpty() || !(result.contains("timezone") && result.contains("hourly"))) {
                        if (listener != null) {
                            listener.onError(requestType, -101, "");
                        }
                        return;
                    }
                    // Passes on whatever text was last set with setLocationText.
                    if (listener != null) listener.onSuccess(requestType, result, locationText);
                } else {
                    if (listener != null) {
                        listener.onError(requestType, -101, "");
                    }
                }
            }
        });
        if (handler == null)
            handler = new Handler();
        // Removing before posting restarts the 10-second window. The timeout is not removed on
        // reply; it does nothing then only because pending is already false.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 10000L);
    }

    /**
     * Sends the time-machine request on the hourly channel, so it can run alongside a main request
     * without being rejected by that request's pending flag.
     */
    public void requestHourlyWeather(double lat, double lng, long time) {
        if (hourlyPending) {
            if (listener != null) {
                listener.onError(hourlyRequestType, -101, "");
            }
            return;
        }
        hourlyPending = true;
        RequestSender sender = new RequestSender();
        sender.request(ApiUrls.timeMachineUrl(lat, lng, time), "GET_WEATHER_DATA" + hourlyRequestType.toString(), true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object response) {
                hourlyPending = false;
                if (success) {
                    String result = String.valueOf(response);
                    if (result == null || result.isEmpty() || !(result.contains("timezone") && result.contains("hourly"))) {
                        if (listener != null) {
                            listener.onError(hourlyRequestType, -101, "");
                        }
                        return;
                    }
                    // The requested time comes back as a string in the location-text slot, so the
                    // listener can match each reply to the hour it asked for.
                    if (listener != null)
                        listener.onSuccess(hourlyRequestType, result, String.valueOf(time));
                } else {
                    if (listener != null) {
                        listener.onError(hourlyRequestType, -101, "");
                    }
                }
            }
        });
        if (hourlyHandler == null)
            hourlyHandler = new Handler();
        hourlyHandler.removeCallbacks(hourlyTimeoutTask);
        hourlyHandler.postDelayed(hourlyTimeoutTask, 10000L);
    }
}
