// Stand-in for the GL offscreen frame buffer (com.texfilter): reads back the renderer's bitmap as it was given.
package com.texfilter;

import android.graphics.Bitmap;

public class FrameBuffer {
    private final int width, height;
    private TexRenderer renderer;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(TexRenderer renderer) {
        this.renderer = renderer;
    }

    public void readBitmap(Bitmap out) {
        Bitmap src = renderer.bitmap;
        if (src == out) return;
        int[] px = new int[width * height];
        src.getPixels(px, 0, width, 0, 0, width, height);
        out.setPixels(px, 0, width, 0, 0, width, height);
    }

    public void destroy() {
        renderer = null;
    }
}
