package com.elnerel.weather.radar.widgets.base;

import static com.elnerel.weather.radar.widgets.WidgetHost.click;
import static com.elnerel.weather.radar.widgets.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.widgets.WidgetHost;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x2;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x3;
import com.elnerel.weather.radar.widgets.WidgetStorage;
import com.elnerel.weather.radar.widgets.hourly.WidgetHourlyService;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentDailyService;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** J19: the home-screen widgets, from the host's update and the widgets' own buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.SharedWidgets.class, WidgetHost.RecordedWork.class})
public class WeatherWidgetProviderTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WidgetHost.install(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void widgetsDrawTheirLocationAndPageThroughTheSavedOnes() throws Exception {
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        WidgetHost.saveAddress(app, "London", 51.5, -0.12);
        WidgetHost.saveAddress(app, "Tokyo", 35.68, 139.69);
        WidgetHost.saveWeather(app, "Paris", 71.6, 0);

        int normal = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        int transparent = widgets.createWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);

        assertEquals("Paris", text(normal, R.id.tv_widget_address_name));
        assertEquals("22", text(normal, R.id.tv_widget_temperature));
        assertEquals("C", text(normal, R.id.tv_widget_temp_unit));
        assertEquals("Clear", text(normal, R.id.tv_widget_summary));
        assertEquals("Humidity: 62%", text(normal, R.id.tv_widget_humidity));
        assertEquals("Chance of rain: (Rain) 35%", text(normal, R.id.tv_widget_chance_of_rain));
        assertEquals("Paris", text(transparent, R.id.tv_address_name));
        assertEquals("22", text(transparent, R.id.tv_temp));
        assertEquals("30", text(transparent, R.id.tv_temp_max));
        assertEquals("20", text(transparent, R.id.tv_temp_min));

        click(normal, R.id.iv_next_widget);
        assertEquals("London", text(normal, R.id.tv_widget_address_name));
        assertEquals("--", text(normal, R.id.tv_widget_temperature));
        click(normal, R.id.iv_next_widget);
        click(normal, R.id.iv_next_widget);
        assertEquals("Paris", text(normal, R.id.tv_widget_address_name));
        click(normal, R.id.iv_previous_widget);
        assertEquals("Tokyo", text(normal, R.id.tv_widget_address_name));
        assertEquals("Paris", text(transparent, R.id.tv_address_name));
    }

    @Test
    public void deletingTheLastLocationShowsTheEmptyView() {
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        int normal = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        int transparent = widgets.createWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);

        Preference.removeDataBase(app, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.layout.view_widget_empty, layoutOf(normal));
        assertEquals(R.layout.view_widget_transparent_empty, layoutOf(transparent));
        assertEquals(app.getString(R.string.lbl_location_not_found), text(normal, R.id.tv_location_not_found));
    }

    @Test
    public void theWidgetHeightPicksTheLayoutTier() {
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        int[] heights = {197, 198, 223, 224, 269, 270};
        int[] layouts = {R.layout.view_widget_4x2, R.layout.view_widget_4x2_hl, R.layout.view_widget_4x2_hl,
                R.layout.view_widget_4x2_s8, R.layout.view_widget_4x2_s8, R.layout.view_widget_4x2_note8};
        for (int i = 0; i < heights.length; i++) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heights[i]);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .setComponent(new ComponentName(app, WidgetProvider_4x2.class))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("height " + heights[i], layouts[i], layoutOf(id));
        }
    }

    @Test
    public void theListsShowFiveRowsAndPageOnATap() throws Exception {
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        WidgetHost.saveWeather(app, "Paris", 71.6, 0);
        int id = widgets.createWidget(WidgetProvider_4x3.class, R.layout.view_widget_4x3);
        // The launcher binds the lists' services with the widget id and reloads them when notified.
        Intent lists = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory hours = Robolectric.setupService(WidgetHourlyService.class).onGetViewFactory(lists);
        RemoteViewsService.RemoteViewsFactory days = Robolectric.setupService(WidgetTransparentDailyService.class).onGetViewFactory(lists);
        hours.onCreate();
        days.onCreate();
        assertEquals(5, hours.getCount());
        assertEquals("10\u00b0", row(hours, 0));
        assertEquals("12\u00b0", row(hours, 4));
        assertEquals("30", row(days, 0));

        WeatherWidgetProvider provider = (WeatherWidgetProvider) widgets.getAppWidgetProviderFor(id);
        provider.createActionIntent(app, id, "com.elnerel.weather.radar.WIDGET_HOURLY_NEXT").send(app, 0, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        hours.onDataSetChanged();
        days.onDataSetChanged();
        assertEquals("13\u00b0", row(hours, 0));
        assertEquals("30", row(days, 0));

        provider.createActionIntent(app, id, "com.elnerel.weather.radar.WIDGET_DAILY_NEXT").send(app, 0, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        hours.onDataSetChanged();
        days.onDataSetChanged();
        assertEquals("13\u00b0", row(hours, 0));
        assertEquals("31", row(days, 0));
    }

    @Test
    public void redrawsRefreshStaleForecastsAndHoldTwoMinutesAfterARefresh() throws Exception {
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        WidgetHost.saveWeather(app, "Paris", 71.6, 29);
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        assertEquals(0, WidgetHost.RecordedWork.intents.size());
        WidgetHost.saveWeather(app, "Paris", 71.6, 31);
        redraw();
        assertEquals(1, WidgetHost.RecordedWork.intents.size());

        click(id, R.id.iv_refresh_widget);
        assertEquals(2, WidgetHost.RecordedWork.intents.size());
        redraw();
        Map<String, Long> refreshTimes = ReflectionHelpers.getStaticField(WidgetStorage.class, "refreshTimes");
        refreshTimes.put("Paris", System.currentTimeMillis() - 119000);
        redraw();
        assertEquals(2, WidgetHost.RecordedWork.intents.size());
        refreshTimes.put("Paris", System.currentTimeMillis() - 120000);
        redraw();
        assertEquals(3, WidgetHost.RecordedWork.intents.size());
    }

    private void redraw() {
        WeatherFormatter.updateWidgets(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        View row = factory.getViewAt(position).apply(app, null);
        return ((TextView) row.findViewById(R.id.tv_temp_max_item_widget_hourly)).getText().toString();
    }

    private int layoutOf(int widgetId) {
        Map<Integer, Object> infos = ReflectionHelpers.getField(widgets, "widgetInfos");
        return ReflectionHelpers.getField(infos.get(widgetId), "layoutId");
    }
}
