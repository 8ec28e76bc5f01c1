// Stand-in for the GL renderer's colour lookup-table filter (com.texfilter): applies no table.
package com.texfilter;

import android.graphics.Bitmap;

public class LookupFilter extends TexFilter {
    public LookupFilter(Bitmap lookup, float intensity) {
    }
}
