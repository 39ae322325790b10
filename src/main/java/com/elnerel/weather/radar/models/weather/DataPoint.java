/*
 * Serializable base for forecast entries, holding the fields Gson fills from each current, hourly
 * or daily JSON object. There are no setters, so values stay as parsed.
 */
package com.elnerel.weather.radar.models.weather;

import java.io.Serializable;

/**
 * The fields that current conditions, hourly.data and daily.data entries share.
 * precipProbability is kept as a string and parsed by the callers.
 */
public class DataPoint implements Serializable {
    private long time;
    /**
     * summary and icon are raw response text; NewsService passes summary through
     * WeatherFormatter.translateSummary before showing it.
     */
    private String summary;
    private String icon;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    private double ozone;
    private double precipIntensity;
    /**
     * A string rather than a number, so each caller parses it and has to cope with null or
     * non-numeric text itself.
     */
    private String precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getOzone() {
        return ozone;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
