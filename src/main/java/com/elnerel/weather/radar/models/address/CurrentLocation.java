/*
 * Gson-mapped wrapper whose only content is the results list, exposed through a getter.
 */
package com.elnerel.weather.radar.models.address;

import java.util.List;

/**
 * Reverse-geocode response (Google Geocoding JSON).
 */
public class CurrentLocation {
    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
