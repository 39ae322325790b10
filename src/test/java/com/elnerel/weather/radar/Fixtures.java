package com.elnerel.weather.radar;

import android.content.Context;

import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.util.WeatherFormatter;

/** Test inputs of the notification, boot and clock tests. */
public final class Fixtures {
    public static final String[] DAILY_TAGS = {"DailyNotificationJob_1", "DailyNotificationJob_2", "DailyNotificationJob_3"};
    /** A cached forecast, clear at 77 °F now, as the proxy sends it, without its closing brace. */
    public static final String CLEAR_77F = HomeScreen.forecast(77, 86, 68, 1013).replaceFirst("}$", "");

    private Fixtures() {
    }

    /** Saves the place; with cachedWeather, CLEAR_77F is cached for it as just fetched. */
    public static void savePlace(Context context, String name, double lat, double lng, boolean cachedWeather) {
        Preference.saveAddress(context, HomeScreen.place(name, lat, lng));
        if (cachedWeather) {
            ApplicationModules.getInstants().saveWeatherData(context, name, WeatherFormatter.parseWeatherEntity(CLEAR_77F + "}"));
        }
    }
}
