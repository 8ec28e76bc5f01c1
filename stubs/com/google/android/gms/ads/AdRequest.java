// Stand-in for Google Mobile Ads (pre-v20) AdRequest; a load fails with ERROR_CODE_NO_FILL after FAIL_DELAY_MS on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    static final long FAIL_DELAY_MS = 1000;

    static void failLater(Runnable report) {
        new Handler(Looper.getMainLooper()).postDelayed(report, FAIL_DELAY_MS);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
