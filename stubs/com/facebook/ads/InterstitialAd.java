// Stand-in for Facebook Audience Network's InterstitialAd: every load fails (no fill) through onError on the main thread; never loaded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * The placement id is ignored; the SDK loads ads for it.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
        }, 1000);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
