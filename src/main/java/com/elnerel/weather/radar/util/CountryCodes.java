/*
 * Two lists of two-letter ISO country codes; BS, BZ, KY and US appear in both.
 */
package com.elnerel.weather.radar.util;

public interface CountryCodes {

    String SPECIAL_COUNTRY_CODES [] = { "BS", "BZ", "KY", "PW","US" };

    String IMPERIAL_COUNTRY_CODES [] = { "GB", "US", "WS", "BS", "BZ", "VG", "VI", "KY", "DM", "DO", "GD", "MM" };
}
