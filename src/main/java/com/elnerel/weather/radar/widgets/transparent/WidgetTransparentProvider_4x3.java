/*
 * Draws the three-row transparent 4x3 weather widget. drawWidget resolves the widget's stored
 * address and reads cached weather through the inherited navigator. It fills a height-matched
 * layout with the date, time, summary, temperatures, humidity, UV index, moon phase, precipitation
 * and wind, or with placeholders and a possible fetch when nothing is cached. On every draw that
 * reaches the end it also binds remote adapters and calls notifyWidgetListChanged before pushing.
 * A widget with no address gets the shared empty view instead.
 */
package com.elnerel.weather.radar.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.util.DateFormatter;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.widgets.WidgetAddressNavigator;
import com.elnerel.weather.radar.widgets.WidgetSettings;
import com.elnerel.weather.radar.widgets.WidgetStorage;
import com.elnerel.weather.radar.widgets.base.WeatherWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetTransparentProvider_4x3 extends WeatherWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    @Override
    public int getLayoutRes(Context con) {
        // The tests run in this order and the first that passes wins, so a display meeting every
        // check gets the note8 layout and one meeting none gets the plain layout.
        if (isMaxHeightMet(con)) return R.layout.view_widget_transparent_4x3_note8;
        if (isHeightMet(con))    return R.layout.view_widget_transparent_4x3_s8;
        if (isMinHeightMet(con)) return R.layout.view_widget_transparent_4x3_hl;
        return R.layout.view_widget_transparent_4x3;
    }

    @Override
    public void drawWidget(Context con, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The inherited navigator is created on the first draw and reused by later draws.
        if (navigator == null) navigator = new WidgetAddressNavigator();

        int idx = WidgetStorage.getWidgetAddressPosition(con, appWidgetId);
        // The stored position selects which saved address this widget shows; a null result ends
        // the draw below.
        Address address = navigator.selectAddress(con, idx, appWidgetId);

        RemoteViews updateViews = new RemoteViews(con.getPackageName(), getLayoutRes(con));
        updateViews.setTextViewText(R.id.tv_widget_date,
                formatDateLine(con, formatDateLine(con, TimeZone.getDefault().getID())));
        // The alpha and date set so far are lost when the empty views replace these below.
        setBackgroundAlpha(con, updateViews, appWidgetId,
                WidgetSettings.getTransparentOpacity(con));

        // With no address, the shared empty views are pushed and the adapters below are not bound
        // in this draw.
        if (address == null) {
            updateViews = buildTransparentEmptyViews(con, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            return;
        }

        String addressId = ApplicationModules.getAddressId(address);
        WeatherEntity weatherEntity = navigator.getWeatherEntity(con, address);
        updateViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

        // This is set only in the no-cache path when this draw starts a fetch; the cached path
        // leaves it false.
        boolean refreshing = false;

        if (weatherEntity != null) {
            int timezoneOffset = getTimezoneOffset(address, weatherEntity);
            // The location's timezone replaces the device-based date set earlier.
            updateViews.setTextViewText(R.id.tv_widget_date,
                    formatDateLine(con, weatherEntity.getTimezone()));
            updateViews.setTextViewText(R.id.tv_summary,
                    WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), con));
            // Humidity is stored as a fraction and shown as a rounded percent, so 0.634 becomes
            // 63%.
            updateViews.setTextViewText(R.id.tv_humidity,
                    String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
            updateViews.setTextViewText(R.id.tv_uv_index,
                    WeatherFormatter.formatUvIndex(con, weatherEntity.getCurrently().getUvIndex()));
            updateViews.setImageViewResource(R.id.iv_summary,
                    getWeatherIcon(weatherEntity.getCurrently().getSummary(),
                            weatherEntity.getCurrently().getIcon()));
            // The first daily entry's moon phase must be a numeric string; parseDouble throws on
            // anything else, and nothing here catches it.
            updateViews.setImageViewResource(R.id.iv_moon_phases,
                    WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(
                            weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // The test is an exact match on "C". Readings are rounded before toCelsius and rounded
            // again after it, so 71.6 enters the conversion as 72. The max and min come from the
            // first daily entry.
            if (temperatureUnit.equals("C")) {
                updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(
                        WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(
                        WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(
                        WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                // Values are shown as stored and rounded to a whole number, so 71.6 displays as
                // 72.
                updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(
                        Math.round(weatherEntity.getCurrently().getTemperature()))));
                updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(
                        Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(
                        Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // Only an exact "12h" gives the 12-hour clock with a separate AM/PM marker; otherwise
            // the marker view is blanked.
            if (timeFormat.equals("12h")) {
                updateViews.setTextViewText(R.id.tv_widget_hour,
                        DateFormatter.formatNowWithOffset(timezoneOffset, "hh:mm"));
                updateViews.setTextViewText(R.id.tv_time_type,
                        DateFormatter.formatNowWithOffset(timezoneOffset, "a"));
            } else {
                updateViews.setTextViewText(R.id.tv_widget_hour,
                        DateFormatter.formatNowWithOffset(timezoneOffset, "HH:mm"));
                updateViews.setTextViewText(R.id.tv_time_type, "");
            }

            // This builds text such as "(label) 30%": the probability is scaled by 100 and
            // truncated by the int cast, so 0.3 gives 30 and 0.999 gives 99.
            StringBuilder sb = new StringBuilder();
            sb.append("(").append(WeatherFormatter.getPrecipTypeLabel(con,
                    weatherEntity.getCurrently().getPrecipType())).append(")");
            try {
                // A null probability is read as "0", and a non-numeric one is caught below and
                // shown as 0, so the text always ends in a number and a percent sign.
                sb.append(" ").append((int)
                        (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null
                                ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException nfe) {
                sb.append(" 0");
            }
            sb.append("%");
            updateViews.setTextViewText(R.id.tv_rain_probability, sb.toString());

            updateViews.setTextViewText(R.id.tv_wind,
                    formatWindSpeed(con, weatherEntity.getCurrently().getWindSpeed()));

            // This runs after every field is filled; refreshIfStale decides from the cached entity
            // whether to fetch.
            refreshIfStale(con, address, weatherEntity);

        } else {
            // No weather cache — check if a background fetch should be started
            refreshing = WidgetStorage.shouldRefreshAddress(addressId)
                    && UtilsLib.isNetworkConnect(con);
            // Because && stops early, the network is checked only when the address is due for a
            // refresh.
            if (refreshing) startWidgetRefresh(con, address);

            // With no entity there is no location timezone, so the date comes from the device
            // clock as the full weekday, full month name and two-digit day.
            updateViews.setTextViewText(R.id.tv_widget_date,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
            // Every text field gets the placeholder and the icon is fixed to the cloudy drawable;
            // the moon phase image is not set in this path.
            updateViews.setTextViewText(R.id.tv_summary, "--");
            updateViews.setTextViewText(R.id.tv_temp, "--");
            updateViews.setTextViewText(R.id.tv_temp_max, "--");
            updateViews.setTextViewText(R.id.tv_temp_min, "--");
            updateViews.setTextViewText(R.id.tv_wind, "--");
            updateViews.setTextViewText(R.id.tv_rain_probability, "--");
            updateViews.setTextViewText(R.id.tv_humidity, "--");
            updateViews.setTextViewText(R.id.tv_uv_index, "--");
            updateViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

            // Without a location offset, the hour comes from the device clock.
            if (timeFormat.equals("12h")) {
                updateViews.setTextViewText(R.id.tv_widget_hour,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                updateViews.setTextViewText(R.id.tv_time_type,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            } else {
                updateViews.setTextViewText(R.id.tv_widget_hour,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                updateViews.setTextViewText(R.id.tv_time_type, "");
            }
        }

        // This runs whether or not weather was cached, and before the push, so the pushed views
        // include the adapters bound on updateViews.
        bindRemoteAdapters(con, updateViews, appWidgetId);
        WeatherFormatter.notifyWidgetListChanged(con, appWidgetId);

        updateRefreshIcon(con, appWidgetId);
        // When this draw started a fetch, the static refresh icon is hidden and the animated one
        // is shown.
        if (refreshing) {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // Click handling is bound before the push so it is part of this update.
        bindClickIntents(con, updateViews, appWidgetId, address);

        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    @Override
    public int getRowCount() {
        // This size shows three rows.
        return 3;
    }
}
