package com.elnerel.weather.radar.models.location;

import java.io.Serializable;

/**
 * A saved place: a geocode result, a searched city, the current location or the advertisement
 * page entry. Stored with Gson and passed in Bundles and Intents.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    public boolean isCurrentAddress;
    private boolean isAdView;

    public Address() {
    }

    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
