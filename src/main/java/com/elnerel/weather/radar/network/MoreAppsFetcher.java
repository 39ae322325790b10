/*
 * Fetches the "moreapp" string from a remote JSON reply, saves it through AppStoreHelper and hands
 * it to a MoreAppsCallback. fetchMoreApps marks the fetch as loading, arms a 10-second fallback
 * and sends the request, with this object as the response handler. Whichever comes first, the
 * reply or the fallback, clears loading. On failure or timeout the callback gets an empty string
 * rather than an error.
 */
package com.elnerel.weather.radar.network;

import android.content.Context;
import android.os.Handler;

import com.elnerel.weather.radar.util.AppStoreHelper;
import com.utility.DebugLog;

import org.json.JSONObject;

public class MoreAppsFetcher implements ResponseCallback {
    private final Context context;
    private MoreAppsCallback callback;
    /**
     * True from fetchMoreApps until a reply or the fallback; deliverPending acts only while it is
     * still true.
     */
    private volatile boolean loading = false;
    private Handler handler = new Handler();

    public MoreAppsFetcher(Context context, MoreAppsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetchMoreApps() {
        if (context == null) return;
        loading = true;
        // The fallback is not removed when a reply arrives; it does nothing then only because
        // onResponse has already cleared loading.
        handler.postDelayed(() -> deliverPending(), 10000L);

        RequestSender sender = new RequestSender();
        sender.requestWithContext(context, "https://play.google.com/store/apps/developer?id=ExampleDeveloper", "com.elnerel.weather.radarMORE_APPS_API", false, this);
    }

    // Delivers an empty result if no response arrived before the timeout
    private void deliverPending() {
        if (loading) {
            loading = false;
            if (callback != null) {
                callback.onGetMoreAppSuccess("");
                // Dropping the callback stops a reply that arrives later from delivering a second
                // result.
                callback = null;
            }
        }
    }

    @Override
    public void onResponse(boolean success, Object response) {
        loading = false;
        if (context == null) return;
        if (success && response != null) {
            try {
                // The reply must be a JSON object with a string field "moreapp"; non-JSON text or
                // a missing field throws, and the catch delivers "".
                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                String moreApp = jsonObject.getString("moreapp");
                DebugLog.loge(moreApp);
                // The value is saved before the callback runs, so a callback that reads the stored
                // value sees the new one.
                AppStoreHelper.saveMoreAppsInfo(context, moreApp);
                if (callback != null) callback.onGetMoreAppSuccess(moreApp);
            } catch (Exception e) {
                DebugLog.loge(e);
                if (callback != null) {
                    callback.onGetMoreAppSuccess("");
                }
            }
        } else {
            DebugLog.loge(response);
            if (callback != null) callback.onGetMoreAppSuccess("");
        }
    }

    public interface MoreAppsCallback {
        void onGetMoreAppSuccess(String moreApp);
    }
}
