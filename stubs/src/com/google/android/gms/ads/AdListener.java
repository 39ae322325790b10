package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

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

    // Every load of this stand-in ends here: "no fill", posted on the main looper.
    static void postNoFill(AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
