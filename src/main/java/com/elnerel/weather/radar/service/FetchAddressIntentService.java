/*
 * Reverse-geocodes a Location passed in the intent and sends a display name back to the caller's
 * ResultReceiver. One address is requested from Geocoder, and its lines become fragments that give
 * a full name and a short name made of the last two fragments. WeatherFormatter.isFullAddress
 * decides which name is sent with code 0, and both names are then cached by rounded coordinates.
 * When geocoding gives nothing or fails, the cached place for those coordinates is sent instead,
 * or code 1 with "No address found" if none is cached.
 */
package com.elnerel.weather.radar.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.elnerel.weather.radar.util.CityStore;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Read from each intent; deliverResult sends every result through it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            Location location = intent.getParcelableExtra("com.elnerel.weather.radar.LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                resultReceiver = intent.getParcelableExtra("com.elnerel.weather.radar.RECEIVER");

                List<Address> addresses = null;
                try {
                    // Get just a single address.
                    addresses = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                } catch (IOException | IllegalArgumentException e) {
                    //Catch network or other IO problems
                    //Catch invalid latitude or longitude values
                }
                // Rounds to at most four decimals and drops trailing zeros: 21.028511 gives
                // "21.0285" and 105.80 gives "105.8"; saving and loading use the same format, so
                // the keys match.
                DecimalFormat df = new DecimalFormat("#.####");

                if (addresses == null || addresses.size() == 0) {
                    sendStoredAddress(location);
                } else {
                    Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<>();
                    ArrayList<String> end_addressFragments = new ArrayList<>();

                    // Fetch the address lines using getAddressLine, starting from the second line;
                    // an address given whole as the one line at index 0 gives its parts
                    try {
                        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                        // For example, a single line "A, B, C" splits into [A, B, C], giving the
                        // full name "A, B, C" and the short name "B, C".
                        if (address.getMaxAddressLineIndex() == 0) {
                            addressFragments.addAll(Arrays.asList(address.getAddressLine(0).split(", ")));
                        }
                    } catch (Exception e) {
                    }
                    // The short name is the last two fragments. With fewer than two fragments it
                    // stays empty.
                    if (addressFragments.size() >= 2) {
                        end_addressFragments.add(addressFragments.get(addressFragments.size() - 2));
                        end_addressFragments.add(addressFragments.get(addressFragments.size() - 1));
                    }

                    String full_address_name = TextUtils.join(", ", addressFragments);
                    String short_address_name = TextUtils.join(", ", end_addressFragments);
                    // Code 0 marks success; the address setting chooses between the full and the
                    // short name.
                    if (!WeatherFormatter.isFullAddress(this))
                        deliverResult(0, short_address_name);
                    else deliverResult(0, full_address_name);
                    //Save address
                    GeoPlace place = new GeoPlace();
                    place.latitude = df.format(location.getLatitude());
                    place.longitude = df.format(location.getLongitude());
                    place.full_address_name = full_address_name;
                    place.short_address_name = short_address_name;
                    // The place is saved even when the names are empty, so a later fallback for
                    // these coordinates can return empty names.
                    CityStore.savePlace(this, place);
                }
            } catch (Exception e) {
                // Any failure after the location is read falls back to the cached place; if that
                // fallback also throws, the outer catch drops the error and nothing is sent.
                sendStoredAddress(location);
            }
        } catch (Exception e) {
        }
    }

    private void sendStoredAddress(Location location) {
        DecimalFormat df = new DecimalFormat("#.####");
        // The lookup uses the same four-decimal strings as saving, so a nearby fix that rounds to
        // the same values finds the cached place.
        GeoPlace place = CityStore.loadPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherFormatter.isFullAddress(this))
                deliverResult(0, place.short_address_name);
            else deliverResult(0, place.full_address_name);
        } else {
            // Code 1 with a fixed message tells the receiver that no name is known.
            deliverResult(1, "No address found");
        }
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.elnerel.weather.radar.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
