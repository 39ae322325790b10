package com.elnerel.weather.radar.util;

/**
 * Entries of the radar screen's navigation menu, and the date formats offered in the unit
 * settings.
 */
public class NavigationActions {

    /** Menu entries that lead to another screen; NavigationMenuRadar reports them. */
    public enum MenuItem {
        HOME,
        MANAGER_LOCATION,
        WEATHER_FORECAST
    }

    /**
     * Patterns stored under DATE_FORMAT. They are read by SimpleDateFormat and by Joda-Time, so
     * only letters both read alike are used.
     */
    public static final String[] DATE_FORMATS = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "MM-dd-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "dd MMM yyyy",
            "MMM dd, yyyy"
    };
}
