package com.elnerel.weather.radar.service;

import static com.elnerel.weather.radar.widgets.WidgetHost.click;
import static com.elnerel.weather.radar.widgets.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.widgets.WidgetHost;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import webstub.WebServices;

/** J20: the widget refresh worker, started from a widget's refresh button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.SharedWidgets.class, WidgetHost.RecordedWork.class})
public class WidgetServiceTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        WebServices.start();
        app = RuntimeEnvironment.getApplication();
        WidgetHost.install(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void refreshFetchesTheStaleForecastAndRedraws() throws Exception {
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        WidgetHost.saveWeather(app, "Paris", 150, 31);
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        assertEquals("66", text(id, R.id.tv_widget_temperature));
        WidgetHost.RecordedWork.intents.clear();

        click(id, R.id.iv_refresh_widget);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(1, WidgetHost.RecordedWork.intents.size());
        Thread work = WidgetHost.runWork(WidgetService.class, WidgetHost.RecordedWork.intents.get(0));

        TestSupport.waitFor(() -> !work.isAlive(), 30);
        WeatherEntity fetched = ApplicationModules.getInstants().getWeatherData(app, "Paris");
        assertTrue(fetched.getCurrently().getTemperature() != 150);
        assertEquals(String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(fetched.getCurrently().getTemperature())))),
                text(id, R.id.tv_widget_temperature));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
    }

    @Test
    public void theCurrentLocationIsFoundByIpThenRefreshed() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        assertEquals(app.getString(R.string.txt_current_location), text(id, R.id.tv_widget_address_name));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());

        Thread work = WidgetHost.runWork(WidgetService.class, WidgetHost.RecordedWork.intents.get(0));
        TestSupport.waitFor(() -> !work.isAlive(), 30);

        assertEquals("New York,US", text(id, R.id.tv_widget_address_name));
        assertTrue(ApplicationModules.getInstants().getWeatherData(app, "CURRENT_ADDRESS") != null);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
    }

    @Test
    public void aFailedRefreshStopsTheIconAndHoldsTheNextOne() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveApiKeyFindLocation(app, "expired");
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        assertEquals(1, WidgetHost.RecordedWork.intents.size());

        Thread work = WidgetHost.runWork(WidgetService.class, WidgetHost.RecordedWork.intents.get(0));
        TestSupport.waitFor(() -> !work.isAlive(), 30);

        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        WeatherFormatter.updateWidgets(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WidgetHost.RecordedWork.intents.size());
    }

    @Test
    public void aForecastUnderHalfAnHourOldIsNotFetchedAgain() throws Exception {
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        WidgetHost.saveWeather(app, "Paris", 150, 29);
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        click(id, R.id.iv_refresh_widget);

        Thread work = WidgetHost.runWork(WidgetService.class, WidgetHost.RecordedWork.intents.get(0));
        TestSupport.waitFor(() -> !work.isAlive(), 30);

        assertEquals(150, ApplicationModules.getInstants().getWeatherData(app, "Paris").getCurrently().getTemperature(), 0);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
    }
}
