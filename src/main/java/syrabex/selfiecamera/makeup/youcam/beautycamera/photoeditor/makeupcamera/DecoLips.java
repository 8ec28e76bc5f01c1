/*
 * Draws and edits a lip makeup layer over a photo view. The layer has a filled color region
 * bounded by two point contours copied from face data, an optional pair of upper and lower lip
 * textures, and a teeth whitening pass run in native code. setLandmarks copies selected x,y pairs
 * into outerPoints and innerPoints, then refreshMatrix maps them into view space. setMatrix keeps
 * them there as the photo matrix changes, while bake and whitenTeeth map them to photo space for
 * their work and back again. An edit session starts with getPoint, which picks the mode and
 * snapshots the values it may change; finishEdit then either passes view.photo to
 * Helpers.nativeSetPhoto or rolls back to that snapshot.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.yubitu.android.YouFace.NativeFunc;

import java.nio.ByteBuffer;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.BitmapHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;

/**
 * Holds the contours, paints and per-mode values for one face. Many methods catch and print their
 * own exceptions, so a failure part way leaves the fields in whatever state that method had
 * reached.
 */
public class DecoLips
{
    // -1: idle, 1: lip color, 2: teeth whitening, 3: lip bitmap adjust
    private int mode = -1;

    private Paint bitmapPaint;
    private Paint fillPaint;
    private Paint blurPaint;
    private Paint strokePaint;
    private Paint dotPaint;

    /**
     * Flat x,y arrays in which point i sits at 2i and 2i+1: 12 outer points and 10 inner points.
     * Both are null until setLandmarks runs, and after it they hold view coordinates under
     * lastMatrix.
     */
    private float[] outerPoints = null;
    private float[] innerPoints = null;
    private int lipWidth;
    private int lipHeight;
    private int cornerGap;
    private int centerGap;
    private float angle;

    /**
     * Fill alpha on a 0 to 85 scale, set by setOpacity and 50 until an opacity is chosen. A color
     * of 0 means no lip color, and draw and bake skip the fill in that case.
     */
    private int alpha = 0;
    private int color = 0;
    private int colorIndex = -1;
    private int intensity = 0;

    /**
     * Texture alpha on a 0 to 255 scale, shared by both lip textures.
     */
    private int alphaLevel = 150;
    private int styleIndex = -1;

    /**
     * Fill blur in photo units, which setLandmarks replaces. Drawing in view space uses it scaled
     * through the current matrix.
     */
    private float blurRadius = 4.5f;
    /**
     * Radius of the handle rings in view pixels, derived from baseRadius and kept between
     * minRadius and maxRadius.
     */
    private float pointRadius = 5.0f;
    private float minRadius;
    private float maxRadius;
    /**
     * The largest vertical span measured by setLandmarks. It only grows, because each new
     * measurement is combined with Math.max.
     */
    private float faceSize;

    private Bitmap maskBitmap = null;
    private ItemView upperLip = new ItemView();
    private ItemView lowerLip = new ItemView();

    /**
     * Copies of the two textures that getPoint takes in mode 3 and that finishEdit(false) puts
     * back.
     */
    private ItemView upperLipState = new ItemView();
    private ItemView lowerLipState = new ItemView();

    /**
     * Values getPoint saves for rollback. The meaning of each slot depends on the mode: mode 1
     * uses colorIndex, color and alpha; mode 2 uses intensity; mode 3 uses styleIndex and
     * alphaLevel.
     */
    private int[] savedState = new int[4];

    //anchor point indices for basic points
    private int outerStartIndex;
    private int outerEndIndex;
    private int outerMidIndex;
    private int outerCornerIndex;
    private int innerStartIndex;
    private int innerEndIndex;
    private int innerMidIndex;
    private int innerCornerIndex;

    private int outlineColor = Color.BLUE;

    private PointF touchDown;
    /**
     * 0 means no touch, 1 means one finger is down, and 2 means a second pointer went down. Only
     * state 1 lets moves through.
     */
    private int touchState;
    /**
     * 0 marks an outer point, 1 an inner point and -1 no hit. hitIndex is the index of the point
     * inside that group.
     */
    private int hitGroup;
    private int hitIndex;
    /**
     * Pending drag distance from touchDown. It is drawn on screen but is only added to the arrays
     * in onTouchUp.
     */
    private float dragOffsetX;
    private float dragOffsetY;

    private Mera_Makeup_Ka_View view;
    /**
     * The matrix the contour arrays are currently expressed under. setMatrix needs it to undo the
     * old mapping before applying the new one.
     */
    private Matrix lastMatrix;

