/*
 * Drives the face retouch tools for the photo shown by Mera_Makeup_Ka_View. getPoint picks a tool
 * by mode number, and setIntensity turns slider values into native calls: modes 1 to 3 go through
 * applyFilter, mode 4 through slimFaceAsync, and mode 6 only sets the brush size. Modes 5 and 6
 * act on a one-finger drag that handleTouch passes to slimRegionAsync or healRegionAsync on
 * release. Native work runs in an AsyncTask that shows a loading indicator, copies the result into
 * view.photo and redraws the view. setLandmarks must run before slimFace, and enterMode, setMatrix
 * and finishEdit keep facePoints in screen space only while editing.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.yubitu.android.YouFace.NativeFunc;

import java.nio.ByteBuffer;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;

public class MakeUp_Face
{
    private Mera_Makeup_Ka_View view;

    /**
     * draw uses dashPaint and outlinePaint for the heal brush circles.
     */
    private Paint blurPaint, outlinePaint, dashPaint, bitmapPaint;
    /**
     * Drag offset from downPoint, recorded only while activeHandle is 0 or more; onTouchDown and
     * clearDrag reset it to zero.
     */
    private float         dragX, dragY;
    /**
     * Tool chosen by getPoint; -1 means no tool, and the switches handle values 1 to 6.
     */
    private int mode       = -1;
    /**
     * Eight (x,y) guide points built by setLandmarks; they are in photo space outside editing and
     * in screen space between enterMode and finishEdit.
     */
    private float[] facePoints = null;
    private int   pendingIndex = -1, strength = 50;
    private String loadedItem  = null;
    /**
     * color is the skin tone from Helpers.skinColors for mode 3; level is the last mode 3 slider
     * value and is also the start value getPoint returns for that mode.
     */
    private int color    = 0x00000000, level = 20;
    private Rect  faceRect    = new Rect();
    private Bitmap cacheBitmap = null;
    /**
     * Two (x,y) anchors, left then right, that slimFace pulls inward.
     */
    private float[] eyePoints  = null;
    private boolean slimHintShown = false, healHintShown = false;
    /**
     * Heal brush diameter in screen pixels; setIntensity sets it to 30 plus the slider value, so
     * it is at least 30 for non-negative values.
     */
    private int brushSize = 80;
    /**
     * ALPHA_8 square mask for healing, kept while its width matches the size asked for.
     */
    private Bitmap brushMask = null;
    private Path brushPath = new Path();
    /**
     * notEditing is true outside enterMode..finishEdit, and it gates both draw and setMatrix.
     */
    private boolean showBrush = false, notEditing = true;
    /**
     * Copy of the photo matrix that facePoints were last mapped with; setMatrix inverts it to take
     * them back to photo space.
     */
    private Matrix savedMatrix = null;
    private int
    activeHandle = -1;
    /**
     * downPoint is where the current touch began; currentPoint is the latest move position.
     */
    private PointF currentPoint = new PointF(), downPoint = new PointF();
    /**
     * 0 means idle, 1 means one finger is down, 2 means a second pointer came down; only state 1
     * triggers a slim or heal on release.
     */
    private int touchState = 0;

    public MakeUp_Face(Mera_Makeup_Ka_View view)
    {
        this.view = view;
        initPaints();
    }

    public void initPaints()
    {
        touchState = 0;
        blurPaint = new Paint();
        blurPaint.setAntiAlias(true);
        blurPaint.setColor(0xFFFFFFFF);
        blurPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(0xFFFFFFFF);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint = new Paint();
        dashPaint.setStrokeWidth(1.5f);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(0xFFFFFFFF);
        dashPaint.setPathEffect(new DashPathEffect(new float[]
                                                           { 10.0f, 5.0f }, 0));
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
    }

    public void draw(Canvas canvas)
    {
        try
        {
            if (!notEditing)
            {
                // While a heal drag is in progress, a dashed circle marks the start and a solid
                // circle follows the finger, both with radius brushSize / 2 in integer division
                // (81 gives 40).
                if (mode == 6 && touchState == 1)
                {
                    canvas.drawCircle(downPoint.x, downPoint.y, brushSize / 2, dashPaint);
                    canvas.drawCircle(currentPoint.x, currentPoint.y, brushSize / 2, outlinePaint);
                }
                if (showBrush)
                    drawExtras(canvas);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Switches the tool and returns the slider start value in point.x. Example: in mode 6 with
     * brushSize 80 it returns 50, because setIntensity adds 30 back. Mode 5 returns 0.
     */
    public Point getPoint(int newMode)
    {
        Point point = new Point();

        mode = newMode;
        pendingIndex = -1;
        loadedItem = null;

        int val = 0;
        switch(mode)
        {
            case 1: val = 30; break;
            case 2: val = 20; break;
            case 3: val = level; break;
            case 4: val = 1; break;
            case 5:
                // The handle is placed once per editing session, a third of the way into the photo
                // rect. enterMode clears the flag so it shows again next time.
                if (!slimHintShown)
                {
                    RectF rect = view.getPhotoRect();
                    float x = rect.left + rect.width() / 3;
                    float y = rect.top + rect.height() / 3;

                    view.showHint(x, y, R.drawable.gdbtn_handle2);
                    slimHintShown = true;
                }
                break;
            case 6:
                val = brushSize - 30;
                if (!healHintShown)
                {
                    RectF rect = view.getPhotoRect();
                    float x = rect.left + rect.width() / 3;
                    float y = rect.top + rect.height() / 3;

                    view.showHint(x, y, R.drawable.gdbtn_handle1);
                    healHintShown = true;
                }
                break;
        }
        point.x = val;

        return point;
    }

    public void onFacePointsSet()
    {
    }

    /**
     * Maps facePoints from photo space into screen space with a copy of the current photo matrix.
     * The copy is what setMatrix later inverts, so it must be taken here. If facePoints is
     * still null, mapPoints throws and the catch swallows it, after the flags are already reset.
     */
    public void enterMode()
    {
        try
        {
            notEditing = false;

            slimHintShown = false;
            healHintShown = false;

            showBrush = false;
            mode = -1;
            savedMatrix = new Matrix(view.getPhotoMatrix());
            touchState = 0;
            savedMatrix.mapPoints(facePoints);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Undoes enterMode by mapping facePoints back through the inverse of the current photo
     * matrix. This assumes setMatrix kept them in step with that matrix.
     */
    public void finishEdit(boolean applied)
    {
        try
        {
            notEditing = true;
            Matrix invMatrix = new Matrix();
            view.getPhotoMatrix().invert(invMatrix);
            invMatrix.mapPoints(facePoints);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs NativeFunc.procSkinRetouch(opt, val) off the UI thread, copies the result into
     * view.photo and redraws; setIntensity passes opt 0 for mode 1, 1 for mode 2 and 2 for mode 3.
     */
    public void applyFilter(final int opt, final int val, final int color)
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            String message = "";

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // onPreExecute and onPostExecute run on the UI thread, so the loading indicator
                // brackets the background work.
                AppUtil.showLoading(view.context);
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                NativeFunc.procSkinRetouch(opt, val);
                Helpers.nativeGetPhoto(view.photo, 2);
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean success)
            {
                super.onPostExecute(success);
                AppUtil.hideLoading();
                view.invalidate();
            }
        }.execute();
    }

    /**
     * Builds a soft round alpha mask of size by size pixels for healRegion.
     */
    public void createBrushMask(int size)
    {
        try
        {
            if (brushMask == null)
                brushMask = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
            else
            {
                // Returning early when the width already matches lets strokes at the same zoom
                // reuse the mask instead of rebuilding it.
                if (brushMask.getWidth() == size)
                    return;
                // The old bitmap is recycled before a new one of the new size replaces it.
                brushMask.recycle();
                brushMask = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
            }
            float halfSize = size / 2.0f;
            // The blur radius is 10% of size: size 100 gives halfSize 50, blurRadius 10 and a disc
            // of radius 40, so the blurred edge stays inside the bitmap.
            float blurRadius = 20.0f * halfSize / 100.0f;

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFFFFFFFF);
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

            Canvas canvas = new Canvas(brushMask);
            // Clears every pixel to transparent, so only the blurred disc carries alpha.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawCircle(halfSize, halfSize, halfSize - blurRadius, paint);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pulls both sides of the face inward from the eye anchor points. sz is slim percent of half
     * the eye span. Example: eyes 200 px apart and slim 50 give w 100 and sz 50, so each side
     * moves 50 px inward and 25 px up. Needs setLandmarks to have run first, or eyePoints is
     * null.
     */
    public void slimFace(int slim)
    {
        try
        {
            int w = (int)(eyePoints[2] - eyePoints[0]) / 2;
            int sz = (int)(w * (slim / 100.0));
            NativeFunc.procImageSlim((int)eyePoints[0], (int)eyePoints[1], (int)eyePoints[0]+sz, (int)eyePoints[1]-sz/2, 1);
            NativeFunc.procImageSlim((int)eyePoints[2], (int)eyePoints[3], (int)eyePoints[2]-sz, (int)eyePoints[3]-sz/2, 2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * slimFace does not refresh view.photo itself, so this task copies the native result in after
     * slimming.
     */
    public void slimFaceAsync(final int slim)
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                AppUtil.showLoading(view.context);
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                slimFace(slim);
                Helpers.nativeGetPhoto(view.photo, 2);
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean success)
            {
                super.onPostExecute(success);
                AppUtil.hideLoading();
                view.invalidate();
            }
        }.execute();
    }

    /**
     * slimRegion already copies the result into view.photo, so the background step only calls it.
     */
    public void slimRegionAsync(final float x1, final float y1, final float x2, final float y2)
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                AppUtil.showLoading(view.context);
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                slimRegion(x1, y1, x2, y2);
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean success)
            {
                super.onPostExecute(success);
                AppUtil.hideLoading();
                view.invalidate();
            }
        }.execute();
    }

    /**
     * healRegion copies the result into view.photo itself, so the background step only calls it.
     */
    public void healRegionAsync(final float x1, final float y1, final float x2, final float y2)
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                AppUtil.showLoading(view.context);
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                healRegion(x1, y1, x2, y2);
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean success)
            {
                super.onPostExecute(success);
                AppUtil.hideLoading();
                view.invalidate();
            }
        }.execute();
    }

    /**
     * Maps a screen-space drag into photo coordinates through the inverse photo matrix before the
     * native slim. Example: with a matrix that only scales by 2, a drag from (100,100) to
     * (140,100) becomes (50,50) to (70,50).
     */
    public void slimRegion(float x1, float y1, float x2, float y2)
    {
        try
        {
            Matrix m = new Matrix();
            view.getPhotoMatrix().invert(m);
            float[] values = { x1, y1, x2, y2 };
            m.mapPoints(values);
            NativeFunc.procImageSlim((int)values[0], (int)values[1], (int)values[2], (int)values[3], 0);
            Helpers.nativeGetPhoto(view.photo, 2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void healRegion(float x1, float y1, float x2, float y2)
    {
        try
        {
            Matrix m = new Matrix();
            view.getPhotoMatrix().invert(m);
            // mapRadius turns the screen brush size into photo pixels: at zoom 2, brushSize 80
            // gives sz 40.
            int sz = (int) m.mapRadius(brushSize);
            createBrushMask(sz);
            float[] values = { x1, y1, x2, y2 };
            m.mapPoints(values);
            // Shifts each point by half the mask size, so each coordinate becomes the top-left of
            // a mask square centred on the touch; x 100 with sz 40 becomes 80.
            int ix1 = (int) (values[0]-sz/2.0f);
            int iy1 = (int) (values[1]-sz/2.0f);
            int ix2 = (int) (values[2]-sz/2.0f);
            int iy2 = (int) (values[3]-sz/2.0f);

            // ByteBuffer.allocate gives a buffer backed by a heap array, so array() can hand the
            // mask bytes to the native call.
            ByteBuffer buffer = ByteBuffer.allocate(brushMask.getByteCount());
            brushMask.copyPixelsToBuffer(buffer);
            NativeFunc.procImageHeal(ix1, iy1, ix2, iy2, sz, 0, buffer.array());
            Helpers.nativeGetPhoto(view.photo, 2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Ends the current tool. view.photo is reloaded through nativeGetPhoto with 3 only when the
     * edit is not applied; in both cases the mode and brush flag are cleared.
     */
    public void commitEdit(boolean applied)
    {
        if (!applied)
            Helpers.nativeGetPhoto(view.photo, 3);
        mode = -1;
        showBrush = false;
        view.invalidate();
    }

    /**
     * Only skin tone mode 3 reacts: it takes the colour at item.index from Helpers.skinColors and
     * reapplies it at the current level.
     */
    public void applyStudioItem(MeraM_Studio.EffectItem item)
    {
        if (mode == 3)
        {
            color = Helpers.skinColors[item.index];
            applyFilter(2, level, color);
        }
    }

    /**
     * showBrush gates drawExtras in draw and the drag reset in onTouchDown.
     */
    public void setEditing(boolean draw)
    {
        showBrush = draw;
    }

    public void setIntensity(int type, int value)
    {
        strength = value;

        switch(mode)
        {
            case 1: applyFilter(0, value, 0); break;
            case 2: applyFilter(1, value, 0); break;
            case 3:
                level = value;
                applyFilter(2, level, color);
                break;
            case 4:
                slimFaceAsync(value);
                break;
            case 6:
                // Inverse of getPoint's brushSize - 30, so slider 50 gives brushSize 80. Mode 5
                // has no case here, so the slider only updates strength and redraws.
                brushSize = 30 + value;
                break;
        }
        view.invalidate();
    }

    /**
     * While editing, each facePoint goes back to photo space through the inverse of savedMatrix
     * and then forward through newMatrix, so the points follow the image when it is zoomed or
     * panned.
     */
    public void setMatrix(Matrix newMatrix)
    {
        try
        {
            if (!notEditing)
            {
                Matrix m = new Matrix();
                savedMatrix.invert(m);
                m.mapPoints(facePoints);
                newMatrix.mapPoints(facePoints);
                // The matrix is stored as a copy, so the next call inverts the matrix the points
                // were actually mapped with, even if the caller changes its own matrix.
                savedMatrix = new Matrix(newMatrix);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Expects the 140-float landmark array: 68 (x,y) points, then the face box at 136–139. It
     * derives 8 guide points into facePoints and 2 anchor points into eyePoints, each midway
     * between the face box side and the outer eye corner (36, 45), halfway down to the nose tip
     * (30). A shorter array throws, and the exception is caught with the fields left half set.
     */
    public void setLandmarks(float[] points)
    {
        try
        {
            faceRect.set((int)points[136], (int)points[137], (int)points[138], (int)points[139]);
            facePoints = new float[16];

            float w = faceRect.width();
            float h = faceRect.height();
            float my = (points[27] + points[9]) / 2.0f;
            float dy = points[14] - points[8];
            float x = (points[136] + points[138]) / 2.0f, y = points[137] - h / 8.0f;
            int i = 0;
            // The first pair sits either side of the box centre, w/10 away horizontally, so a 200
            // px wide box gives ±20; it is placed h/8 above the box top.
            facePoints[i++] = x - w / 10.0f;
            facePoints[i++] = y - (points[27] - my) / 2.0f;
            facePoints[i++] = x + w / 10.0f;
            facePoints[i++] = y + (points[27] - my) / 2.0f;
            // Two-thirds of the way from points[26] to the box's right edge: 300 and 360 give 340.
            x = points[26] + (faceRect.right - points[26]) / 1.5f;
            y = points[27];
            facePoints[i++] = x;
            facePoints[i++] = y - h / 8.0f;
            facePoints[i++] = x;
            facePoints[i++] = y + h / 4.0f;
            x = points[0];
            y = points[1] + h / 32;
            facePoints[i++] = x + w / 12.0f;
            facePoints[i++] = y - (points[9] - my) / 2.0f;
            facePoints[i++] = x - w / 12.0f;
            facePoints[i++] = y + (points[9] - my) / 2.0f;
            // Mirrors the right side: two-thirds of the way from points[8] to the box's left edge.
            x = points[8] - (points[8] - faceRect.left) / 1.5f;
            y = points[9];
            facePoints[i++] = x;
            facePoints[i++] = y + h / 4.0f;
            facePoints[i++] = x;
            facePoints[i++] = y - h / 8.0f;

            eyePoints = new float[4];
            i = 0;
            eyePoints[i++] = (points[136]+points[72])/2.0f;
            eyePoints[i++] = (points[73]+points[61])/2.0f;
            eyePoints[i++] = (points[138]+points[90])/2.0f;
            eyePoints[i++] = (points[91]+points[61])/2.0f;

            onFacePointsSet();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void drawExtras(Canvas canvas)
    {
    }

    /**
     * A press resets the handle and drag offset only when showBrush is on.
     */
    public void onTouchDown(float x, float y)
    {
        try
        {
            if (showBrush)
            {
                activeHandle = -1;
                dragX = 0.0f;
                dragY = 0.0f;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onTouchMove(float x, float y)
    {
        try
        {
            // The offset is measured from downPoint, which handleTouch sets before any move.
            float dx = x - downPoint.x;
            float dy = y - downPoint.y;
            if (activeHandle >= 0)
            {
                dragX = dx;
                dragY = dy;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void clearDrag()
    {
        try
        {
            activeHandle = -1;
            dragX = 0.0f;
            dragY = 0.0f;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void handleTouch(MotionEvent event)
    {
        try
        {
            // Masking strips the pointer index bits, so ACTION_POINTER_DOWN matches whichever
            // extra finger goes down.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    // downPoint is set before onTouchDown and before touchState becomes 1, so
                    // later moves and the release measure from this press.
                    downPoint.set(event.getX(), event.getY());
                    onTouchDown(event.getX(), event.getY());
                    touchState = 1;
                    break;
                case MotionEvent.ACTION_UP:
                    // Slim or heal fires only if the gesture stayed single-finger; a second
                    // pointer sets touchState to 2, and the drag is then dropped on release.
                    if (touchState == 1 && mode == 5)
                        slimRegionAsync(downPoint.x, downPoint.y, event.getX(), event.getY());
                    else if (touchState == 1 && mode == 6)
                        healRegionAsync(downPoint.x, downPoint.y, event.getX(), event.getY());
                    clearDrag();
                    touchState = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = 2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // currentPoint updates on every move, so the solid brush circle in draw
                    // follows the finger.
                    currentPoint.set(event.getX(), event.getY());
                    if (touchState == 1)
                        onTouchMove(event.getX(), event.getY());
                    break;
            }
            // Redraws after every event so the brush circles track the touch.
            view.invalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
