/*
 * Renders the one-row weather widget: clock, date, address, current temperature with the day's max
 * and min, and a condition icon over a condition background. The base provider supplies the
 * navigator that picks the address, plus the user's time and temperature settings. The device
 * clock fills the view first; a stored WeatherEntity then replaces the time with the location's
 * own and adds weather values. Unlike sizes that delegate staleness, this one checks a 30-minute
 * age inline before fetching. One RemoteViews is built per call and pushed once at the end.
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
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.widgets.base.WeatherWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_5x1 extends WeatherWidgetProvider {

    /**
     * Returns this size's own provider class.
     */
    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x1.class;
    }

    /**
     * Tests heights from tallest to shortest and takes the first match. It falls back to the plain
     * 5x1 layout when none is met.
     */
    @Override
    public int getLayoutRes(Context context) {
        return isMaxHeightMet(context) ? R.layout.view_widget_5x1_note8 : isHeightMet(context) ? R.layout.view_widget_5x1_s8 : isMinHeightMet(context) ? R.layout.view_widget_5x1_hl : R.layout.view_widget_5x1;
    }


    /**
     * A single row for this size.
     */
    @Override
    public int getRowCount() {
        return 1;
    }


    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        ////Selected address setting
        if (navigator == null) navigator = new WidgetAddressNavigator();
        // The per-widget stored position chooses among saved addresses. A null Address sends
        // drawing to buildEmptyViews.
        int position = WidgetStorage.getWidgetAddressPosition(context, appWidgetId);
        Address address = navigator.selectAddress(context, position, appWidgetId);
        // Built before the null check. That path discards it, so only the non-null branch fills
        // this instance.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutRes(context));
        if (address == null) {
            widgetView = buildEmptyViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);

            boolean shouldShowProgress = false;
            // The device time is written first as a fallback. The 12h setting splits the output
            // into "hh:mm" and a separate AM/PM view, and otherwise that view is emptied.
            widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            widgetView.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                widgetView.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            // The date starts in the device's zone and is replaced with the entity's zone once
            // weather data is known.
            widgetView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            widgetView.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // The default background goes in first, so the view has an image even when no weather
            // is stored.
            int imageBackgroundId = getBackgroundRes(context, "");
            widgetView.setImageViewResource(R.id.iv_default_background_widget, imageBackgroundId);
            if (weatherEntity != null) {

                ///////////////////////////////////////////////////////////////////
                ////Local time setting

                int timezoneOffset = getTimezoneOffset(address, weatherEntity);
                // Location-local date and clock replace the device values. The offset from
                // getTimezoneOffset drives the clock, and the entity's time zone string drives the
                // date.
                widgetView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                widgetView.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "HH:mm"));
                widgetView.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    widgetView.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "hh:mm"));
                    widgetView.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNowWithOffset(timezoneOffset, "a"));
                }
                /////////////////////////////////////////////////////////////////////
                ////Address setting
                widgetView.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

                ///////////////////////////////////////////////////////////////////
                ////Summary setting

                widgetView.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                // The summary icon needs both summary and icon key; the background just below
                // depends only on the icon key.
                widgetView.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));

                imageBackgroundId = getBackgroundRes(context, weatherEntity.getCurrently().getIcon());
                widgetView.setImageViewResource(R.id.iv_default_background_widget, imageBackgroundId);
                ///////////////////////////////////////////////////////////////////
                ////Temperature setting

                if (temperatureUnit.equals("C")) {
                    // Raw temperatures are treated as Fahrenheit, so Celsius is computed by
                    // rounding, converting with toCelsius, then rounding again. For example, 68.4
                    // enters toCelsius as 68. The current block gives the main reading, and the
                    // first daily entry gives max and min.
                    widgetView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    widgetView.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    widgetView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    widgetView.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    // The inner round already yields a whole value, so the outer round leaves it
                    // unchanged; 71.6 is shown as 72.
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round((Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round((Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                }
                // Removes any bitmap from the overlay image so the default-background resource
                // shows through.
                widgetView.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder rainProbabilityTextBuilder = new StringBuilder();
                rainProbabilityTextBuilder.append("(");
                rainProbabilityTextBuilder.append(WeatherFormatter.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType()));
                rainProbabilityTextBuilder.append(")");
                try {

                    rainProbabilityTextBuilder.append(" ");
                    rainProbabilityTextBuilder.append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException nfe) {
                    rainProbabilityTextBuilder.append(" ");
                    rainProbabilityTextBuilder.append("0");
                }
                rainProbabilityTextBuilder.append("%");

                if (WidgetStorage.shouldRefreshAddress(addressId) && UtilsLib.isNetworkConnect(context)) {
                    // The age is absolute, so an updatedTime ahead of the device clock also counts
                    // as old. Data updated 40 minutes ago gives 2,400,000 ms, which passes the
                    // check and starts a refresh with no spinner shown.
                    long diffInMilliseconds = Math.abs(System.currentTimeMillis() - weatherEntity.getUpdatedTime());
                    // Refresh once the stored data is at least 30 minutes old
                    if (diffInMilliseconds >= 1800000L) {
                        startWidgetRefresh(context, address);
                    }
                }
            } else {
                // With nothing stored, a fetch is started only if WidgetStorage permits a refresh
                // of this address ID and the network is up. This path alone sets the spinner flag.
                if (WidgetStorage.shouldRefreshAddress(addressId) && UtilsLib.isNetworkConnect(context)) {
                    shouldShowProgress = true;
                    startWidgetRefresh(context, address);
                }
                //Widget is empty
                widgetView.setTextViewText(R.id.tv_widget_summary, "--");
                // Max and min show dashes rather than stale or empty numbers while no weather
                // exists.
                widgetView.setTextViewText(R.id.tv_temp_max, "--");
                widgetView.setTextViewText(R.id.tv_temp_min, "--");
                widgetView.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                // The empty icon key gives the default background, the same choice made before
                // weather was checked.
                int weatherBackgroundResourceId = getBackgroundRes(context, "");
                widgetView.setImageViewResource(R.id.iv_default_background_widget, weatherBackgroundResourceId);
                // Unlike the unit, the main temperature shows "--", so the row never looks blank.
                widgetView.setTextViewText(R.id.tv_widget_temperature, "--");
                widgetView.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // With 0 or 1 addresses there is nowhere to page to, so both arrows are removed from
            // layout.
            if (addressCount <= 1) {
                widgetView.setViewVisibility(R.id.iv_next_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                widgetView.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                widgetView.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            //initRefreshIcon
            updateRefreshIcon(context, appWidgetId);
            // This runs after updateRefreshIcon, so the spinner state on this RemoteViews is what
            // reaches the widget while the fetch started above is pending.
            if (shouldShowProgress) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Clicks are wired to the currently selected address.
            bindClickIntents(context, widgetView, appWidgetId, address);
        }
        // Every path ends here with exactly one update for this widget ID.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }
}
