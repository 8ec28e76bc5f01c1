// Stand-in for Google Mobile Ads (pre-v20) banner AdView: an empty View of its ad size (as an unfilled AdView measures); no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize size;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(size == null ? 0 : (int) (size.width * density), widthSpec),
                resolveSize(size == null ? 0 : (int) (size.height * density), heightSpec));
    }

    public void setAdUnitId(String id) {
    }

    /**
     * Unlike the SDK, this makes no request and calls no listener.
     */
    public void loadAd(AdRequest request) {
    }
}
