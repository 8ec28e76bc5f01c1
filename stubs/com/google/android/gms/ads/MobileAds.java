// Stand-in for Google Mobile Ads (pre-v20) MobileAds: nothing to set up, no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
