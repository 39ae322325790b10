/*
 * Fills a home-screen widget's hourly list from stored weather. The factory resolves the widget's
 * address through WidgetAddressNavigator and reads that address's stored weather. It copies one
 * page of five hours into items, which getViewAt turns into rows. onDataSetChanged moves to the
 * next page when it finds and removes the widget's id in WidgetStorage.hourlyNextWidgetIds.
 * loadItems goes back to page 0 once the page start passes the last hour or the weather is
 * missing.
 */
package com.elnerel.weather.radar.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.widgets.WidgetAddressNavigator;
import com.elnerel.weather.radar.widgets.WidgetStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Serves a widget's hourly list: five hours of the widget's address, one per row (time, icon,
 * temperature). A tap on a row marks the widget in hourlyNextWidgetIds and shows the next five
 * hours, going back to the first after the last.
 */
public class WidgetHourlyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyFactory(this, intent);
    }

    /**
     * There is one factory per widget id. pageIndex is an instance field, so a newly created
     * factory starts again at page 0.
     */
    static class HourlyFactory implements RemoteViewsFactory {
        private static final int ROWS = 5;
        private final Context context;
        private final int appWidgetId;
        private String addressId;
        private final WidgetAddressNavigator addressLoader = new WidgetAddressNavigator();
        private final List<ForecastItem> items = new ArrayList<>();
        private String addressName = "";
        private String timeZoneId = TimeZone.getDefault().getID();
        private int pageIndex = 0;

        HourlyFactory(Context context, Intent intent) {
            this.context = context;
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // This is only the starting value. loadItems overwrites it from the resolved address,
            // and it goes into each row's fill-in intent.
            addressId = WidgetStorage.getWidgetAddressId(context, appWidgetId);
        }

        @Override
        public void onCreate() {
            loadItems();
        }

        @Override
        public void onDataSetChanged() {
            // Each mark for this widget is consumed once and advances the page by one.
            if (WidgetStorage.hourlyNextWidgetIds.remove(String.valueOf(appWidgetId))) {
                pageIndex++;
            }
            loadItems();
        }

        private void loadItems() {
            items.clear();
            int position = WidgetStorage.getWidgetAddressPosition(context, appWidgetId);
            Address address = addressLoader.selectAddress(context, position, appWidgetId);
            WeatherEntity weather = address == null ? null
                    : ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            // With no address, no weather or no hourly block, items stay empty and the page
            // resets. getViewAt then returns five blank rows that still carry the previous address
            // name and id.
            if (weather == null || weather.getHourly() == null) {
                pageIndex = 0;
                return;
            }
            addressName = address.getFormatted_address();
            addressId = ApplicationModules.getAddressId(address);
            timeZoneId = weather.getTimezone();
            List<DataHour> hours = weather.getHourly().getData();
            // Example: with 12 hours and pageIndex 3, the start is 15, which is at least 12, so
            // the list goes back to page 0. At pageIndex 2 the loop takes hours 10 and 11 only.
            if (pageIndex * ROWS >= hours.size()) {
                pageIndex = 0;
            }
            for (int i = pageIndex * ROWS; i < hours.size() && i < (pageIndex + 1) * ROWS; i++) {
                DataHour hour = hours.get(i);
                ForecastItem item = new ForecastItem();
                item.icon = hour.getIcon();
                // Hour times are multiplied into milliseconds, the unit ForecastItem.time holds.
                item.time = hour.getTime() * 1000L;
                // An hour has a single temperature, so it fills both min and max. Only max is
                // shown.
                item.temperatureMin = hour.getTemperature();
                item.temperatureMax = hour.getTemperature();
                items.add(item);
            }
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
            if (position < items.size()) {
                ForecastItem item = items.get(position);
                String pattern = WeatherFormatter.isTwelveHourFormat(context) ? "hh:mm a" : "HH:mm";
                // Temperatures are kept in Fahrenheit and converted to Celsius only for display.
                long temperature = WeatherFormatter.isFahrenheit(context) ? Math.round(item.temperatureMax)
                        : Math.round(WeatherFormatter.toCelsius(item.temperatureMax));
                row.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherFormatter.formatTime(item.time, timeZoneId, pattern));
                row.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(item.icon));
                row.setTextViewText(R.id.tv_temp_max_item_widget_hourly, temperature + "\u00b0");
                row.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "");
            }
            // The fill-in intent is set even on an empty row, so every row click carries the
            // address name and id.
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("ADDRESS_NAME", addressName);
            fillInIntent.putExtra("ADDRESS_ID", addressId);
            row.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);
            return row;
        }

        @Override
        public int getCount() {
            // The count stays at five even on a shorter last page. Positions past items.size() get
            // a row with only the click intent.
            return ROWS;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onDestroy() {
        }
    }
}
