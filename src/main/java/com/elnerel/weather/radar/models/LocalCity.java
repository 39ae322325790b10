package com.elnerel.weather.radar.models;

/**
 * A city from the per-country local city list, stored with Gson for offline search.
 */
public class LocalCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
