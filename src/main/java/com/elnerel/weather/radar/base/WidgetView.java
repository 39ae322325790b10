/*
 * Marker for widget views, which also count as screens; BaseWidget implements it.
 */
package com.elnerel.weather.radar.base;

public interface WidgetView extends ScreenView {

}
