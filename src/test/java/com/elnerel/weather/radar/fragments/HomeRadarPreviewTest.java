/*
 * Checks the home page's radar preview, a WebView shadowed by RecordingWebView so that every URL
 * it is told to load is kept in a list. The test stores a wind unit, launches MainActivity and
 * waits for a home page that shows weather. It then checks that the radar loaded the map at the
 * forecast's coordinates. Finally it fires the page callbacks by hand and compares the script
 * calls that follow.
 */
package com.elnerel.weather.radar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.RecordingWebView;
import com.elnerel.weather.radar.TestSupport;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class HomeRadarPreviewTest {

    @Before
    public void setUp() throws Exception {
        // The stub is started before each test because the activity begins its forecast and radar
        // requests as soon as it is set up.
        WebServices.start();
    }

    /** The home page's radar loads the map at the forecast's place, then the wind layer in the chosen unit. */
    @Test
    public void radarPreviewLoadsThePlaceAndSetsTheWindLayer() throws Exception {
        // Stored before the activity is built, so the radar already reads "Mph" when it sets the
        // wind layer; that stored value appears as 'mph' in the expected script.
        SharedPreference.setString(RuntimeEnvironment.getApplication(), "WIND_SPEED_UNIT", "Mph");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> UnitSettingsFragmentTest.shownPage(main) != null, 30);
        WebView radar = UnitSettingsFragmentTest.shownPage(main).findViewById(R.id.web_radar_address);
        String page = "https://weathermap.example/en/radar-mobile?lat=40.7128&lng=-74.006";
        // The URL carries the forecast's latitude and longitude, so this wait only ends once the
        // radar was pointed at that place.
        TestSupport.waitFor(() -> page.equals(shadowOf(radar).getLastLoadedUrl()), 10);
        // The start clears the view but keeps it alive for this load.
        assertFalse(shadowOf(radar).wasDestroyCalled());

        List<String> urls = RecordingWebView.of(radar).urls;
        // Robolectric's WebView does not run page loads itself, so the started and finished
        // callbacks are driven by hand to set off the layer scripts.
        shadowOf(radar).getWebViewClient().onPageStarted(radar, page, null);
        shadowOf(radar).getWebViewClient().onPageFinished(radar, page);
        // Clearing after the callbacks drops the page loads recorded so far; the scripts still
        // arrive later, which is why the next line polls for them.
        urls.clear();
        TestSupport.waitFor(() -> scripts(urls).size() >= 4, 10);
        String overlay = "javascript:W.store.set('overlay', 'wind')";
        String metric = "javascript:W.overlays.wind.setMetric('mph')";
        // The overlay-then-metric pair is expected exactly twice and in this order; a third pair
        // or a swapped order fails the equality.
        assertEquals(Arrays.asList(overlay, metric, overlay, metric), scripts(urls));
    }

    /** The page's script calls; the page loads that were posted before it started are left out. */
    private static List<String> scripts(List<String> urls) {
        // Filtering by the "javascript:" prefix keeps the recorded order and drops plain page
        // loads.
        return urls.stream().filter(url -> url.startsWith("javascript:")).collect(Collectors.toList());
    }
}
