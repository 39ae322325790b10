/*
 * Draws the 5x4 transparent weather widget for one widget id, following the same path as the 5x3
 * provider but with the 5x4 layouts and four rows. The stored address position is resolved to an
 * address and its cached weather through the inherited navigator, and a layout picked by the
 * height checks is filled. Cached data fills current conditions, today's range, the moon phase and
 * a clock in the location's offset, then goes to refreshIfStale. Missing data leaves dashes and
 * the device clock and may start a refresh. A missing address switches to the empty transparent
 * views, and updateAppWidget pushes the result at the end.
 */
package com.elnerel.weather.radar.widgets.transparent;

import android.app.Dialog;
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

public class WidgetTransparentProvider_5x4 extends WeatherWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getLayoutRes(Context context) {
        // The tallest test is checked first and the first passing test decides; if none pass, the
        // plain 5x4 layout is used.
        if (isMaxHeightMet(context))
            return R.layout.view_widget_transparent_5x4_note8;
        else if (isHeightMet(context))
            return R.layout.view_widget_transparent_5x4_s8;
        else if (isMinHeightMet(context))
            return R.layout.view_widget_transparent_5x4_hl;
        return R.layout.view_widget_transparent_5x4;
    }

    @Override
    public int getRowCount() {
        // Four rows for this widget size, reported to the base provider.
        return 4;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Lazily creates the shared navigator so that later draws reuse it.
        if (navigator == null) {
            navigator = new WidgetAddressNavigator();
        }

        // Reads the same stored position that the list factory uses, so the header and the daily
        // list show the same address.
        int position = WidgetStorage.getWidgetAddressPosition(context, appWidgetId);

        Address address = navigator.selectAddress(context, position, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutRes(context));

        // Opacity comes from widget settings and is applied before any text or images are set.
        setBackgroundAlpha(context, views, appWidgetId, WidgetSettings.getTransparentOpacity(context));

        if (address == null) {
            // The views built above are dropped for the empty-state views; on this path no
            // adapter, refresh icon or click intent is bound.
            views = buildTransparentEmptyViews(context, appWidgetId);

        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);
            boolean isRefreshing = false;
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            if (weatherEntity != null) {
                // Location offset for the clock; it is computed only when weather data exists, and
                // the no-data branch uses the device clock instead.
                int timezoneOffset = getTimezoneOffset(address, weatherEntity);
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                // The humidity fraction is scaled and rounded: 0.48 gives 48.0, then 48, shown as
                // 48%.
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0))+"%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The first daily entry stands for today; its moon phase string is parsed as a
                // double to pick the icon, and its max and min fill the range views.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // C values are rounded in Fahrenheit, converted with toCelsius and rounded again;
                // F values are rounded twice, which gives the same whole number as rounding once.
                if (temperatureUnit .equals("C") ){
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));

                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));

                }
                // 12h mode splits the hour text and the AM/PM marker into two views; 24h mode
                // leaves the marker view empty.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNowWithOffset(timezoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type,"");

                }
                // Produces text such as "(label) 20": "0.2" gives 20 after the int cast, a null
                // probability is treated as "0", and an unparsable string makes the catch add "
                // 0"; the trailing "%" is added when the text is set.
                String s = "(" +WeatherFormatter.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType()) + ")";

                try {
                    s += " " + ((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null
                            ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    s += " 0";
                }

                views.setTextViewText(R.id.tv_rain_probability, s + "%");
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));


                // Drawn data is passed with its address to refreshIfStale after the views are
                // filled.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // Starts a refresh only when the address is due and a network is present;
                // isRefreshing then switches the refresh icon further down.
                if (WidgetStorage.shouldRefreshAddress(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startWidgetRefresh(context, address);
                    isRefreshing = true;
                }
                // The date falls back to the device clock, since the location's time zone comes
                // only from weather data.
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
                // Placeholder condition icon while no data exists.
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type,"");

                }
            }
            // Runs on every draw that has an address, whether weather data was found or not.
            bindRemoteAdapters(context, views, appWidgetId);
            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
            new Dialog(context);
            updateRefreshIcon(context, appWidgetId);

            // Applied to this views object after updateRefreshIcon, so the pushed update shows the
            // animated refresh view rather than the static one.
            if (isRefreshing) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click intents are attached last, using the resolved address.
            bindClickIntents(context, views, appWidgetId, address);
        }

        //Trigger widget update
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


}
