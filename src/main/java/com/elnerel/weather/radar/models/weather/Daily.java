package com.elnerel.weather.radar.models.weather;

import java.util.ArrayList;

/**
 * The "daily" block of the forecast.
 */
public class Daily {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
