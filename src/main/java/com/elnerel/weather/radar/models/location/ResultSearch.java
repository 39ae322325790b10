package com.elnerel.weather.radar.models.location;

import java.util.List;

/**
 * Forward-geocode response (Google Geocoding JSON).
 */
public class ResultSearch {
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
