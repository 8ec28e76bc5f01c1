// Stand-in for the GL texture renderer (com.texfilter): keeps the bitmap and filter it is given, renders nothing.
package com.texfilter;

import android.graphics.Bitmap;

public class TexRenderer {
    Bitmap bitmap;
    TexFilter filter;

    public void setBitmap(Bitmap bitmap, boolean recycle) {
        this.bitmap = bitmap;
    }

    public void setFilter(TexFilter filter) {
        this.filter = filter;
    }

    public void release() {
        bitmap = null;
        filter = null;
    }
}
