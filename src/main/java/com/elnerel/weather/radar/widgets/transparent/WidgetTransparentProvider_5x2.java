/*
 * Renders the two-row transparent weather widget. getLayoutRes selects among four layouts by
 * height. drawWidget maps the widget id to a stored address, reads cached weather through the
 * lazily created navigator and fills in the place, date, clock, summary, temperatures, humidity,
 * UV index, moon phase, precipitation chance and wind. A missing address gives the empty
 * transparent views. Missing weather gives "--" placeholders and, when allowed and online, a
 * refresh with the animated icon. Its fields match the 4x4 provider, but it binds no remote
 * adapters.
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

public class WidgetTransparentProvider_5x2 extends WeatherWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    @Override
    public int getLayoutRes(Context context) {
        // The first passing check wins, from the largest threshold down; the plain 5x2 layout is
        // used when no check passes.
        if (isMaxHeightMet(context)) {
            return R.layout.view_widget_transparent_5x2_note8;
        }
        if (isHeightMet(context)) {
            return R.layout.view_widget_transparent_5x2_s8;
        }
        if (isMinHeightMet(context)) {
            return R.layout.view_widget_transparent_5x2_hl;
        }
        return R.layout.view_widget_transparent_5x2;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Lazily created here, so the first draw for any widget of this type sets up the shared
        // navigator.
        if (navigator == null) {
            navigator = new WidgetAddressNavigator();
        }
        int position = WidgetStorage.getWidgetAddressPosition(context, appWidgetId);
        // A null address means nothing is stored for this widget's position, which leads to the
        // empty-state branch below.
        Address address = navigator.selectAddress(context, position, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutRes(context));
        setBackgroundAlpha(context, remoteViews, appWidgetId, WidgetSettings.getTransparentOpacity(context));
        // The freshly inflated views are discarded in favour of the empty-state views, and only
        // those are pushed.
        if (address == null) {
            remoteViews = buildTransparentEmptyViews(context, appWidgetId);
        } else {
            String addressID = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);
            boolean isLoading = false;
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            if (weatherEntity != null) {
                // The location's offset drives both hour fields below, so the clock follows the
                // place shown, not the device.
                int timezoneOffset = getTimezoneOffset(address, weatherEntity);
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                // The humidity fraction becomes a rounded percent: 0.47 gives 47 and shows "47%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
                remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Today's moon phase comes from the first daily entry, stored as a string and
                // parsed to a double before the icon is chosen.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // Conversion happens only for exactly "C"; the value is rounded before toCelsius
                // and the result rounded again, so 71.6 is converted as 72. Other units show the
                // stored value rounded.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // With "12h" the hour uses hh:mm and tv_time_type gets the AM/PM marker; otherwise
                // HH:mm is shown and the marker is set to an empty string.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatNowWithOffset(timezoneOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
                // Produces "(label) N%". A null probability is read as "0", and the cast after
                // multiplying by 100 truncates, so 0.256 shows 25.
                StringBuilder builder = new StringBuilder();
                builder.append("(").append(WeatherFormatter.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    builder.append(" ");
                    float value = Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability());
                    builder.append((int) (value * 100));
                } catch (NumberFormatException nfe) {
                    builder.append(" 0");
                }
                builder.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, builder.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // Runs after the cached readings are written, letting refreshIfStale request newer
                // data while the old values stay visible.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // A refresh is started only if WidgetStorage allows it for this address id and a
                // network is connected; isLoading records that, so the spinner is shown.
                if (WidgetStorage.shouldRefreshAddress(addressID) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetRefresh(context, address);
                    isLoading = true;
                }
                // The device clock supplies the date and time, since no weather time zone is
                // available.
                remoteViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // The isLoading visibility changes come after this call and apply to the view set
            // pushed below.
            updateRefreshIcon(context, appWidgetId);
            // A refresh was started: show the spinning refresh icon instead of the static one
            if (isLoading) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click intents carry the selected address; the views reach the home screen only at
            // updateAppWidget.
            bindClickIntents(context, remoteViews, appWidgetId, address);
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Two rows for this widget size.
     */
    @Override
    public int getRowCount() {
        return 2;
    }
}
