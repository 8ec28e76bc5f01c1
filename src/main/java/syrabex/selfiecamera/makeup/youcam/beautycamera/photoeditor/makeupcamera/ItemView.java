/*
 * Draws one overlay image, or a stack of bitmaps with per-layer alphas, inside an editable
 * rectangle with a dashed border and touch handles, and turns touches into moves, edge resizes and
 * rotations. A gesture runs onTouchDown, then onDrag any number of times, then
 * applyPendingTransform. onTouchDown picks the dragMode bits from where the finger lands, and
 * onDrag stores pending offsets or a pending angle without touching the committed rectangle.
 * getDisplayRect and draw show the committed baseRect plus those pending values, and
 * applyPendingTransform folds them into baseRect and rotation. drawMapped and transformBounds
 * render or remap the same rectangle through a Matrix.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;

public class ItemView {
    /**
     * Static, so shared by every instance: the extra distance in pixels a touch may miss an edge
     * or handle by and still hit it.
     */
    public static float touchSlop = 15;
    /**
     * Static and overwritten with dp2Px(6) by every initPaints call, so the most recently built
     * instance sets it for all of them.
     */
    public static float handleRadius = 12;
    private Paint handleStrokePaint;
    private Paint handleFillPaint;
    private Paint textPaint;
    private Paint borderPaint;
    /**
     * Committed bounds; the other rects are scratch objects reused on each call, so a RectF
     * returned by getDisplayRect or computeFitRect changes on the next call.
     */
    private RectF baseRect = new RectF();
    /**
     * onDrag only accepts a move or edge drag that keeps the rectangle inside these bounds;
     * initPaints replaces it with a ±5000 box.
     */
    private RectF limitRect = new RectF();
    private Rect srcRect = new Rect();
    private RectF displayRect = new RectF();
    private RectF fitRect = new RectF();
    public String label = "";
    public Bitmap bitmap = null;

    public float rotation = 0f;
    public float pendingRotation = 0f;
    /**
     * Paint alpha in the 0–255 range; 125 draws the image at roughly half opacity.
     */
    public int alpha = 125;

    /**
     * Parallel to alphas: draw and drawMapped read alphas[i] for each non-null bitmaps[i], so
     * alphas must be at least as long as bitmaps.
     */
    public Bitmap[] bitmaps = null;
    public int[] alphas = null;

    public boolean showResizeHandles = false;
    public boolean showDeleteHandle = false;
    public boolean showRotateHandle = false;
    /**
     * Chooses the hit test in onTouchDown (circles around edge midpoints when true, bands along
     * the edges when false), and turns the border gray in draw.
     */
    public boolean locked = true;

    /**
     * Edge bits can combine, e.g. touching near both the left and top edges gives 8|32 = 40, which
     * isDeleteHandleActive reads as the delete corner.
     */
    private int dragMode = 1; // 1: idle, 2: moving, 4: rotating, 8/16/32/64: dragging left/right/top/bottom edge, -1: deleted
    private PointF touchDownPoint = new PointF();
    private PointF touchPoint = new PointF();
    public Paint bitmapPaint;
    private boolean stretchToBounds = true;
    private boolean selected = false;
    private boolean resizable = false;
    private boolean flipped = false;
    /**
     * Offset from the touch-down point accepted by onDrag; reset to 0 by setBounds, reset,
     * onTouchDown and applyPendingTransform.
     */
    private float moveDx = 0;
    private float moveDy = 0;

    public ItemView() {
        initPaints();
        dragMode = 1; // 1: idle
    }

    public void initPaints() {
        handleRadius = AppUtil.dp2Px(6);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

        handleFillPaint = new Paint();
        handleFillPaint.setStyle(Paint.Style.FILL);
        handleFillPaint.setAntiAlias(true);
        handleFillPaint.setColor(Color.WHITE);

        handleStrokePaint = new Paint();
        handleStrokePaint.setStrokeWidth(2);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setAntiAlias(true);
        handleStrokePaint.setColor(Color.WHITE);

        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setAlpha(alpha);
        limitRect = new RectF(-5000, -5000, 5000, 5000);
    }

    public void draw(Canvas canvas) {
        // While the top-left corner is held with the delete handle shown, the item stops drawing
        // entirely.
        if (isDeleted() || isDeleteHandleActive()) return;
        try {
            // Draw border
            if (locked) {
                borderPaint.setColor(Color.GRAY);
            } else {
                if (isTransforming() || isRotateDragging()) {
                    borderPaint.setColor(Color.parseColor("#1FA9EE"));
                } else {
                    borderPaint.setColor(Color.WHITE);
                }
            }

            // Uses the pending offsets, so the border and handles follow the finger before the
            // gesture is committed.
            RectF rect = getDisplayRect();

            float w = rect.width();
            float h = rect.height();
            float cx = rect.left + w / 2;
            float cy = rect.top + h / 2;

            // The border and handles are hidden during a rotate drag; only the guide lines drawn
            // at the end remain.
            if (!isRotateDragging() && selected) {
                Path myPath = new Path();
                myPath.addRect(rect, Path.Direction.CW);
                canvas.drawPath(myPath, borderPaint);

                // Draw handles
                if (locked && resizable) {
                    canvas.drawCircle(rect.left, rect.top + h / 2, 3, handleFillPaint);
                    canvas.drawCircle(rect.right, rect.top + h / 2, 3, handleFillPaint);
                    canvas.drawCircle(rect.left + w / 2, rect.top, 3, handleFillPaint);
                    canvas.drawCircle(rect.left + w / 2, rect.bottom, 3, handleFillPaint);

                    canvas.drawCircle(rect.left, rect.top + h / 2, handleRadius, handleStrokePaint);
                    canvas.drawCircle(rect.right, rect.top + h / 2, handleRadius, handleStrokePaint);
                    canvas.drawCircle(rect.left + w / 2, rect.top, handleRadius, handleStrokePaint);
                    canvas.drawCircle(rect.left + w / 2, rect.bottom, handleRadius, handleStrokePaint);
                } else {
                    if (showResizeHandles) {
                        canvas.drawCircle(rect.left, rect.top + h / 2, 7, handleFillPaint);
                        canvas.drawCircle(rect.right, rect.top + h / 2, 7, handleFillPaint);
                        canvas.drawCircle(rect.left + w / 2, rect.top, 7, handleFillPaint);
                        canvas.drawCircle(rect.left + w / 2, rect.bottom, 7, handleFillPaint);
                    }
                }
                // The delete glyph sits at the top-left corner, the spot whose touch sets both the
                // left and top bits.
                if (showDeleteHandle) {
                    float x = rect.left;
                    float y = rect.top;
                    canvas.drawCircle(x, y, 16, handleFillPaint);
                    textPaint.setColor(Color.RED);
                    textPaint.setTextSize(20);
                    canvas.drawText("X", x - 7, y + 7, textPaint);
                }
            }
            // The rotate glyph sits at the bottom-right corner, matching the rotate hit tests in
            // onTouchDown.
            if (showRotateHandle && selected) {
                float x = rect.right;
                float y = rect.bottom;
                canvas.drawCircle(x, y, 16, handleFillPaint);
                textPaint.setColor(Color.BLUE);
                textPaint.setTextSize(20);
                canvas.drawText("R", x - 7, y + 7, textPaint);
            }
            // Rotation plus pendingRotation, pivoting on the display-rect center, previews a
            // rotate drag live before it is committed.
            if (bitmap != null) {
                RectF fitRect = computeFitRect();
                canvas.save();
                canvas.rotate(rotation + pendingRotation, cx, cy);
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                bitmapPaint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, srcRect, fitRect, bitmapPaint);
                canvas.restore();
            }
            // Every layer is drawn into the same fitRect in array order, so later entries paint
            // over earlier ones.
            if (bitmaps != null) {
                RectF fitRect = computeFitRect();
                canvas.save();
                canvas.rotate(rotation + pendingRotation, cx, cy);
                for (int i = 0; i < bitmaps.length; i++) {
                    if (bitmaps[i] != null) {
                        srcRect.set(0, 0, bitmaps[i].getWidth(), bitmaps[i].getHeight());
                        // Each layer's own alpha overrides the item alpha; the single-bitmap
                        // branch sets the paint alpha again before use.
                        bitmapPaint.setAlpha(alphas[i]);
                        canvas.drawBitmap(bitmaps[i], srcRect, fitRect, bitmapPaint);
                    }
                }
                canvas.restore();
            }
            // Guide for rotating: lines from the center to the rotate corner and to the finger,
            // and a circle around the finger.
            if (showRotateHandle && isRotateDragging()) {
                canvas.drawLine(cx, cy, rect.right, rect.bottom, borderPaint);
                canvas.drawLine(cx, cy, touchPoint.x, touchPoint.y, borderPaint);
                canvas.drawCircle(touchPoint.x, touchPoint.y, 25, borderPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles this item's bitmap and then takes the other item's Bitmap reference and arrays as
     * they are, so both items share them afterwards; setBounds also clears any gesture in
     * progress.
     */
    public void assignFrom(ItemView item) {
        if (bitmap != null) {
            bitmap.recycle();
        }
        this.bitmap = item.bitmap;
        this.label = item.label;
        this.rotation = (item.rotation);
        this.alpha = item.alpha;
        bitmapPaint.setAlpha(alpha);
        bitmapPaint.setColorFilter(item.bitmapPaint.getColorFilter());
        this.bitmaps = item.bitmaps;
        this.alphas = item.alphas;
        setBounds(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
    }

    /**
     * Unlike assignFrom, this makes a mutable copy of the single bitmap, so the two items do not
     * share it; the bitmaps and alphas arrays are still shared.
     */
    public void copyFrom(ItemView item) {
        if (item.bitmap != null) {
            this.bitmap = item.bitmap.copy(item.bitmap.getConfig(), true);
        } else {
            this.bitmap = null;
        }
        this.label = item.label;
        this.rotation = (item.rotation);
        this.alpha = item.alpha;
        bitmapPaint.setAlpha(alpha);
        bitmapPaint.setColorFilter(item.bitmapPaint.getColorFilter());
        this.bitmaps = item.bitmaps;
        this.alphas = item.alphas;
        setBounds(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
    }

    /**
     * Renders the image with the same fit rules but through m, e.g. to draw into an output bitmap
     * at another scale; mapRect changes the shared fitRect field in place.
     */
    public void drawMapped(Canvas canvas, Matrix m) {
        if (bitmap == null && bitmaps == null) return;
        try {
            RectF fitRect = computeFitRect();
            m.mapRect(fitRect);
            float cx = fitRect.left + fitRect.width() / 2;
            float cy = fitRect.top + fitRect.height() / 2;
            if (bitmap != null) {
                // Rotation pivots on the center of the mapped rectangle, so the angle stays the
                // same in the target space.
                Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.save();
                canvas.rotate(rotation + pendingRotation, cx, cy);
                bitmapPaint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, srcRect, fitRect, bitmapPaint);
                canvas.restore();
            }
            if (bitmaps != null) {
                canvas.save();
                canvas.rotate(rotation + pendingRotation, cx, cy);
                for (int i = 0; i < bitmaps.length; i++) {
                    if (bitmaps[i] != null) {
                        Rect srcRect = new Rect(0, 0, bitmaps[i].getWidth(), bitmaps[i].getHeight());
                        bitmapPaint.setAlpha(alphas[i]);
                        canvas.drawBitmap(bitmaps[i], srcRect, fitRect, bitmapPaint);
                    }
                }
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the drag state stops offsets from an interrupted gesture from being added on top of
     * the new bounds.
     */
    public void setBounds(float x1, float y1, float x2, float y2) {
        baseRect.set(x1, y1, x2, y2);
        dragMode = 1; // 1: idle
        moveDx = 0;
        moveDy = 0;
    }

    public void setHandleVisibility(boolean showDeleteHandle, boolean showResizeHandles, boolean showRotateHandle) {
        this.showDeleteHandle = showDeleteHandle;
        this.showResizeHandles = showResizeHandles;
        this.showRotateHandle = showRotateHandle;
    }

    public void setTransformFlags(boolean resizable, boolean flipped, boolean locked) {
        this.resizable = resizable;
        this.flipped = flipped;
        this.locked = locked;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        bitmapPaint.setAlpha(alpha);
    }

    /**
     * A LightingColorFilter multiplies each RGB channel by mul/255 and then adds add. Multiply
     * mode tints the image, e.g. 0xFF8080 keeps red and roughly halves green and blue. The other
     * mode zeroes the original colour and paints a flat silhouette in color, with alpha kept.
     */
    public void setColorTint(int color, boolean is_multiply) {
        if (is_multiply) {
            bitmapPaint.setColorFilter(new LightingColorFilter(color, 0));
        } else {
            bitmapPaint.setColorFilter(new LightingColorFilter(0, color));
        }
    }

    /**
     * Stores the caller's arrays directly; any later change the caller makes shows on the next
     * draw.
     */
    public void setBitmaps(Bitmap[] b, int[] al) {
        bitmaps = b;
        alphas = al;
    }

    /**
     * Recycles the previous bitmap first. With stretchToFit it keeps the current display width and
     * center and takes the height from the image aspect. E.g. a 200-wide rect centered at
     * (300,300) and a 400x100 bitmap give nh = 200*100/400 = 50, so baseRect becomes
     * (200,275,400,325).
     */
    public void setBitmap(Bitmap b, boolean stretchToFit) {
        try {
            if (bitmap != null) {
                bitmap.recycle();
            }
            this.bitmap = b;
            if (stretchToFit && bitmap != null) {
                float w = bitmap.getWidth();
                float h = bitmap.getHeight();
                RectF rect = getDisplayRect();
                float cx = rect.left + rect.width() / 2;
                float cy = rect.top + rect.height() / 2;
                float nw = rect.width();
                float nh = nw * h / w;
                float left = cx - nw / 2;
                float right = cx + nw / 2;
                float top = cy - nh / 2;
                float bottom = cy + nh / 2;
                baseRect.set(left, top, right, bottom);
            }
            dragMode = 1; // 1: idle
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the pixel memory, then clears the gesture state and tint through reset.
     */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
        reset();
    }

    /**
     * Drops the bitmap reference without recycling it and leaves bounds, rotation and the bitmaps
     * array unchanged.
     */
    public void reset() {
        try {
            dragMode = 1; // 1: idle
            moveDx = 0;
            moveDy = 0;
            bitmap = null;
            bitmapPaint.setColorFilter(null);
            selected = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves baseRect from m1's coordinate space into m2's. E.g. m1 scaling by 2 and m2 by 3 turn
     * (10,10,20,20) into (5,5,10,10) and then (15,15,30,30).
     */
    public void transformBounds(Matrix m1, Matrix m2) {
        try {
            // Map the rect back through m1, then forward through m2
            Matrix inverse = new Matrix();
            m1.invert(inverse);
            inverse.mapRect(baseRect);
            m2.mapRect(baseRect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getLeft() {
        return baseRect.left;
    }

    public float getTop() {
        return baseRect.top;
    }

    public float getRight() {
        return baseRect.right;
    }

    public float getBottom() {
        return baseRect.bottom;
    }

    /**
     * Includes pending drag offsets, unlike getLeft/getRight, which report the committed bounds.
     */
    public float getDisplayWidth() {
        return getDisplayRect().width();
    }

    public float getDisplayHeight() {
        return getDisplayRect().height();
    }

    /**
     * Keeps the vertical center. E.g. height 100 set to 60 gives adjust 40, so top moves down 20
     * and bottom up 20.
     */
    public void setHeight(float h) {
        float adjust = baseRect.height() - h;
        baseRect.top += (adjust / 2);
        baseRect.bottom -= (adjust / 2);
    }

    /**
     * Stretch mode fills the display rect. Otherwise the shorter side of the rect sets the size
     * and the other side follows the bitmap aspect: a 100x200 rect with a 50x100 bitmap gives nw =
     * 100, nh = 200, centered on the rect.
     */
    private RectF computeFitRect() {
        try {
            RectF limitRect = getDisplayRect();
            if (stretchToBounds) {
                fitRect.set(limitRect.left, limitRect.top, limitRect.right, limitRect.bottom);
            } else {
                float cx = limitRect.left + limitRect.width() / 2;
                float cy = limitRect.top + limitRect.height() / 2;
                float iw = bitmap.getWidth();
                float ih = bitmap.getHeight();
                float nw;
                float nh;
                if (limitRect.width() < limitRect.height()) {
                    nw = limitRect.width();
                    nh = nw * ih / iw;
                } else {
                    nh = limitRect.height();
                    nw = nh * iw / ih;
                }
                fitRect.set(cx - nw / 2, cy - nh / 2, cx + nw / 2, cy + nh / 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fitRect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Needs to stay in step with applyPendingTransform, which applies the same math to baseRect;
     * otherwise the item would jump on release. A move shifts all four sides, and an edge drag
     * shifts only the flagged edges.
     */
    public RectF getDisplayRect() {
        float left = baseRect.left;
        float top = baseRect.top;
        float right = baseRect.right;
        float bottom = baseRect.bottom;
        if ((dragMode & 2) != 0) {
            left += moveDx;
            right += moveDx;
            top += moveDy;
            bottom += moveDy;
        } else if (resizable) {
            // incX and incY convert a drag on one axis into the change on the other axis that
            // keeps the width-to-height ratio.
            float incX = baseRect.width() * moveDy / baseRect.height();
            float incY = baseRect.height() * moveDx / baseRect.width();
            if ((dragMode & 8) != 0) {
                left += moveDx;
            }
            if ((dragMode & 16) != 0) {
                right += moveDx;
            }
            if ((dragMode & 32) != 0) {
                top += moveDy;
            }
            if ((dragMode & 64) != 0) {
                bottom += moveDy;
            }
            // Flipped resizing mirrors the drag and scales about the center. E.g. a 100x50 rect
            // whose left edge is dragged by -10 gets left -10 and right +10 (width 120). incY =
            // 50*-10/100 = -5, so top -5 and bottom +5 (height 60), keeping the 2:1 ratio.
            if (flipped) {
                if ((dragMode & 8) != 0) {
                    top += incY;
                    bottom -= incY;
                    right -= moveDx;
                }
                if ((dragMode & 16) != 0) {
                    top -= incY;
                    bottom += incY;
                    left -= moveDx;
                }
                if ((dragMode & 32) != 0) {
                    left += incX;
                    right -= incX;
                    bottom -= moveDy;
                }
                if ((dragMode & 64) != 0) {
                    left -= incX;
                    right += incX;
                    top -= moveDy;
                }
            }
        }
        displayRect.set(left, top, right, bottom);
        return displayRect;
    }

    /**
     * True for a move, a rotate or any edge drag; false only when idle or deleted.
     */
    public boolean isTransforming() {
        if (dragMode == 1) return false;
        if (dragMode == -1) return false;
        return true;
    }

    /**
     * Both the left and top bits mean the touch landed on the top-left delete corner. draw and
     * onDrag both bail out until the next onTouchDown, setBounds or applyPendingTransform resets
     * dragMode.
     */
    public boolean isDeleteHandleActive() {
        if (!showDeleteHandle) return false;
        boolean dragLeft = (dragMode & 8) != 0;
        boolean dragTop = (dragMode & 32) != 0;
        return dragLeft && dragTop;
    }

    public boolean isRotateDragging() {
        if (!showRotateHandle) return false;
        return dragMode == 4;
    }

    public boolean isDeleted() {
        if (dragMode == -1) return true;
        return false;
    }

    public boolean hasNoBitmap() {
        if (this.bitmap == null) return true;
        return false;
    }

    /**
     * Checks only the horizontal extent; the vertical position is not considered.
     */
    public boolean isVisibleOnScreen() {
        if (baseRect.left > 0 && baseRect.right > 0) return true;
        return false;
    }

    /**
     * Commits the pending offsets or angle and then returns to idle, so the next gesture starts
     * from the new bounds.
     */
    public void applyPendingTransform() {
        if (isDeleted()) return;

        if ((dragMode & 2) != 0) {
            baseRect.left += moveDx;
            baseRect.right += moveDx;
            baseRect.top += moveDy;
            baseRect.bottom += moveDy;
        } else if (resizable) {
            float incX = baseRect.width() * moveDy / baseRect.height();
            float incY = baseRect.height() * moveDx / baseRect.width();
            if ((dragMode & 8) != 0) {
                baseRect.left += moveDx;
            }
            if ((dragMode & 16) != 0) {
                baseRect.right += moveDx;
            }
            if ((dragMode & 32) != 0) {
                baseRect.top += moveDy;
            }
            if ((dragMode & 64) != 0) {
                baseRect.bottom += moveDy;
            }
            if (flipped) {
                if ((dragMode & 8) != 0) {
                    baseRect.top += incY;
                    baseRect.bottom -= incY;
                    baseRect.right -= moveDx;
                }
                if ((dragMode & 16) != 0) {
                    baseRect.top -= incY;
                    baseRect.bottom += incY;
                    baseRect.left -= moveDx;
                }
                if ((dragMode & 32) != 0) {
                    baseRect.left += incX;
                    baseRect.right -= incX;
                    baseRect.bottom -= moveDy;
                }
                if ((dragMode & 64) != 0) {
                    baseRect.left -= incX;
                    baseRect.right += incX;
                    baseRect.top -= moveDy;
                }
            }
        }
        // pendingRotation is 0 unless a rotate drag ran, so adding it here is harmless for moves
        // and resizes.
        rotation += pendingRotation;
        dragMode = 1;
        moveDx = 0;
        moveDy = 0;
        pendingRotation = 0;
    }

    /**
     * Hit tests use the committed, unrotated baseRect, so on a rotated item the handles are tested
     * where they would be at zero rotation.
     */
    public void onTouchDown(float x, float y) {
        dragMode = 1;
        moveDx = 0;
        moveDy = 0;
        touchDownPoint.x = x;
        touchDownPoint.y = y;
        boolean inVert, inHor;
        if (resizable) {
            if (locked) {
                // Each edge handle is hit inside a circle of radius handleRadius + touchSlop
                // around that edge's midpoint.
                if (AppUtil.spacing(x, y, baseRect.left, (baseRect.top + baseRect.bottom) / 2) < handleRadius + touchSlop) {
                    dragMode |= 8;
                }
                if (AppUtil.spacing(x, y, (baseRect.left + baseRect.right) / 2, baseRect.top) < handleRadius + touchSlop) {
                    dragMode |= 32;
                }
                if (AppUtil.spacing(x, y, baseRect.right, (baseRect.top + baseRect.bottom) / 2) < handleRadius + touchSlop) {
                    dragMode |= 16;
                }
                if (AppUtil.spacing(x, y, (baseRect.left + baseRect.right) / 2, baseRect.bottom) < handleRadius + touchSlop) {
                    dragMode |= 64;
                }
                // The rotate corner replaces any edge bits, since it is assigned rather than
                // OR-ed.
                if (showRotateHandle && AppUtil.spacing(x, y, baseRect.right, baseRect.bottom) < handleRadius + touchSlop) {
                    dragMode = 4;
                }
            } else {
                // Bands touchSlop wide on each side of an edge, limited to the edge's span plus
                // slop. E.g. for (100,100,300,200), a touch at (105,150) is 5 from the left edge
                // and inside the vertical span, so bit 8 is set.
                inVert = y >= baseRect.top - touchSlop && y < baseRect.bottom + touchSlop;
                inHor = x >= baseRect.left - touchSlop && x < baseRect.right + touchSlop;
                if (Math.abs(baseRect.left - x) < touchSlop && inVert) {
                    dragMode |= 8;
                }
                if (Math.abs(baseRect.right - x) < touchSlop && inVert) {
                    dragMode |= 16;
                }
                if (Math.abs(baseRect.top - y) < touchSlop && inHor) {
                    dragMode |= 32;
                }
                if (Math.abs(baseRect.bottom - y) < touchSlop && inHor) {
                    dragMode |= 64;
                }
                // In this mode the bottom-right corner, where both the right and bottom bands
                // overlap, becomes the rotate handle.
                if (showRotateHandle && (dragMode & 16) != 0 && (dragMode & 64) != 0) {
                    dragMode = 4;
                }
            }
        }
        // No handle or edge was hit, including on any item that is not resizable, so a touch
        // inside the rectangle starts a move.
        if (dragMode == 1) {
            if (baseRect.contains(x, y)) {
                dragMode = 2;
            }
        }
        // A touch that hits nothing deselects the item.
        selected = dragMode != 1;
    }

    /**
     * The pending angle is the change in direction from the center to the finger. E.g. center
     * (0,0), down at (10,0) gives 180 and finger at (0,10) gives -90, so pendingRotation = -270.
     * Canvas.rotate draws that the same as a 90° clockwise turn on screen.
     */
    public void updateRotation() {
        try {
            RectF rect = getDisplayRect();
            float w = rect.width();
            float h = rect.height();
            float cx = rect.left + w / 2;
            float cy = rect.top + h / 2;
            PointF center = new PointF(cx, cy);
            float prev = angleBetween(center, touchDownPoint);
            float curr = angleBetween(center, touchPoint);
            pendingRotation = curr - prev;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offsets are measured from the touch-down point rather than from the last event, so each call
     * replaces the previous value instead of adding to it.
     */
    public void onDrag(float x, float y) {
        if (isDeleted() || isDeleteHandleActive()) return;

        touchPoint.x = x;
        touchPoint.y = y;
        if (isRotateDragging()) {
            updateRotation();
            return;
        }
        float incX = x - touchDownPoint.x;
        float incY = y - touchDownPoint.y;
        if (dragMode == 2) {
            // Each axis of a move is accepted on its own, only if the whole rectangle stays inside
            // limitRect; a rejected axis keeps its last accepted offset.
            if (baseRect.left + incX >= limitRect.left && baseRect.right + incX < limitRect.right) {
                moveDx = incX;
            }
            if (baseRect.top + incY >= limitRect.top && baseRect.bottom + incY < limitRect.bottom) {
                moveDy = incY;
            }
        }
        // Edge drags must leave the width above 50 or the height above 30. E.g. a 100-wide rect
        // whose left edge is dragged by +60 would be 40 wide, so that drag is ignored.
        if ((dragMode & 8) != 0 && baseRect.right - baseRect.left - incX > 50 && baseRect.left + incX >= limitRect.left) {
            moveDx = incX;
        }
        if ((dragMode & 16) != 0 && baseRect.right - baseRect.left + incX > 50 && baseRect.right + incX <= limitRect.right) {
            moveDx = incX;
        }
        if ((dragMode & 32) != 0 && baseRect.bottom - baseRect.top - incY > 30 && baseRect.top + incY >= limitRect.top) {
            moveDy = incY;
        }
        if ((dragMode & 64) != 0 && baseRect.bottom - baseRect.top + incY > 30 && baseRect.bottom + incY <= limitRect.bottom) {
            moveDy = incY;
        }
    }

    /**
     * Direction in degrees, in the range -180 to 180, of the vector from f2 to f1, using screen
     * coordinates with y pointing down.
     */
    private float angleBetween(PointF f1, PointF f2) {
        double delta_x = (f1.x - f2.x);
        double delta_y = (f1.y - f2.y);
        double radian = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radian);
    }

}
