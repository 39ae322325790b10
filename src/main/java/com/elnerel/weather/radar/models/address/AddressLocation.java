/*
 * Gson-mapped result entry: its formatted address comes through a getter, its components as a
 * public list.
 */
package com.elnerel.weather.radar.models.address;

import java.util.ArrayList;

/**
 * One entry of the reverse-geocode results.
 */
public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
