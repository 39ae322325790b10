/*
 * Serializable latitude/longitude pair held by Geometry; values come from the constructor or from
 * Gson, and there are no setters.
 */
package com.elnerel.weather.radar.models.location;

import java.io.Serializable;

public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
