package com.elnerel.weather.radar.models;

/**
 * A city from the per-country local city list, stored with Gson for offline search; the fields are
 * those of FamousCity.
 */
public class LocalCity extends FamousCity {
}
