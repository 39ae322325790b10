package com.elnerel.weather.radar.weather.listener;

import android.view.View;

/**
 * Clicks on the buttons and blocks of a weather card (share, rate, settings, camera, day, hour).
 */
public interface OnWeatherItemClickListener {

    void onViewClicked(View view, boolean isCurrentAddress);
}
