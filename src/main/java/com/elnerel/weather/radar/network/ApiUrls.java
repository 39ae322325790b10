/*
 * Builds the request URLs for IP location, geocoding and forecast data. ipFindUrl returns a direct
 * lookup address. Each of the other builders assembles an inner query of version, a type number of
 * its own, the app id and the target request URL. It then encodes that whole query with
 * WeatherFormatter.encodeParam and passes it as the single param value of one fixed proxy
 * endpoint. The query is logged unencoded before the URL is returned.
 */
package com.elnerel.weather.radar.network;

import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class ApiUrls {

    /**
     * The key is appended unencoded; an empty key gives a URL that ends in "auth=".
     */
    public static String ipFindUrl(String apiKey) {
        return "https://ipfind.co/me?auth=" + apiKey;
    }

    /**
     * Takes no caller data, so every call returns the same URL; LocationDetector.fetchApiKey sends
     * it to obtain the lookup key.
     */
    public static String ipLocationUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("version=1&");
        builder.append("type=1");
        builder.append("&app_id=");
        builder.append("com.elnerel.weather.radar");
        builder.append("&request=");
        builder.append("https://ipfind.co/me?auth=");
        builder.append("TOH_KEY");
        String param = WeatherFormatter.encodeParam(builder.toString());
        DebugLog.logd("URL: " + builder.toString());
        return ("http://weatherapi.example/api.php?param=" + param).trim();
    }

    /**
     * The coordinates are appended with StringBuilder.append(double), which uses Double.toString.
     * That always gives a '.' separator and full precision whatever the locale, so 21.0285 and
     * 105.8542 become "latlng=21.0285,105.8542". Very small magnitudes come out in exponent form,
     * such as 1.0E-4.
     */
    public static String geocodeLatLngUrl(double lat, double lng) {
        // The formatted values are discarded; the raw coordinates are sent
        DecimalFormat format = new DecimalFormat("#.####");
        String sLat = format.format(lat);
        sLat.replaceAll("\\,", ".");
        String sLng = format.format(lng);
        sLng.replaceAll("\\,", ".");

        StringBuilder builder = new StringBuilder();
        builder.append("version=1&");
        builder.append("type=4");
        builder.append("&app_id=");
        builder.append("com.elnerel.weather.radar");
        builder.append("&request=");
        builder.append("https://maps.googleapis.com/maps/api/geocode/json?");
        builder.append("latlng=");
        builder.append(lat);
        builder.append(",");
        builder.append(lng);
        builder.append("&key=TOH_KEY");
        String param = WeatherFormatter.encodeParam(builder.toString());
        DebugLog.logd("URL: " + builder.toString());
        return ("http://weatherapi.example/api.php?param=" + param).trim();
    }

    public static String geocodeAddressUrl(String address) {
        StringBuilder builder = new StringBuilder();
        builder.append("version=1&");
        builder.append("type=4");
        builder.append("&app_id=");
        builder.append("com.elnerel.weather.radar");
        builder.append("&request=");
        builder.append("https://maps.googleapis.com/maps/api/geocode/json?");
        builder.append("address=");
        // The address is encoded here and then again as part of the whole query below, so it is
        // encoded twice in the final URL.
        builder.append(WeatherFormatter.encodeParam(address));
        builder.append("&key=TOH_KEY");
        String param = WeatherFormatter.encodeParam(builder.toString());
        DebugLog.logd("URL: " + builder.toString());
        return ("http://weatherapi.example/api.php?param=" + param).trim();
    }

    public static String forecastUrl(double lat, double lng) {
        // The formatted values are discarded; the raw coordinates are sent
        final DecimalFormat format = new DecimalFormat("#.00");
        String sLat = format.format(lat);
        sLat.replaceAll("\\,", ".");
        String sLng = format.format(lng);
        sLng.replaceAll("\\,", ".");
        StringBuilder builder = new StringBuilder();
        builder.append("version=1&");
        builder.append("type=2");
        builder.append("&app_id=");
        builder.append("com.elnerel.weather.radar");
        builder.append("&request=");
        // The target path ends in "lat,lng", formatted by Double.toString in the same way as in
        // geocodeLatLngUrl.
        builder.append("https://api.forecast.io/forecast/TOH_KEY/");
        builder.append(lat);
        builder.append(",");
        builder.append(lng);
        String param = WeatherFormatter.encodeParam(builder.toString());
        DebugLog.logd("URL: " + builder.toString());
        return ("http://weatherapi.example/api.php?param=" + param).trim();
    }

    /**
     * Adds time as a third path segment; for example, (10.5, 106.7, 1500000000) ends the target in
     * "/10.5,106.7,1500000000". The value is passed on in whatever unit the caller supplies.
     */
    public static String timeMachineUrl(double lat, double lng, long time) {
        StringBuilder builder = new StringBuilder();
        builder.append("version=1&");
        builder.append("type=5");
        builder.append("&app_id=");
        builder.append("com.elnerel.weather.radar");
        builder.append("&request=");
        builder.append("https://api.forecast.io/forecast/TOH_KEY/");
        builder.append(lat);
        builder.append(",");
        builder.append(lng);
        builder.append(",");
        builder.append(time);
        String param = WeatherFormatter.encodeParam(builder.toString());
        DebugLog.logd("URL: " + builder.toString());
        return ("http://weatherapi.example/api.php?param=" + param).trim();
    }
}
