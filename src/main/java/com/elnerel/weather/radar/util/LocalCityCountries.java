package com.elnerel.weather.radar.util;

/**
 * Countries (ISO 3166 alpha-2) whose local-city list the app seeds from the asset
 * "Local_Cities_<CODE>" (WeatherFormatter.loadLocalCitiesData).
 */
public class LocalCityCountries {

    public static final String[] CODES = {"US", "GB", "FR", "DE", "VN"};
}
