/*
 * Sets up the process-wide application. onCreate records the running instance, and kills the
 * process early when resources are missing. Otherwise it registers the notification job creator,
 * sets the preference mode, starts news and widget storage, and may start the ongoing-notification
 * scheduler. It also holds one lazily built Volley request queue, reached through getInstance, and
 * static visibility flags that activities set as they resume and pause.
 */
package com.elnerel.weather.radar;

import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.notification.NotificationJobCreator;
import com.elnerel.weather.radar.news.NewsHelper;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.elnerel.weather.radar.widgets.WidgetStorage;
import com.evernote.android.job.JobManager;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class BaseApplication extends MultiDexApplication {
    public static final String TAG = "BaseApplication";
    public static boolean mainActivityAlive;
    /**
     * Set by activityResumed and cleared by activityPaused; it is static, so it reflects only the
     * last of those calls from any activity.
     */
    private static boolean activityVisible;

    private RequestQueue requestQueue;
    private static BaseApplication instance;

    /**
     * onCreate assigns the running application here, so calls made after it return that object.
     */
    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }

        return instance;
    }

    /**
     * Built on first use from the application context and reused for every later request.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, so all untagged requests share one tag.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the early return below, so getInstance yields this object even when the
        // process is about to be killed.
        instance = this;

        if (killIfReplacing()) {
            return;
        }

        JobManager.create(this).addJobCreator(new NotificationJobCreator());

        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_PRIVATE);
        NewsHelper.init(this);
        NewsHelper.start(this);

        WidgetStorage.init(this);
        WidgetStorage.update(this);

        // The scheduler starts only when the stored switch is on and the device runs below Android
        // O (API 26).
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationScheduler.start(this);
        }
    }


    /**
     * A null Resources is taken as the app being replaced: the process kills itself, and true
     * makes onCreate return before any setup.
     */
    private boolean killIfReplacing() {
        android.content.res.Resources resources = getResources();
        if (resources == null) {
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return false;
    }
}
