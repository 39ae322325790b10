package com.elnerel.weather.radar.widgets;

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

import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;
import com.elnerel.weather.radar.util.WeatherFormatter;

import com.android.internal.appwidget.IAppWidgetService;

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

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's widget host and job system where Robolectric differs from them. Tests using it name
 * its shadows in @Config(shadows = {WidgetHost.SharedWidgets.class, WidgetHost.RecordedWork.class})
 * and call install() first.
 */
public final class WidgetHost {
    private WidgetHost() {
    }

    /**
     * On a device explicit broadcasts reach only their component; Robolectric also hands them to
     * every receiver whose filter has the action, so all 16 providers would draw each widget. The
     * providers keep only their explicit broadcasts (all the app sends them).
     */
    public static void install(Application app) {
        RecordedWork.intents.clear();
        // WidgetStorage keeps per-process state in statics, which outlive a test here.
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
    }

    /** Saves a location as the search screen does (Preference.saveAddress). */
    public static void saveAddress(Context context, String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(context, address);
    }

    /**
     * Stores a forecast of the Dark Sky form for a location, as a fetch did minutes ago: now at the
     * given temperature, hour i at 50 + i F (10 hours), day i from 68 to 86 + i F (8 days).
     */
    public static void saveWeather(Context context, String addressId, double fahrenheit, int minutesAgo) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject forecast = new JSONObject().put("latitude", "48.85").put("longitude", "2.35")
                .put("timezone", "Europe/Paris").put("offset", "1")
                .put("currently", new JSONObject().put("time", now).put("summary", "Clear").put("icon", "clear-day")
                        .put("temperature", fahrenheit).put("humidity", 0.62).put("precipProbability", "0.35")
                        .put("precipType", "rain").put("windSpeed", 10).put("uvIndex", 2));
        JSONArray hours = new JSONArray();
        for (int i = 0; i < 10; i++) {
            hours.put(new JSONObject().put("time", now + i * 3600).put("icon", "rain").put("temperature", 50 + i));
        }
        JSONArray days = new JSONArray();
        for (int i = 0; i < 8; i++) {
            days.put(new JSONObject().put("time", now + i * 86400).put("icon", "snow").put("temperatureMax", 86 + i)
                    .put("temperatureMin", 68).put("moonPhase", "0.5").put("sunriseTime", now).put("sunsetTime", now));
        }
        forecast.put("hourly", new JSONObject().put("data", hours)).put("daily", new JSONObject().put("data", days));
        ApplicationModules.getInstants().saveWeatherData(context, addressId, WeatherFormatter.parseWeatherEntity(forecast.toString()));
        JSONObject all = new JSONObject(SharedPreference.getString(context, "com.elnerel.weather.radarWEATHER_DATA", "{}"));
        JSONObject entry = new JSONObject(all.getString(addressId));
        entry.put("updatedTime", System.currentTimeMillis() - minutesAgo * 60000L);
        all.put(addressId, entry.toString());
        SharedPreference.setString(context, "com.elnerel.weather.radarWEATHER_DATA", all.toString());
    }

    /** The text of a view in a placed widget. */
    public static String text(int widgetId, int viewId) {
        View view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /** Taps a view of a placed widget, as the launcher does. */
    public static void click(int widgetId, int viewId) {
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the enqueued work of a JobIntentService on a worker thread, as the job system does. */
    public static Thread runWork(Class<? extends JobIntentService> service, Intent work) throws Exception {
        JobIntentService instance = Robolectric.setupService(service);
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
        return thread;
    }

    /**
     * On a device every AppWidgetManager instance speaks to the one widget service. Robolectric
     * keeps the placed widgets per instance, and the providers take another instance from their
     * localized context (LocaleHelper), so here all instances of one application share them.
     */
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

    /** Keeps the work items enqueued for JobIntentServices, which Robolectric's job scheduler drops. */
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
