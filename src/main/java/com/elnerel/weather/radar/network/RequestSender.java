/*
 * Sends GET requests through the application-wide Volley queue and reports results to caller
 * callbacks, in four variants. Every variant builds a StringRequest that decodes the body as UTF-8
 * and turns off the response cache. Each can first cancel all queued requests that share the same
 * tag, so only the newest one delivers. The variants differ in what they hand back: a formatted
 * string or the raw VolleyError, a numeric error code with a request type, an extra pass-through
 * string, or the raw body and the error text.
 */
package com.elnerel.weather.radar.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.elnerel.weather.radar.BaseApplication;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.DebugLog;

public class RequestSender {

    /**
     * Success delivers onResponse(true, text), where text is the body after
     * WeatherFormatter.formatResponse and a null result becomes an empty string. Failure delivers
     * onResponse(false, error) with the VolleyError object itself.
     */
    public void request(String url, String tag, boolean isChangeRequest, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final String string = WeatherFormatter.formatResponse(response);
                DebugLog.logd("response: " + string);
                if (callback != null)
                    callback.onResponse(true, string != null ? string : "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onResponse(false, error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the bytes as UTF-8 whatever charset the response headers name, and
                    // keeps the cache headers Volley parsed. If any exception is thrown, null is
                    // returned instead of a Response.
                    String data = new String(response.data, "UTF-8");
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // Uses a five-second socket timeout, zero retries and a zero backoff multiplier, so each
        // request gets exactly one attempt before a TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
        // Each call fetches fresh data; nothing is stored in or served from Volley's cache.
        request.setShouldCache(false);
        try {
            // With isChangeRequest, pending requests under this tag are cancelled before the new
            // one is queued, so an older response cannot arrive after a newer one. The order
            // matters: cancelling after adding would cancel the new request too.
            if (isChangeRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            // Any exception while queueing is swallowed, and then the callback is never called.
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Success reports onSuccess(requestType, formatted body, ""). The empty third argument is the
     * slot that requestWithTag fills with its extra value.
     */
    public void requestWithStatus(String url, String tag, boolean isChangeRequest, final WeatherCallback callback, final RequestType requestType) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final String string = WeatherFormatter.formatResponse(response);
                DebugLog.logd("response: " + string);
                if (callback != null)
                    callback.onSuccess(requestType, string, "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());

                if (callback != null) {
                    // Each Volley error class maps to a numeric code: timeout 408, no connection
                    // 201, auth failure 401, server 100, other network failures 102, parse 103.
                    // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                    // tested first or it would report 102. An error that matches none of these
                    // classes gets no callback.
                    if (error instanceof TimeoutError) {
                        callback.onError(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        callback.onError(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        callback.onError(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        callback.onError(requestType, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        callback.onError(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        callback.onError(requestType, 103, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String data = new String(response.data, "UTF-8");
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
        request.setShouldCache(false);
        try {
            if (isChangeRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same error mapping as requestWithStatus, but passes the caller's extra string back
     * unchanged in onSuccess. formatResponse runs twice, once for the log and once for the
     * callback, and its result gets no null-to-empty substitution.
     */
    public void requestWithTag(String url, String tag, boolean isChangeRequest, final WeatherCallback callback, final RequestType requestType, final String extra) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.logd("response: " + WeatherFormatter.formatResponse(response));
                if (callback != null)
                    callback.onSuccess(requestType, WeatherFormatter.formatResponse(response), extra);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    if (error instanceof TimeoutError) {
                        callback.onError(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        callback.onError(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        callback.onError(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        callback.onError(requestType, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        callback.onError(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        callback.onError(requestType, 103, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String data = new String(response.data, "UTF-8");
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
        request.setShouldCache(false);
        try {
            if (isChangeRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Passes the raw, unformatted body on success and String.valueOf(error) on failure. No retry
     * policy is set here, so Volley's default timeout and retry count apply instead of the single
     * five-second attempt used by the other methods.
     */
    public void requestWithContext(Context context, String url, String tag, boolean isChangeRequest, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null)
                    callback.onResponse(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onResponse(false, String.valueOf(error));
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String data = new String(response.data, "UTF-8");
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.setShouldCache(false);
        try {
            if (isChangeRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }
    }
}
