/*
 * Tests that units picked in the drawer's unit settings are stored and reach the open home page
 * and its radar. A second test checks the wind, pressure and temperature conversions in
 * WeatherFormatter. The radar's WebView is shadowed by RecordingWebView, whose list of loaded URLs
 * lets the test read the unit scripts sent to the map. shownPage is also used by
 * HomeRadarPreviewTest to find the home page once it shows weather.
 */
package com.elnerel.weather.radar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.RecordingWebView;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.weather.Currently;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UnitSettingsFragmentTest {

    @Before
    public void setUp() throws Exception {
        WebServices.start();
    }

    /** The home page that shows weather. */
    static View shownPage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeWeatherFragment && fragment.getView() != null
                    && ((TextView) fragment.getView().findViewById(R.id.tvTemperature)).length() > 0) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** °F and m/s picked in the drawer's unit settings are stored, and the open home page and its radar follow. */
    @Test
    public void savedUnitsReachTheHomePageAndItsRadar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> shownPage(main) != null, 30);
        View page = shownPage(main);
        WebView radar = page.findViewById(R.id.web_radar_address);
        // String.valueOf turns a missing URL into "null", so this waits for the first https load
        // without a null check.
        TestSupport.waitFor(() -> String.valueOf(shadowOf(radar).getLastLoadedUrl()).startsWith("https://"), 10);
        // The page is finished by hand so that the radar sends its unit scripts.
        shadowOf(radar).getWebViewClient().onPageFinished(radar, shadowOf(radar).getLastLoadedUrl());
        List<String> scripts = RecordingWebView.of(radar).urls;
        // Waits for the two setMetric calls of the first setup before clearing, so none of them
        // leak into the later checks.
        TestSupport.waitFor(() -> scripts.stream().filter(url -> url.contains("setMetric")).count() == 2, 10);
        assertEquals("C", text(page, R.id.tvTypeTemperature));
        // From here on the list holds only scripts sent after the unit change.
        scripts.clear();

        main.findViewById(R.id.ll_unit_settings).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null, 5);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        dialog.findViewById(R.id.tg_temperature).performClick();
        dialog.findViewById(R.id.rl_distance_format).performClick();
        MaterialDialog windUnits = (MaterialDialog) ShadowDialog.getLatestDialog();
        windUnits.getRecyclerView().measure(0, 0);
        // Laying out the list makes its rows exist as children to click.
        windUnits.getRecyclerView().layout(0, 0, 1000, 1000);
        // Row 2 is the m/s entry, as the next assertion confirms.
        windUnits.getRecyclerView().getChildAt(2).performClick();
        assertEquals("m/s", text(dialog, R.id.tv_distance_format));
        dialog.findViewById(R.id.btn_done).performClick();
        // Done closes the dialog, and the wait ensures it is gone before the stored values are
        // read.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") == null, 5);

        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", main));
        // m/s is stored as "Ms".
        assertEquals("Ms", SharedPreference.getString(main, "WIND_SPEED_UNIT", ""));
        Currently now = ApplicationModules.getInstants().getWeatherData(main, "CURRENT_ADDRESS").getCurrently();
        assertEquals(Math.round(now.getTemperature()) + "F", text(page, R.id.tvTemperature) + text(page, R.id.tvTypeTemperature));
        // The forecast's mph value times 0.44704 gives m/s; for 10 mph that is 4.47, shown as "4
        // m/s". The wind is shown in tv_rain_probability.
        assertEquals(Math.round(now.getWindSpeed() * 0.44704) + " m/s", text(page, R.id.tv_rain_probability));
        // The radar receives both new units as setMetric scripts.
        assertTrue(scripts.toString(), scripts.contains("javascript:W.overlays.temp.setMetric('°F')"));
        assertTrue(scripts.toString(), scripts.contains("javascript:W.overlays.wind.setMetric('m/s')"));
    }

    /** Wind (forecast mph) and pressure (forecast mbar) are shown converted to the stored unit. */
    @Test
    public void windAndPressureAreConvertedToTheStoredUnit() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> wind = new ArrayList<>();
        for (String unit : new String[]{"Mph", "Kmh", "Ms", "Knot", "Fts"}) {
            SharedPreference.setString(app, "WIND_SPEED_UNIT", unit);
            wind.add(WeatherFormatter.formatWindSpeed(app, 20));
        }
        // 20 mph gives 32.19 km/h, 8.94 m/s, 17.38 knots and 29.33 ft/s, each rounded to the
        // nearest whole number.
        assertEquals(Arrays.asList("20 mph", "32 km/h", "9 m/s", "17 knot", "29 ft/s"), wind);
        List<String> pressure = new ArrayList<>();
        for (String unit : new String[]{"mmHg", "inHg", "hPa", "mbar"}) {
            SharedPreference.setString(app, "PRESSURE_UNIT", unit);
            pressure.add(WeatherFormatter.formatPressure(app, 1013.25));
        }
        // 1013.25 mbar is 760.0 mmHg and 29.92 inHg, shown as 30; in hPa and mbar it rounds to
        // 1013.
        assertEquals(Arrays.asList("760 mmHg", "30 inHg", "1013 hPa", "1013 mbar"), pressure);
        // -40 is the same in Fahrenheit and Celsius, and 1 inch is 25.4 mm.
        assertEquals(-40, WeatherFormatter.toCelsius(-40), 1e-9);
        assertEquals(25.4, WeatherFormatter.toMm(1), 1e-9);
    }
}
