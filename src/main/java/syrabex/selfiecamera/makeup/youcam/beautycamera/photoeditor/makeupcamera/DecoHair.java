/*
 * Overlays a hair-style bitmap on a face photo, fitted to face landmarks and tinted through a
 * colour matrix. setLandmarks must run first: it keeps four landmarks plus a handle point and
 * stores the photo matrix, so that setMatrix can keep them in view space as the photo moves.
 * loadHairBitmap, reached through applyStudioItem, applyHair or setHairColor, scales a template so
 * its reference points meet those landmarks and renders it into hairBitmap. imagePaint's colour
 * filter applies tint and brightness at draw and bake time. handleTouch either moves the hair with
 * a handle or sends a dragged rectangle to a native pixel filter on a background task, while mode
 * decides whether studio items and sliders change the style (1) or the colour (2).
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.Toast;

import com.yubitu.android.YouFace.NativeFunc;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;

public class DecoHair
{
    /**
     * Supplies the photo matrix, context, hint display and invalidation used throughout.
     */
    private Mera_Makeup_Ka_View view;

    /**
     * Used only to render the template into hairBitmap, with no colour filter, so the stored
     * pixels stay untinted.
     */
    private Paint hairPaint;
    /**
     * Holds the colour filter built by updateColorFilter, so tint and brightness are applied at
     * draw and bake time. The handle bitmap is drawn with it too.
     */
    private Paint imagePaint;
    private Paint borderPaint;
    private Paint dashPaint;

    /**
     * 1 routes studio items and sliders to style and brightness, 2 routes them to colour, and -1
     * ignores them.
     */
    private int mode = -1;
    private int kind = 1;

    /**
     * Ten floats: landmarks 0, 27, 16 and 62 and then the handle, as x,y pairs. They are kept in
     * view space except briefly inside loadHairBitmap.
     */
    private float[] points = null;

    private Bitmap hairBitmap = null;

    /**
     * Size class of the current hairBitmap. When a template of the other class is loaded, the
     * bounds are fitted again.
     */
    private boolean smallSize = true;
    private float angle = 0;
    /**
     * View-space rectangle the hair bitmap is stretched into. It matches the bitmap's pixel size
     * in image space.
     */
    private RectF hairBounds = new RectF();

    private int styleIndex = 0;
    /**
     * -1 means no colour item has been picked.
     */
    private int colorIndex = -1;

    private int hairColor = 0;
    private int brightness = 0;
    private int huePercent = 0;

    private Bitmap handleBitmap = null;
    private boolean hintShown = false;
    private boolean handleEnabled = false;
    private boolean editing = true;

    /**
     * Scratch rectangles shared by draw, drawHandle, bake and loadHairBitmap. draw finishes with
     * them before it calls drawHandle.
     */
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    private float handleRadius = 5;

    /**
     * Photo matrix the current view-space points were mapped with, so setMatrix can undo it.
     */
    private Matrix baseMatrix = null;
    /**
     * 0 while the handle is being dragged, -1 otherwise.
     */
    private int dragIndex = -1;
    private float offsetX;
    private float offsetY;
    private PointF touchDown = new PointF();

    // 0 = none, 1 = single-finger drag, 2 = multi-touch
    private int touchState = 0;

    public DecoHair(Mera_Makeup_Ka_View view)
    {
        this.view = view;
        initPaints();
    }

    public void initPaints()
    {
        touchState = 0;

        // Half the side of the handle bitmap. The touch hit radius is this plus 10 px.
        handleRadius = AppUtil.dp2Px(12);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        dashPaint = new Paint();
        dashPaint.setStrokeWidth(1.5f);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.parseColor("#a7a7a7"));
        // Dashes 10 px long with 5 px gaps, for the ring around the handle.
        PathEffect effects = new DashPathEffect(new float[]{10, 5}, 0);
        dashPaint.setPathEffect(effects);

        hairPaint = new Paint();
        hairPaint.setAntiAlias(true);
        hairPaint.setDither(true);
        hairPaint.setFilterBitmap(true);

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setDither(true);
        imagePaint.setFilterBitmap(true);
    }

    public void setHandleBitmap(Bitmap bitmap)
    {
        this.handleBitmap = bitmap;
    }

    public void release()
    {
        try {
            styleIndex = 0;
            colorIndex = -1;
            hairColor = 0;
            brightness = 0;

            // Frees the bitmap and clears the filter so the next loadHairBitmap has to fit and
            // allocate again.
            if(this.hairBitmap != null)
                this.hairBitmap.recycle();
            this.hairBitmap = null;
            imagePaint.setColorFilter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void draw(Canvas canvas)
    {
        if(hairBitmap != null) {

            try {
                dstRect.set(hairBounds);
                // During a handle drag the hair preview follows the finger by the same offset as
                // the handle. onTouchUp commits the offset.
                if(dragIndex >= 0)
                    dstRect.offset(offsetX, offsetY);
                srcRect.set(0, 0, hairBitmap.getWidth(), hairBitmap.getHeight());
                canvas.drawBitmap(hairBitmap, srcRect, dstRect, imagePaint);
                if(MeraM_Studio.showLandmarks)
                    canvas.drawRect(dstRect, borderPaint);

                if(handleEnabled) {
                    drawHandle(canvas);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getHairBitmap()
    {
        return hairBitmap;
    }

    public void applyHair(int index, String name, int progress)
    {
        try {
            float[] hsv = new float[3];
            // progress 0–100 maps to hue 0–360 at full saturation and value, then each channel is
            // halved. For example, 50 gives hue 180, which is (0,255,255) and becomes (0,127,127).
            // Color.rgb sets alpha to 0xff, so the result is never 0 and loadHairBitmap re-applies
            // the tint.
            hsv[0] = 360 * progress / 100f;
            hsv[1] = 1;
            hsv[2] = 1;
            int hueColor = Color.HSVToColor(hsv);
            hairColor = Color.rgb((int)(Color.red(hueColor)/2f), (int)(Color.green(hueColor)/2f), (int)(Color.blue(hueColor)/2f));
            styleIndex = index;
            loadHairBitmap(name, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadHairBitmap(String name, boolean showhint)
    {
        try {
            Bitmap template = ResMgr.getBitmapPath("face_hairs/" + name + ".png", 1);
            int width = template.getWidth();
            int height = template.getHeight();
            boolean small_size = false;
            // Templates shorter than 650 px use the first reference-point set, and taller ones use
            // the second.
            if(height < 650)
                small_size = true;


            // A bitmap of the same size class is reused: its bounds stay fixed and only its pixels
            // are redrawn below.
            if(hairBitmap == null || small_size != smallSize) {

                // Template pixel positions, as x,y pairs, that line up with landmarks 0, 27, 16
                // and 62.
                float[] defHairPoints = {167, 355, 295, 361, 429, 360, 292, 486};   // for large images full length
                float[] defHairPoints1 = {200, 250, 292, 254, 387, 254, 289, 344};
                if(!small_size)
                    defHairPoints = defHairPoints1;

                float drawWidth;
                Matrix inv = new Matrix();
                view.getPhotoMatrix().invert(inv);
                // Brings the landmarks back to image space so the bitmap is sized in photo pixels.
                inv.mapPoints(points);

                drawWidth = AppUtil.spacing(defHairPoints[0], defHairPoints[1], defHairPoints[4], defHairPoints[5]);
                // ratio compares the face's landmark 0–16 width with the template's matching
                // width. For example, template points (167,355) and (429,360) are about 262 px
                // apart, so a face 131 px wide gives a ratio of 0.5 and a left edge 83.5 px left
                // of landmark 0.
                float ratio = AppUtil.spacing(points[0], points[1], points[4], points[5]) / drawWidth;

                float leftD = points[0] - defHairPoints[0] * ratio;
                float rightD = points[4] + (width - defHairPoints[4]) * ratio;
                float topD = points[3] - defHairPoints[3] * ratio;
                float bottomD = points[3] + (height - defHairPoints[3]) * ratio;

                if(!small_size) {
                    leftD = points[0] - defHairPoints[0] * ratio;
                    rightD = points[4] + (width - defHairPoints[4]) * ratio;
                    topD = points[7] - defHairPoints[7] * ratio;
                    bottomD = points[7] + (height - defHairPoints[7]) * ratio;
                }
                hairBounds.set(leftD, topD, rightD, bottomD);

                width = (int)hairBounds.width();
                height = (int)hairBounds.height();
                if(hairBitmap != null) {
                    hairBitmap.recycle();
                }
                hairBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                smallSize = small_size;

                // Back to view space for drawing and touch handling.
                view.getPhotoMatrix().mapRect(hairBounds);
                view.getPhotoMatrix().mapPoints(points);
            }

            Canvas canvas = new Canvas(hairBitmap);
            // Clears the previous style before the new template is drawn.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            width = template.getWidth();
            height = template.getHeight();
            Rect rect = new Rect(0,0, width, height);
            srcRect.set(0, 0, hairBitmap.getWidth(), hairBitmap.getHeight());

            float px = srcRect.width() / 2;
            float py = srcRect.height() / 2;
            // Tall templates rotate about a pivot one sixth of the height above the centre.
            if(!small_size)
                py = py - srcRect.height()/6;

            canvas.save();
            // canvas.rotate takes degrees. This tilts the template to the angle between landmarks
            // 0 and 16.
            canvas.rotate(angle, px, py);
            canvas.drawBitmap(template, rect, srcRect, hairPaint);
            canvas.restore();

            template.recycle();

            // Rebuilds the filter so an existing tint carries over to the new style.
            if(hairColor != 0)
                setHairColor(hairColor);
            // The hint is shown once per enterMode.
            if (showhint && !hintShown) {
                view.showHint(hairBounds.left, hairBounds.top + hairBounds.height()/3, R.drawable.hint_hair);
                hintShown = true;
            }
        } catch (Exception e) {
            Toast.makeText(view.context, "Error occurred!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void updateColorFilter()
    {
        try {
            // Equals brightness. Each of R, G and B is scaled by 1 + brightness/100.
            float contrast = brightness/100f * 100;
            int r = (hairColor & 0xff0000);
            r /= 0xffff;                // red component
            int g = (hairColor & 0xff00);
            g /= 0xff;
            int b = (hairColor & 0xff);
            // A colour of 0 means no tint: only the brightness scale remains.
            if(hairColor == 0) {
                r = 0;
                g = 0;
                b = 0;
            }
            else {
                int min_cpt = Math.min(r, g);
                min_cpt = Math.min(min_cpt, b);
            }

            float contrast_scale = contrast / 100;
            float coefficientL = 1 + contrast_scale;                // luminance coefficient
            // Half of each channel is added as an offset in the 0–255 range, and the result is
            // clamped. For example, with brightness 20 and red 127: R' = 1.2·R + 63.
            float[] mat = new float[] {
                    coefficientL, 0,            0,          0, r/2,
                    0,            coefficientL, 0,          0, g/2,
                    0,            0,            coefficientL,0, b/2,
                    0,            0,            0,          1, 0
            };

            imagePaint.setColorFilter(new ColorMatrixColorFilter(mat));
            view.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHairColor(int value)
    {
        // Choosing a colour with no style loaded first loads Hair_01 and shows the hint.
        if(hairBitmap == null) {
            loadHairBitmap("Hair_01", true);
        }

        hairColor = value;
        updateColorFilter();
    }

    public void setBrightness(int value) {
        brightness = value;
        updateColorFilter();
    }

    /**
     * Also switches mode, so later items and sliders act on what the returned values describe.
     * Modes other than 1 and 2 return (0,0).
     */
    public Point getPoint(int mode)
    {
        Point point = new Point();
        this.mode = mode;
        if(mode == 1) {
            point.x = brightness;
            point.y = styleIndex;
        }
        else if(mode == 2) {
            point.x = huePercent;
            point.y = colorIndex;
        }
        return point;
    }


    /**
     * Stores the current photo matrix as the base that setMatrix later undoes, drops any loaded
     * hair, and moves the landmark points into view space. It expects points to be in image space
     * on entry.
     */
    public void updateMatrix()
    {
        try {
            baseMatrix = new Matrix(view.getPhotoMatrix());

            touchState = 0;
            release();

            baseMatrix.mapPoints(points);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enterMode()
    {
        try {
            editing = false;
            hintShown = false;
            handleEnabled = false;
            touchState = 0;
            // Editing starts in style mode.
            mode = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When save is true, the bitmap and its colour settings are kept. Otherwise everything is
     * released.
     */
    public void finishEdit(boolean save)
    {
        try {
            editing = true;
            handleEnabled = false;
            // -1 makes applyStudioItem and setIntensity do nothing until getPoint or enterMode
            // sets a mode again.
            mode = -1;

            if(!save) {
                if(hairBitmap != null)
                    hairBitmap.recycle();
                hairBitmap = null;
                hairColor = 0;
                brightness = 0;
                imagePaint.setColorFilter(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commitEdit(boolean active)
    {
    }

    public void applyStudioItem(MeraM_Studio.EffectItem item)
    {
        if(mode == 1) {
            // Item 0 is "no hair": it drops the bitmap and all colour settings.
            if (item.index == 0) {
                if(hairBitmap != null)
                    hairBitmap.recycle();
                hairBitmap = null;
                styleIndex = 0;
                colorIndex = -1;
                hairColor = 0;
                brightness = 0;
                imagePaint.setColorFilter(null);
            } else {
                styleIndex = item.index;
                // The item label is the template file name under face_hairs.
                loadHairBitmap(item.label, true);
            }
        }
        else if(mode == 2) {
            if(item.index == 0) {
                // Item 0 removes the tint but keeps brightness.
                colorIndex = 0;
                setHairColor(0);
            }
            else {
                colorIndex = item.index;
                setHairColor(Helpers.hairColors[item.index]);
            }
        }
        view.invalidate();
    }

    public void setEditing(boolean enabled)
    {
        handleEnabled = enabled;

        if(hairBitmap != null) {
            // Shows a guide only when there is hair to move.
            Toast.makeText(view.context, AppUtil.getStringRS(R.string.strguide13), Toast.LENGTH_LONG).show();

        }
    }

    public void setProgress(int tag, int progress)
    {
        setIntensity(tag, progress);
    }

    /**
     * Mode 1 sends the slider value to brightness. Mode 2 turns it into a hue, the same way
     * applyHair does.
     */
    public void setIntensity(int tag, int progress)
    {
        if(mode == 1) {
            setBrightness(progress);
        }
        else if(mode == 2) {

            float[] hsv = new float[3];
            hsv[0] = 360f * progress / 100f;
            hsv[1] = 1;
            hsv[2] = 1;
            int hueColor = Color.HSVToColor(hsv);
            int rgb888 = Color.rgb((int)(Color.red(hueColor)/2.0f), (int)(Color.green(hueColor)/2.0f), (int)(Color.blue(hueColor)/2.0f));

            setHairColor(rgb888);
        }
    }

    /**
     * Maps the points and bounds back to image space with the stored matrix, then forward with the
     * new one, so the hair stays attached to the photo as it pans or zooms. baseMatrix must
     * already be set by setLandmarks.
     */
    public void setMatrix(Matrix matrix)
    {
        try {
            Matrix mat = new Matrix();
            baseMatrix.invert(mat);
            mat.mapRect(hairBounds);
            mat.mapPoints(points);
            matrix.mapRect(hairBounds);
            matrix.mapPoints(points);
            baseMatrix = new Matrix(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * points layout: 0-1 is landmark 0, 2-3 is landmark 27, 4-5 is landmark 16, 6-7 is landmark
     * 62, and 8-9 is the handle. landmarks must hold at least 63 x,y pairs.
     */
    public void setLandmarks(float[] landmarks)
    {
        try {
            points = new float[5 * 2];
            points[0] = landmarks[0];
            points[1] = landmarks[1];
            points[2] = landmarks[27 * 2];
            points[3] = landmarks[27 * 2 + 1];
            points[4] = landmarks[16 * 2];
            points[5] = landmarks[16 * 2 + 1];
            points[6] = landmarks[62 * 2];
            points[7] = landmarks[62 * 2 + 1];

            // handle position: above point 27 by the distance between points 27 and 62
            float offy = AppUtil.spacing(points[2], points[3], points[6], points[7]);
            points[9] = points[3] - offy;
            // x comes from AppUtil.getXPos with the new y and landmarks 27 and 62.
            points[8] = AppUtil.getXPos(points[9], points[2], points[3], points[6], points[7]);

            // Stored for loadHairBitmap, which rotates the template by it.
            angle = AppUtil.rotate(points[0], points[1], points[4], points[5]);
            updateMatrix();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void drawHandle(Canvas canvas)
    {
        try {
            // The handle follows the drag offset live, just as draw offsets the hair.
            float cx = points[8] + offsetX;
            float cy = points[9] + offsetY;

            if(handleBitmap != null) {
                dstRect.set(cx - handleRadius, cy - handleRadius, cx + handleRadius, cy + handleRadius);
                srcRect.set(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
                canvas.drawBitmap(handleBitmap, srcRect, dstRect, imagePaint);
            }
            canvas.drawCircle(cx, cy, 2, borderPaint);
            // Small solid dot in the centre and a dashed ring 1.5 handle radii wide.
            canvas.drawCircle(cx, cy, 3.0f * handleRadius / 2.0f, dashPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bake(Canvas canvas)
    {
        try {
            // Draws onto a canvas in photo pixel space: the bounds are mapped to image space for
            // the draw, then mapped back, so the photo matrix must not change between the two
            // mappings.
            if (hairBitmap != null) {
                Matrix mat = new Matrix();
                view.getPhotoMatrix().invert(mat);
                mat.mapRect(hairBounds);
                srcRect.set(0, 0, hairBitmap.getWidth(), hairBitmap.getHeight());
                canvas.drawBitmap(hairBitmap, srcRect, hairBounds, imagePaint);

                view.getPhotoMatrix().mapRect(hairBounds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void eraseRegion(final float left, final float top, final float right, final float bottom)
    {
        // Acts only when both touch points lie inside the hair, whatever the drag direction.
        if(!hairBounds.contains(left, top, right, bottom))
            return;

        AsyncTask task = new AsyncTask()
        {
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading indicator runs from here until finishErase hides it.
                AppUtil.showLoading(view.context);
            }

            protected Object doInBackground(Object[] params) {
                return erase((Void[])params);
            }

            protected void onPostExecute(Object result) {
                finishErase((Boolean)result);
            }

            protected Boolean erase(Void... params)
            {
                try {
                    Matrix mat = new Matrix();
                    view.getPhotoMatrix().invert(mat);
                    // Both touch points and the hair's top-left corner are mapped to image space.
                    float[] tpoints = {left, top, right, bottom, hairBounds.left, hairBounds.top};
                    mat.mapPoints(tpoints);

                    int[] slims = new int[4];
                    // Gives start and end points in hairBitmap pixels, because the bitmap's size
                    // equals the bounds in image space. For example, a corner at (100,50) with
                    // touches at (130,90) and (160,120) gives {30,40,60,70}.
                    for (int i = 0; i < slims.length; i++) {
                        if (i % 2 == 0)
                            slims[i] = (int) (tpoints[i] - tpoints[4]);
                        else
                            slims[i] = (int) (tpoints[i] - tpoints[5]);
                    }
                    applySlimFilter(hairBitmap, slims);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returns true even when the filter fails. onPostExecute casts this value.
                return Boolean.valueOf(true);
            }

            protected void finishErase(Boolean result)
            {
                super.onPostExecute(result);
                AppUtil.hideLoading();
                // Redraws with the modified pixels.
                view.invalidate();
            }
        };
        task.execute(new Void[0]);
    }

    public void onTouchDown(float x, float y)
    {
        try {

            if(handleEnabled) {

                dragIndex = -1;
                offsetX = offsetY = 0;
                float cx = points[8];
                float cy = points[9];

                // The drag starts only near the handle. Elsewhere dragIndex stays -1, so the
                // gesture can become an erase.
                if (AppUtil.spacing(x, y, cx, cy) < handleRadius + 10)
                    dragIndex = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTouchMove(float x, float y)
    {
        try {

            // The offset is measured from the ACTION_DOWN position that handleTouch stores before
            // calling onTouchDown.
            float dx = x - touchDown.x;
            float dy = y - touchDown.y;
            if(dragIndex >= 0) {
                offsetX = dx;
                offsetY = dy;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTouchUp()
    {
        try {
            // Commits the drag: the bounds and all five points, including the handle, move
            // together.
            if(dragIndex >= 0) {
                hairBounds.offset(offsetX, offsetY);
                int count = points.length / 2;
                for(int i = 0; i < count; i++) {
                    points[i*2] += offsetX;
                    points[i*2+1] += offsetY;
                }
            }
            dragIndex = -1;
            offsetX = offsetY = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleTouch(MotionEvent event)
    {
        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    touchDown.set(event.getX(), event.getY());
                    onTouchDown(event.getX(), event.getY());
                    // State 1 allows move tracking and the erase gesture at release.
                    touchState = 1;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A second finger stops move tracking and the erase gesture until the final
                    // ACTION_UP.
                    touchState = 2;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP: {

                    // A one-finger gesture that did not grab the handle is a candidate erase
                    // rectangle.
                    if (touchState == 1 && dragIndex < 0) {
                        float minDif = AppUtil.dp2Px(5);
                        float xDif = Math.abs(event.getX() - touchDown.x);
                        float yDif = Math.abs(event.getY() - touchDown.y);

                        // A release within 5 dp of the press on both axes counts as a tap and does
                        // nothing.
                        if (xDif < minDif && yDif < minDif) {

                        } else {
                            eraseRegion(touchDown.x, touchDown.y, event.getX(), event.getY());
                        }
                    }

                    // Runs after the erase check, because onTouchUp resets dragIndex.
                    onTouchUp();
                    touchState = 0;
                    break;
                }
                case MotionEvent.ACTION_MOVE:

                    if (touchState == 1)
                        onTouchMove(event.getX(), event.getY());
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean applySlimFilter(Bitmap b, int[] slims)
    {
        try {
            int width = b.getWidth();
            int height = b.getHeight();
            // Allocates one int per pixel in ARGB form. For example, 600×800 needs 480,000 ints.
            int[] srcArray = new int[width * height];
            b.getPixels(srcArray, 0, width, 0, 0, width, height);
            // The array is rewritten in place using the four slims coordinates. It is written back
            // only if the native call returns without an exception.
            NativeFunc.imageSlimFilter(srcArray, width, height, slims);
            b.setPixels(srcArray, 0, width, 0, 0, width, height);
            return true;

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned on out-of-memory or any exception. In both cases the bitmap is left unchanged.
        return false;
    }

}
