package com.elnerel.weather.radar.models;

/**
 * A city from the Famous_Cities asset, stored with Gson for offline search.
 */
public class FamousCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
