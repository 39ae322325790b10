package com.google.android.gms.ads;

// Stand-in for play-services-ads AdRequest (not served here). There is no ad server, so a
// request carries nothing.
public final class AdRequest {
    // The ad server had no ad to return; the only outcome of a load in this stand-in.
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
