/*
 * Callback for a chosen radar overlay type; RadarView extends it.
 */
package com.elnerel.weather.radar.activities.radar;

import com.elnerel.weather.radar.models.radar.RadarType;

public interface RadarTypeListener {

   void onRadarTypeSelected(RadarType radarType);

}
