package com.elnerel.weather.radar.models;

/**
 * A reverse-geocoded place name, cached by coordinate. latitude and longitude are the
 * "#.####"-formatted strings that also make up the cache key.
 */
public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
