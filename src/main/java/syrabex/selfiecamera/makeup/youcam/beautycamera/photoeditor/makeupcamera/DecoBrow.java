/*
 * Overlays eyebrows on a face photo: two pattern bitmaps, the right one a flipped copy of the
 * left, are fitted to ten eyebrow landmarks, and two blurred, color-healed fill masks can be drawn
 * beneath them. setLandmarks stores the points and syncMatrix moves them into view coordinates;
 * applyParams, applyStudioItem and setIntensity then load the pattern, tint, brush alpha and fill
 * alpha. draw paints to the screen and bake paints the brows onto an image-space canvas. setMatrix
 * keeps overlays and points aligned when the photo matrix changes by undoing the matrix it
 * recorded last. enterMode takes a snapshot that finishEdit refreshes on commit or restores on
 * cancel, and the mode field decides whether pickers and the slider act on pattern, color or fill.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.Toast;

import com.yubitu.android.YouFace.NativeFunc;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.BitmapHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;

/**
 * All state is per instance except baseRadius; the brow, fill and snapshot items stay aligned only
 * because setMatrix moves each of them with the same pair of matrices.
 */
public class DecoBrow
{
    /**
     * Static, so every instance shares it; initDefaults overwrites it with 7dp whenever an
     * instance is built, and enterMode and setMatrix scale it by the current matrix into
     * clampedRadius.
     */
    public static float baseRadius = 10.0F;
    public Rect leftBounds;
    public Rect rightBounds;
    private Paint paint;
    private float minRadius;
    private float maxRadius;
    /**
     * -1 when no editor is open; 1 picks patterns, 2 picks colors, 3 drives fill intensity, as
     * read by getPoint, applyStudioItem, setEditing and setIntensity.
     */
    private int mode = -1;
    /**
     * Ten eyebrow points as x,y pairs (20 floats): entries 0..4 are the left brow and 5..9 the
     * right. They are in view coordinates once syncMatrix has run; basePoints is a second copy
     * used to fit the fill masks.
     */
    public float[] points = null;
    private ItemView leftBrow = new ItemView();
    private ItemView rightBrow = new ItemView();
    private ItemView leftFill = new ItemView();
    private ItemView rightFill = new ItemView();
    /**
     * Brush alpha on a 0..255 scale, while fillAlpha below tops out at 200 because its slider maps
     * 100 percent to 200.
     */
    private int brushAlpha = 125;
    private int fillAlpha = 0;
    private int patternIndex = -1;
    private int colorIndex = -1;
    private ItemView savedLeftBrow = new ItemView();
    private ItemView savedRightBrow = new ItemView();
    /**
     * Snapshot for cancel, in the order pattern index, color index, brush alpha, fill alpha.
     */
    private int[] savedState = new int[4];
    private boolean editing = false;
    private boolean ready = true;
    /**
     * True while buildMasksAsync is running, so setIntensity starts no second build.
     */
    private boolean building = false;
    public float[] basePoints = null;
    /**
     * The base radius scaled by the current matrix and held between minRadius and maxRadius.
     */
    private float clampedRadius = 5.0F;
    private int lastIndex = -1;
    /**
     * Copy of the photo matrix that points, basePoints and the item bounds are currently expressed
     * in; null until syncMatrix runs.
     */
    private Matrix baseMatrix = null;
    private PointF touchDown = new PointF();
    /**
     * 0 when idle, 1 while one finger is down and drags are forwarded, 2 after a second finger
     * touched down; set only by handleTouch.
     */
    private int touchState = 0;
    private Mera_Makeup_Ka_View view;
    
    public DecoBrow(final Mera_Makeup_Ka_View view) {
        this.view = view;
        this.initDefaults();
    }
    
