package com.elnerel.weather.radar.weather;

import com.elnerel.weather.radar.weather.listener.WeatherListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ads and listeners shared by the screens. MainActivity loads the home banners once; the other
 * screens move the same AdView into their own container (AdsHelper.showBanner).
 */
public class WeatherAds {

    /** Values of WeatherDetailsAdapter's forecastType. */
    public static final String TYPE_DAILY = "TYPE_DAILY";
    public static final String TYPE_HOURLY = "TYPE_HOURLY";

    /** Banner of the radar screen. */
    public static AdView adView;

    /** Banner of the home screen, shown at the bottom of each screen. */
    public static AdView bannerAdView;

    /** Medium banner of the home screen's advertisement page. */
    public static AdView mediumBannerAdView;

    /** Medium banner of the exit dialog. */
    public static AdView exitDialogAdView;

    public static InterstitialAd giftInterstitial;

    /** Data for ExitAppManager's exit dialog; null lets MainActivity show its own. */
    public static Object exitDialogData;

    public static boolean lockScreenAdShown = false;

    /** Number of daily and hourly detail screens opened. */
    public static int createdCount = 0;

    /** The screen whose clock follows MainActivity's minute tick. */
    public static WeatherListener clockListener;
}
