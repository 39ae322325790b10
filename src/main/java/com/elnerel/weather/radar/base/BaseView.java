/*
 * Marker interface that every view type a presenter can hold extends.
 */
package com.elnerel.weather.radar.base;

public interface BaseView {

}
