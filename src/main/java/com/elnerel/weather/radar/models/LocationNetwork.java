/*
 * Gson-mapped holder of the lookup's city, country and coordinates, read only through getters and
 * never changed afterwards.
 */
package com.elnerel.weather.radar.models;

import com.google.gson.annotations.SerializedName;

/**
 * Location from the IP-geolocation response. country holds the two-letter code.
 */
public class LocationNetwork {
    private String city;
    /**
     * Gson fills this field from the JSON key country_code, not from a key named country.
     */
    @SerializedName("country_code")
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