    private Path path = new Path();
    private boolean editing;
    private boolean ready;

    /**
     * Static, so a call to initialize on any instance resets it for every instance.
     */
    public static float baseRadius = 10f;

    public DecoLips(Mera_Makeup_Ka_View view) {
        this.view = view;

        this.editing = false;
        this.ready = true;

        this.hitGroup = -1;
        this.hitIndex = -1;
        this.lastMatrix = null;

        this.faceSize = 0;
        this.lipWidth = 0;
        this.lipHeight = 0;
        this.angle = 0;

        this.touchDown = new PointF();
        this.touchState = 0;

        initialize();
    }

    /**
     * Rebuilds the paints and radii. The dp conversions keep handle size steady across screen
     * densities. fillPaint gets no mask filter here; refreshMatrix, enterMode, setMatrix and bake
     * each set one.
     */
    public void initialize() {

        touchState = 0;
        alpha = 50;

        outlineColor = Color.parseColor("#fccc87");
        minRadius = AppUtil.dp2Px(3.0f);
        maxRadius = AppUtil.dp2Px(10.0f);
        baseRadius = AppUtil.dp2Px(3.0f);

        upperLip.setHandleVisibility(false, true, true);
        upperLip.setTransformFlags(true, true, true);
        upperLip.setAlpha(alphaLevel);

        lowerLip.setHandleVisibility(false, true, true);
        lowerLip.setTransformFlags(true, true, true);
        lowerLip.setAlpha(alphaLevel);

        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(alpha);

        blurPaint = new Paint();
        blurPaint.setAntiAlias(true);
        blurPaint.setColor(Color.WHITE);
        blurPaint.setMaskFilter(new BlurMaskFilter(3.5f, BlurMaskFilter.Blur.NORMAL));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(2.5f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns color and texture values to their defaults and calls recycle on both lip views. The
     * contours and paints are left as they are.
     */
    public void release() {
        alpha = 50;
        color = 0;
        intensity = 0;
        colorIndex = -1;
        alphaLevel = 150;

        upperLip.recycle();
        upperLip.setAlpha(alphaLevel);

        lowerLip.recycle();
        lowerLip.setAlpha(alphaLevel);
    }

    /**
     * Draws in view space in this order: outer fill, inner fill, both textures, then handles. The
     * lower texture is drawn only when upperLip has a bitmap. Handles are hidden in mode 3, where
     * the textures are edited instead.
     */
    public void draw(Canvas canvas) {
        try {
            //draw mask
            if (color != 0) {
                drawLipPath(canvas, outerPoints, true, 0, 0);
                drawLipPath(canvas, innerPoints, false, 0, 0);
            }

            //draw bitmap
            if (!upperLip.hasNoBitmap()) {
                upperLip.draw(canvas);
                lowerLip.draw(canvas);
            }

            if (mode != 3) {
                if (editing) {
                    drawControlPoints(canvas);

                    // The landmarks flag also outlines the region that whitenTeeth uses as its
                    // mask.
                    if (MeraM_Studio.showLandmarks) {
                        drawLipOutline(canvas, blurPaint, 0, 0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setColor(int color) {
        this.color = color;
        // Setting a color replaces the paint's alpha, so alpha has to be applied again right
        // after.
        this.fillPaint.setColor(this.color);
        this.fillPaint.setAlpha(alpha);
    }

    public void setOpacity(int percent) {
        // Maps a 0 to 100 percent onto 0 to 85. For example, 50 gives 42.5, which is stored as 42,
        // and getPoint later reports 42 as 49.
        alpha = (int) (percent / 100f * 85);
        this.fillPaint.setColor(this.color);
        this.fillPaint.setAlpha(alpha);
    }

    /**
     * Loads one texture for the lower lip and a flipped copy for the upper lip. alpha is a
     * percent, so 60 gives 153. A value of zero or less, which applyStudioItem passes as -1, keeps
     * the current alphaLevel.
     */
    public void applyStyle(int styleIndex, String path, int alpha) {
        try {
            Bitmap bitmap = ResMgr.getBitmapPath(path, 1);
            lowerLip.setBitmap(bitmap, false);
            bitmap = BitmapHelper.getFlipBitmap(bitmap, 1);
            upperLip.setBitmap(bitmap, false);
            this.styleIndex = styleIndex;

            if (alpha > 0) {
                this.alphaLevel = (int) (alpha / 100f * 255);
                upperLip.setAlpha(alphaLevel);
                lowerLip.setAlpha(alphaLevel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches to a mode and returns its slider value in x and its selected item in y. It also
     * saves the values that finishEdit(false) restores. Leaving mode 3 deselects both textures
     * first.
     */
    public Point getPoint(int mode) {

        Point point = new Point();
        if (this.mode == 3) {
            upperLip.setSelected(false);
            lowerLip.setSelected(false);
        }

        this.mode = mode;
        if (this.mode == 1) {
            point.x = (int) ((alpha / 85f) * 100.0);
            point.y = this.colorIndex;

            savedState[0] = this.colorIndex;
            savedState[1] = this.color;
            savedState[2] = this.alpha;
        }
        else if (this.mode == 2) {
            point.x = this.intensity;

            savedState[0] = this.intensity;
        }
        else if (this.mode == 3) {
            // With the default alphaLevel of 150, x comes out as 150 / 255 * 100 = 58.8, which
            // truncates to 58.
            point.x = (int) (((double) this.alphaLevel / 255) * 100);
            point.y = this.styleIndex;

            upperLipState.copyFrom(upperLip);
            lowerLipState.copyFrom(lowerLip);

            savedState[0] = this.styleIndex;
            savedState[1] = this.alphaLevel;
        }

        return point;
    }

    /**
     * Maps the contours from photo space into view space with a copy of the photo matrix, so the
     * arrays must hold photo coordinates when this is called, as setLandmarks leaves them. It also
     * ends editing and recycles both textures.
     */
    public void refreshMatrix() {
        try {

            this.editing = false;
            this.touchState = 0;
            this.lastMatrix = new Matrix(view.getPhotoMatrix());

            // mapRadius scales the blur with zoom: at a scale of 2, a blurRadius of 4.5 becomes 9.
            float scaledRadius = lastMatrix.mapRadius(blurRadius);
            fillPaint.setMaskFilter(new BlurMaskFilter(scaledRadius, BlurMaskFilter.Blur.NORMAL));
            pointRadius = AppUtil.clamp(lastMatrix.mapRadius(baseRadius), minRadius, maxRadius);

            upperLip.recycle();
            lowerLip.recycle();

            lastMatrix.mapPoints(outerPoints);
            lastMatrix.mapPoints(innerPoints);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Enters mode 1 with whitening intensity reset to 0. ready stays false until finishEdit runs.
     */
    public void enterMode() {

        try {

            ready = false;
            editing = false;

            float scaledRadius = view.getPhotoMatrix().mapRadius(blurRadius);
            fillPaint.setMaskFilter(new BlurMaskFilter(scaledRadius, BlurMaskFilter.Blur.NORMAL));
            mode = 1;
            intensity = 0;

            touchState = 0;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void commitEdit(boolean active) {
    }

    /**
     * With save set, the native photo is updated and the snapshots are released. Otherwise the
     * state saved by getPoint for the current mode is restored. The final else covers mode 2 and
     * any other mode value.
     */
    public void finishEdit(boolean save) {
        try {
            if (save) {
                Helpers.nativeSetPhoto(view.photo, 2);

                upperLipState.recycle();
                lowerLipState.recycle();
            }
            else {

                if (mode == 3) {
                    upperLip.assignFrom(upperLipState);
                    lowerLip.assignFrom(lowerLipState);

                    styleIndex = savedState[0];
                    alphaLevel = savedState[1];
                }
                else if (mode == 1) {
                    colorIndex = savedState[0];
                    color = savedState[1];
                    alpha = savedState[2];

                    // setColor also reapplies the restored alpha to fillPaint.
                    setColor(color);
                }
                else {
                    intensity = savedState[0];
                }
            }

            // Both branches end the session the same way: textures deselected, ready set again,
            // and mode back to -1.
            upperLip.setSelected(false);
            lowerLip.setSelected(false);

            ready = true;
            editing = false;
            mode = -1;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the integer box around both contours, grown by margin on every side, or null if an
     * array is missing. The first point seeds the bounds, so no sentinel values are needed. The
     * casts truncate: x running from 10.7 to 40.2 with margin 2 gives left 8 and right 42.
     */
    public Rect getBoundingRect(int margin) {

        Rect result = null;

        try {

            int count1 = outerPoints.length / 2;
            int count2 = innerPoints.length / 2;

            float x1 = 0, y1 = 0;
            float x2 = 0, y2 = 0;

            for (int i = 0; i < count1 + count2; i++) {

                float x, y;
                if (i < count1) {
                    x = outerPoints[2 * i];
                    y = outerPoints[2 * i + 1];
                }
                else {
                    x = innerPoints[2 * (i - count1)];
                    y = innerPoints[2 * (i - count1) + 1];
                }

                if (i == 0) {
                    x1 = x2 = x;
                    y1 = y2 = y;
                }
                else {
                    x1 = Math.min(x1, x);
                    x2 = Math.max(x2, x);

                    y1 = Math.min(y1, y);
                    y2 = Math.max(y2, y);
                }
            }

            result = new Rect((int) x1 - margin, (int) y1 - margin, (int) x2 + margin, (int) y2 + margin);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * With the indices that setLandmarks sets, this fills the closed region between outer points 7
     * to 11 and inner points 7 and 8, using a local white blurred paint. offsetX and offsetY are
     * subtracted so the shape can be drawn into a bitmap whose origin sits at that offset. In the
     * cubic segments, the middle control point takes the smaller y on the outer run and the larger
     * y on the inner run.
     */
    public void drawLipOutline(Canvas canvas, Paint paint, int offsetX, int offsetY) {
        try {

            Paint blurPaint = new Paint();
            blurPaint.setAntiAlias(true);
            blurPaint.setColor(Color.WHITE);
            blurPaint.setMaskFilter(new BlurMaskFilter(3.5f, BlurMaskFilter.Blur.NORMAL));

            PointF p0 = new PointF(outerPoints[2 * (outerEndIndex + 0)] - offsetX, outerPoints[2 * (outerEndIndex + 0) + 1] - offsetY);
            PointF p1 = new PointF(outerPoints[2 * (outerCornerIndex + 3)] - offsetX, outerPoints[2 * (outerCornerIndex + 3) + 1] - offsetY);
            PointF p2 = new PointF(outerPoints[2 * (outerCornerIndex + 2)] - offsetX, outerPoints[2 * (outerCornerIndex + 2) + 1] - offsetY);
            PointF p3 = new PointF(outerPoints[2 * (outerCornerIndex + 1)] - offsetX, outerPoints[2 * (outerCornerIndex + 1) + 1] - offsetY);
            PointF p4 = new PointF(outerPoints[2 * (outerCornerIndex + 0)] - offsetX, outerPoints[2 * (outerCornerIndex + 0) + 1] - offsetY);
            PointF p5 = new PointF(innerPoints[2 * (innerCornerIndex + 1)] - offsetX, innerPoints[2 * (innerCornerIndex + 1) + 1] - offsetY);
            PointF p6 = new PointF(innerPoints[2 * (innerCornerIndex + 2)] - offsetX, innerPoints[2 * (innerCornerIndex + 2) + 1] - offsetY);

            path.reset();
            path.moveTo(p0.x, p0.y);
            path.cubicTo(p0.x, p0.y, (p0.x + p1.x) / 2, Math.min(p0.y, p1.y), p1.x, p1.y);
            path.quadTo(p1.x, p1.y, (p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
            path.quadTo(p2.x, p2.y, (p2.x + p3.x) / 2, (p2.y + p3.y) / 2);
            path.cubicTo(p3.x, p3.y, (p3.x + p4.x) / 2, Math.min(p3.y, p4.y), p4.x, p4.y);

            path.lineTo(p4.x, p4.y);
            path.cubicTo(p4.x, p4.y, (p4.x + p5.x) / 2, Math.max(p4.y, p5.y), p5.x, p5.y);
            path.quadTo(p5.x, p5.y, (p5.x + p6.x) / 2, (p5.y + p6.y) / 2);
            path.cubicTo(p6.x, p6.y, (p0.x + p6.x) / 2, Math.max(p0.y, p6.y), p0.x, p0.y);
            path.lineTo(p0.x, p0.y);

            canvas.drawPath(path, blurPaint);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Bitmap getUpperLipBitmap() {
        return upperLip.getBitmap();
    }

    public int getColor() {
        // Reports white while no lip color is set (color 0).
        return (this.color == 0) ? Color.WHITE : this.color;
    }

    /**
     * colorIndex is stored before the table lookup. An index outside Helpers.lipColors therefore
     * keeps the new index while the paint keeps its old color and opacity.
     */
    public void applyColor(int colorIndex, int opacity) {

        try {

            this.colorIndex = colorIndex;
            setColor(Helpers.lipColors[this.colorIndex]);
            setOpacity(opacity);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In mode 1 only the color changes, and the opacity already chosen stays. In mode 3, item 0
     * recycles both textures, and any other item loads its path while keeping the current
     * alphaLevel.
     */
    public void applyStudioItem(MeraM_Studio.EffectItem item) {
        if (mode == 1) {
            colorIndex = item.index;
            setColor(Helpers.lipColors[colorIndex]);
        }
        else if (mode == 3) {
            if (item.index == 0) {
                this.styleIndex = 0;
                upperLip.recycle();
                lowerLip.recycle();
            }
            else {

                applyStyle(item.index, item.path, -1);

            }
        }

        view.invalidate();
    }

    /**
     * In mode 3, editing also toggles selection on both textures so they can be dragged.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        if (mode == 3) {
            upperLip.setSelected(editing);
            lowerLip.setSelected(editing);
        }
        view.invalidate();
    }

    /**
     * Mode 2 clamps a negative percent to 0 and runs the whitening again on every call. Mode 3
     * maps the percent onto 0 to 255, so 40 gives 102.
     */
    public void setIntensity(int tag, int percent) {

        if (mode == 1) {
            setOpacity(percent);
        }
        else if (mode == 2) {
            intensity = Math.max(percent, 0);
            whitenTeeth(intensity);
        }
        else if(mode == 3) {
            alphaLevel = (int) ((double) percent / 100 * 255);
            upperLip.setAlpha(alphaLevel);
            lowerLip.setAlpha(alphaLevel);
        }

        view.invalidate();
    }

    /**
     * Re-expresses the contours under a new view matrix by undoing lastMatrix and then applying
     * matrix. With an old scale of 2 and a new one of 3, x = 100 becomes 50 and then 150. The
     * textures and their snapshots get the same change through transformBounds. lastMatrix is then
     * replaced, so the next call undoes this matrix.
     */
    public void setMatrix(Matrix matrix) {

        try {

            upperLip.transformBounds(lastMatrix, matrix);
            lowerLip.transformBounds(lastMatrix, matrix);
            upperLipState.transformBounds(lastMatrix, matrix);
            lowerLipState.transformBounds(lastMatrix, matrix);

            // The blur and handle radius are rescaled with the matrix so they look the same at any
            // zoom.
            float scaledRadius = matrix.mapRadius(blurRadius);
            fillPaint.setMaskFilter(new BlurMaskFilter(scaledRadius, BlurMaskFilter.Blur.NORMAL));
            pointRadius = AppUtil.clamp(matrix.mapRadius(baseRadius), minRadius, maxRadius);

            Matrix inverse = new Matrix();
            lastMatrix.invert(inverse);

            inverse.mapPoints(outerPoints);
            inverse.mapPoints(innerPoints);

            matrix.mapPoints(outerPoints);
            matrix.mapPoints(innerPoints);

            lastMatrix = new Matrix(matrix);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the color and textures onto a canvas in photo space. The contours go through the
     * inverse photo matrix, the fill uses the unscaled blurRadius, and the textures are drawn
     * through the same inverse. Afterwards the contours and blur are mapped forward again, so the
     * arrays return to view space.
     */
    public void bake(Canvas canvas) {

        try {

            Matrix inverse = new Matrix();
            view.getPhotoMatrix().invert(inverse);

            inverse.mapPoints(outerPoints);
            inverse.mapPoints(innerPoints);

            fillPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

            if (color != 0) {
                drawLipPath(canvas, outerPoints, true, 0, 0);
                drawLipPath(canvas, innerPoints, false, 0, 0);
            }

            //draw bitmap
            if (!upperLip.hasNoBitmap()) {

                upperLip.drawMapped(canvas, inverse);
                lowerLip.drawMapped(canvas, inverse);
            }

            float scaledRadius = view.getPhotoMatrix().mapRadius(blurRadius);
            fillPaint.setMaskFilter(new BlurMaskFilter(scaledRadius, BlurMaskFilter.Blur.NORMAL));

            view.getPhotoMatrix().mapPoints(outerPoints);
            view.getPhotoMatrix().mapPoints(innerPoints);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * faceData holds x,y pairs, and entry n is read from indexes 2n and 2n+1. The two lists share
     * the values 48, 54, 64 and 60, placed at outer indices 0, 6, 7 and 11 and inner indices 0, 5,
     * 6 and 9. Those are the anchor indices set below, and onTouchUp moves both copies of an
     * anchor together.
     */
    public void setLandmarks(float[] faceData) {

        try {

            int[] outerLandmarks = new int[] {48, 49, 50, 51, 52, 53, 54, 64, 63, 62, 61, 60};

            outerPoints = new float[2 * outerLandmarks.length];
            for (int i = 0; i < outerLandmarks.length; i++) {
                outerPoints[2 * i + 0] = faceData[2 * outerLandmarks[i] + 0];
                outerPoints[2 * i + 1] = faceData[2 * outerLandmarks[i] + 1];
            }
            this.outerStartIndex = 0;
            this.outerMidIndex = 6;
            this.outerEndIndex = 11;

            this.outerCornerIndex = 7;

            this.faceSize = Math.max(this.faceSize, Math.abs(faceData[101] - faceData[123]));

            int[] innerLandmarks = new int[] {48, 59, 58, 56, 55, 54, 64, 65, 67, 60};

            innerPoints = new float[2 * innerLandmarks.length];
            for (int i = 0; i < innerLandmarks.length; i++) {
                innerPoints[2 * i + 0] = faceData[2 * innerLandmarks[i] + 0];
                innerPoints[2 * i + 1] = faceData[2 * innerLandmarks[i] + 1];
            }
            this.innerStartIndex = 0;
            this.innerMidIndex = 5;
            this.innerEndIndex = 9;

            this.innerCornerIndex = 6;

            this.faceSize = Math.max(this.faceSize, Math.abs(faceData[115] - faceData[133]));
            // For example, a faceSize of 45 gives 5. Anything above 67.5 stops at 7.5, and
            // anything below 31.5 stops at 3.5.
            blurRadius = AppUtil.clamp(faceSize / 9, 3.5f, 7.5f);

            //compute other points
            this.angle = AppUtil.rotation(faceData[96], faceData[97], faceData[108], faceData[109]);

            this.lipWidth = (int) Math.abs(faceData[108] - faceData[96]);
            this.lipHeight = (int) Math.abs(faceData[133] - faceData[125]);

            float centerX = (faceData[120] + faceData[128]) / 2;
            float centerY = (faceData[121] + faceData[129]) / 2;

            this.cornerGap = (int) (Math.max(Math.abs(faceData[101] - faceData[103]), Math.abs(faceData[101] - faceData[105])) * 1.5f);
            this.cornerGap += (int) AppUtil.spacing(centerX, centerY, faceData[102], faceData[103]);

            this.centerGap = (int) AppUtil.spacing(centerX, centerY, faceData[114], faceData[115]);

            // The texture boxes are taken from faceData entries and mapped into view space before
            // being set.
            float[] points = new float[] {faceData[4], faceData[81], faceData[64], faceData[9]};
            view.getPhotoMatrix().mapPoints(points);
            upperLip.setBounds(points[0], points[1], points[2], points[3]);

            //compute lower lip box
            points = new float[] {faceData[68], faceData[95], faceData[28], faceData[25]};
            view.getPhotoMatrix().mapPoints(points);
            lowerLip.setBounds(points[0], points[1], points[2], points[3]);

            // Runs last because it maps the freshly copied photo-space contours into view space.
            refreshMatrix();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Draw control points
    public void drawControlPoints(Canvas canvas) {

        try {

            float x, y;
            int outerCount = outerPoints.length / 2;
            int innerCount = innerPoints.length / 2;

            for (int i = 0; i < outerCount; i++) {

                if (hitGroup == 0 && hitIndex == i) {

                    x = outerPoints[i * 2] + dragOffsetX;
                    y = outerPoints[i * 2 + 1] + dragOffsetY;

                    Helpers.drawViewer(view, canvas, x, y);
                }
                else {
                    x = outerPoints[i * 2];
                    y = outerPoints[i * 2 + 1];
                }

                if (i == outerStartIndex || i == outerMidIndex || i == outerEndIndex || i == outerCornerIndex) {
                    strokePaint.setColor(outlineColor);
                }
                else {
                    strokePaint.setColor(Color.WHITE);
                }

                canvas.drawCircle(x, y, 3f, dotPaint);
                canvas.drawCircle(x, y, pointRadius, strokePaint);
            }

            strokePaint.setColor(Color.WHITE);

            for (int i = 0; i < innerCount; i++) {

                if (hitGroup == 1) {
                    if (hitIndex == i) {
                        x = innerPoints[i * 2] + dragOffsetX;
                        y = innerPoints[i * 2 + 1] + dragOffsetY;
                        canvas.drawCircle(x, y, 3f, dotPaint);
                        canvas.drawCircle(x, y, pointRadius, strokePaint);

                        Helpers.drawViewer(view, canvas, x, y);
                        continue;
                    }
                }

                // anchor points are shared with the outer contour
                if (i == innerStartIndex || i == innerMidIndex || i == innerEndIndex || i == innerCornerIndex) {
                    continue;
                }
                else {
                    x = innerPoints[i * 2];
                    y = innerPoints[i * 2 + 1];
                }

                canvas.drawCircle(x, y, 3f, dotPaint);
                canvas.drawCircle(x, y, pointRadius, strokePaint);
            }

            strokePaint.setColor(Color.WHITE);

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the outline region into a mask in photo space and passes it with its rectangle to
     * NativeFunc.procTeethWhiten, then reads the photo back into view.photo. The contours return
     * to view space before the native call, since from then on only the mask and rect are used.
     */
    public void whitenTeeth(int intensity) {
        try {

            //convert to model space
            Matrix inverse = new Matrix();
            view.getPhotoMatrix().invert(inverse);

            inverse.mapPoints(outerPoints);
            inverse.mapPoints(innerPoints);

            // The rect is in photo coordinates, so drawing at minus its corner puts the region at
            // the mask's origin and the mask matches the rect's size.
            final Rect rect = getBoundingRect(0);
            maskBitmap = Helpers.getBitmapMask(rect.width(), rect.height());
            Canvas canvas = new Canvas(maskBitmap);

            maskBitmap.eraseColor(Color.TRANSPARENT);
            drawLipOutline(canvas, blurPaint, rect.left, rect.top);

            view.getPhotoMatrix().mapPoints(outerPoints);
            view.getPhotoMatrix().mapPoints(innerPoints);

            // The raw pixel bytes, in the layout copyPixelsToBuffer uses for the bitmap's config,
            // go to native code together with the rect as left, top, right and bottom.
            ByteBuffer buffer = ByteBuffer.allocate(maskBitmap.getByteCount());
            buffer.rewind();
            maskBitmap.copyPixelsToBuffer(buffer);
            byte[] maskBytes = buffer.array();

            int[] inParam = new int[4];
            inParam[0] = rect.left;
            inParam[1] = rect.top;
            inParam[2] = rect.right;
            inParam[3] = rect.bottom;

            NativeFunc.procTeethWhiten(inParam, maskBytes, intensity);

            buffer.clear();
            System.gc();

            Helpers.nativeGetPhoto(view.photo, 2);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one closed smooth contour through controls and fills it with fillPaint. Segment i
     * runs from point i-1 to point i. Rightward segments (p2.x > p1.x) curve to the midpoint, with
     * a straight line added when p2 is the mid anchor. Leftward segments that leave the corner
     * anchor or enter the end anchor use a cubic whose middle control takes the smaller y on the
     * outer contour and the larger y on the inner one. Other leftward segments curve to the
     * midpoint.
     */
    public void drawLipPath(Canvas canvas, float[] controls, boolean outer, int offsetX, int offsetY) {
        try {

            PointF p0, p1, p2;
            path.reset();

            p0 = new PointF(controls[0] - offsetX, controls[1] - offsetY);
            path.moveTo(p0.x, p0.y);

            int count = controls.length / 2;

            for (int i = 1; i <= count; i++) {
                p1 = new PointF(controls[2 * (i - 1)] - offsetX, controls[2 * (i - 1) + 1] - offsetY);

                // When i equals count (12 for the outer contour), the last point joins back to p0
                // and closes the shape.
                if (i == count)
                    p2 = p0;
                else
                    p2 = new PointF(controls[2 * i] - offsetX, controls[2 * i + 1] - offsetY);

                if (outer) {
                    if (p2.x > p1.x) {
                        path.quadTo(p1.x, p1.y, (p2.x + p1.x) / 2, (p2.y + p1.y) / 2);
                        if (i == outerMidIndex) {
                            path.lineTo(p2.x, p2.y);
                        }
                    }
                    else {

                        if (i - 1 == outerCornerIndex || i == outerEndIndex) {
                            path.cubicTo(p1.x, p1.y, (p2.x + p1.x) / 2, Math.min(p2.y, p1.y), p2.x, p2.y);
                        }
                        else {
                            path.quadTo(p1.x, p1.y, (p2.x + p1.x) / 2, (p2.y + p1.y) / 2);
                        }

                    }
                }
                else {
                    if (p2.x > p1.x) {
                        path.quadTo(p1.x, p1.y, (p2.x + p1.x) / 2, (p2.y + p1.y) / 2);
                        if (i == innerMidIndex) {
                            path.lineTo(p2.x, p2.y);
                        }
                    }
                    else {

                        if (i - 1 == innerCornerIndex || i == innerEndIndex) {
                            float maxY = Math.max(p2.y, p1.y);
                            path.cubicTo(p1.x, p1.y, (p2.x + p1.x) / 2, maxY, p2.x, p2.y);
                        }
                        else {
                            path.quadTo(p1.x, p1.y, (p2.x + p1.x) / 2, (p2.y + p1.y) / 2);
                        }

                    }
                }
            }

            path.lineTo(p0.x, p0.y);

            canvas.drawPath(path, fillPaint);
            if (MeraM_Studio.showLandmarks) {
                canvas.drawPath(path, strokePaint);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Touch down
    public void onTouchDown(float x, float y) {

        try {

            hitGroup = -1;
            hitIndex = -1;
            dragOffsetX = 0;
            dragOffsetY = 0;
            
            if (!editing)
                return;

            // In mode 3 the touch goes to the textures instead. lowerLip only gets it when
            // upperLip reports it is neither transforming nor deleted.
            if (mode == 3) {
                upperLip.onTouchDown(x, y);
                if (!upperLip.isTransforming() && !upperLip.isDeleted()) {
                    lowerLip.onTouchDown(x, y);
                }
            }
            else {

                int count1 = outerPoints.length / 2;
                int count2 = innerPoints.length / 2;
                float dist;

                for (int i = 0; i < count1; i++) {
                    dist = AppUtil.spacing(x, y, outerPoints[i * 2], outerPoints[i * 2 + 1]);
                    if (dist < pointRadius + 10) {
                        hitGroup = 0;
                        hitIndex = i;
                        return;
                    }
                }

                for (int i = 0; i < count2; i++) {
                    dist = AppUtil.spacing(x, y, innerPoints[i * 2], innerPoints[i * 2 + 1]);
                    if (dist < pointRadius + 10) {
                        hitGroup = 1;
                        hitIndex = i;
                        return;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Touch move
    public void onTouchMove(float x, float y) {

        try {

            if (mode == 3) {
                if (touchState == 1) {
                    upperLip.onDrag(x, y);
                    lowerLip.onDrag(x, y);
                }
            }
            else {

                float offsetX = x - touchDown.x;
                float offsetY = y - touchDown.y;

                if (hitGroup >= 0) {
                    dragOffsetX = offsetX;
                    dragOffsetY = offsetY;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Touch up
    public void onTouchUp() {

        try {

            if (mode == 3) {
                upperLip.applyPendingTransform();
                lowerLip.applyPendingTransform();
            }
            else {

                int count1 = outerPoints.length / 2;
                int count2 = innerPoints.length / 2;

                if (hitGroup == 0) {

                    for (int i = 0; i < count1; i++) {
                        if (hitIndex == i) {

                            outerPoints[i * 2] += dragOffsetX;
                            outerPoints[i * 2 + 1] += dragOffsetY;

                            // Moving an outer anchor also moves its inner copy by the same offset,
                            // which keeps the two contours joined and lets drawControlPoints keep
                            // hiding the inner anchors.
                            if (i == outerStartIndex) {
                                innerPoints[innerStartIndex * 2] += dragOffsetX;
                                innerPoints[innerStartIndex * 2 + 1] += dragOffsetY;
                            }
                            else if (i == outerMidIndex) {
                                innerPoints[innerMidIndex * 2] += dragOffsetX;
                                innerPoints[innerMidIndex * 2 + 1] += dragOffsetY;
                            }
                            else if (i == outerEndIndex) {
                                innerPoints[innerEndIndex * 2] += dragOffsetX;
                                innerPoints[innerEndIndex * 2 + 1] += dragOffsetY;
                            }
                            else if (i == outerCornerIndex) {
                                innerPoints[innerCornerIndex * 2] += dragOffsetX;
                                innerPoints[innerCornerIndex * 2 + 1] += dragOffsetY;
                            }

                            break;
                        }
                    }
                }
                else if (hitGroup == 1) {
                    for (int i = 0; i < count2; i++) {
                        if (hitIndex == i) {
                            innerPoints[i * 2] += dragOffsetX;
                            innerPoints[i * 2 + 1] += dragOffsetY;
                            break;
                        }
                    }
                }

                hitIndex = -1;
                hitGroup = -1;
                dragOffsetX = 0;
                dragOffsetY = 0;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes single-finger gestures to the touch handlers. touchDown is set before onTouchDown so
     * that move offsets are measured from it. A second pointer sets touchState to 2, which blocks
     * moves until the next ACTION_DOWN, but ACTION_UP still commits any offset recorded before
     * that.
     */
    public void handleTouch(MotionEvent event) {

        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    touchDown.set(event.getX(), event.getY());
                    onTouchDown(event.getX(), event.getY());
                    touchState = 1;

                    break;

                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    touchState = 0;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = 2;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if(touchState == 1) {
                        onTouchMove(event.getX(), event.getY());
                    }
                    break;
            }

            view.invalidate();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
