/*
 * Renders the two-row weather widget. It adds humidity, UV index, wind, rain chance, and sunrise
 * and sunset times to the clock, address and temperatures. drawWidget resolves the saved address
 * for this widget through the base provider's navigator and fills defaults from the device clock.
 * With a stored WeatherEntity, it draws location-local times and weather details, then hands
 * staleness to refreshIfStale. Without one, it shows dashes and may start a fetch with a spinner.
 * The finished RemoteViews goes out in one updateAppWidget call.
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

public class WidgetProvider_5x2 extends WeatherWidgetProvider {

    /**
     * Returns the class of this two-row provider.
     */
    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x2.class;
    }

    /**
     * Returns the first layout whose height check holds, tallest first: note8, s8, hl, then the
     * default 5x2 layout.
     */
    @Override
    public int getLayoutRes(Context context) {
        return isMaxHeightMet(context) ? R.layout.view_widget_5x2_note8 : isHeightMet(context) ? R.layout.view_widget_5x2_s8 : isMinHeightMet(context) ? R.layout.view_widget_5x2_hl : R.layout.view_widget_5x2;
    }


    /**
     * Two rows for this size.
     */
    @Override
    public int getRowCount() {
        return 2;
    }


    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        ////Selected address setting
        if (navigator == null) navigator = new WidgetAddressNavigator();
        // The widget ID's stored position maps to one saved address. A null address switches to
        // the views from buildEmptyViews.
        int position = WidgetStorage.getWidgetAddressPosition(context, appWidgetId);
        Address address = navigator.selectAddress(context, position, appWidgetId);
        // Filled only on the non-null path; the empty path replaces it entirely.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutRes(context));
        if (address == null) {
            widgetView = buildEmptyViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);

            boolean shouldShowProgress = false;
            // The device-clock time is a fallback until the location offset is known. In 12h mode
            // the AM/PM marker goes into its own view.
            widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            widgetView.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                widgetView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                widgetView.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            // The date uses the device's default zone ID; the data branch redraws it in the
            // location's zone.
            widgetView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            widgetView.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // The default background is set before weather is checked, so both branches start with
            // an image.
            int imageBackgroundId = getBackgroundRes(context, "");
            widgetView.setImageViewResource(R.id.iv_default_background_widget, imageBackgroundId);
            if (weatherEntity != null) {

                ///////////////////////////////////////////////////////////////////
                ////Local time setting

                int timezoneOffset = getTimezoneOffset(address, weatherEntity);
                // The first daily entry supplies sunrise, sunset and the day's max and min.
                DataDay day = weatherEntity.getDaily().getData().get(0);
                widgetView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));

                // Humidity is a fraction turned into a whole percent: 0.6 × 100 rounds to 60,
                // shown as "60%".
                widgetView.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
                // The UV text comes entirely from WeatherFormatter.formatUvIndex, given the raw
                // current UV index.
                widgetView.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
                widgetView.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

                ///////////////////////////////////////////////////////////////////
                ////Summary setting

                widgetView.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                // Both summary and icon key pick the icon, while the background below follows the
                // icon key alone.
                widgetView.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));

                imageBackgroundId = getBackgroundRes(context, weatherEntity.getCurrently().getIcon());
                widgetView.setImageViewResource(R.id.iv_default_background_widget, imageBackgroundId);

                // In 12h mode, sunrise and sunset include the AM/PM marker inline as "hh:mm a",
                // while the clock splits it into the hour-type view. All three use the same
                // location offset.
                if (timeFormat.equals("12h")) {
                    // Sunrise is stored in seconds and multiplied into milliseconds, so 1000 s
                    // becomes 1,000,000 ms. The L suffix keeps the product in long arithmetic.
                    String sunriseTime = DateFormatter.formatDateWithOffset(day.getSunriseTime() * 1000L, timezoneOffset, "hh:mm a");
                    widgetView.setTextViewText(R.id.tv_sunrise, sunriseTime);
                    String sunsetTime = DateFormatter.formatDateWithOffset(day.getSunsetTime() * 1000L, timezoneOffset, "hh:mm a");
                    widgetView.setTextViewText(R.id.tv_sunset, sunsetTime);
                    widgetView.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "hh:mm"));
                    widgetView.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNowWithOffset(timezoneOffset, "a"));
                } else {
                    // In 24-hour mode, sunrise, sunset and the clock share "HH:mm", and the
                    // hour-type view is emptied.
                    String sunriseTime = DateFormatter.formatDateWithOffset(day.getSunriseTime() * 1000L, timezoneOffset, "HH:mm");
                    widgetView.setTextViewText(R.id.tv_sunrise, sunriseTime);
                    String sunsetTime = DateFormatter.formatDateWithOffset(day.getSunsetTime() * 1000L, timezoneOffset, "HH:mm");
                    widgetView.setTextViewText(R.id.tv_sunset, sunsetTime);
                    widgetView.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "HH:mm"));
                    widgetView.setTextViewText(R.id.tv_widget_hour_type, "");
                }
                ///////////////////////////////////////////////////////////////////
                ////Temperature setting

                if (temperatureUnit.equals("C")) {
                    // Stored temperatures display unconverted as Fahrenheit. Celsius rounds first,
                    // converts with toCelsius, then rounds again, so 50.7 enters the conversion as
                    // 51.
                    widgetView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    widgetView.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    widgetView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    widgetView.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round((Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round((Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                }
                // Drops any bitmap from the overlay image, so the default-background resource is
                // what shows.
                widgetView.setImageViewBitmap(R.id.iv_background_widget, null);

                // The rain text is the precipitation type in parentheses, a space, then a whole
                // percentage.
                StringBuilder rainProbabilityTextBuilder = new StringBuilder();
                rainProbabilityTextBuilder.append("(");
                rainProbabilityTextBuilder.append(WeatherFormatter.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType()));
                rainProbabilityTextBuilder.append(")");
                try {

                    rainProbabilityTextBuilder.append(" ");
                    // A null probability counts as "0". The parsed fraction is multiplied by 100
                    // and truncated, so "0.5" gives 50. An unparsable string falls to the catch,
                    // which appends 0.
                    rainProbabilityTextBuilder.append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException nfe) {
                    rainProbabilityTextBuilder.append(" ");
                    rainProbabilityTextBuilder.append("0");
                }
                rainProbabilityTextBuilder.append("%");
                widgetView.setTextViewText(R.id.tv_rain_probability, rainProbabilityTextBuilder.toString());

                // Raw wind speed is formatted by formatWindSpeed with the context.
                widgetView.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // Once values are drawn, refreshIfStale decides whether this address needs newer
                // data.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // A fetch and spinner happen only when WidgetStorage allows refreshing this
                // address ID and the device is online. Otherwise the dashes stay without a
                // spinner.
                if (WidgetStorage.shouldRefreshAddress(addressId) && UtilsLib.isNetworkConnect(context)) {
                    shouldShowProgress = true;
                    startWidgetRefresh(context, address);
                }
                //Widget is empty
                widgetView.setTextViewText(R.id.tv_widget_summary, "--");
                // Each detail field gets "--" while no weather is stored, and the unit text is
                // blanked.
                widgetView.setTextViewText(R.id.tv_humidity, "--");
                widgetView.setTextViewText(R.id.tv_uv_index, "--");
                widgetView.setTextViewText(R.id.tv_wind, "--");
                widgetView.setTextViewText(R.id.tv_rain_probability, "--");
                widgetView.setTextViewText(R.id.tv_temp_max, "--");
                widgetView.setTextViewText(R.id.tv_temp_min, "--");
                widgetView.setTextViewText(R.id.tv_sunrise, "--");
                widgetView.setTextViewText(R.id.tv_sunset, "--");
                widgetView.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                // The empty icon key selects the default background, as before the weather check.
                int weatherBackgroundResourceId = getBackgroundRes(context, "");
                widgetView.setImageViewResource(R.id.iv_default_background_widget, weatherBackgroundResourceId);
                widgetView.setTextViewText(R.id.tv_widget_temperature, "--");
                widgetView.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // The paging arrows show only when addressCount exceeds 1.
            if (addressCount <= 1) {
                widgetView.setViewVisibility(R.id.iv_next_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                widgetView.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                widgetView.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            //initRefreshIcon
            updateRefreshIcon(context, appWidgetId);
            // Follows updateRefreshIcon, so this RemoteViews swaps the refresh icon for its
            // animation while the fetch runs.
            if (shouldShowProgress) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click intents are bound with the selected address, after all visibility changes.
            bindClickIntents(context, widgetView, appWidgetId, address);
        }
        // A single update per call, reached from both the empty and the filled paths.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

}
