/*
 * Callback that receives the RadarType chosen in the radar type menu.
 */
package com.elnerel.weather.radar.activities.radar.dropmenu;

import com.elnerel.weather.radar.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
