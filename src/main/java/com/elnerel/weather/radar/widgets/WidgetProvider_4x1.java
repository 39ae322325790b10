/*
 * Draws a one-row weather widget for a single saved address and hands the finished RemoteViews to
 * AppWidgetManager. drawWidget reads the widget's stored address position and lets the shared
 * navigator resolve the address and its weather. It then fills the layout that getLayoutRes picks.
 * Fields inherited from WeatherWidgetProvider (navigator, timeFormat, temperatureUnit,
 * addressCount) and its helpers for backgrounds, refresh and click intents carry the shared state.
 * Without weather it shows placeholders and may start a refresh; with weather it shows the clock,
 * date, summary, icon and temperature in the address's own time zone.
 */
package com.elnerel.weather.radar.widgets;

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
import com.elnerel.weather.radar.widgets.base.WeatherWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_4x1 extends WeatherWidgetProvider {

    /**
     * Reports this concrete provider class to the base provider.
     */
    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x1.class;
    }

    /**
     * The checks run top to bottom and the first one that passes wins, so a screen that meets
     * several height checks gets the earliest layout; if none is met, the plain 4x1 layout is
     * used.
     */
    @Override
    public int getLayoutRes(Context context) {
        if (isMaxHeightMet(context))
            return R.layout.view_widget_4x1_note8;

        if (isHeightMet(context))
            return R.layout.view_widget_4x1_s8;

        if (isMinHeightMet(context))
            return R.layout.view_widget_4x1_hl;

        return R.layout.view_widget_4x1;
    }

    /**
     * Builds and pushes the whole widget in one pass; both branches end at the single
     * updateAppWidget call, so nothing is shown before that point.
     */
    @Override
    public void drawWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Lazily creates the navigator held by the base class, so the first draw on a fresh
        // provider instance does not call into null.
        if (navigator == null)
            navigator = new WidgetAddressNavigator();

        // The stored position goes to the navigator together with the widget id; a null address
        // means nothing could be selected.
        int position = WidgetStorage.getWidgetAddressPosition(context, widgetId);
        Address address = navigator.selectAddress(context, position, widgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutRes(context));
        if (address == null) {
            // Replaces the layout built above entirely; none of the address, weather, arrow or
            // click bindings below run in this case.
            views = buildEmptyViews(context, widgetId);

        } else {
            // Used only in the no-weather branch, to ask WidgetStorage whether this address is due
            // for a refresh.
            String addressId = ApplicationModules.getAddressId(address);

            WeatherEntity weather = navigator.getWeatherEntity(context, address);

            // First pass uses device time: 24-hour text with an empty AM/PM field; these values
            // stay only if no weather is found.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");

            // In 12-hour mode the clock uses "hh:mm" and pattern "a" fills the AM/PM field, so
            // 14:05 becomes "02:05" and "PM".
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            // Cập nhật ngày, giờ hiện tại, địa chỉ theo múi giờ hiện tại.
            // Giá trị mặc định, đợi khi lấy đc weather thì sẽ cập nhật lại
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));

            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

            // Cập nhật nền truyền giá trị rỗng để load ảnh background mặc định.
            views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));

            // Set only when this draw starts a refresh; it is read after updateRefreshIcon to swap
            // in the animated refresh icon.
            boolean isRefreshing = false;

            if (weather != null) {
                // The offset from address and weather drives the clock, while the date line uses
                // the weather's time-zone id; both overwrite the device-time defaults.
                int timezoneOffset = getTimezoneOffset(address, weather);

                // Cập nhật ngày, giờ hiện tại, theo múi giờ của địa chỉ.
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weather.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNowWithOffset(timezoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNowWithOffset(timezoneOffset, "a"));
                }

                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

                // Summary text, icon and background all come from the current conditions; the icon
                // uses the base-class overload that takes summary and icon, not the one-argument
                // WeatherFormatter version used for placeholders.
                views.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.translateSummary(weather.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, weather.getCurrently().getIcon()));

                // The raw temperature is shown labelled F; for Celsius it is rounded, converted,
                // then rounded again, so 71.6 reaches toCelsius as 72.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");

                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                // Clears any bitmap previously set on the second background image view.
                views.setImageViewBitmap(R.id.iv_background_widget, null);

                StringBuilder chanceOfRainStr = new StringBuilder();
                chanceOfRainStr.append("(");
                chanceOfRainStr.append(WeatherFormatter.getPrecipTypeLabel(context, weather.getCurrently().getPrecipType()));
                chanceOfRainStr.append(")");

                try {
                    chanceOfRainStr.append(" ");
                    String percent = weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability();
                    chanceOfRainStr.append((int) (Float.parseFloat(percent) * 100f));

                } catch (NumberFormatException ignore) {
                    chanceOfRainStr.append(" 0");
                }
                chanceOfRainStr.append("%");

                // With weather present, any refresh is left to refreshIfStale and isRefreshing
                // stays false, so the icon swap below is skipped.
                refreshIfStale(context, address, weather);

            } else {
                // A refresh starts only when WidgetStorage reports the address as due and the
                // device has a network connection; otherwise the placeholders stay until a later
                // draw.
                if (WidgetStorage.shouldRefreshAddress(addressId) && UtilsLib.isNetworkConnect(context)) {
                    isRefreshing = true;

                    startWidgetRefresh(context, address);
                }

                // Placeholders: dashes for summary and temperature, an empty unit, and icon and
                // background looked up with an empty key.
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // The next/previous arrows are hidden when addressCount is 0 or 1.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);

            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // Called before the isRefreshing check, so the swap to the animated icon is the last
            // visibility change made to these views.
            updateRefreshIcon(context, widgetId);

            if (isRefreshing) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click intents are bound last, with the resolved address, and only when an address
            // exists.
            bindClickIntents(context, views, widgetId, address);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * One row for this size; the 4x2 and 4x3 providers return 2 and 3.
     */
    @Override
    public int getRowCount() {
        return 1;
    }

}
