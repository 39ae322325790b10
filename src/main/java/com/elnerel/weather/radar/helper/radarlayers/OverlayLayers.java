/*
 * Connects overlay layers to a map page running in a WebView. Each layer is identified by a
 * LayerType name. That name is mapped to the page's overlay key, to a localized label, and to a
 * unit string read from the stored unit preferences. changeLayer injects a script that sets the
 * page's overlay, then calls changeMetric. changeMetric injects a second script that sets the
 * overlay's unit, so both steps use the same layer key.
 */
package com.elnerel.weather.radar.helper.radarlayers;

import android.content.Context;
import android.webkit.WebView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.models.Precipitation;
import com.elnerel.weather.radar.models.Pressure;
import com.elnerel.weather.radar.models.WindSpeed;
import com.elnerel.weather.radar.models.radar.RadarType;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class OverlayLayers {

    /**
     * Holds the string "WIND"; it is public, static and not final, so any caller can reassign it.
     */
    public static String DEFAULT_OVERLAY = LayerType.WIND.toString();

    /**
     * The constant names, as strings, are the layer keys that the methods below accept.
     */
    public enum LayerType {
        WIND,
        RAIN_SNOW,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS
    }

    /**
     * Returns "" for null and falls back to "temp" for any unknown key. WIND must match exactly,
     * while the other names match in any case, so "wind" in lower case yields "temp".
     */
    public static String toLayerKey(String key) {
        if (key == null)
            return "";

        if (key.equals(LayerType.WIND.toString())) {
            return "wind";
        }

        if (key.equalsIgnoreCase(LayerType.RAIN_SNOW.toString())) {
            return "rain";
        }

        if (key.equalsIgnoreCase(LayerType.TEMPERATURE.toString())) {
            return "temp";
        }

        if (key.equalsIgnoreCase(LayerType.CLOUDS.toString())) {
            return "clouds";
        }

        if (key.equalsIgnoreCase(LayerType.HUMIDITY.toString())) {
            return "rh";
        }

        if (key.equalsIgnoreCase(LayerType.PRESSURE.toString())) {
            return "pressure";
        }

        if (key.equalsIgnoreCase(LayerType.WAVES.toString())) {
            return "waves";
        }

        if (key.equalsIgnoreCase(LayerType.CURRENTS.toString())) {
            return "currents";
        }

        return "temp";
    }

    /**
     * Reads the preferences on every call. Returns "" for a null argument, for HUMIDITY and for
     * unknown keys, and changeMetric then sends no unit.
     */
    private static String getMetricUnit(Context context, String key) {
        if (context == null || key == null)
            return "";

        if (key.equalsIgnoreCase(LayerType.TEMPERATURE.toString())) {
            if (WeatherFormatter.isFahrenheit(context)) {
                return "°F";
            } else {
                return "°C";
            }
        }

        if (key.equalsIgnoreCase(LayerType.WIND.toString()) || key.equalsIgnoreCase(LayerType.CURRENTS.toString())) {
            // WIND_SPEED_UNIT defaults to the Kmh name; only the Mph and Ms names pick other
            // units, and any other stored value gives "km/h". CURRENTS uses the same units.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "mph";
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Ms.toString())) {
                return "m/s";
            } else {
                return "km/h";
            }
        }

        if (key.equalsIgnoreCase(LayerType.PRESSURE.toString())) {
            // PRESSURE_UNIT defaults to the mmHg name; "hPa" is returned only when the stored
            // value matches none of inHg, mmHg and mbar.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.inHg.toString())) {
                return "inHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mmHg.toString())) {
                return "mmHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mbar.toString())) {
                return "mbar";
            } else {
                return "hPa";
            }
        }

        // Clouds follow the wind speed setting rather than a setting of their own: Mph gives "in",
        // and every other value gives "mm".
        if (key.equalsIgnoreCase(LayerType.CLOUDS.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "in";
            } else {
                return "mm";
            }
        }

        if (key.equalsIgnoreCase(LayerType.RAIN_SNOW.toString())) {
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            } else {
                return "mm";
            }
        }

        // Waves also follow the wind speed setting: Mph gives feet, and anything else gives
        // metres.
        if (key.equalsIgnoreCase(LayerType.WAVES.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "ft";
            } else {
                return "m";
            }
        }

        return "";
    }

    /**
     * Returns eight entries in enum order; the labels use the same string resources as
     * getLayerLabel, so a change to one must be made to the other.
     */
    public static List<RadarType> getLayerTypes(Context context) {
        List<RadarType> layers = new ArrayList<>();
        layers.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:", ""), LayerType.WIND.toString(),
                R.drawable.ic_wind,
                R.drawable.ic_wind_active));
        layers.add(new RadarType(context.getString(R.string.lbl_rain_snow), LayerType.RAIN_SNOW.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active));
        layers.add(new RadarType(context.getString(R.string.settings_temperature), LayerType.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar,
                R.drawable.ic_temperature_radar_active));
        layers.add(new RadarType(context.getString(R.string.lbl_clouds), LayerType.CLOUDS.toString(),
                R.drawable.ic_clouds_radar,
                R.drawable.ic_clouds_radar_active));
        layers.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""), LayerType.HUMIDITY.toString(),
                R.drawable.ic_humidity,
                R.drawable.ic_humidity_active));
        layers.add(new RadarType(context.getString(R.string.lbl_pressure), LayerType.PRESSURE.toString(),
                R.drawable.ic_perssure,
                R.drawable.ic_perssure_active));
        layers.add(new RadarType(context.getString(R.string.lbl_waves), LayerType.WAVES.toString(),
                R.drawable.ic_waves,
                R.drawable.ic_waves_active));
        layers.add(new RadarType(context.getString(R.string.lbl_currents), LayerType.CURRENTS.toString(),
                R.drawable.ic_currents,
                R.drawable.ic_currents_active));
        return layers;
    }

    /**
     * Returns "" for a null argument or an unknown key; as in toLayerKey, WIND is matched
     * case-sensitively and the others ignore case.
     */
    public static String getLayerLabel(Context context, String key) {
        if (context == null || key == null)
            return "";

        if (key.equals(LayerType.WIND.toString())) {
            return context.getString(R.string.wind).replaceAll("\\:", "");
        }

        if (key.equalsIgnoreCase(LayerType.RAIN_SNOW.toString())) {
            return context.getString(R.string.lbl_rain_snow);
        }

        if (key.equalsIgnoreCase(LayerType.TEMPERATURE.toString())) {
            return context.getString(R.string.settings_temperature);
        }

        if (key.equalsIgnoreCase(LayerType.CLOUDS.toString())) {
            return context.getString(R.string.lbl_clouds);
        }

        if (key.equalsIgnoreCase(LayerType.HUMIDITY.toString())) {
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        }

        if (key.equalsIgnoreCase(LayerType.PRESSURE.toString())) {
            return context.getString(R.string.lbl_pressure);
        }

        if (key.equalsIgnoreCase(LayerType.WAVES.toString())) {
            return context.getString(R.string.lbl_waves);
        }

        if (key.equalsIgnoreCase(LayerType.CURRENTS.toString())) {
            return context.getString(R.string.lbl_currents);
        }

        return "";
    }

    /**
     * The overlay is set before the unit so that the later setMetric call targets the layer just
     * selected. For "RAIN_SNOW" the first script is W.store.set('overlay', 'rain').
     */
    public static void changeLayer(Context context, WebView webView, String layer) {
        if (context == null)
            return;
        if (webView == null)
            return;
        if (layer == null)
            return;

        StringBuilder jsCall = new StringBuilder();
        jsCall.append("W.store.set('overlay', '");
        jsCall.append(toLayerKey(layer));
        jsCall.append("')");
        // Loading a javascript: URL runs the script in the page currently shown by the WebView.
        webView.loadUrl("javascript:" + jsCall.toString());
        DebugLog.logd("changeLayer\n" + jsCall.toString());

        changeMetric(context, webView, layer);
    }

    /**
     * Example: TEMPERATURE with Fahrenheit selected sends W.overlays.temp.setMetric('°F');
     * HUMIDITY has no unit, so nothing is sent.
     */
    public static void changeMetric(Context context, WebView webView, String layer) {
        if (context == null)
            return;
        if (webView == null)
            return;
        if (layer == null)
            return;

        final String metric = getMetricUnit(context, layer);
        if (metric.isEmpty())
            return;

        StringBuilder jsCall = new StringBuilder();
        jsCall.append("W.overlays." + toLayerKey(layer) + ".setMetric('");
        jsCall.append(metric);
        jsCall.append("')");
        webView.loadUrl("javascript:" + jsCall.toString());
        DebugLog.logd("changeMetric:\n" + jsCall.toString());
    }
}
