/*
 * Checks how LocationService names a location fix. Each fix starts FetchAddressIntentService,
 * which looks up the place and stores it as the current address, and MainActivity shows that
 * address as its title. handFix drives this path by hand: it gives a fix to the listener and then
 * runs the intent service on the test thread. The other tests check that a place named once is
 * named again offline from its stored GEO_PLACES entry, and that a one-line answer from the device
 * geocoder becomes the name.
 */
package com.elnerel.weather.radar.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.location.Address;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test so the geocode look-ups reach WebServices.
        WebServices.start();
    }

    /** Hands a fix to the service's listener as the fused provider would, and runs the address look-up it starts. */
    private void handFix(LocationService service, double lat, double lng) {
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        service.onLocationChanged(fix);
        // Skips any services started earlier until the first FetchAddressIntentService.
        // getNextStartedService removes each intent as it is read, so the skipped intents are gone
        // afterwards.
        Intent fetch;
        do {
            fetch = shadowOf(app).getNextStartedService();
        } while (!FetchAddressIntentService.class.getName().equals(fetch.getComponent().getClassName()));
        // The intent service runs on the test thread, so its look-up has finished by the time
        // handFix returns.
        Robolectric.buildIntentService(FetchAddressIntentService.class, fetch).create().handleIntent();
    }

    private static String currentName() {
        Address current = ApplicationModules.getCurrentAddress(RuntimeEnvironment.getApplication());
        // Returns null while no current address is stored, so wait conditions can call it before
        // the first fix has been named.
        return current == null ? null : current.getFormatted_address();
    }

    @Test
    public void fixIsNamedByGeocodeAndShownOnMain() throws Exception {
        // Both location permissions are granted before launch, and the test then expects
        // MainActivity to start LocationService.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.tvTitle);
        // Waits until the name from the IP is shown and a service has been started; the next check
        // requires that service to be LocationService.
        TestSupport.waitFor(() -> "New York,US".equals(title.getText().toString())
                && shadowOf(app).peekNextStartedService() != null, 30);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) delivers the start intent with flags 0 and start id 1.
        LocationService service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).get();
        handFix(service, 48.8570, 2.3530);
        // The fix near Paris is named "Ile-de-France, France" and replaces the IP name in the
        // title, while the stored address keeps the fix's own coordinates.
        TestSupport.waitFor(() -> "Ile-de-France, France".equals(title.getText().toString()), 30);
        Address current = ApplicationModules.getCurrentAddress(app);
        assertEquals("Ile-de-France, France", current.getFormatted_address());
        assertEquals(48.8570, current.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(2.3530, current.getGeometry().getLocation().getLng(), 1e-9);
    }

    @Test
    public void placeNamedOnceIsNamedAgainOffline() throws Exception {
        LocationService service = Robolectric.setupService(LocationService.class);
        handFix(service, 35.6762, 139.6503);
        TestSupport.waitFor(() -> "Tokyo, Japan".equals(currentName())
                && SharedPreference.getString(app, "GEO_PLACES", "{}").contains("35.6762,139.6503"), 30);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next fix cannot be named through the web look-up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // another fix at the same four decimals is named from the stored place
        handFix(service, 35.67621, 139.65031);
        // Idles the main looper so the work posted while naming the fix runs before the stored
        // address is read.
        shadowOf(Looper.getMainLooper()).idle();
        Address current = ApplicationModules.getCurrentAddress(app);
        assertEquals("Tokyo, Japan", current.getFormatted_address());
        // 35.67621 matched the stored entry for 35.6762, yet the current address keeps 35.67621
        // from the new fix.
        assertEquals(35.67621, current.getGeometry().getLocation().getLat(), 1e-9);
    }

    /** The device's geocoder, giving the whole address as one line at index 0. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        /**
         * Replaces the device geocoder's look-up: for any coordinates it returns one Address whose
         * single line holds the whole address.
         */
        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            android.location.Address address = new android.location.Address(Locale.US);
            address.setAddressLine(0, "Avenue Anatole France, Paris, France");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void oneLineFromTheDevicesGeocoderNamesTheFix() throws Exception {
        // The Tokyo coordinates still get the Paris line from the shadowed geocoder.
        handFix(Robolectric.setupService(LocationService.class), 35.6762, 139.6503);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored name is the last two comma-separated parts of that line.
        assertEquals("Paris, France", currentName());
    }
}
