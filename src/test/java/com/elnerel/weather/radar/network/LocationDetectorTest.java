/*
 * Exercises LocationDetector, which names the current location from the IP, both through
 * MainActivity's first launch and by calling it directly. A key is fetched and saved first, and
 * the location is then requested with it. On success the title shows the place and the current
 * address is stored. A rejected key raises the "Detect current location failed." toast, and the
 * title falls back to the saved list. The detector's two timeout tasks are run by hand to check
 * that each one ends the look-up, so that another can start.
 */
package com.elnerel.weather.radar.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class LocationDetectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test so the look-ups reach WebServices, whose responses supply the New
        // York values asserted here.
        WebServices.start();
    }

    @Test
    public void firstLaunchNamesCurrentLocationByIp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.tvTitle);
        // The title is set once the look-up answers, so the test waits for it, with 30 as the
        // limit.
        TestSupport.waitFor(() -> "New York,US".equals(title.getText().toString()), 30);
        // No key was saved before launch, so a non-empty key shows that the launch fetched and
        // stored one.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(app).isEmpty());
        Address current = ApplicationModules.getCurrentAddress(app);
        // The coordinates are compared with a tolerance of 1e-9, so they must match the response
        // almost exactly.
        assertEquals(40.7128, current.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(-74.0060, current.getGeometry().getLocation().getLng(), 1e-9);
        // the country code picks the local cities offered by the search
        TestSupport.waitFor(() -> !ApplicationModules.getInstants().getLocalCities(app).isEmpty(), 10);
        assertEquals("United States", ApplicationModules.getInstants().getLocalCities(app).get(0).country_name);
    }

    @Test
    public void rejectedKeyEndsInFailureAndSavedList() throws Exception {
        // With "stale" already saved, the look-up uses that key instead of fetching one, and the
        // request made with it is rejected.
        PreferenceHelper.saveApiKeyFindLocation(app, "stale");
        Address london = new Address();
        london.setFormatted_address("London, United Kingdom");
        london.setGeometry(new Geometry(new Location(51.5074, -0.1278)));
        // The saved place is what the failure path falls back to; its formatted address becomes
        // the expected title.
        Preference.saveDataBase(app, Collections.singletonList(london));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.tvTitle);
        TestSupport.waitFor(() -> "Detect current location failed.".equals(ShadowToast.getTextOfLatestToast()), 30);
        TestSupport.waitFor(() -> "London, United Kingdom".equals(title.getText().toString()), 30);
    }

    @Test
    public void timeoutEndsTheLookupSoThatANewOneCanStart() throws Exception {
        // One-element arrays let the anonymous callback store results that the test reads after
        // the calls.
        String[] error = new String[1];
        String[] found = new String[1];
        LocationDetector detector = new LocationDetector(new WeatherCallback() {
            @Override
            public void onSuccess(RequestType type, String response, String extra) {
                found[0] = response;
            }

            @Override
            public void onError(RequestType type, int code, String message) {
                error[0] = message;
            }
        });
        // The first look-up starts with no key, so it is still waiting for one when keyTimeoutTask
        // is run by hand instead of waiting for a timer.
        detector.detectLocation(app);
        assertTrue(detector.isLocating());
        detector.keyTimeoutTask.run();
        assertEquals("Detect current location failed.", error[0]);
        // Once the timeout has run, the detector no longer reports that it is locating, and the
        // next detectLocation starts a fresh look-up.
        assertFalse(detector.isLocating());
        // the new look-up fetches the key that the first one never got
        detector.detectLocation(app);
        TestSupport.waitFor(() -> found[0] != null, 30);
        assertTrue(found[0].contains("New York"));
        // so does a timed-out look-up with the key
        detector.detectLocation(app);
        assertTrue(detector.isLocating());
        // networkTimeoutTask covers the request made once the key is held; running it must also
        // clear the locating state.
        detector.networkTimeoutTask.run();
        assertFalse(detector.isLocating());
    }
}
