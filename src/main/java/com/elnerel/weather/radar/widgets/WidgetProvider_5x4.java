/*
 * Draws the 5x4 weather widget for one widget id into a RemoteViews and pushes it to
 * AppWidgetManager. drawWidget gets the widget's address from WidgetAddressNavigator, then fills
 * clock, date and address name from the device clock. If weather is cached for that address, it
 * replaces the clock and date with the address's local time and adds temperatures, sunrise,
 * sunset, humidity, UV, wind and precipitation. Otherwise it shows "--" placeholders and may start
 * a refresh limited by WidgetStorage.shouldRefreshAddress. Unit and time-format choices come from
 * fields and helpers inherited from WeatherWidgetProvider.
 */
package com.elnerel.weather.radar.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.util.DateFormatter;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.widgets.base.WeatherWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_5x4 extends WeatherWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x4.class;
    }

    @Override
    public int getLayoutRes(Context context) {
        // The first height check that passes, from largest to smallest, selects the layout; the
        // plain 5x4 layout is the fallback.
        return (isMaxHeightMet(context))?R.layout.view_widget_5x4_note8:
                (isHeightMet(context))?R.layout.view_widget_5x4_s8:
                        (isMinHeightMet(context))?R.layout.view_widget_5x4_hl:
                                R.layout.view_widget_5x4;
    }


    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int mAppWidgetId) {

        // Lazy creation so drawWidget works even when navigator has not been set yet.
        if (navigator == null) {
            navigator = new WidgetAddressNavigator();
        }

        int selectedPosition = WidgetStorage.getWidgetAddressPosition(context, mAppWidgetId);
        // Besides returning the address, selectAddress stores the clamped position, keeping this
        // widget's saved index inside the current list.
        Address address = navigator.selectAddress(context, selectedPosition, mAppWidgetId);

        // Only used when an address exists; the empty path swaps in buildEmptyViews instead.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutRes(context));
        if (address == null) {
            updateViews = buildEmptyViews(context, mAppWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);
            TimeZone mTimeZone = TimeZone.getDefault();
            // Provisional clock from the device time, so the field is filled even when no weather
            // is cached.
            updateViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            updateViews.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")){
                updateViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                updateViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            // Device time zone as a fallback; replaced by the weather's own time zone when data
            // exists.
            updateViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, mTimeZone.getID()));

            updateViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            updateViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));

            boolean needRefresh = false;


            if (weatherEntity != null) {

                // The offset makes sunrise, sunset and the clock show the address's local time
                // instead of the device's.
                int offset = getTimezoneOffset(address, weatherEntity);
                // The first daily entry stands for today; an empty daily list is not expected
                // here.
                DataDay today = weatherEntity.getDaily().getData().get(0);

                updateViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));

                // Humidity is stored as a fraction, so 0.48 is shown as 48%.
                updateViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100))+"%");
                updateViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));

                updateViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                updateViews.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));

                updateViews.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                updateViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, weatherEntity.getCurrently().getIcon()));

                if (timeFormat.equals("12h")) {
                    // Times are in seconds; the 1000L factor converts them to milliseconds using
                    // long arithmetic.
                    updateViews.setTextViewText(R.id.tv_sunrise, DateFormatter.formatDateWithOffset(today.getSunriseTime() * 1000L, offset, "hh:mm a"));
                    updateViews.setTextViewText(R.id.tv_sunset, DateFormatter.formatDateWithOffset(today.getSunsetTime() * 1000L, offset, "hh:mm a"));

                    updateViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(offset, "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNowWithOffset(offset, "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_sunrise, DateFormatter.formatDateWithOffset(today.getSunriseTime() * 1000L, offset, "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_sunset, DateFormatter.formatDateWithOffset(today.getSunsetTime() * 1000L, offset, "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(offset, "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // The "C" branch rounds each value, converts it with toCelsius and rounds the
                // result. The other branch shows the raw value rounded, labelled F.
                if (temperatureUnit.equals("C")) {

                    updateViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    updateViews.setTextViewText(R.id.tv_widget_temp_unit, "C");

                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));

                } else {
                    updateViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    updateViews.setTextViewText(R.id.tv_widget_temp_unit, "F");

                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Removes any bitmap earlier set on iv_background_widget in this view set.
                updateViews.setImageViewBitmap(R.id.iv_background_widget, null);

                // Produces "(label) NN%". A probability string like "0.72" becomes 72 after
                // scaling and truncation. A null probability counts as "0", and a string that
                // cannot be parsed falls into the catch and shows 0.
                String precipText = "(" + WeatherFormatter.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType()) + ")";
                precipText += " ";
                try {
                    float tmp = Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability());
                    tmp *= 100;
                    precipText += String.valueOf((int) tmp);
                } catch (NumberFormatException e) {
                    precipText += " 0";
                }
                precipText += "%";
                updateViews.setTextViewText(R.id.tv_rain_probability, precipText);
                updateViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                refreshIfStale(context, address, weatherEntity);

            } else {
                // Refresh only if the address is outside its throttle window and the network is
                // connected; needRefresh makes the refresh animation show below.
                if (WidgetStorage.shouldRefreshAddress(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetRefresh(context, address);
                    needRefresh = true;
                }

                // All data fields are set to "--" so this view set carries no stale values.
                updateViews.setTextViewText(R.id.tv_widget_summary, "--");
                updateViews.setTextViewText(R.id.tv_humidity, "--");
                updateViews.setTextViewText(R.id.tv_uv_index, "--");
                updateViews.setTextViewText(R.id.tv_wind, "--");
                updateViews.setTextViewText(R.id.tv_rain_probability, "--");
                updateViews.setTextViewText(R.id.tv_temp_max, "--");
                updateViews.setTextViewText(R.id.tv_temp_min, "--");
                updateViews.setTextViewText(R.id.tv_sunrise, "--");
                updateViews.setTextViewText(R.id.tv_sunset, "--");
                updateViews.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                updateViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));
                updateViews.setTextViewText(R.id.tv_widget_temperature, "--");
                updateViews.setTextViewText(R.id.tv_widget_temp_unit, "");


            }

            // Binding and list notification happen on every draw, whether or not weather is
            // present.
            bindRemoteAdapters(context, updateViews, mAppWidgetId);
            WeatherFormatter.notifyWidgetListChanged(context, mAppWidgetId);

            // The arrows for switching addresses appear only when addressCount is above 1.
            if (addressCount <= 1) {
                updateViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                updateViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                updateViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                updateViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);

            }

            // needRefresh is applied after updateRefreshIcon so a refresh begun in this draw
            // leaves the animation showing.
            updateRefreshIcon(context, mAppWidgetId);
            if (needRefresh) {
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click handling is attached last, using the chosen address; the empty path never
            // reaches this.
            bindClickIntents(context, updateViews, mAppWidgetId, address);

        }

        // Sent on both paths, replacing everything the widget showed before.
        appWidgetManager.updateAppWidget(mAppWidgetId, updateViews);

    }

    @Override
    public int getRowCount() {
        // Four rows for this widget size.
        return 4;
    }


}
