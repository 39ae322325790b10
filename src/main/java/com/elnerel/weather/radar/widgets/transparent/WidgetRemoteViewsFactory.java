/*
 * Supplies the rows of the transparent widget's daily forecast list. loadItems turns the widget's
 * stored address position into an address and its cached weather, copies a window of daily entries
 * into dailyItems as ForecastItem objects, and records the time zone, address name and address id
 * that the rows use later. getViewAt turns each entry into a row view and sets a click fill-in
 * intent carrying that address. onDataSetChanged re-reads the temperature unit, moves pageIndex
 * forward once for each request found in the shared dailyNextWidgetIds collection, and then
 * reloads, so the page only changes when the list data is refreshed.
 */
package com.elnerel.weather.radar.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.widgets.WidgetAddressNavigator;
import com.elnerel.weather.radar.widgets.WidgetStorage;
import com.elnerel.weather.radar.widgets.hourly.ForecastItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Feeds up to five daily forecast rows to the transparent widget's list. It pages through the
 * daily data each time this widget is marked in dailyNextWidgetIds.
 */
public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Widget this factory serves, taken from the launching intent; it is INVALID_APPWIDGET_ID when
     * the extra is absent.
     */
    private volatile int appWidgetId;
    private Context context;
    /**
     * Rows for the current page, cleared and refilled in place by loadItems; a null entry is drawn
     * as placeholder dashes.
     */
    private volatile List<ForecastItem> dailyItems = new ArrayList<>();
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Zone used to format day names; it starts as the device zone and is replaced by the weather
     * data's zone once data loads.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    /**
     * Holds "C" or "F"; getViewAt compares it with "C" to decide whether temperatures pass through
     * toCelsius.
     */
    private volatile String tempUnit = "C";
    private WidgetAddressNavigator addressLoader;
    /**
     * Last row built by getViewAt, also returned as the loading view; it is null until the first
     * row is built.
     */
    private RemoteViews remoteViews;

    /**
     * Zero-based page of five days; onDataSetChanged raises it, and loadItems resets it to 0 when
     * the page falls past the data or no data is found.
     */
    private int pageIndex = 0;
    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;

        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Read here, then again by loadItems for the address it loads, so the click intents follow
        // the widget's address.
        addressId = WidgetStorage.getWidgetAddressId(this.context, appWidgetId);
         tempUnit = WeatherFormatter.isFahrenheit(context) ? "F" : "C";
        addressLoader = new WidgetAddressNavigator();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("appWidgetId: " + appWidgetId);
        // Loads the rows here so the first getViewAt calls have data before any onDataSetChanged.
        loadItems();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // The host asks for exactly five rows, so entries of dailyItems beyond index 4 are not
        // drawn.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        // A position past the end of the list gets the bare row layout, with only the click intent
        // set.
        if (position <= dailyItems.size() - 1) {
            ForecastItem item = dailyItems.get(position);
            if (item != null) {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherFormatter.formatTime(item.time, timeZoneId, "EEE"));
                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(item.icon));
                // Stored temperatures are shown as they are for F and passed through toCelsius for
                // C, so the stored values are read as Fahrenheit; both are rounded to whole
                // degrees, so 71.6 shows as 72 in F.
                if (tempUnit.equals("C")){
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(item.temperatureMax))));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(item.temperatureMin))));

                }else {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.temperatureMax)));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(item.temperatureMin)));

                }
            } else {
                // Null entries come from the no-data branch of loadItems, so this row shows dashes
                // and no icon.
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");

            }
        }

        // Set on every row, placeholders included, so tapping any row passes the current address
        // name and id through the list's click template.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);

        remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);


        return remoteViews;
    }

    private ForecastItem toForecastItem(DataDay dataDay) {
        ForecastItem item = new ForecastItem();
        item.icon = dataDay.getIcon();
        // The 1000L factor makes the product a long, turning the seconds value into milliseconds
        // for formatTime without int overflow.
        item.time = dataDay.getTime() * 1000L;
        item.temperatureMin = dataDay.getTemperatureMin();
        item.temperatureMax = dataDay.getTemperatureMax();
        return item;
    }

    private void loadItems() {
        // Uses the same position and address lookup as the providers' drawWidget, so the list
        // follows the address shown in the widget header.
        int position = WidgetStorage.getWidgetAddressPosition(context, appWidgetId);

        Address address = addressLoader.selectAddress(context, position, appWidgetId);
        WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));

        dailyItems.clear();

        List<ForecastItem> dataLoaded = new ArrayList<>();

        if (weatherEntity != null && address != null) {
            timeZoneId = weatherEntity.getTimezone();
            addressName = address.getFormatted_address();
            addressId = ApplicationModules.getAddressId(address);
            // Resets to page 0 once the page start reaches the day count, so paging wraps around:
            // with 8 days, page 2 would start at 10, which is at least 8, so it goes back to 0.
            if ((pageIndex - 1) * 5 >= weatherEntity.getDaily().getData().size() || pageIndex * 5 >= weatherEntity.getDaily().getData().size()) {
                pageIndex = 0;
            }
            int start = pageIndex * 5;
            int end = (pageIndex + 1) * 5;

            // A page running past the list is shifted back, but not before day 0. With 8 days,
            // page 1 gives end 10, overrun 3 and start 2.
            if (end >= weatherEntity.getDaily().getData().size()) {
                int overrun = end - (weatherEntity.getDaily().getData().size() - 1);
                start = Math.max(0, start - overrun);
            }
            // Copies indices from start to end that are below size - 1; with 12 days on page 0,
            // days 0 through 5 are copied.
            for (int i = start; i <= end; i++) {
                if (i < weatherEntity.getDaily().getData().size() - 1){
                    dataLoaded.add(toForecastItem(weatherEntity.getDaily().getData().get(i)));
                }
            }
        } else {
            // Without an address or weather data, the page resets and the list is filled with
            // nulls, which getViewAt draws as dashes.
            pageIndex = 0;
            for (int i = 0; i <= 5; i++) {
                dataLoaded.add(null);

            }

        }

        // The new rows are built in a separate list and added in one call after the earlier clear.
        dailyItems.addAll(dataLoaded);
    }

    @Override
    public void onDataSetChanged() {
        // Re-read on every refresh so that a unit change in settings shows up without recreating
        // the factory.
        tempUnit = WeatherFormatter.isFahrenheit(context) ? "F" : "C";
        // The id is removed before the page advances, so one request moves exactly one page;
        // refreshes without a new request keep the current page.
        if (WidgetStorage.dailyNextWidgetIds.contains(String.valueOf(appWidgetId))){
            WidgetStorage.dailyNextWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex++;
        }
        loadItems();
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returns the last built row, or null before any row exists, in which case the host shows
        // its default loading view.
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which matches the true returned by hasStableIds.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
