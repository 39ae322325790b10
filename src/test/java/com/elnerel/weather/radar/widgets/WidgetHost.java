package com.elnerel.weather.radar.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;
import com.utility.SharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The launcher where Robolectric differs from a device; tests call install() first. */
public final class WidgetHost {
    private static final String WEATHER_DATA = "com.elnerel.weather.radarWEATHER_DATA";

    private WidgetHost() {
    }

    /**
     * Clears WidgetStorage's statics, which outlive a test here. Robolectric hands explicit broadcasts
     * also to every receiver whose filter has the action, so providers keep only explicit ones.
     */
    public static ShadowAppWidgetManager install(Application app) {
        for (String field : new String[]{"widgetAddressIds", "refreshTimes"}) {
            ReflectionHelpers.<Map<?, ?>>getStaticField(WidgetStorage.class, field).clear();
        }
        WidgetStorage.hourlyNextWidgetIds.clear();
        WidgetStorage.dailyNextWidgetIds.clear();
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

    /**
     * Robolectric keeps the placed widgets per AppWidgetManager, and the providers take another one
     * from their localized context (LocaleHelper); here an application's managers share them, as on a device.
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

        /** Robolectric has none: a partial update sets only what its views hold, on the widget as it is. */
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
