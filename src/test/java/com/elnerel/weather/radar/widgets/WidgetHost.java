package com.elnerel.weather.radar.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;
import com.utility.SharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The launcher and job system where Robolectric differs from a device; tests call install() first. */
public final class WidgetHost {
    private static final String WEATHER_DATA = "com.elnerel.weather.radarWEATHER_DATA";

    private WidgetHost() {
    }

    /**
     * Clears WidgetStorage's statics, which outlive a test here. Robolectric hands explicit broadcasts
     * also to every receiver whose filter has the action, so providers keep only explicit ones.
     */
    public static ShadowAppWidgetManager install(Application app) {
        RecordedWork.intents.clear();
        for (String field : new String[]{"widgetAddressIds", "refreshTimes"}) {
            ReflectionHelpers.<Map<?, ?>>getStaticField(WidgetStorage.class, field).clear();
        }
        WidgetStorage.pendingAddressIds.clear();
        WidgetStorage.fetchedAddressIds.clear();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
                app.registerReceiver(wrapper.broadcastReceiver, new IntentFilter());
            }
        }
        return widgets();
    }

    public static void saveAddress(Context context, String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(context, address);
    }

    /** A forecast fetched minutes ago: now at the given F, hour i at 50 + i F, day i 68 to 86 + i F. */
    public static void saveWeather(Context context, String addressId, double fahrenheit, int minutesAgo) throws Exception {
        JSONArray hours = new JSONArray();
        JSONArray days = new JSONArray();
        for (int i = 0; i < 10; i++) {
            hours.put(new JSONObject().put("temperature", 50 + i));
            if (i < 8) {
                days.put(new JSONObject().put("temperatureMax", 86 + i).put("temperatureMin", 68).put("moonPhase", "0.5"));
            }
        }
        JSONObject forecast = new JSONObject().put("timezone", "Europe/Paris").put("offset", "1")
                .put("updatedTime", System.currentTimeMillis() - minutesAgo * 60000L)
                .put("currently", new JSONObject().put("summary", "Clear").put("icon", "clear-day").put("temperature", fahrenheit)
                        .put("humidity", 0.62).put("precipProbability", "0.35").put("precipType", "rain"))
                .put("hourly", new JSONObject().put("data", hours)).put("daily", new JSONObject().put("data", days));
        // Stored as ApplicationModules.saveWeatherData does, which would stamp the time as now.
        JSONObject all = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
        SharedPreference.setString(context, WEATHER_DATA, all.put(addressId, forecast.toString()).toString());
    }

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    public static View view(int widgetId, int viewId) {
        return widgets().getViewFor(widgetId).findViewById(viewId);
    }

    public static String text(int widgetId, int... viewIds) {
        StringBuilder texts = new StringBuilder();
        for (int viewId : viewIds) {
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view(widgetId, viewId)).getText());
        }
        return texts.toString();
    }

    public static boolean spinning(int widgetId) {
        return view(widgetId, R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE;
    }

    public static void click(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int layoutOf(int widgetId) {
        return ReflectionHelpers.getField(ReflectionHelpers.<Map<Integer, ?>>getField(widgets(), "widgetInfos").get(widgetId), "layoutId");
    }

    /** Runs recorded JobIntentService work on a worker thread, as the job system does, until it ends. */
    public static void runWork(int index) throws Exception {
        Intent work = RecordedWork.intents.get(index);
        JobIntentService instance = Robolectric.setupService(Class.forName(work.getComponent().getClassName()).asSubclass(JobIntentService.class));
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        Thread thread = new Thread(() -> {
            try {
                onHandleWork.invoke(instance, work);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        TestSupport.waitFor(() -> !thread.isAlive(), 30);
    }

    /** Robolectric keeps widgets per AppWidgetManager; providers take one from a localized context. */
    @Implements(AppWidgetManager.class)
    public static class SharedWidgets extends ShadowAppWidgetManager {
        private static Object owner;
        private static Object widgets;

        @Implementation
        protected void __constructor__(Context context, IAppWidgetService service) {
            super.__constructor__(context, service);
            if (owner != RuntimeEnvironment.getApplication()) {
                owner = RuntimeEnvironment.getApplication();
                widgets = ReflectionHelpers.getField(this, "widgetInfos");
            } else {
                ReflectionHelpers.setField(ShadowAppWidgetManager.class, this, "widgetInfos", widgets);
            }
        }
    }

    /** Keeps the JobIntentService work that Robolectric's job scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        public static final List<Intent> intents = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            intents.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }
}
