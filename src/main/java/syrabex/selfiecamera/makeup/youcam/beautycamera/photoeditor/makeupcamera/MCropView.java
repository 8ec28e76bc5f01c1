package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the centre of the view with a CropOverlay on top. The overlay works in
 * view coordinates; matrix maps bitmap pixels to the view.
 * Crop mode n uses overlay shape n (0: rect, 1: round square, 2: circle, 3: oval, 4: rounded
 * rect). The square shapes (1, 2) resize centred, which keeps their sides equal.
 */
public class MCropView extends View {

    private Bitmap bitmap = null;
    private CropOverlay overlay = new CropOverlay();
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int cropMode = 1;

    public MCropView(Context context) {
        super(context);
    }

    public void setCropMode(int mode) {
        cropMode = mode;
        resetCropRect();
        invalidate();
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
        invalidate();
    }

    /**
     * The crop rect in bitmap pixels, or null (the whole image) before the view has a bitmap and a size.
     */
    public Rect getCropRect() {
        // The check on overlay.isIdle() also covers a view that has a bitmap but no size yet,
        // since resetCropRect places no crop rect then.
        if (bitmap == null || overlay.isIdle()) return null;
        Matrix inverse = new Matrix();
        // setRectToRect gives only scale and translate, so once the view has a size the inverse
        // maps view points back to bitmap pixels.
        matrix.invert(inverse);
        RectF rect = overlay.getCropRect();
        inverse.mapRect(rect);
        Rect cropRect = new Rect();
        // Rounding can push an edge past the bitmap, and intersect clips it to 0..width and
        // 0..height. With no overlap at all, intersect returns false and leaves cropRect as
        // rounded.
        rect.round(cropRect);
        cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return cropRect;
    }

    /**
     * Takes the activity's touches, whose coordinates are those of the window.
     */
    public boolean handleTouch(MotionEvent event) {
        int[] location = new int[2];
        getLocationInWindow(location);
        // The overlay works in view coordinates. For a view at window y 120, a touch at y 300
        // becomes 180.
        float x = event.getX() - location[0];
        float y = event.getY() - location[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: overlay.onTouchDown(x, y); break;
            case MotionEvent.ACTION_MOVE: overlay.onTouchMove(x, y); break;
            case MotionEvent.ACTION_UP:
            // CANCEL commits like UP, so an interrupted drag still ends with a crop rect.
            case MotionEvent.ACTION_CANCEL: overlay.commitRect(); break;
        }
        invalidate();
        // Every action counts as handled, including ones not listed.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null) return;
        // With no crop rect yet there is nothing to carry over, so a fresh one is placed.
        if (overlay.isIdle()) {
            resetCropRect();
            return;
        }
        // keep the crop rect on the same part of the photo
        Matrix oldMatrix = new Matrix(matrix);
        // The copy above must be taken before fitImage overwrites matrix.
        fitImage();
        overlay.transform(oldMatrix, matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, paint);
        overlay.draw(canvas);
    }

    private RectF fitImage() {
        RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // CENTER keeps the aspect ratio. A 1000x500 bitmap in a 400x400 view scales by 0.4 to
        // 400x200, with top 100.
        matrix.setRectToRect(imageRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // The returned rect is the image's area in view coordinates.
        matrix.mapRect(imageRect);
        return imageRect;
    }

    //fit the image and put a crop rect of the mode's shape at 80% of it in the centre
    private void resetCropRect() {
        // Without a bitmap or a size there is nothing to fit; onSizeChanged calls again once the
        // view is laid out.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        RectF bounds = fitImage();
        overlay.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        boolean square = cropMode == 1 || cropMode == 2;
        overlay.setShape(cropMode, false, true);
        overlay.setHandles(true, true);
        overlay.setResizable(true, square);
        float w = bounds.width() * 0.8f;
        float h = bounds.height() * 0.8f;
        // Bounds of 400x200 give 320x160, which becomes a 160x160 square.
        if (square) w = h = Math.min(w, h);
        overlay.setCropRect(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
    }
}
