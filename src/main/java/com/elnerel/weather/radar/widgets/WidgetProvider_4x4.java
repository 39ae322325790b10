/*
 * Renders the four-row weather widget for the saved address a widget instance currently points at.
 * Shared state comes from the base provider: navigator, timeFormat, temperatureUnit and
 * addressCount. drawWidget first fills the clock, date and address from the device clock. It then
 * overwrites them with the location's time and weather when a stored WeatherEntity exists, or
 * shows dashes and may start a fetch when none does. Adapters and click intents are bound before
 * the single updateAppWidget call at the end.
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

public class WidgetProvider_4x4 extends WeatherWidgetProvider {

    /**
     * Reports this provider's own class; each size subclass returns itself here.
     */
    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x4.class;
    }

    /**
     * Picks the first layout whose height check passes, testing the tallest variant first: note8,
     * then s8, then hl, then the plain 4x4 layout. Reordering the checks changes which variant
     * wins when more than one is met.
     */
    @Override
    public int getLayoutRes(Context context) {
        return isMaxHeightMet(context) ? R.layout.view_widget_4x4_note8 : isHeightMet(context) ? R.layout.view_widget_4x4_s8 : isMinHeightMet(context) ? R.layout.view_widget_4x4_hl : R.layout.view_widget_4x4;
    }


    /**
     * Four rows for this widget size.
     */
    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        ////Selected address setting
        if (navigator == null) navigator = new WidgetAddressNavigator();
        // The position stored for this widget ID picks which saved address it shows, and the
        // navigator resolves it to an Address. A null result is handled below.
        int position = WidgetStorage.getWidgetAddressPosition(context, appWidgetId);
        Address address = navigator.selectAddress(context, position, appWidgetId);
        // Built from the size-matched layout up front. On the null-address path this instance is
        // thrown away for the one from buildEmptyViews.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutRes(context));
        if (address == null) {
            widgetView = buildEmptyViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);

            boolean shouldShowProgress = false;
            // Device-clock time is a default, so the clock is filled even without weather. It uses
            // 24-hour "HH:mm" unless timeFormat is "12h", which gives "hh:mm" plus the AM/PM
            // marker in the separate hour-type view.
            widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            widgetView.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                widgetView.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            // The date uses the device's default time zone ID until weather data supplies the
            // location's zone.
            widgetView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            widgetView.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // An empty icon key selects the default background; it is replaced once a current icon
            // is known.
            int imageBackgroundId = getBackgroundRes(context, "");
            widgetView.setImageViewResource(R.id.iv_default_background_widget, imageBackgroundId);
            if (weatherEntity != null) {
                ///////////////////////////////////////////////////////////////////
                ////Local time setting

                int timezoneOffset = getTimezoneOffset(address, weatherEntity);
                // With weather present, the date is recomputed from the entity's time zone string.
                // The clock uses the numeric offset from getTimezoneOffset, so the widget shows
                // the address's local time rather than the device's.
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
                // The icon is chosen from both summary text and icon key, while the background
                // below uses the icon key alone.
                widgetView.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                imageBackgroundId = getBackgroundRes(context, weatherEntity.getCurrently().getIcon());
                widgetView.setImageViewResource(R.id.iv_default_background_widget, imageBackgroundId);

                ///////////////////////////////////////////////////////////////////
                ////Temperature setting

                if (temperatureUnit.equals("C")) {
                    // Stored temperatures are shown unconverted under "F", so this branch converts
                    // them. Each value is rounded to a whole Fahrenheit number, passed to
                    // toCelsius and rounded again. For example, a max of 71.6 enters toCelsius as
                    // 72. Max and min come from the first daily entry.
                    widgetView.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    widgetView.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                    widgetView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    widgetView.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    widgetView.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    widgetView.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                    widgetView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    widgetView.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }
                // Clears any bitmap on the overlay view, leaving the resource on
                // iv_default_background_widget as the visible background.
                widgetView.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder rainProbabilityTextBuilder = new StringBuilder();
                // The text reads label, space, precipitation type in parentheses, space, then a
                // whole percentage.
                rainProbabilityTextBuilder.append(context.getString(R.string.lbl_rain_probability));
                rainProbabilityTextBuilder.append(" ");
                rainProbabilityTextBuilder.append("(");
                rainProbabilityTextBuilder.append(WeatherFormatter.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType()));
                rainProbabilityTextBuilder.append(")");
                try {
                    rainProbabilityTextBuilder.append(" ");
                    // The probability is a fraction held as a string, and a null string counts as
                    // "0". The float is multiplied by 100 and truncated by the int cast, so "0.5"
                    // gives 50. A non-numeric string lands in the catch, which writes 0.
                    rainProbabilityTextBuilder.append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException nfe) {
                    rainProbabilityTextBuilder.append(" ");
                    rainProbabilityTextBuilder.append("0");
                }
                rainProbabilityTextBuilder.append("%");
                widgetView.setTextViewText(R.id.tv_widget_chance_of_rain, rainProbabilityTextBuilder.toString());
                // Humidity is a fraction rounded to a whole percent: 0.834 × 100.0 = 83.4 gives
                // 83%.
                widgetView.setTextViewText(R.id.tv_widget_humidity, context.getString(R.string.details_weather_humidity) + " " + (Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");

                refreshIfStale(context, address, weatherEntity);
            } else {
                // Without stored weather, a fetch starts only when WidgetStorage allows refreshing
                // this address ID and the network is connected. Only then is the spinner
                // requested.
                if (WidgetStorage.shouldRefreshAddress(addressId) && UtilsLib.isNetworkConnect(context)) {
                    shouldShowProgress = true;
                    startWidgetRefresh(context, address);
                }
                //Widget is empty
                widgetView.setTextViewText(R.id.tv_widget_summary, "--");
                widgetView.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                imageBackgroundId = getBackgroundRes(context, "");
                widgetView.setImageViewResource(R.id.iv_default_background_widget, imageBackgroundId);

                widgetView.setTextViewText(R.id.tv_widget_temperature, "");
                widgetView.setTextViewText(R.id.tv_widget_temp_unit, "");
                widgetView.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                widgetView.setTextViewText(R.id.tv_widget_humidity, "--");
                widgetView.setTextViewText(R.id.tv_widget_temperature_max, "--");
                widgetView.setTextViewText(R.id.tv_widget_temperature_min, "--");
            }
            // Runs for both the data and no-data paths, after all text has been set.
            bindRemoteAdapters(context, widgetView, appWidgetId);

            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);

            // The arrows for paging between addresses are hidden when addressCount is 0 or 1,
            // since there is nothing to switch to.
            if (addressCount <= 1) {
                widgetView.setViewVisibility(R.id.iv_next_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                widgetView.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                widgetView.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            //initRefreshIcon
            updateRefreshIcon(context, appWidgetId);
            // Set after updateRefreshIcon, so this RemoteViews carries the spinner instead of the
            // static refresh icon while the fetch started above runs.
            if (shouldShowProgress) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            bindClickIntents(context, widgetView, appWidgetId, address);
        }
        // The only push of the built views, reached by both the empty and the filled paths.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

}
