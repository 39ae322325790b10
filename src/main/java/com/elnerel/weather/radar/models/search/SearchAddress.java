package com.elnerel.weather.radar.models.search;

import java.util.List;

/**
 * One server search: the normalised query and its results, cached for offline search.
 */
public class SearchAddress {
    public String key;
    public List<SearchAddressEntity> results;
}
