package com.elnerel.weather.radar.weather.listener;

/**
 * Implemented by the lock-screen service that hosts LockScreenPagerAdapter's pages.
 */
public interface LockScreenController {

    void closeLockScreen();

    /** The hourly list was touched, so the pager must not take the horizontal drag. */
    void onListTouched();

    /** The unlock bar was touched, so the pager must not take the horizontal drag. */
    void onUnlockBarTouched();
}
