/*
 * Keeps four makeup overlay layers fitted to face landmarks over a photo view and lets one of them
 * be edited through a separate focus copy. setLandmarks turns face points into anchorPoints and
 * calls beginEdit, which clears the layers and snapshots the photo matrix. applyItem or loadItem
 * then loads a bitmap, and placeItem sizes and rotates it from those anchors. select copies a
 * layer into the focus view; touch and intensity calls change only that copy, and commitEdit
 * either writes it back or drops it. draw shows the layers on screen with the focus copy in place
 * of the selected one, while bake renders the committed layers in photo coordinates.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.Toast;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;

public class ItemController{
    private Mera_Makeup_Ka_View view;
    /**
     * Editable copy of the selected layer; it is drawn in that layer's place and only reaches the
     * layer through commitEdit.
     */
    private ItemView focusView;
    /**
     * Layers for item types 1 to 4 in order; toSlot maps those types to slots 0 to 3 in alphas and
     * savedSlots.
     */
    private ItemView firstView;
    private ItemView secondView;
    private ItemView thirdView;
    private ItemView fourthView;
    /**
     * Photo matrix as of the last beginEdit or setMatrix; setMatrix moves bounds and anchors from
     * it onto a new matrix, so beginEdit must run before setMatrix.
     */
    private Matrix baseMatrix;

    private PointF downPoint;
    private float dragX;
    private float dragY;

    /**
     * Item index chosen per slot; savedSlot holds the value seen at select so a discarded edit can
     * restore it.
     */
    private int[] savedSlots;
    private int savedSlot;

    /**
     * Alpha per slot in the 0 to 255 range; applyItem converts a 0 to 100 percent into it.
     */
    private int[] alphas;
    private int pressIndex;
    private int dragIndex;

    /**
     * Layer being edited, 1 to 4, or -1 when none is selected.
     */
    private int selectedIndex;
    private boolean editing;
    private boolean active;

    /**
     * 0 with no finger down, 1 for a single touch, 2 once a second pointer goes down; moves are
     * only handled in state 1.
     */
    private int touchState;

    /**
     * Two x,y anchor pairs: indices 0 to 3 serve every type but 2, and indices 4 to 7 serve type
     * 2. Null until setLandmarks runs; outside placeItem they stay in view coordinates.
     */
    public float[] anchorPoints;
    /**
     * False after select when the chosen layer has no bitmap, which makes loadItem fit the new
     * bitmap from the anchors instead of keeping the copied bounds.
     */
    public boolean ready;

    public ItemController(Mera_Makeup_Ka_View lview) {
        anchorPoints = null;
        selectedIndex = -1;
        baseMatrix = null;
        pressIndex = -1;
        dragIndex = -1;
        active = true;
        editing = false;
        focusView = new ItemView();
        firstView = new ItemView();
        secondView = new ItemView();
        thirdView = new ItemView();
        fourthView = new ItemView();
        savedSlots = new int[5];
        alphas = new int[5];
        savedSlot = -1;
        downPoint = new PointF();
        ready = false;
        touchState = 0;
        view = lview;
        // reset ends in release, so a new controller starts with empty layers and default alphas.
        reset();
    }

    public void reset() {
        touchState = 0;
        focusView.setHandleVisibility(false, true, true);
        focusView.setTransformFlags(true, false, true);
        release();
    }

    public void release() {
        try {
            secondView.recycle();
            firstView.recycle();
            thirdView.recycle();
            fourthView.recycle();
            // Default alpha per slot; for example 200 of 255 is what select later reports as 78
            // percent.
            alphas[0]= 200;
            alphas[1]= 100;
            alphas[2]= 200;
            alphas[3]= 180;
            firstView.setAlpha(alphas[0]);
            secondView.setAlpha(alphas[1]);
            thirdView.setAlpha(alphas[2]);
            fourthView.setAlpha(alphas[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 0 and 1 share slot 0, types 2 to 4 go to slots 1 to 3, and any other type, -1
     * included, falls back to 0.
     */
    public int toSlot(int itemType) {
        int slot = 0;

        if (itemType == 0 || itemType == 1) {
            slot = 0;
        } else if (itemType == 2) {
            slot = 1;
        } else if (itemType == 3) {
            slot = 2;
        } else if (itemType == 4) {
            slot = 3;
        }

        return slot;
    }

    public void draw(Canvas canvas) {
        try {
            // Each layer is skipped while it is selected, because the focus copy drawn last stands
            // in for it; empty layers are skipped too.
            if (this.selectedIndex != 1 && !this.firstView.hasNoBitmap()) {
                this.firstView.draw(canvas);
            }

            if (this.selectedIndex != 2 && !this.secondView.hasNoBitmap()) {
                this.secondView.draw(canvas);
            }

            if (this.selectedIndex != 3 && !this.thirdView.hasNoBitmap()) {
                this.thirdView.draw(canvas);
            }

            if (this.selectedIndex != 4 && !this.fourthView.hasNoBitmap()) {
                this.fourthView.draw(canvas);
            }

            // Drawn last so the copy being edited sits above all layers.
            if (this.selectedIndex != -1) {
                this.focusView.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


     public Point select(int selectedType) {
         Point point = new Point();
         // ready starts true and is cleared below if the chosen layer is empty.
         selectedIndex = selectedType;
         ready = true;
         int slot = this.toSlot(selectedIndex);
         // Remembered so commitEdit(false) can put the slot's item index back.
         savedSlot = savedSlots[slot];

         // Types outside 1 to 4 copy nothing, so focusView keeps whatever it already held.
         switch(selectedIndex) {
             case 1:
                 focusView.copyFrom(firstView);
                 if (firstView.hasNoBitmap()) {
                     ready = false;
                 }
                 break;
             case 2:
                 focusView.copyFrom(secondView);
                 if (secondView.hasNoBitmap()) {
                     ready = false;
                 }
                 break;
             case 3:
                 focusView.copyFrom(thirdView);
                 if (thirdView.hasNoBitmap()) {
                     ready = false;
                 }
                 break;
             case 4:
                 focusView.copyFrom(fourthView);
                 if (fourthView.hasNoBitmap()) {
                     ready = false;
                 }
         }

         // Alpha as a percent: 200 gives 200/255*100 = 78.4, cut to 78. y is the saved item index,
         // or 0 for an empty layer.
         point.x = (int)(this.focusView.getAlpha() / 255.0D * 100.0D);
         point.y = this.focusView.hasNoBitmap() ? 0 : this.savedSlot;
         return point;
     }


    public Bitmap getFirstBitmap() {
        return this.firstView.getBitmap();
    }

    public Bitmap getSecondBitmap() {
        return this.secondView.getBitmap();
    }

    public Bitmap getThirdBitmap() {
        return this.thirdView.getBitmap();
    }

    public Bitmap getFourthBitmap() {
        return this.fourthView.getBitmap();
    }

    public void placeItem(Bitmap bitmap, int itemType, ItemView itemView) {
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float left;
            float top;
            float right;
            float bottom;
            float angle;
            Matrix invertedPhotoMatrix = new Matrix();
            // anchorPoints are mapped into photo coordinates in place; the same array is mapped
            // back at the end of the method.
            this.view.getPhotoMatrix().invert(invertedPhotoMatrix);
            invertedPhotoMatrix.mapPoints(this.anchorPoints);
            // Type 2 fits to anchors 4 to 7; every other type fits to anchors 0 to 3 with its own
            // reference points.
            if (itemType == 2) {
                // Reference points in the item bitmap's own pixels. Scale is the anchors' x span
                // over AppUtil.spacing of these points: if spacing gives the 174 px gap between
                // (40,55) and (214,55) and the anchors span 348, scale is 2 and left is
                // anchorPoints[4] minus 80.
                float[] sourcePoints = new float[]{40.0F, 55.0F, 214.0F, 55.0F};
                float sourceEyeDistance = AppUtil.spacing(sourcePoints[0], sourcePoints[1], sourcePoints[2], sourcePoints[3]);
                float targetEyeDistance = this.anchorPoints[6] - this.anchorPoints[4];
                float scale = targetEyeDistance / sourceEyeDistance;
                left = this.anchorPoints[4] - sourcePoints[0] * scale;
                top = this.anchorPoints[5] - sourcePoints[1] * scale;
                // Right and bottom extend past the second anchor by the bitmap space beyond the
                // second reference point, scaled the same way.
                right = this.anchorPoints[6] + (bitmapWidth - sourcePoints[2]) * scale;
                bottom = this.anchorPoints[7] + (bitmapHeight - sourcePoints[3]) * scale;
                angle = AppUtil.rotate(this.anchorPoints[4], this.anchorPoints[5], this.anchorPoints[6], this.anchorPoints[7]);
            } else if (itemType == 1) {
                float[] sourcePoints = new float[]{132.0F, 198.0F, 265.0F, 198.0F};
                float sourceLipWidth = AppUtil.spacing(sourcePoints[0], sourcePoints[1], sourcePoints[2], sourcePoints[3]);
                float targetLipWidth = this.anchorPoints[2] - this.anchorPoints[0];
                float scale = targetLipWidth / sourceLipWidth;
                left = this.anchorPoints[0] - sourcePoints[0] * scale;
                top = this.anchorPoints[1] - sourcePoints[1] * scale;
                right = this.anchorPoints[2] + (bitmapWidth - sourcePoints[2]) * scale;
                bottom = this.anchorPoints[3] + (bitmapHeight - sourcePoints[3]) * scale;
                angle = AppUtil.rotate(this.anchorPoints[0], this.anchorPoints[1], this.anchorPoints[2], this.anchorPoints[3]);
            } else if (itemType == 4) {
                float[] sourcePoints = new float[]{102.0F, 132.0F, 245.0F, 130.0F};
                float sourceCheekWidth = AppUtil.spacing(sourcePoints[0], sourcePoints[1], sourcePoints[2], sourcePoints[3]);
                float targetCheekWidth = this.anchorPoints[2] - this.anchorPoints[0];
                float scale = targetCheekWidth / sourceCheekWidth;
                left = this.anchorPoints[0] - sourcePoints[0] * scale;
                top = this.anchorPoints[1] - sourcePoints[1] * scale;
                right = this.anchorPoints[2] + (bitmapWidth - sourcePoints[2]) * scale;
                bottom = this.anchorPoints[3] + (bitmapHeight - sourcePoints[3]) * scale;
                angle = AppUtil.rotate(this.anchorPoints[0], this.anchorPoints[1], this.anchorPoints[2], this.anchorPoints[3]);
            } else {
                float[] sourcePoints = new float[]{140.0F, 248.0F, 377.0F, 251.0F};
                float sourceWidth = AppUtil.spacing(sourcePoints[0], sourcePoints[1], sourcePoints[2], sourcePoints[3]);
                float targetWidth = this.anchorPoints[2] - this.anchorPoints[0];
                float scale = targetWidth / sourceWidth;
                left = this.anchorPoints[0] - sourcePoints[0] * scale;
                top = this.anchorPoints[1] - sourcePoints[1] * scale;
                right = this.anchorPoints[2] + (bitmapWidth - sourcePoints[2]) * scale;
                bottom = this.anchorPoints[3] + (bitmapHeight - sourcePoints[3]) * scale;
                angle = AppUtil.rotate(this.anchorPoints[0], this.anchorPoints[1], this.anchorPoints[2], this.anchorPoints[3]);
            }

            // Only these two corners are mapped back to view coordinates; the angle is handed to
            // the view separately.
            float [] localRect = new float[]{left, top, right, bottom};
            this.view.getPhotoMatrix().mapPoints(localRect);
            itemView.setBounds(localRect[0], localRect[1], localRect[2], localRect[3]);
            itemView.setRotation(angle);
            // Returns anchorPoints to view coordinates, undoing the inverse mapping at the start.
            this.view.getPhotoMatrix().mapPoints(this.anchorPoints);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean loadItem(String itemPath) {
        try {
            Bitmap bitmap = ResMgr.getBitmapPath(itemPath, 1);
            focusView.setBitmap(bitmap, false);
            // An empty layer has no position to copy, so the bitmap is fitted from the anchors;
            // otherwise the focus copy keeps its current bounds and rotation.
            if (!this.ready) {
                this.placeItem(bitmap, selectedIndex, focusView);
            }

            // Set so later loads for the same selection keep the position the focus copy already
            // has.
            ready = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the user sees a message and the caller gets false.
            Toast.makeText(this.view.context, "Error occurred!", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public boolean applyItem(int itemType, int itemIndex, String itemPath, int itemAlpha) {
        try {
            ItemView itemView;
            // Types 1 to 3 choose their own layer; every other type, 0 included, goes to the
            // fourth layer, while toSlot puts type 0 in slot 0.
            if (itemType==1) itemView=firstView;
            else if (itemType==2) itemView=secondView;
            else if (itemType==3) itemView=thirdView;
            else itemView=fourthView;

            int itemSlot = this.toSlot(itemType);
            // Percent to 0 to 255: 50 gives 127.5, stored as 127.
            alphas[itemSlot] = (int)(itemAlpha / 100.0F * 255.0F);
            savedSlots[itemSlot] = itemIndex;
            Bitmap bitmap = ResMgr.getBitmapPath(itemPath, 1);
            itemView.setBitmap(bitmap, false);
            itemView.setAlpha(alphas[itemSlot]);
            // The layer is always re-fitted from the anchors, so an earlier position it had is
            // replaced.
            this.placeItem(bitmap, itemType, itemView);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void beginEdit() {
        try {
            // Drops the selection and empties every layer, since the anchors are about to change.
            active = false;
            editing = false;
            selectedIndex = -1;
            // Stores the matrix that anchorPoints is mapped through, so setMatrix can undo it
            // later.
            baseMatrix = new Matrix(this.view.getPhotoMatrix());
            touchState = 0;
            firstView.recycle();
            secondView.recycle();
            thirdView.recycle();
            fourthView.recycle();
            // Moves anchorPoints through the photo matrix, matching the inverse mapping placeItem
            // applies before fitting.
            baseMatrix.mapPoints(anchorPoints);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only selection and touch state, leaving layers and anchors as they are, unlike
     * beginEdit.
     */
    public void enterMode() {
        try {
            active = false;
            editing = false;
            selectedIndex = -1;
            touchState = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishEdit(boolean applied) {
        try {
            active = true;
            editing = false;
            if (selectedIndex != -1) {
                this.commitEdit(applied);
            }

            // Only the applied path pushes the photo to Helpers.
            if (applied) {
                Helpers.nativeSetPhoto(this.view.photo, 2);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When applied is false, the edit is discarded and the saved index is restored. Otherwise the
     * focus copy is written back to its layer.
     */
    public void commitEdit(boolean applied) {
        if (selectedIndex != -1) { // as in finishEdit: nothing selected, no slot to restore
        if (!applied) {
            // Same slot select read savedSlot from, since both use the selected type.
            int slot = this.toSlot(this.selectedIndex);
            savedSlots[slot] = savedSlot;
            focusView.recycle();
        } else {
            switch (selectedIndex) {
                case 1:
                    firstView.assignFrom(focusView);
                    break;
                case 2:
                    secondView.assignFrom(focusView);
                    break;
                case 3:
                    thirdView.assignFrom(focusView);
                    break;
                case 4:
                    fourthView.assignFrom(focusView);

            }
            // The focus copy is reset once the layer holds its content.
            focusView.reset();
        }
        }

        // Runs even with nothing selected, so the view always redraws.
        selectedIndex = -1;
        editing = false;
        this.view.invalidate();
    }

    public void applyStudioItem(MeraM_Studio.EffectItem effectItem) {
        // Uses the current selection's slot; with no selection toSlot(-1) gives slot 0.
        int slot = this.toSlot(this.selectedIndex);
        // Index 0 clears the item: the focus copy is emptied and the slot records 0.
        if (effectItem.index == 0) {
            savedSlots[slot] = 0;
            focusView.recycle();
        } else {
            savedSlots[slot] = effectItem.index;
            // loadItem keeps the copied position unless the selected layer started empty.
            this.loadItem(effectItem.path);
        }

        this.view.invalidate();
    }

    public void setEditing(boolean flag) {
        editing = flag;
        if (selectedIndex != -1) {
            // Toggles the focus copy's selected state; touches only reach it while editing is
            // true.
            focusView.setSelected(flag);
        }

        this.view.invalidate();
    }

    /**
     * Changes only the focus copy, so the new alpha is kept or dropped by commitEdit; 100 gives
     * 255 and 50 gives 127.
     */
    public void setIntensity(int itemSlot, int itemAlpha) {
        if (selectedIndex != -1) {
            this.focusView.setAlpha((int)(itemAlpha / 100.0D * 255.0D));
        }

        this.view.invalidate();
    }

    public void setMatrix(Matrix targetMatrix) {
        try {
            // Moves every view's bounds from the old matrix to the new one, empty ones included.
            this.focusView.transformBounds(this.baseMatrix, targetMatrix);
            this.secondView.transformBounds(this.baseMatrix, targetMatrix);
            this.firstView.transformBounds(this.baseMatrix, targetMatrix);
            this.thirdView.transformBounds(this.baseMatrix, targetMatrix);
            this.fourthView.transformBounds(this.baseMatrix, targetMatrix);
            // Anchors go back to photo coordinates through the old matrix and forward through the
            // new one, keeping them in view coordinates.
            Matrix inverseMatrix = new Matrix();
            this.baseMatrix.invert(inverseMatrix);
            inverseMatrix.mapPoints(anchorPoints);
            targetMatrix.mapPoints(this.anchorPoints);
            // A copy, so the next call measures from this matrix even if the caller changes
            // targetMatrix.
            this.baseMatrix = new Matrix(targetMatrix);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void bake(Canvas canvas) {
        try {
            // The inverse photo matrix turns view-space bounds into photo coordinates for drawing.
            Matrix inverseMatrix = new Matrix();
            this.view.getPhotoMatrix().invert(inverseMatrix);
            // Only committed layers are baked; the focus copy is left out.
            if (!this.firstView.hasNoBitmap()) {
                this.firstView.drawMapped(canvas, inverseMatrix);
            }

            if (!this.secondView.hasNoBitmap()) {
                this.secondView.drawMapped(canvas, inverseMatrix);
            }

            if (!this.thirdView.hasNoBitmap()) {
                this.thirdView.drawMapped(canvas, inverseMatrix);
            }

            if (!this.fourthView.hasNoBitmap()) {
                this.fourthView.drawMapped(canvas, inverseMatrix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLandmarks(float[] facePoints) {
        try {
            // facePoints is a flat x,y list, so 72 and 73 are the x and y of one point; at least
            // 110 values are needed.
            anchorPoints = new float[8];
            // Anchors 0,1 and 2,3 are midpoints of two point pairs; 4,5 and 6,7 copy single
            // points.
            anchorPoints[0] = (facePoints[72] + facePoints[78]) / 2.0F;
            anchorPoints[1] = (facePoints[73] + facePoints[79]) / 2.0F;
            anchorPoints[2] = (facePoints[84] + facePoints[90]) / 2.0F;
            anchorPoints[3] = (facePoints[85] + facePoints[91]) / 2.0F;
            anchorPoints[4] = facePoints[96];
            anchorPoints[5] = facePoints[97];
            anchorPoints[6] = facePoints[108];
            anchorPoints[7] = facePoints[109];
            // beginEdit then empties the layers and maps these anchors through the current photo
            // matrix.
            this.beginEdit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTouchDown(float x, float y) {
        try {
            // Drag state is cleared on every press.
            pressIndex = -1;
            dragIndex = -1;
            dragX = dragY = 0.0F;
            // Forwarded only when editing is on and a layer is selected.
            if (editing && selectedIndex != -1) {
                this.focusView.onTouchDown(x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTouchMove(float x, float y) {
        try {
            if (selectedIndex != -1) {
                // Drags the focus copy only during a single-finger touch.
                if (touchState==1) {
                    this.focusView.onDrag(x, y);
                }
            } else {
                // Offset from the press point that handleTouch records before calling onTouchDown.
                float dragDeltaX = x - this.downPoint.x;
                float dragDeltaY = y - this.downPoint.y;
                if (dragIndex >= 0) {
                    dragX = dragDeltaX;
                    dragY = dragDeltaY;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTouchUp() {
        try {
            if (selectedIndex != -1) {
                // Lets the focus copy settle the transform built during this gesture.
                this.focusView.applyPendingTransform();
            } else {
                pressIndex = -1;
                dragIndex = -1;
                dragY = dragX = 0.0F;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void handleTouch(MotionEvent motionEvent) {
        try {
            // Masking keeps the action type and drops the pointer index bits.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(motionEvent.getX(), motionEvent.getY());
                    onTouchDown(motionEvent.getX(), motionEvent.getY());
                    // Set after onTouchDown, so each press starts in single-touch state.
                    touchState = 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState==1) {
                        onTouchMove(motionEvent.getX(), motionEvent.getY());
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second pointer stops move handling until the gesture ends.
                    touchState = 2;
                    break;
                // Other actions, such as cancel, fall through and leave touchState unchanged.
                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    touchState = 0;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
