package com.elnerel.weather.radar.models.search;

/**
 * One cached search result, stored with Gson under ADDRESS_SEARCHED.
 */
public class SearchAddressEntity {
    public String address_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
