/*
 * Holds fixed build switches as static final flags, each set once in the static block from a
 * literal string.
 */
package com.elnerel.weather.radar;

public final class BuildFlags {

    public static final boolean DEBUG;
    public static final boolean NTL;
    public static final boolean VD;
    public static final boolean ADS_ENABLED;
    public static final boolean bannerEnabled;
    public static final boolean TEST_ADS;
    public static final boolean isFullVersion;

    static {
        // parseBoolean yields true only for "true" in any letter case, so DEBUG, VD, TEST_ADS and
        // isFullVersion end false and the other three end true.
        DEBUG = Boolean.parseBoolean("false");
        NTL = Boolean.parseBoolean("true");
        VD = Boolean.parseBoolean("false");
        ADS_ENABLED = Boolean.parseBoolean("true");
        bannerEnabled = Boolean.parseBoolean("true");
        TEST_ADS = Boolean.parseBoolean("false");
        isFullVersion = Boolean.parseBoolean("false");
    }
}
