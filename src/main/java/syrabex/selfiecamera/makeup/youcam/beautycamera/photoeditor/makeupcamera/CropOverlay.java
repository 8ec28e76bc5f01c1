/*
 * Draws and edits a crop frame on a Canvas. The caller passes touch points to onTouchDown and
 * onTouchMove, which sort the touch into the bit flags kept in handleMode and record pending
 * offsets; draw then shows the frame as computeRect previews it. cropRect holds the committed
 * frame, and the offsets only reach it through commitRect, so offsets not committed before the
 * next onTouchDown are thrown away there. boundsRect limits every move and resize, and transform
 * remaps both rects when the view matrix changes. Shape, grid, dimming, handles, close button and
 * label come from setters that only store flags read at draw time.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;

public class CropOverlay {

    /**
     * handleBitmap is drawn for top and bottom edge handles and handleBitmapRotated for left and
     * right ones; both stay null until setHandleBitmaps, and until then drawHandle draws plain
     * squares. spareBitmap is only ever cleared, by reset.
     */
    private Bitmap handleBitmap, handleBitmapRotated, spareBitmap;
    private Paint textPaint, dimPaint, bitmapPaint, strokePaint, dashedPaint, fillPaint;

    /**
     * handleMode is -1 when idle, 1 when touched with nothing grabbed, 2 when moving the whole
     * frame, or 1 combined with edge bits 4 left, 8 right, 16 top and 32 bottom. Because -1 has
     * every bit set, every bit test succeeds on it, and draw, commitRect and onTouchMove check
     * isIdle before any bit test. shape uses the codes listed at setShape.
     */
    private int handleMode, shape;
    /**
     * offsetX and offsetY are the drag distance not yet applied to cropRect; lastOffsetX and
     * lastOffsetY keep the last pair that computeRect found inside boundsRect, and are used to
     * roll back.
     */
    private float offsetX, offsetY, lastOffsetX, lastOffsetY;
    /**
     * cropRect is the committed frame, boundsRect both the limit for moves and the area that gets
     * dimmed, and resultRect a reused preview that computeRect returns, so a caller holding it
     * sees it change on later calls.
     */
    private RectF cropRect, boundsRect, resultRect;
    /**
     * Point where the current touch started; onTouchMove measures its offsets from here.
     */
    private PointF touchDown;
    /**
     * srcRect spans the whole handle bitmap; dstRect is refilled for each handle in drawHandle.
     */
    private Rect srcRect, dstRect;
    //settings
    private boolean canMove, centered, dimOutside, handlesVisible, resizable, showCloseButton, showGrid, edgeHandles;
    private String label;

    public CropOverlay() {
        cropRect = new RectF();
        boundsRect = new RectF();
        resultRect = new RectF();
        shape = 0;
        handleMode = -1;
        touchDown = new PointF();
        canMove = true;
        resizable = true;
        centered = false;
        srcRect = new Rect();
        dstRect = new Rect();
        handlesVisible = false;
        dimOutside = false;
        showGrid = false;
        offsetX = offsetY = lastOffsetX = lastOffsetY = 0;
        edgeHandles = true;
        showCloseButton = true;
        label = "";

        // reset overwrites the shape, close-button, edge-handle, handle and dim settings set
        // above, and handleMode is forced back to idle afterwards, so nothing is drawn until
        // setCropRect or a touch.
        reset();
        handleMode = -1;
    }

    //reset bitmaps, paints, bounds and default shape/handle settings
    public void reset() {
        handleBitmap = spareBitmap = handleBitmapRotated = null;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);

        dashedPaint = new Paint();
        dashedPaint.setStrokeWidth(1.5f);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setAntiAlias(true);
        dashedPaint.setColor(Color.WHITE);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(3f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);

        dimPaint = new Paint();
        // Alpha 125 of 255 makes the area outside the frame a semi-transparent gray.
        dimPaint.setARGB(125, 50, 50, 50);

        // Wide default bounds of 5000 in each direction; setBounds narrows them.
        boundsRect = new RectF(-5000, -5000, 5000, 5000);

        // Default look: plain rectangle with close button and edge handles, handles hidden and no
        // dimming.
        setShape(0, true, true);
        setHandles(false, false);
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn while idle, or while the top-right corner is held with the close button
        // shown.
        if (isIdle()) return;
        if (isCornerDrag()) return;

        try {
            // Preview that includes pending offsets; if it leaves boundsRect, computeRect also
            // commits the last good offsets and ends the drag.
            RectF rect = computeRect();
            float width = rect.width();
            float height = rect.height();
            float xCen = rect.left + width / 2;
            float yCen = rect.top + height / 2;
            Path path = new Path();
            boolean showPlus = true;

            // Rectangles and unknown shape numbers get no plus sign; for an unknown number the
            // path stays empty, so only handles, close button and label appear.
            if (shape == 0) {
                path.addRect(rect, Path.Direction.CW);
                showPlus = false;
            } else if (shape == 1) {
                // Corner radius is a quarter of the shorter side, e.g. 200x100 gives 25.
                float rad = Math.min(width, height) / 4;
                path.addRoundRect(rect, rad, rad, Path.Direction.CW);
            } else if (shape == 2) {
                // Circle inscribed in the frame: for 200x100 the radius is 50 around the centre.
                float rad = Math.min(width / 2, height / 2);
                path.addCircle(xCen, yCen, rad, Path.Direction.CW);
            } else if (shape == 3) {
                path.addOval(rect, Path.Direction.CW);
            } else if (shape == 4) {
                // Unlike shape 1, each radius follows its own side: 200x100 gives 50 by 25.
                path.addRoundRect(rect, width / 4, height / 4, Path.Direction.CW);
            } else {
                showPlus = false;
            }

            if (dimOutside) {
                canvas.save();
                // Clipping with DIFFERENCE excludes the inside of the shape, so the dim fill
                // covers only the part of boundsRect outside it; save and restore remove the clip
                // before the outline is drawn.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawRect(boundsRect, dimPaint);
                canvas.restore();
            }

            // isEdgeDrag is tested first because an edge drag also counts as active; only
            // whole-frame moves reach the second colour branch.
            if (isEdgeDrag()) {
                strokePaint.setColor(Color.parseColor("#f9cc52"));
                dashedPaint.setColor(Color.parseColor("#1FA9EE"));
            } else if (isActive()) {
                strokePaint.setColor(Color.parseColor("#1FA9EE"));
                dashedPaint.setColor(Color.parseColor("#1FA9EE"));
            } else {
                strokePaint.setColor(Color.WHITE);
                dashedPaint.setColor(Color.WHITE);
            }
            // Solid outline when handles are visible, dashed otherwise.
            canvas.drawPath(path, handlesVisible ? strokePaint : dashedPaint);

            if (showGrid) drawGrid(canvas, rect, dashedPaint);

            // Midpoint handles pass mode 0 for left and right and 1 for top and bottom, which
            // picks the bitmap in drawHandle; corner handles (mode 2) appear only when handles are
            // visible.
            if (edgeHandles) {
                drawHandle(canvas, rect.left, rect.top + height / 2, 0);
                drawHandle(canvas, rect.right, rect.top + height / 2, 0);
                drawHandle(canvas, rect.left + width / 2, rect.top, 1);
                drawHandle(canvas, rect.left + width / 2, rect.bottom, 1);
                if (handlesVisible) {
                    drawHandle(canvas, rect.left, rect.top, 2);
                    drawHandle(canvas, rect.left, rect.bottom, 2);
                    drawHandle(canvas, rect.right, rect.top, 2);
                    drawHandle(canvas, rect.right, rect.bottom, 2);
                }
            }

            if (showPlus) {
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(26);
                canvas.drawText("+", xCen - 8, yCen + 8, textPaint);
            }

            if (showCloseButton) {
                float closeX = rect.right;
                float closeY = rect.top;
                canvas.drawCircle(closeX, closeY, 15, fillPaint);
                textPaint.setColor(Color.RED);
                textPaint.setTextSize(20);
                canvas.drawText("X", closeX - 6, closeY + 6, textPaint);
            }

            // A null or empty label draws nothing.
            if (label != null && !label.equals("")) {
                textPaint.setColor(Color.YELLOW);
                textPaint.setTextSize(30);
                canvas.drawText(label, xCen, yCen, textPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int mode) {
        try {

            // Visible edge midpoints use a 20 dp bitmap square centred on the point when bitmaps
            // are set; other visible handles are 16 px white squares, and hidden handles are
            // radius-8 white dots.
            if (handlesVisible) {

                if (handleBitmap != null) {
                    if (mode == 0 || mode == 1) {
                        int halfSize = AppUtil.dp2Px(10f);
                        int left = (int) x - halfSize;
                        int top = (int) y - halfSize;
                        int right = (int) x + halfSize;
                        int bottom = halfSize + (int) y;
                        dstRect.set(left, top, right, bottom);
                        // Both bitmaps are drawn with srcRect, which setHandleBitmaps takes from
                        // handleBitmap's size.
                        canvas.drawBitmap(mode == 0 ? handleBitmapRotated : handleBitmap, srcRect, dstRect, bitmapPaint);
                        return;
                    }
                }

                canvas.drawRect(x - 8, y - 8, x + 8, y + 8, fillPaint);
            } else {
                canvas.drawCircle(x, y, 8, fillPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawGrid(Canvas canvas, RectF rect, Paint paint) {
        float left = rect.left;
        float top = rect.top;
        float width = rect.width();
        float height = rect.height();

        // Three lines each way, at a quarter, half and three quarters, split the frame into a 4x4
        // grid.
        canvas.drawLine(left + width / 4, top, left + width / 4, top + height, paint);
        canvas.drawLine(left + width / 2, top, left + width / 2, top + height, paint);
        canvas.drawLine(left + 3 * width / 4, top, left + 3 * width / 4, top + height, paint);
        canvas.drawLine(left, top + height / 4, left + width, top + height / 4, paint);
        canvas.drawLine(left, top + height / 2, left + width, top + height / 2, paint);
        canvas.drawLine(left, top + 3 * height / 4, left + width, top + 3 * height / 4, paint);
    }

    public void setCropRect(float x, float y, float x2, float y2) {
        // Replaces the committed frame and sets mode 1, so draw shows it with nothing grabbed;
        // pending offsets are dropped.
        cropRect = new RectF(x, y, x2, y2);
        handleMode = 1; //rect + border
        offsetX = offsetY = 0;
    }

    public void setLabel(String text) {
        label = text;
    }

    public void setBounds(float x, float y, float x2, float y2) {
        boundsRect = new RectF(x, y, x2, y2);
    }

    //shapeType: 0: rect, 1: round square, 2: circle, 3: oval, 4: rounded rect
    public void setShape(int shapeType, boolean withCloseButton, boolean withEdgeHandles) {
        shape = shapeType;
        showCloseButton = withCloseButton;
        edgeHandles = withEdgeHandles;
    }

    public void setHandles(boolean visible, boolean dim) {
        handlesVisible = visible;
        dimOutside = dim;
    }


    public void setShowGrid(boolean show) {
        showGrid = show;
    }


    public void setResizable(boolean enabled, boolean center) {
        resizable = enabled;
        centered = center;
    }

    public void setCanMove(boolean enabled) {
        canMove = enabled;
    }

    public void setHandleBitmaps(Bitmap handle, Bitmap rotatedHandle) {
        try {
            handleBitmap = handle;
            handleBitmapRotated = rotatedHandle;
            // If handle is null, getWidth throws after both fields were already assigned; the
            // exception is printed and drawHandle then falls back to squares.
            srcRect.set(0, 0, handle.getWidth(), handle.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearDrag() {
        //back to idle with no offsets
        handleMode = -1;
        offsetX = 0;
        offsetY = 0;
    }

    //keep cropRect and boundsRect up to date with transforms.
    public void transform(Matrix oldMatrix, Matrix newMatrix) {
        try {
            // Mapping order matters: first undo oldMatrix, then apply newMatrix to both
            // rects, so cropRect and boundsRect stay in the same space. If oldMatrix is not
            // invertible, inverse is left unchanged.
            Matrix inverse = new Matrix();
            oldMatrix.invert(inverse);

            // mapRect replaces each rect with the bounds of its mapped corners, so under a
            // rotation both stay axis-aligned boxes.
            inverse.mapRect(cropRect);
            inverse.mapRect(boundsRect);

            newMatrix.mapRect(cropRect);
            newMatrix.mapRect(boundsRect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RectF getCropRect() {
        // Returns a copy, so callers cannot change the committed frame through it.
        return new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
    }

    //return whether an edge or move drag is in progress
    public boolean isActive() {
        // True for mode 2 and for any edge combination, e.g. 9 for a right-edge grab.
        return handleMode != 1 && handleMode != -1;
    }

    //return whether are dragging touch target edge (and not border)
    public boolean isEdgeDrag() {
        return (handleMode & 4) != 0 || (handleMode & 8) != 0 || (handleMode & 16) != 0 || (handleMode & 32) != 0;
    }

    //return whether the top-right corner is touched while the close button is shown
    public boolean isCornerDrag() {
        // Needs both the right (8) and top (16) bits, e.g. mode 25 from a touch near the top-right
        // corner, where the close button sits.
        return showCloseButton && (handleMode & 8) != 0 && (handleMode & 16) != 0;
    }

    //return whether are in idle mode (not touching overlay, handle states may remain)
    public boolean isIdle() {
        return handleMode == -1;
    }

    //create RectF resultRect, adjusted for offsets, aspect ratio and centred mode
    //validate resultRect fits within boundsRect, and set offsets if not
    public RectF computeRect() {
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;

        // A move shifts all four sides. A resize moves only the grabbed sides, and in centered
        // mode it also grows or shrinks the two perpendicular sides by half the scaled amount
        // each, keeping the aspect ratio.
        if ((handleMode & 2) != 0) {
            left += offsetX; //offsetX for move
            right += offsetX;
            top += offsetY;
            bottom += offsetY;
        } else if (resizable) {
            // Example: frame 200x100, right edge grabbed (mode 9), offsetX 20, centered: right
            // +20, yReduction 100*20/200 = 10, top -5 and bottom +5, giving 220x110, still 2:1.
            float xReduction = cropRect.width() * offsetY / cropRect.height();
            float yReduction = cropRect.height() * offsetX / cropRect.width();

            if ((handleMode & 4) != 0) left += offsetX; //left
            if ((handleMode & 8) != 0) right += offsetX; //right
            if ((handleMode & 16) != 0) top += offsetY; //top
            if ((handleMode & 32) != 0) bottom += offsetY; //bottom

            if (centered) {
                if ((handleMode & 4) != 0) {
                    top += yReduction / 2;  //left
                    bottom -= yReduction / 2;
                }
                if ((handleMode & 8) != 0) {
                    top -= yReduction / 2;  //right
                    bottom += yReduction / 2;
                }

                if ((handleMode & 16) != 0) {
                    left += xReduction / 2; //top
                    right -= xReduction / 2;
                }

                if ((handleMode & 32) != 0) {
                    left -= xReduction / 2; //bottom
                    right += xReduction / 2;
                }
            }
        }

        // An accepted preview is stored and its offsets remembered. Otherwise the offsets roll
        // back to the last accepted pair, commitRect folds them into cropRect and ends the drag,
        // and the previous resultRect is returned unchanged.
        if (boundsRect.contains(left, top, right, bottom)) {
            resultRect.set(left, top, right, bottom);
            lastOffsetX = offsetX;
            lastOffsetY = offsetY;
        } else {
            offsetX = lastOffsetX;
            offsetY = lastOffsetY;
            commitRect();
        }

        return resultRect;
    }

    //update cropRect to be same as resultRect using current offsets
    public void commitRect() {
        if (isIdle()) return;

        //adjust rect based on result created by any mode and resizable setting
        if ((handleMode & 2) != 0) {
            cropRect.left += offsetX; //offsetX for move
            cropRect.right += offsetX;
            cropRect.top += offsetY;
            cropRect.bottom += offsetY;
        } else if (resizable) {
            float xReduction = cropRect.width() * offsetY / cropRect.height();
            float yReduction = cropRect.height() * offsetX / cropRect.width();

            if ((handleMode & 4) != 0) cropRect.left += offsetX; //left
            if ((handleMode & 8) != 0) cropRect.right += offsetX; //right
            if ((handleMode & 16) != 0) cropRect.top += offsetY; //top
            if ((handleMode & 32) != 0) cropRect.bottom += offsetY; //bottom

            if (centered) {
                if ((handleMode & 4) != 0) {
                    cropRect.top += yReduction / 2;  //left
                    cropRect.bottom -= yReduction / 2;
                }
                if ((handleMode & 8) != 0) {
                    cropRect.top -= yReduction / 2;  //right
                    cropRect.bottom += yReduction / 2;
                }

                if ((handleMode & 16) != 0) {
                    cropRect.left += xReduction / 2; //top
                    cropRect.right -= xReduction / 2;
                }

                if ((handleMode & 32) != 0) {
                    cropRect.left -= xReduction / 2; //bottom
                    cropRect.right += xReduction / 2;
                }
            }
        }

        // Mode 1 matches no branch in onTouchMove, so further moves are ignored until the next
        // onTouchDown.
        handleMode = 1; //rect + border
        offsetX = offsetY = lastOffsetX = lastOffsetY = 0;

    }

    //using given point, determine if over the rect or one of its edges
    public void onTouchDown(float x, float y) {
        handleMode = 1; //rect + border
        offsetX = offsetY = 0;

        touchDown.x = x;
        touchDown.y = y;

        // r is the touch tolerance in pixels around each edge, the same as the close button's
        // radius.
        float r = 15;

        if (resizable) {
            // An edge counts only when the touch also lies within the other axis' span widened by
            // r. Frame (100,100,300,200), touch (305,150): right edge within 5 and y inside, so
            // mode 1|8 = 9; touch (300,100) hits right and top, giving mode 25.
            boolean hor = y >= cropRect.top - r && y < cropRect.bottom + r;
            boolean vert = x >= cropRect.left - r && x < cropRect.right + r;

            if (Math.abs(cropRect.left - x) < r && hor) handleMode |= 4; //left
            if (Math.abs(cropRect.right - x) < r && hor) handleMode |= 8; //right
            if (Math.abs(cropRect.top - y) < r && vert) handleMode |= 16; //top
            if (Math.abs(cropRect.bottom - y) < r && vert) handleMode |= 32; //bottom
        }

        // A touch inside the frame with no edge hit becomes a move if moving is allowed; a touch
        // outside everything stays at 1, which draws the frame but moves nothing.
        if (handleMode == 1 && cropRect.contains(x, y) && canMove) {
            handleMode = 2; //inner move
        }
    }

    //using given point, update offset distances
    public void onTouchMove(float x, float y) {
        if (isIdle()) return;

        if (isCornerDrag()) return;

        // Edge drags may not make the frame 50 pixels or smaller.
        float minSize = 50;
        float offX = x - touchDown.x;
        float offY = y - touchDown.y;

        // Moves are clamped to the bounds with a 1-pixel gap: left 100, bounds left 0, offX -150
        // gives offsetX -99, so left lands at 1.
        if (handleMode == 2) {
            if (cropRect.left + offX >= boundsRect.left && cropRect.right + offX <= boundsRect.right)
                offsetX = offX;
            else if (cropRect.left + offX < boundsRect.left)
                offsetX = boundsRect.left - cropRect.left + 1;
            else if (cropRect.right + offX > boundsRect.right)
                offsetX = boundsRect.right - cropRect.right - 1;

            if (cropRect.top + offY >= boundsRect.top && cropRect.bottom + offY <= boundsRect.bottom)
                offsetY = offY;
            else if (cropRect.top + offY < boundsRect.top)
                offsetY = boundsRect.top - cropRect.top + 1;
            else if (cropRect.bottom + offY > boundsRect.bottom)
                offsetY = boundsRect.bottom - cropRect.bottom - 1;
        }

        // Edge bits never occur together with 2, so either the move branch or the edge branches
        // run. If the size limit fails while inside the bounds, offsetX keeps its previous value
        // and the edge stops where it was.
        if ((handleMode & 4) != 0) {
            if (cropRect.right - cropRect.left - offX > minSize && cropRect.left + offX >= boundsRect.left)
                offsetX = offX; // left
            else if (cropRect.left + offX < boundsRect.left)
                offsetX = boundsRect.left - cropRect.left + 1;
        }

        if ((handleMode & 8) != 0) {
            if (cropRect.right - cropRect.left + offX > minSize && cropRect.right + offX <= boundsRect.right)
                offsetX = offX; // right
            else if (offX + cropRect.right > boundsRect.right)
                offsetX = boundsRect.right - cropRect.right - 1;
        }

        if ((handleMode & 16) != 0) {
            if (cropRect.bottom - cropRect.top - offY > minSize && cropRect.top + offY >= boundsRect.top)
                offsetY = offY; //top
            else if (cropRect.top + offY < boundsRect.top)
                offsetY = boundsRect.top - cropRect.top + 1;
        }

        if ((handleMode & 32) != 0) { //bottom
            if (cropRect.bottom - cropRect.top + offY > minSize && cropRect.bottom + offY <= boundsRect.bottom)
                offsetY = offY;
            else if (cropRect.bottom + offY > boundsRect.bottom)
                offsetY = boundsRect.bottom - cropRect.bottom - 1;
        }

    }


}
