package com.elnerel.weather.radar;

/**
 * Parsing string literals keeps these flags from being inlined as compile-time constants.
 */
public final class BuildFlags {

    public static final boolean DEBUG;
    public static final boolean NTL;
    public static final boolean VD;

    static {
        DEBUG = Boolean.parseBoolean("false");
        NTL = Boolean.parseBoolean("true");
        VD = Boolean.parseBoolean("false");
    }
}
