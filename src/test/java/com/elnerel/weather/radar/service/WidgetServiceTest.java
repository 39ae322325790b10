/*
 * Exercises WidgetService through a 4x2 widget placed with WidgetHost. A redraw with a stale
 * forecast or a tap on the refresh icon starts the service, SystemWork runs and counts those
 * starts, and the widget's texts and spinner are read afterwards. One test follows a refresh that
 * fetches a new forecast and then a second tap that finds it recent. The other follows a failed
 * current-location refresh and the two-minute hold that WidgetStorage's refreshTimes keeps before
 * redraws start the service again.
 */
package com.elnerel.weather.radar.service;

import static com.elnerel.weather.radar.widgets.WidgetHost.click;
import static com.elnerel.weather.radar.widgets.WidgetHost.spinning;
import static com.elnerel.weather.radar.widgets.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.SystemWork;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.widgets.WidgetHost;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x2;
import com.elnerel.weather.radar.widgets.WidgetStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import webstub.WebServices;

/** J20: the widget refresh worker, as the widgets start it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.SharedWidgets.class, SystemWork.class})
public class WidgetServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        // Each test starts WebServices and installs the shared widget manager before any widget is
        // created.
        WebServices.start();
        widgets = WidgetHost.install(app);
    }

    @Test
    public void refreshFetchesTheStaleForecastAndRedraws() throws Exception {
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        WidgetHost.saveWeather(app, "Paris", 150, 31);
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        // The saved 150 is shown as 66 because (150 − 32) × 5 / 9 = 65.6, which rounds to 66.
        assertEquals("66", text(id, R.id.tv_widget_temperature));
        // As a launcher does, the widget is built anew from the last views each update sends.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        click(id, R.id.iv_refresh_widget);
        // The tap shows the spinner at once, while the address and the old temperature stay on the
        // widget until the service runs.
        assertTrue(spinning(id));
        assertEquals("Paris | 66", text(id, R.id.tv_widget_address_name, R.id.tv_widget_temperature));
        // The stale draw and the tap each started one; the second finds the fresh forecast.
        assertEquals(2, SystemWork.run(WidgetService.class));

        WeatherEntity fetched = ApplicationModules.getInstants().getWeatherData(app, "Paris");
        // The zero delta means any change from 150 shows that a new forecast was fetched and
        // stored.
        assertNotEquals(150, fetched.getCurrently().getTemperature(), 0);
        // The expected text follows the same steps as the widget: round the Fahrenheit value,
        // convert it to Celsius, then round again.
        assertEquals(String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(fetched.getCurrently().getTemperature())))),
                text(id, R.id.tv_widget_temperature));
        assertFalse(spinning(id));

        // A forecast under half an hour old is not fetched again.
        click(id, R.id.iv_refresh_widget);
        assertEquals(1, SystemWork.run(WidgetService.class));
        // An unchanged updated time shows that the stored forecast was not replaced.
        assertEquals(fetched.getUpdatedTime(), ApplicationModules.getInstants().getWeatherData(app, "Paris").getUpdatedTime());
        assertFalse(spinning(id));
    }

    @Test
    public void aFailedRefreshStopsTheIconAndHoldsRedrawsTwoMinutes() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        // With current location on and the "expired" key saved, the location look-up fails, so the
        // refresh ends without a forecast.
        PreferenceHelper.saveApiKeyFindLocation(app, "expired");
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        // With no forecast yet, the new widget is already spinning and has started one run of the
        // service.
        assertTrue(spinning(id));
        assertEquals(1, SystemWork.run(WidgetService.class));
        assertFalse(spinning(id));
        assertEquals("--", text(id, R.id.tv_widget_temperature));

        // The static map from address key to last refresh time is read by reflection; back-dating
        // the CURRENT_ADDRESS entry checks the hold without waiting.
        Map<String, Long> refreshTimes = ReflectionHelpers.getStaticField(WidgetStorage.class, "refreshTimes");
        refreshTimes.put("CURRENT_ADDRESS", System.currentTimeMillis() - 119000);
        // 119000 ms is one second short of two minutes, so the redraw starts nothing; at 120000 ms
        // the hold has passed and one run starts.
        assertEquals(0, redrawAndRun());
        refreshTimes.put("CURRENT_ADDRESS", System.currentTimeMillis() - 120000);
        assertEquals(1, redrawAndRun());
    }

    private int redrawAndRun() throws Exception {
        // updateWidgets sends the update, idling the main looper delivers it, and only then does
        // run count the started services.
        WeatherFormatter.updateWidgets(app);
        shadowOf(Looper.getMainLooper()).idle();
        return SystemWork.run(WidgetService.class);
    }
}
