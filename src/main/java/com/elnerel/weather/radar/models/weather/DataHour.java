package com.elnerel.weather.radar.models.weather;

/**
 * One entry of hourly.data: the same fields as the current conditions.
 */
public class DataHour extends Currently {
}