    /**
     * Called from the constructor: resets touch state, sets the radius limits from dp, sets handle
     * visibility and transform flags on the two brows, hides all handles on the fills and applies
     * the current alphas, so the fills start at fill alpha 0.
     */
    public void initDefaults() {
        this.touchState = 0;
        this.minRadius = AppUtil.dp2Px(3.0f);
        this.maxRadius = AppUtil.dp2Px(10.0f);
        DecoBrow.baseRadius = AppUtil.dp2Px(7.0f);
        this.leftBrow.setHandleVisibility(false, true, true);
        this.leftBrow.setTransformFlags(true, false, true);
        this.leftBrow.setAlpha(this.brushAlpha);
        this.rightBrow.setHandleVisibility(false, true, true);
        this.rightBrow.setTransformFlags(true, false, true);
        this.rightBrow.setAlpha(this.brushAlpha);
        this.leftFill.setHandleVisibility(false, false, false);
        this.leftFill.setAlpha(this.fillAlpha);
        this.rightFill.setHandleVisibility(false, false, false);
        this.rightFill.setAlpha(this.fillAlpha);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.WHITE);
        this.paint.setStrokeWidth(2.0f);
        this.paint.setStyle(Paint.Style.STROKE);
    }
    
    /**
     * Clears the brow bitmaps and the pattern and color choices and resets both alphas to their
     * defaults; the fill items only get alpha 0 here and keep their bitmaps.
     */
    public void release() {
        this.brushAlpha = 125;
        this.patternIndex = -1;
        this.colorIndex = -1;
        this.leftBrow.recycle();
        this.leftBrow.setAlpha(this.brushAlpha);
        this.rightBrow.recycle();
        this.rightBrow.setAlpha(this.brushAlpha);
        this.fillAlpha = 0;
        this.leftFill.setAlpha(this.fillAlpha);
        this.rightFill.setAlpha(this.fillAlpha);
    }
    
    /**
     * Fills are drawn first so the brows sit on top. Each pair is tested through its left item
     * only, since the code in this class loads and clears both items of a pair together.
     */
    public void draw(final Canvas canvas) {
        try {
            if (!this.leftFill.hasNoBitmap()) {
                this.leftFill.draw(canvas);
                this.rightFill.draw(canvas);
            }
            if (!this.leftBrow.hasNoBitmap()) {
                this.leftBrow.draw(canvas);
                this.rightBrow.draw(canvas);
            }
            if (this.editing) {
                this.drawExtras(canvas);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Fits two items to the landmarks so that the reference end points inside the bitmap land on
     * the matching brow landmarks. The landmarks array is changed in place: it is mapped into
     * image coordinates, used, and mapped back at the end. Either item may be null to fit only one
     * side.
     */
    private void placeBrows(final Bitmap bitmap, final float[] landmarks, final ItemView leftBrow, final ItemView rightBrow) {
        try {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final Matrix matrix = new Matrix();
            // The inverse photo matrix turns view-space landmarks into image pixels, the space the
            // reference points and bitmap sizes are measured in.
            this.view.getPhotoMatrix().invert(matrix);
            matrix.mapPoints(landmarks);
            if (leftBrow != null) {
                // brow end points inside the pattern bitmap
                final float[] refPoints = { 66.0f, 43.0f, 222.0f, 75.0f };
                final float refSpacing = AppUtil.spacing(refPoints[0], refPoints[1], refPoints[2], refPoints[3]);
                // scale compares the spacing between left-brow landmarks 1 and 4 (array entries
                // 2,3 and 8,9) with the spacing between the two reference points; a landmark
                // spacing twice the reference spacing gives scale 2.
                final float scale = AppUtil.spacing(landmarks[2], landmarks[3], landmarks[8], landmarks[9]) / refSpacing;
                // The bounds reach back from the first landmark by the scaled reference offset and
                // past the second landmark by the scaled rest of the bitmap. With scale 2 and a
                // bitmap 300 wide, left is landmarks[2] - 132 and right is landmarks[8] + 156.
                final float left = landmarks[2] - refPoints[0] * scale;
                final float right = (width - refPoints[2]) * scale + landmarks[8];
                final float top = landmarks[3] - refPoints[1] * scale;
                final float bottom = (height - refPoints[3]) * scale + landmarks[9];
                final float refRotation = AppUtil.rotation(refPoints[0], refPoints[1], refPoints[2], refPoints[3]);
                final float browRotation = AppUtil.rotation(landmarks[2], landmarks[3], landmarks[8], landmarks[9]);
                final float[] bounds = { left, top, right, bottom };
                // The bounds go back to view coordinates before the item receives them.
                this.view.getPhotoMatrix().mapPoints(bounds);
                leftBrow.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
                // The landmark angle minus the reference angle, so a brow tilted the same way as
                // in the bitmap gets no extra rotation.
                leftBrow.setRotation(browRotation - refRotation);
            }
            if (rightBrow != null) {
                // brow end points inside the pattern bitmap
                final float[] refPoints = { 33.0f, 67.0f, 186.0f, 44.0f };
                final float refSpacing = AppUtil.spacing(refPoints[0], refPoints[1], refPoints[2], refPoints[3]);
                // The right side measures landmarks 5 and 8 (entries 10,11 and 16,17) against its
                // own reference points.
                final float scale = AppUtil.spacing(landmarks[10], landmarks[11], landmarks[16], landmarks[17]) / refSpacing;
                final float left = landmarks[10] - refPoints[0] * scale;
                final float right = landmarks[16] + (width - refPoints[2]) * scale;
                final float top = landmarks[11] - refPoints[1] * scale;
                final float bottom = landmarks[17] + (height - refPoints[3]) * scale;
                final float refRotation = AppUtil.rotation(refPoints[0], refPoints[1], refPoints[2], refPoints[3]);
                final float browRotation = AppUtil.rotation(landmarks[10], landmarks[11], landmarks[16], landmarks[17]);
                final float[] bounds = { left, top, right, bottom };
                this.view.getPhotoMatrix().mapPoints(bounds);
                rightBrow.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
                rightBrow.setRotation(browRotation - refRotation);
            }
            if (leftBrow != null && rightBrow != null) {
                // Both heights become the mean of the average and the smaller height, pulling the
                // pair toward the shorter one: heights 40 and 30 give (35 + 30) / 2 = 32.5 for
                // each.
                final float averageHeight = (leftBrow.getDisplayHeight() + rightBrow.getDisplayHeight()) / 2.0f;
                final float combinedHeight = averageHeight + Math.min(leftBrow.getDisplayHeight(), rightBrow.getDisplayHeight());
                leftBrow.setHeight(combinedHeight / 2.0f);
                rightBrow.setHeight(combinedHeight / 2.0f);
            }
            else if (leftBrow != null) {
                // With only one side fitted, it takes the displayed height of the rightBrow field
                // so the pair keeps a matching height.
                leftBrow.setHeight(this.rightBrow.getDisplayHeight());
            }
            else if (rightBrow != null) {
                rightBrow.setHeight(this.leftBrow.getDisplayHeight());
            }
            this.view.getPhotoMatrix().mapPoints(landmarks);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets the pattern on the left brow and a flipped copy from BitmapHelper.getFlipBitmap on the
     * right. The brows are fitted to the landmarks only while the left one has no bitmap, so
     * swapping patterns keeps any position the user gave them. A negative brushAlpha keeps the
     * current alpha; applyStudioItem passes -1.
     */
    public void loadPattern(final String patternPath, int brushAlpha) {
        try {
            final Bitmap pattern = ResMgr.getBitmapPath(patternPath, 1);
            if (this.leftBrow.hasNoBitmap()) {
                this.placeBrows(pattern, this.points, this.leftBrow, this.rightBrow);
            }
            this.leftBrow.setBitmap(pattern, false);
            this.rightBrow.setBitmap(BitmapHelper.getFlipBitmap(pattern, 1), false);
            if (brushAlpha >= 0) {
                this.brushAlpha = brushAlpha;
                this.leftBrow.setAlpha(this.brushAlpha);
                this.rightBrow.setAlpha(this.brushAlpha);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets the mode, deselects both brows and returns what a picker should show: x is the slider
     * percent and y the selected index, left at 0 in fill mode. Fill alpha 100 gives x = 100 / 200
     * * 100 = 50; brush alpha 125 gives 125 / 255 * 100 = 49.02, truncated to 49.
     */
    public Point getPoint(final int mode) {
        final Point point = new Point();
        this.leftBrow.setSelected(false);
        this.rightBrow.setSelected(false);
        this.mode = mode;
        if (this.mode == 3) {
            point.x = (int)(this.fillAlpha / 200.0f * 100.0);
        }
        else {
            point.x = (int)(this.brushAlpha / 255.0 * 100.0);
            if (this.mode == 1) {
                // Mode 1 picks patterns (patternIndex) and other modes report the color index
                // (colorIndex).
                point.y = this.patternIndex;
            }
            else {
                point.y = this.colorIndex;
            }
        }
        return point;
    }
    
    /**
     * Expects points and basePoints in image coordinates, as setLandmarks leaves them, and maps
     * both into view coordinates; the brow bitmaps are recycled at the same time.
     */
    public void syncMatrix() {
        try {
            // baseMatrix records the photo matrix that points and basePoints are expressed in.
            // setMatrix later uses it to undo the old mapping before applying the new one.
            this.baseMatrix = new Matrix(this.view.getPhotoMatrix());
            this.leftBrow.recycle();
            this.rightBrow.recycle();
            this.baseMatrix.mapPoints(this.points);
            this.baseMatrix.mapPoints(this.basePoints);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens the pattern editor in mode 1 and snapshots both brows and the four values for a later
     * cancel. It needs baseMatrix from syncMatrix; while that is still null the exception is
     * caught before the snapshot is taken.
     */
    public void enterMode() {
        try {
            this.ready = false;
            this.editing = false;
            this.clampedRadius = AppUtil.clamp(this.baseMatrix.mapRadius(DecoBrow.baseRadius), this.minRadius, this.maxRadius);
            this.mode = 1;
            this.touchState = 0;
            this.savedLeftBrow.copyFrom(this.leftBrow);
            this.savedRightBrow.copyFrom(this.rightBrow);
            this.savedState[0] = this.patternIndex;
            this.savedState[1] = this.colorIndex;
            this.savedState[2] = this.brushAlpha;
            this.savedState[3] = this.fillAlpha;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void commitEdit(final boolean visible) {
    }
    
    /**
     * Either way the editor closes: mode goes back to -1 and editing turns off.
     */
    public void finishEdit(final boolean commit) {
        try {
            if (commit) {
                // On commit the snapshot's bitmaps are released and the snapshot is taken again,
                // so a later cancel in this editor rolls back to what is applied here.
                this.savedLeftBrow.recycle();
                this.savedRightBrow.recycle();
                this.savedLeftBrow.copyFrom(this.leftBrow);
                this.savedRightBrow.copyFrom(this.rightBrow);
                this.savedState[0] = this.patternIndex;
                this.savedState[1] = this.colorIndex;
                this.savedState[2] = this.brushAlpha;
                this.savedState[3] = this.fillAlpha;
            }
            else {
                // On cancel the brows and the indices are rolled back. The brows get copies of
                // the snapshot's bitmaps, so the snapshot stays whole for the next cancel. Brush
                // alpha is restored as a value only and is not pushed to the views here.
                this.leftBrow.copyFrom(this.savedLeftBrow);
                this.rightBrow.copyFrom(this.savedRightBrow);
                this.patternIndex = this.savedState[0];
                this.colorIndex = this.savedState[1];
                this.brushAlpha = this.savedState[2];
                this.fillAlpha = this.savedState[3];
                this.leftFill.setAlpha(this.fillAlpha);
                this.rightFill.setAlpha(this.fillAlpha);
            }
            this.ready = true;
            this.editing = false;
            this.mode = -1;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public Bitmap getLeftBitmap() {
        return this.leftBrow.getBitmap();
    }
    
    /**
     * Applies a whole set of stored values at once. Percentages are scaled to the alpha ranges:
     * alphaPercent 50 gives (int)127.5 = 127 and fillPercent 50 gives 100. A negative colorIndex
     * or fillPercent leaves that part untouched, and the fill masks are built synchronously the
     * first time a fill value arrives.
     */
    public void applyParams(final String patternPath, final int patternIndex, final int colorIndex, final int alphaPercent, final int fillPercent) {
        final int brushAlpha = (int)(alphaPercent / 100.0 * 255.0);
        try {
            this.brushAlpha = brushAlpha;
            this.patternIndex = patternIndex;
            this.loadPattern(patternPath, this.brushAlpha);
            if (colorIndex >= 0) {
                this.colorIndex = colorIndex;
                // colorIndex indexes Helpers.eyebrowColors directly, so it must lie within that
                // array.
                final int color = Helpers.eyebrowColors[this.colorIndex];
                this.leftBrow.setColorTint(color, false);
                this.rightBrow.setColorTint(color, false);
            }
            if (fillPercent >= 0) {
                this.fillAlpha = (int)(fillPercent / 100.0 * 200.0);
                this.leftFill.setAlpha(this.fillAlpha);
                this.rightFill.setAlpha(this.fillAlpha);
                if (this.leftFill.hasNoBitmap()) {
                    this.buildMasks();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Acts on a picked studio item by mode: in mode 1 index 0 removes the pattern and clears the
     * color and any other index loads that pattern; in mode 2 the index picks a tint, refused with
     * a message while no pattern is set. Other modes only redraw.
     */
    public void applyStudioItem(final MeraM_Studio.EffectItem effectItem) {
        if (this.mode == 1) {
            this.patternIndex = effectItem.index;
            if (this.patternIndex == 0) {
                this.colorIndex = -1;
                this.leftBrow.recycle();
                this.rightBrow.recycle();
            }
            else {
                this.loadPattern(effectItem.path, -1);
            }
        }
        else if (this.mode == 2) {
            if (!this.leftBrow.hasNoBitmap()) {
                this.colorIndex = effectItem.index;
                final int color = Helpers.eyebrowColors[this.colorIndex];
                this.leftBrow.setColorTint(color, false);
                this.rightBrow.setColorTint(color, false);
            }
            else {
                Toast.makeText(this.view.context, "Please choose a pattern!", Toast.LENGTH_LONG).show();
            }
        }
        this.view.invalidate();
    }
    
    /**
     * Brows with a bitmap follow the editing flag. When landmarks are shown, fill mode selects the
     * fills as well, and any other mode sets the brows' selection even without a bitmap.
     */
    public void setEditing(final boolean editing) {
        this.editing = editing;
        if (!this.leftBrow.hasNoBitmap()) {
            this.leftBrow.setSelected(editing);
            this.rightBrow.setSelected(editing);
        }
        if (MeraM_Studio.showLandmarks) {
            if (this.mode == 3) {
                this.leftFill.setSelected(editing);
                this.rightFill.setSelected(editing);
            }
            else {
                this.leftBrow.setSelected(editing);
                this.rightBrow.setSelected(editing);
            }
        }
        this.view.invalidate();
    }
    
    /**
     * Mode 3 maps progress 0..100 onto fill alpha 0..200, so 40 gives 80; other modes map it onto
     * brush alpha 0..255, so 40 gives 102, but only once a pattern is loaded.
     */
    public void setIntensity(final int id, final int progress) {
        if (this.mode == 3) {
            this.fillAlpha = (int)(progress / 100.0 * 200.0);
            this.leftFill.setAlpha(this.fillAlpha);
            this.rightFill.setAlpha(this.fillAlpha);
            if (this.leftFill.hasNoBitmap() && !this.building) {
                // The first fill change builds the masks off the UI thread behind a loading
                // indicator. Changes made while that build runs start no second one.
                this.buildMasksAsync();
            }
        }
        else if (!this.leftBrow.hasNoBitmap()) {
            this.brushAlpha = (int)(progress / 100.0 * 255.0);
            this.leftBrow.setAlpha(this.brushAlpha);
            this.rightBrow.setAlpha(this.brushAlpha);
        }
        else {
            Toast.makeText(this.view.context, "Please choose a Eyebrow!", Toast.LENGTH_LONG).show();
        }
        this.view.invalidate();
    }
    
    /**
     * Moves everything from the old baseMatrix to the new matrix: item bounds through
     * transformBounds, and the points by undoing the old matrix and then applying the new one. If
     * the old matrix scaled by 2 and the new one by 3, a point at view x 20 goes to image x 10 and
     * then to view x 30. The snapshot brows move too, so a cancel restores them in place.
     */
    public void setMatrix(final Matrix matrix) {
        try {
            this.clampedRadius = AppUtil.clamp(matrix.mapRadius(DecoBrow.baseRadius), this.minRadius, this.maxRadius);
            this.leftBrow.transformBounds(this.baseMatrix, matrix);
            this.rightBrow.transformBounds(this.baseMatrix, matrix);
            this.savedLeftBrow.transformBounds(this.baseMatrix, matrix);
            this.savedRightBrow.transformBounds(this.baseMatrix, matrix);
            this.leftFill.transformBounds(this.baseMatrix, matrix);
            this.rightFill.transformBounds(this.baseMatrix, matrix);
            final Matrix inverse = new Matrix();
            this.baseMatrix.invert(inverse);
            inverse.mapPoints(this.points);
            inverse.mapPoints(this.basePoints);
            matrix.mapPoints(this.points);
            matrix.mapPoints(this.basePoints);
            // Recording the new matrix lets the next call undo it; without this the next change
            // would undo the wrong matrix and the scalings would stack.
            this.baseMatrix = new Matrix(matrix);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Draws the brows, not the fills, onto a canvas in image coordinates by passing each item the
     * inverse photo matrix, so the result lines up with the full-size photo rather than the view.
     */
    public void bake(final Canvas canvas) {
        try {
            final Matrix matrix = new Matrix();
            this.view.getPhotoMatrix().invert(matrix);
            if (!this.leftBrow.hasNoBitmap()) {
                this.leftBrow.drawMapped(canvas, matrix);
                this.rightBrow.drawMapped(canvas, matrix);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Copies the ten eyebrow points out of the full landmark array, which needs at least 54 floats
     * (27 points), keeps a second copy in basePoints, computes a padded box for each brow, then
     * calls syncMatrix to move both copies into view coordinates. The boxes stay in the
     * coordinates this method received.
     */
    public void setLandmarks(final float[] landmarks) {
        try {
            // landmarks 17..26 are the eyebrow points
            this.points = new float[20];
            int pointIndex = 0;
            for (int j = 17; j <= 26; ++j) {
                this.points[pointIndex * 2] = landmarks[j * 2];
                this.points[pointIndex * 2 + 1] = landmarks[j * 2 + 1];
                ++pointIndex;
            }
            this.basePoints = new float[this.points.length];
            for (int k = 0; k < this.points.length; ++k) {
                this.basePoints[k] = this.points[k];
            }
            // Left box over points 0..4, padded by half its height: a y range of 40..60 gives
            // margin 10, so the box spans y 20..70 and x from minX to maxX + 10.
            float maxX = this.points[0];
            float maxY = this.points[1];
            float minY = maxY;
            float minX = maxX;
            for (int i = 1; i < 5; ++i) {
                minX = Math.min(minX, this.points[i * 2]);
                maxX = Math.max(maxX, this.points[i * 2]);
                minY = Math.min(minY, this.points[i * 2 + 1]);
                maxY = Math.max(maxY, this.points[i * 2 + 1]);
            }
            int margin = (int)((maxY - minY) / 2.0f);
            this.leftBounds = new Rect((int)minX, (int)minY - margin * 2, (int)maxX + margin, (int)maxY + margin);
            // Right box over points 5..9; its margin is added on the left side instead, mirroring
            // the left box.
            float rightMaxX = this.points[10];
            float rightMaxY = this.points[11];
            float rightMinY = rightMaxY;
            float rightMinX = rightMaxX;
            for (int i = 6; i < 10; ++i) {
                rightMinX = Math.min(rightMinX, this.points[i * 2]);
                rightMaxX = Math.max(rightMaxX, this.points[i * 2]);
                rightMinY = Math.min(rightMinY, this.points[i * 2 + 1]);
                rightMaxY = Math.max(rightMaxY, this.points[i * 2 + 1]);
            }
            int rightMargin = (int)((rightMaxY - rightMinY) / 2.0f);
            this.rightBounds = new Rect((int)rightMinX - rightMargin, (int)rightMinY - rightMargin * 2, (int)rightMaxX, (int)rightMaxY + rightMargin);
            this.syncMatrix();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void drawExtras(final Canvas canvas) {
    }
    
    /**
     * Builds both fill bitmaps: the mask texture is fitted to basePoints like a pattern, drawn
     * scaled into a bitmap the size of the fitted item, blurred, redrawn in white, then
     * color-healed over the brow box from setLandmarks. It runs synchronously from applyParams and
     * on a worker thread from buildMasksAsync.
     */
    public void buildMasks() {
        try {
            final Bitmap maskTexture = ResMgr.getBitmapPath("textures/eyebrow_mask.png", 1);
            this.placeBrows(maskTexture, this.basePoints, this.leftFill, this.rightFill);
            final int[] offset = new int[2];
            final Matrix matrix = new Matrix();
            this.view.getPhotoMatrix().invert(matrix);
            // The fitted item's view size is mapped back through the inverse matrix, so the bitmap
            // is sized in image pixels.
            final int leftWidth = (int)matrix.mapRadius(this.leftFill.getDisplayWidth());
            final int leftHeight = (int)matrix.mapRadius(this.leftFill.getDisplayHeight());
            final Bitmap bitmap = Bitmap.createBitmap(leftWidth, leftHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            final Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(maskTexture, new Rect(0, 0, maskTexture.getWidth(), maskTexture.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            // An eighth of the height in integer division: height 50 gives 6, not 6.25.
            final float leftBlurRadius = leftHeight / 8;
            final Paint leftBlurPaint = new Paint();
            leftBlurPaint.setMaskFilter(new BlurMaskFilter(leftBlurRadius, BlurMaskFilter.Blur.NORMAL));
            // With a blur paint, extractAlpha returns a blurred alpha-only bitmap and writes into
            // offset where to draw it so the spread blur stays aligned; drawn with the white paint
            // it becomes a soft white shape.
            final Bitmap alpha = bitmap.extractAlpha(leftBlurPaint, offset);
            paint.setColor(Color.WHITE);
            // Cleared again so the sharp mask drawn above does not remain under the blurred one.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(alpha, offset[0], offset[1], paint);
            alpha.recycle();
            // The native step gets the whole fill bitmap and the left brow box, in the coordinates
            // setLandmarks received.
            this.applyHealColor(bitmap, this.leftBounds.left, this.leftBounds.top, this.leftBounds.width(), this.leftBounds.height());
            this.leftFill.setBitmap(bitmap, false);
            // flipH changes maskTexture itself, so the right fill is built from the mirrored
            // texture, which is recycled once both sides are done.
            BitmapHelper.flipH(maskTexture);
            final int rightWidth = (int)matrix.mapRadius(this.rightFill.getDisplayWidth());
            final int rightHeight = (int)matrix.mapRadius(this.rightFill.getDisplayHeight());
            final Bitmap rightBitmap = Bitmap.createBitmap(rightWidth, rightHeight, Bitmap.Config.ARGB_8888);
            final Canvas rightCanvas = new Canvas(rightBitmap);
            rightCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            final Paint rightPaint = new Paint();
            rightPaint.setFilterBitmap(true);
            rightCanvas.drawBitmap(maskTexture, new Rect(0, 0, maskTexture.getWidth(), maskTexture.getHeight()), new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight()), rightPaint);
            final float rightBlurRadius = rightHeight / 8;
            final Paint rightBlurPaint = new Paint();
            rightBlurPaint.setMaskFilter(new BlurMaskFilter(rightBlurRadius, BlurMaskFilter.Blur.NORMAL));
            final Bitmap rightAlpha = rightBitmap.extractAlpha(rightBlurPaint, offset);
            rightPaint.setColor(Color.WHITE);
            rightCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            rightCanvas.drawBitmap(rightAlpha, offset[0], offset[1], rightPaint);
            rightAlpha.recycle();
            this.applyHealColor(rightBitmap, this.rightBounds.left, this.rightBounds.top, this.rightBounds.width(), this.rightBounds.height());
            this.rightFill.setBitmap(rightBitmap, false);
            maskTexture.recycle();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs buildMasks on an AsyncTask worker behind the loading indicator; building is set in
     * onPreExecute on the UI thread and cleared in onPostExecute, which also hides the indicator
     * and redraws.
     */
    public void buildMasksAsync() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... params) {
                return this.buildInBackground(params);
            }
            
            @Override
            protected void onPostExecute(final Boolean result) {
                this.onResult(result);
            }
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DecoBrow.this.building = true;
                AppUtil.showLoading(DecoBrow.this.view.context);
            }
            
            // Always reports true; exceptions inside buildMasks are caught and printed there.
            protected Boolean buildInBackground(final Void... params) {
                DecoBrow.this.buildMasks();
                return true;
            }
            
            protected void onResult(final Boolean result) {
                super.onPostExecute(result);
                DecoBrow.this.building = false;
                AppUtil.hideLoading();
                DecoBrow.this.view.invalidate();
            }
        }.execute(new Void[0]);
    }
    
    /**
     * Copies the pixels into an int array, lets NativeFunc.procHealColor change them for the given
     * region and writes them back; setPixels needs a mutable bitmap, as the ones buildMasks
     * creates with createBitmap are.
     */
    public void applyHealColor(final Bitmap bitmap, final int regionLeft, final int regionTop, final int regionWidth, final int regionHeight) {
        try {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            NativeFunc.procHealColor(pixels, width, height, regionLeft, regionTop, regionWidth, regionHeight);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only acts while editing. The right brow gets the touch only when the left one neither
     * started a transform nor was deleted.
     */
    public void onTouchDown(final float x, final float y) {
        try {
            if (this.editing) {
                this.leftBrow.onTouchDown(x, y);
                if (!this.leftBrow.isTransforming() && !this.leftBrow.isDeleted()) {
                    this.rightBrow.onTouchDown(x, y);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Both brows receive each drag; handleTouch calls this only while touchState is 1.
     */
    public void onTouchMove(final float x, final float y) {
        try {
            this.leftBrow.onDrag(x, y);
            this.rightBrow.onDrag(x, y);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onTouchUp() {
        try {
            this.leftBrow.applyPendingTransform();
            this.rightBrow.applyPendingTransform();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Tracks one-finger gestures: down records the point and starts a drag, moves are forwarded
     * only in state 1, a second finger sets state 2 and stops drags until the next down, and up
     * finishes pending transforms and returns to 0. Every event redraws the view.
     */
    public void handleTouch(final MotionEvent motionEvent) {
        try {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    this.touchDown.set(motionEvent.getX(), motionEvent.getY());
                    this.onTouchDown(motionEvent.getX(), motionEvent.getY());
                    this.touchState = 1;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    this.onTouchUp();
                    this.touchState = 0;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (this.touchState == 1) {
                        this.onTouchMove(motionEvent.getX(), motionEvent.getY());
                        break;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    this.touchState = 2;
                    break;
                }
            }
            this.view.invalidate();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
