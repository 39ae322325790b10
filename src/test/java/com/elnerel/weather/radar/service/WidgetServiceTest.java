package com.elnerel.weather.radar.service;

import static com.elnerel.weather.radar.widgets.WidgetHost.click;
import static com.elnerel.weather.radar.widgets.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elnerel.weather.radar.R;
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

/** J20: the widget refresh worker, as a widget starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.SharedWidgets.class, WidgetHost.RecordedWork.class})
public class WidgetServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        WebServices.start();
        widgets = WidgetHost.install(app);
    }

    @Test
    public void refreshFetchesTheStaleForecastAndRedraws() throws Exception {
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        WidgetHost.saveWeather(app, "Paris", 150, 31);
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        assertEquals("66", text(id, R.id.tv_widget_temperature));
        assertEquals(1, WidgetHost.RecordedWork.intents.size());

        click(id, R.id.iv_refresh_widget);
        assertTrue(WidgetHost.spinning(id));
        WidgetHost.runWork(1);

        WeatherEntity fetched = ApplicationModules.getInstants().getWeatherData(app, "Paris");
        assertNotEquals(150, fetched.getCurrently().getTemperature(), 0);
        assertEquals(String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(fetched.getCurrently().getTemperature())))),
                text(id, R.id.tv_widget_temperature));
        assertFalse(WidgetHost.spinning(id));

        // A forecast under half an hour old is not fetched again.
        click(id, R.id.iv_refresh_widget);
        WidgetHost.runWork(2);
        assertEquals(fetched.getUpdatedTime(), ApplicationModules.getInstants().getWeatherData(app, "Paris").getUpdatedTime());
        assertFalse(WidgetHost.spinning(id));
    }

    @Test
    public void aFailedRefreshStopsTheIconAndHoldsTheNextOne() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveApiKeyFindLocation(app, "expired");
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        assertTrue(WidgetHost.spinning(id));
        WidgetHost.runWork(0);

        assertFalse(WidgetHost.spinning(id));
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        WeatherFormatter.updateWidgets(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WidgetHost.RecordedWork.intents.size());
    }
}
