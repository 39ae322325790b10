/*
 * Draws the 5x3 transparent weather widget for one widget id. drawWidget reads the stored address
 * position, resolves it through the shared navigator to an address and its cached weather, and
 * fills a RemoteViews built from a layout chosen by the height checks. With weather data it shows
 * current conditions, today's range from the first daily entry and a clock in the location's
 * offset, then hands the data to refreshIfStale. Without data it shows dashes and the device
 * clock, and it may start a refresh. With no address it switches to the empty transparent views.
 * Each draw ends by pushing the views with updateAppWidget.
 */
package com.elnerel.weather.radar.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.util.DateFormatter;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.widgets.WidgetAddressNavigator;
import com.elnerel.weather.radar.widgets.WidgetSettings;
import com.elnerel.weather.radar.widgets.WidgetStorage;
import com.elnerel.weather.radar.widgets.base.WeatherWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetTransparentProvider_5x3 extends WeatherWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getLayoutRes(Context context) {
        // Height tests run from the max test down, so the first test that passes picks the layout;
        // if none pass, the base 5x3 layout is used.
        if (isMaxHeightMet(context))
            return R.layout.view_widget_transparent_5x3_note8;
        else if (isHeightMet(context))
            return R.layout.view_widget_transparent_5x3_s8;
        else if (isMinHeightMet(context))
            return R.layout.view_widget_transparent_5x3_hl;
        return R.layout.view_widget_transparent_5x3;
    }

    @Override
    public int getRowCount() {
        // Three rows for this widget size, reported to the base provider.
        return 3;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on first use and kept in the inherited field for later draws.
        if (navigator == null) {
            navigator = new WidgetAddressNavigator();
        }

        int position = WidgetStorage.getWidgetAddressPosition(context, appWidgetId);

        Address address = navigator.selectAddress(context, position, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutRes(context));

        // Applies the opacity from widget settings to the newly built views before any content is
        // set.
        setBackgroundAlpha(context, views, appWidgetId, WidgetSettings.getTransparentOpacity(context));

        if (address == null) {
            // With no address, the views object is replaced by the empty-state views, and this
            // path binds no list adapter or click intents.
            views = buildTransparentEmptyViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);
            boolean isRefreshing = false;
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            if (weatherEntity != null) {
                // Offset taken from the address and its weather data; the clock below uses it so
                // the time shown is the location's, not the device's.
                int timezoneOffset = getTimezoneOffset(address, weatherEntity);
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction: 0.63 becomes 63.0, rounds to 63 and shows as 63%.
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0))+"%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The first daily entry is treated as today; it supplies the moon phase, which is
                // parsed from a string, and the max and min shown next to the current temperature.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                if (temperatureUnit.equals("C")) {
                    // For C, each value is rounded to a whole Fahrenheit degree, converted, then
                    // rounded again; in the F branch, the outer Math.round leaves the already
                    // whole value unchanged.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));

                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).
                            getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // In 12h mode, the hours and the AM/PM marker go to separate views; in 24h mode,
                // the marker view is blanked.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNowWithOffset(timezoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                // Builds text such as "(label) 50": a probability string of "0.5" gives 50, a null
                // probability counts as "0", and an unparsable one reaches the catch and adds "
                // 0"; "%" is appended when the text is set.
                String s = "(" + WeatherFormatter.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType()) + ")";

                try {
                    s += " " + ((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    s += " 0";
                }

                views.setTextViewText(R.id.tv_rain_probability, s + "%");
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));


                // Cached data is drawn first, then passed with its address to refreshIfStale.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // Without cached data, a refresh starts only if the address is due and the device
                // has a network connection; isRefreshing records this for the icon swap further
                // down.
                if (WidgetStorage.shouldRefreshAddress(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetRefresh(context, address);
                    isRefreshing = true;
                }
                // The fallback date uses the device clock, because no location time zone is known
                // without weather data.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(
                        System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                // Placeholder condition icon for the no-data state.
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");

                }
            }
            // These calls run on every draw that has an address, whether or not weather data was
            // found.
            bindRemoteAdapters(context, views, appWidgetId);

            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
            updateRefreshIcon(context, appWidgetId);

            // Set on this views object after updateRefreshIcon, so the update pushed below shows
            // the animated refresh view in place of the static one.
            if (isRefreshing) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click intents are bound last, using the resolved address.
            bindClickIntents(context, views, appWidgetId, address);
        }

        //Trigger widget update
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
