/*
 * Maps a weather icon name to a widget background drawable, and returns the default background for
 * null or any unlisted name.
 */
package com.elnerel.weather.radar.util;

import com.elnerel.weather.radar.R;

public class WidgetBackgrounds {

    public static int getWidgetBackground(String icon) {
        if (icon == null) {
            return R.drawable.default_bg_widget;
        }

        // A switch on a String compares with equals, so matching is case-sensitive and "Rain"
        // falls to the default.
        switch (icon) {
            case "clear-day":
                return R.drawable.clear_day_widget_bg;

            case "clear-night":
                return R.drawable.clear_night_widget_bg;

            case "rain":
                return R.drawable.rain_widget_bg;

            case "snow":
                return R.drawable.snow_bg;

            case "sleet":
                return R.drawable.sleet_widget_bg;

            case "wind":
                return R.drawable.wind_widget_bg;

            case "fog":
                return R.drawable.fog_widget_bg;

            case "cloudy":
                return R.drawable.cloudy_widget_bg;

            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day_widget_bg;

            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night_widget_bg;

            // "night" is a separate case from "clear-night" and has its own background.
            case "night":
                return R.drawable.night_widget_bg;
            default:
                // Handle other cases
                return R.drawable.default_bg_widget;
        }
    }

}
