/*
 * Draws the one-row transparent 4x1 weather widget. drawWidget picks the address stored for this
 * widget and reads its cached weather through the inherited navigator. It fills a RemoteViews
 * built from the layout that getLayoutRes chooses, then pushes it to the AppWidgetManager. With
 * cached weather it shows the location's date, time, summary, icon and temperatures, and
 * refreshIfStale decides on a new fetch. Without a cache it shows placeholders and may start a
 * fetch itself, and with no address it pushes the shared empty view instead.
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

public class WidgetTransparentProvider_4x1 extends WeatherWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getLayoutRes(Context con) {
        // The tests run in this order and the first that passes wins, so a display meeting every
        // check gets the note8 layout and one meeting none gets the plain layout.
        if (isMaxHeightMet(con)) return R.layout.view_widget_transparent_4x1_note8;
        if (isHeightMet(con))    return R.layout.view_widget_transparent_4x1_s8;
        if (isMinHeightMet(con)) return R.layout.view_widget_transparent_4x1_hl;
        return R.layout.view_widget_transparent_4x1;
    }

    @Override
    public void drawWidget(Context con, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The inherited navigator is created on the first draw and reused by later draws of this
        // provider instance.
        if (navigator == null) navigator = new WidgetAddressNavigator();

        // The stored position selects which saved address this widget shows; a null address ends
        // the draw below.
        int idx = WidgetStorage.getWidgetAddressPosition(con, appWidgetId);
        Address address = navigator.selectAddress(con, idx, appWidgetId);

        RemoteViews updateViews = new RemoteViews(con.getPackageName(), getLayoutRes(con));
        // The device-timezone date is only a first value; the cached-weather path replaces it with
        // one formatted for the location's own timezone.
        updateViews.setTextViewText(R.id.tv_widget_date,
                formatDateLine(con, TimeZone.getDefault().getID()));
        setBackgroundAlpha(con, updateViews, appWidgetId,
                WidgetSettings.getTransparentOpacity(con));

        // The views built above, including the background alpha and date, are dropped here: the
        // shared empty views are pushed instead and nothing else is drawn.
        if (address == null) {
            updateViews = buildTransparentEmptyViews(con, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            return;
        }

        String addressId = ApplicationModules.getAddressId(address);
        WeatherEntity weatherEntity = navigator.getWeatherEntity(con, address);
        updateViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

        // This is set only in the no-cache path when this draw starts a fetch; the cached path
        // leaves it false even if refreshIfStale fetches, so no animation shows then.
        boolean refreshing = false;

        if (weatherEntity != null) {
            // The location's offset drives the hour text below, so the clock shows the address's
            // local time rather than the device's.
            int timezoneOffset = getTimezoneOffset(address, weatherEntity);
            updateViews.setTextViewText(R.id.tv_widget_date,
                    formatDateLine(con, weatherEntity.getTimezone()));
            updateViews.setTextViewText(R.id.tv_summary,
                    WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), con));
            updateViews.setImageViewResource(R.id.iv_summary,
                    getWeatherIcon(weatherEntity.getCurrently().getSummary(),
                            weatherEntity.getCurrently().getIcon()));

            // The test is an exact match on "C", and any other unit value falls to the else
            // branch. The first daily entry supplies max and min, and an empty daily list throws
            // here. Each stored reading is rounded before conversion and the result is rounded
            // again, so 71.6 goes into toCelsius as 72.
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

            // Only an exact "12h" gives the 12-hour clock with its AM/PM marker in a separate
            // view. Otherwise the marker view is blanked so the 24-hour time stands alone.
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

            // This runs after every field is filled; whether it fetches is decided inside
            // refreshIfStale from the cached entity.
            refreshIfStale(con, address, weatherEntity);

        } else {
            // No weather cache — check if a background fetch should be started
            refreshing = WidgetStorage.shouldRefreshAddress(addressId)
                    && UtilsLib.isNetworkConnect(con);
            // Because && stops early, the network is checked only when the address is due, and a
            // fetch starts only when both conditions hold.
            if (refreshing) startWidgetRefresh(con, address);

            updateViews.setTextViewText(R.id.tv_widget_date,
                    formatDateLine(con, TimeZone.getDefault().getID()));
            // With no entity, every weather text gets the placeholder and the icon is fixed to the
            // cloudy drawable.
            updateViews.setTextViewText(R.id.tv_summary, "--");
            updateViews.setTextViewText(R.id.tv_temp, "--");
            updateViews.setTextViewText(R.id.tv_temp_max, "--");
            updateViews.setTextViewText(R.id.tv_temp_min, "--");
            updateViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

            // Without an entity there is no location offset, so the hour comes from the device
            // clock.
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

        updateRefreshIcon(con, appWidgetId);
        // When this draw started a fetch, the static refresh icon is hidden and the animated one
        // is shown in the pushed views.
        if (refreshing) {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // Click handling is bound before the push so it is part of this same update.
        bindClickIntents(con, updateViews, appWidgetId, address);

        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    @Override
    public int getRowCount() {
        // This size shows a single row.
        return 1;
    }
}
