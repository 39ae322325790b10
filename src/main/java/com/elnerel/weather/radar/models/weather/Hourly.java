package com.elnerel.weather.radar.models.weather;

import java.util.ArrayList;

/**
 * The "hourly" block of the forecast.
 */
public class Hourly {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
