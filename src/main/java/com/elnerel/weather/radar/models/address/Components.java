package com.elnerel.weather.radar.models.address;

import java.util.List;

/**
 * One address component, e.g. a country or an administrative_area_level_1.
 */
public class Components {
    public String long_name;
    public List<String> types;
}
