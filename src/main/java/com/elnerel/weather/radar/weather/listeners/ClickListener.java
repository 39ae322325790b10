package com.elnerel.weather.radar.weather.listeners;

import android.view.View;

/**
 * A click listener that lets one click through per frame, so a double tap does not run the
 * action twice.
 */
public abstract class ClickListener implements View.OnClickListener {

    private static boolean enabled = true;

    private static final Runnable ENABLE_AGAIN = () -> enabled = true;

    @Override
    public final void onClick(View view) {
        if (enabled) {
            enabled = false;
            view.post(ENABLE_AGAIN);
            onClicked(view);
        }
    }

    public abstract void onClicked(View view);
}
