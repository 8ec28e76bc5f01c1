// Stand-in for the GL camera preview view (com.texfilter): an empty View that starts and stops the camera's preview.
package com.texfilter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

public class TexImage extends View {
    private SurfaceTexture texture;

    public TexImage(Context context) {
        super(context);
    }

    public TexImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachCamera(Camera camera, int orientation, boolean flipH, boolean flipV) {
        try {
            texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void detachCamera(Camera camera) {
        try {
            camera.stopPreview();
            texture.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
