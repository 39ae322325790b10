package com.elnerel.weather.radar.weather.listener;

import android.view.View;

/**
 * Row clicks of the address, day and location lists.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position, boolean isLongClick);
}
