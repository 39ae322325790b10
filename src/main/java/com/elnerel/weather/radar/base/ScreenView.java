/*
 * Marker for views that are whole screens; BaseActivity implements it.
 */
package com.elnerel.weather.radar.base;

public interface ScreenView extends BaseView {

}
