/*
 * Serializable wrapper around one Location, which Address needs because it is passed in Bundles
 * and Intents.
 */
package com.elnerel.weather.radar.models.location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
