/*
 * Builds the older list of radar entries shown for selection. Each entry pairs a localized label
 * with a key and an inactive/active icon pair. The key is the name of a RadarKind constant.
 * Entries appear in the order they are added here. RadarTypeSelector returns this list only when
 * its useNewRadarTypes flag is false.
 */
package com.elnerel.weather.radar.helper.radarlayers;

import android.content.Context;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class DefaultRadarTypes {

    /**
     * Keys for the entries below; toString on these constants returns the constant name, so
     * renaming a constant changes the key string every entry carries.
     */
    enum RadarKind {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI;
    }

    /**
     * Builds a new list of eleven entries on every call; context must not be null because
     * getString is called on it without a check.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_temperature),
                RadarKind.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar,
                R.drawable.ic_temperature_radar_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_fell_live),
                RadarKind.APPARENT_TEMPERATURE.toString(),
                R.drawable.ic_fell_like,
                R.drawable.ic_fell_like_active
        ));
        // RADAR and the PRECIPITATION_RATE entry below share the rain icons, so only their label
        // and key tell them apart.
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_radar),
                RadarKind.RADAR.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_forecast),
                RadarKind.PRECIPITATION_RATE.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_wind_speed),
                RadarKind.WIND_SPEED.toString(),
                R.drawable.ic_wind,
                R.drawable.ic_wind_active));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_wind_gust),
                RadarKind.WIND_GUST.toString(),
                R.drawable.ic_wind_gusts,
                R.drawable.ic_wind_gusts_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_dew_point),
                RadarKind.DEW_POINT.toString(),
                R.drawable.ic_swell,
                R.drawable.ic_swell_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_index_uv),
                RadarKind.UV_INDEX.toString(),
                R.drawable.ic_uv_index,
                R.drawable.ic_uv_index_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_msl_pressure),
                RadarKind.SEA_LEVEL_PRESSURE.toString(),
                R.drawable.ic_perssure,
                R.drawable.ic_perssure_active
        ));
        // The regex strips every colon from the label, so a label such as "Ozone:" is shown as
        // "Ozone".
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_ozone).replaceAll("\\:", ""),
                RadarKind.OZONE.toString(),
                R.drawable.ic_ozone,
                R.drawable.ic_ozone_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_emoji),
                RadarKind.EMOJI.toString(),
                R.drawable.ic_low_cloud,
                R.drawable.ic_low_cloud_active
        ));

        return radarTypes;
    }
}
