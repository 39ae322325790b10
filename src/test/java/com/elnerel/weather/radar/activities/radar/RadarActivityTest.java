/*
 * Robolectric tests of the radar screen, which shows a map page in a WebView and drives it by
 * loading javascript URLs. The RecordingWebView shadow keeps those URLs in order so the tests can
 * compare them. The first test opens the radar from the main screen, switches to the rain layer,
 * moves between two places, and returns the shown place to the main screen's pager. The other
 * tests check the scripts sent after the first finished load, the lock switch across a resume and
 * an unlock broadcast, and the mapping from each menu layer to a page key and unit. firstPlace
 * saves Paris and builds the opening intent from its address id.
 */
package com.elnerel.weather.radar.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnerel.weather.radar.HomeLaunch;
import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.RecordingWebView;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.helper.radarlayers.OverlayLayers;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;
import com.elnerel.weather.radar.models.radar.RadarType;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class RadarActivityTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test, so the weather and map requests in every case are answered
        // locally.
        WebServices.start();
    }

    /** The radar opens on the shown place, switches to the rain layer, moves between the places and hands the shown one back. */
    @Test
    public void radarShowsThePlaceChangesLayerMovesOnAndReturnsThePlace() throws Exception {
        Address paris = new Address("Paris, Ile-de-France, France", false);
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.saveAddress(RuntimeEnvironment.getApplication(), paris);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The radar button is used only after the main screen has shown a temperature, that is,
        // once its weather has loaded.
        TestSupport.waitFor(() -> ((TextView) main.findViewById(R.id.tvTemperature)).length() > 0, 30);

        main.findViewById(R.id.llWeatherRadar).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(888, opened.requestCode);
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, opened.intent).setup().get();
        WebView map = radar.findViewById(R.id.web_view_radar);
        // The page URL carries the coordinates of the place the main screen shows, New York, not
        // the saved Paris, plus the temp overlay.
        String page = "https://radar.weather-app.example/en/radar-mobile?lat=40.7128&lng=-74.006&overlay=temp";
        assertEquals(page, shadowOf(map).getLastLoadedUrl());
        assertEquals("New York,US", ((TextView) radar.findViewById(R.id.tv_address_radar)).getText().toString());
        // The shadow never finishes a load on its own, so the test calls onPageFinished to start
        // the page-ready scripts.
        shadowOf(map).getWebViewClient().onPageFinished(map, page);
        List<String> scripts = RecordingWebView.of(map).urls;
        // Waits until the load's burst of scripts is recorded, then clears the list so later
        // assertions see only what each action sends.
        TestSupport.waitFor(() -> scripts.size() >= 7, 10);
        scripts.clear();

        radar.findViewById(R.id.iv_drop_menu).performClick();
        RecyclerView layers = radar.findViewById(R.id.rv_drop_menu);
        // A RecyclerView creates no child rows until it is measured and laid out; the 1000 by 1000
        // layout makes row 1 exist.
        layers.measure(0, 0);
        layers.layout(0, 0, 1000, 1000);
        // Row 1 is the second layer in the menu, the rain layer, matching its second place in the
        // key order checked in layersMapToPageKeysAndUnits.
        layers.getChildAt(1).findViewById(R.id.view_type_radar_item).performClick();
        assertEquals("RAIN_SNOW", PreferenceHelper.getRadarType(radar));
        assertEquals(radar.getString(R.string.lbl_rain_snow), ((TextView) radar.findViewById(R.id.tv_type_radar)).getText().toString());
        String rain = "javascript:W.store.set('overlay', 'rain')";
        String mm = "javascript:W.overlays.rain.setMetric('mm')";
        // A layer change sends two scripts in this order: the overlay switch, then the unit for
        // that layer.
        assertEquals(Arrays.asList(rain, mm), scripts);
        scripts.clear();

        for (int button : new int[]{R.id.iv_next_radar, R.id.iv_previous_radar, R.id.iv_next_radar}) {
            // Idling before each click runs the work posted by the previous click, so the moves
            // happen one after another.
            shadowOf(Looper.getMainLooper()).idle();
            radar.findViewById(button).performClick();
        }
        String toParis = "javascript:W.maps.setView([48.8566,2.3522])";
        String toNewYork = "javascript:W.maps.setView([40.7128,-74.006])";
        // Each move sends setView for the new place, then re-applies the rain layer and unit.
        // Starting on New York, next goes to Paris, previous goes back to New York, and the last
        // next reaches Paris again.
        assertEquals(Arrays.asList(toParis, rain, mm, toNewYork, rain, mm, toParis, rain, mm), scripts);
        assertEquals(paris.getFormatted_address(), ((TextView) radar.findViewById(R.id.tv_address_radar)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        radar.findViewById(R.id.fab_weather_forecast).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
        Intent result = shadowOf(radar).getResultIntent();
        // The result returns the shown place under the "ADDRESS_NAME" extra.
        assertEquals(paris.getFormatted_address(), result.getStringExtra("ADDRESS_NAME"));

        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        // Receiving the result moves the main pager to item 2, and the wait ends once the loading
        // dialog is gone.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        TestSupport.waitFor(() -> HomeLaunch.showingDialog(main, R.string.alert_loading_data) == null, 10);
    }

    /** The first finished load sets the temperature metric only under the temperature layer. */
    @Test
    public void firstLoadLeavesAnotherLayerAlone() throws Exception {
        // Stored before the screen is built, so the radar starts on the rain layer.
        PreferenceHelper.setRadarType(RuntimeEnvironment.getApplication(), "RAIN_SNOW");
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, firstPlace()).setup().get();
        WebView map = radar.findViewById(R.id.web_view_radar);
        TestSupport.waitFor(() -> shadowOf(map).getLastLoadedUrl() != null, 10);
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        // Advances the main looper by five seconds, so any delayed scripts after the load have run
        // before the check that no temp metric script was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(RecordingWebView.of(map).urls.stream().anyMatch(url -> url.contains("W.overlays.temp.")));
    }

    /** The menu's lock switch: a resume puts back the stored value without the off prompt, and after an unlock broadcast that changes nothing a tap still counts. */
    @Test
    public void lockSwitchTapCountsAfterAResumeAndAnUnlock() {
        // With overlay drawing refused, the tap below cannot switch the lock on.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<RadarActivity> controller = Robolectric.buildActivity(RadarActivity.class, firstPlace()).setup();
        ToggleButton lock = controller.get().findViewById(R.id.tg_lock_screen);
        lock.performClick();
        // The pause and resume must restore the stored, unchecked value without opening the
        // off-lock prompt.
        controller.pause().resume();
        assertFalse(lock.isChecked());
        assertNull(HomeLaunch.showingDialog(controller.get(), R.string.txt_off_lock_screen));

        ShadowSettings.setCanDrawOverlays(true);
        // Overlay drawing is allowed first, then the app's unlock action is broadcast; idling
        // delivers it before the tap.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.elnerel.weather.radar.weather.unlock"));
        shadowOf(Looper.getMainLooper()).idle();
        lock.performClick();
        assertTrue(PreferenceHelper.isLockScreenEnable(controller.get()));
    }

    /** Opens the radar on the first saved place, Paris. */
    private static Intent firstPlace() {
        Address paris = HomeScreen.place(HomeScreen.PARIS, 48.8566, 2.3522);
        Preference.saveAddress(RuntimeEnvironment.getApplication(), paris);
        // The radar finds its place by the id that ApplicationModules.getAddressId derives from
        // the saved address.
        return new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class).putExtra("ADDRESS_ID", ApplicationModules.getAddressId(paris));
    }

    /** Each menu layer's page key and legend unit, after the stored units; the menu lists them in the key order. */
    @Test
    public void layersMapToPageKeysAndUnits() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored units for temperature, wind, pressure and precipitation; these set the units
        // expected for temp, wind, pressure and rain in the table below.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        SharedPreference.setString(app, "WIND_SPEED_UNIT", "Ms");
        SharedPreference.setString(app, "PRESSURE_UNIT", "inHg");
        SharedPreference.setString(app, "PRECIPITATION_UNIT", "in");
        WebView map = new WebView(app);
        List<String> scripts = RecordingWebView.of(map).urls;
        // One row per layer, in menu order: the page key, then the unit. A null unit means
        // changeLayer sends only the overlay switch; clouds, waves and currents expect units that
        // the stored settings do not name.
        String[][] keyAndUnit = {{"wind", "m/s"}, {"rain", "in"}, {"temp", "\u00b0F"}, {"clouds", "mm"}, {"rh", null},
                {"pressure", "inHg"}, {"waves", "m"}, {"currents", "m/s"}};
        List<RadarType> layers = OverlayLayers.getLayerTypes(app);
        assertEquals(keyAndUnit.length, layers.size());
        for (int i = 0; i < layers.size(); i++) {
            // The menu follows the LayerType enum order, and each item's title must equal
            // getLayerLabel for its type.
            assertEquals(OverlayLayers.LayerType.values()[i].toString(), layers.get(i).type);
            assertEquals(layers.get(i).title, OverlayLayers.getLayerLabel(app, layers.get(i).type));
            scripts.clear();
            // changeLayer runs on a bare WebView created here, and the shadow records what it
            // loads.
            OverlayLayers.changeLayer(app, map, layers.get(i).type);
            List<String> expected = new ArrayList<>();
            expected.add("javascript:W.store.set('overlay', '" + keyAndUnit[i][0] + "')");
            if (keyAndUnit[i][1] != null) {
                expected.add("javascript:W.overlays." + keyAndUnit[i][0] + ".setMetric('" + keyAndUnit[i][1] + "')");
            }
            assertEquals(expected, scripts);
        }
    }
}
