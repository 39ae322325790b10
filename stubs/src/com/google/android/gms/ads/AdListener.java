package com.google.android.gms.ads;

// Stand-in for play-services-ads AdListener (not served here): ad event callbacks, all no-op.
public abstract class AdListener {

    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
