/*
 * Lays out eye makeup overlays on the face photo of a Mera_Makeup_Ka_View, as three pairs of
 * ItemView layers (eye, extra and alt), each with a left bitmap and a flipped copy for the right.
 * setLandmarks cuts face landmarks down to eight eye points, sets the alt bounds and, through
 * saveMatrix, keeps the points in screen coordinates. alignEyes fits each item bitmap's reference
 * eye corners onto those points. An edit runs in order: getPoint selects a type and snapshots it,
 * then setItem, applyStudioItem, setIntensity and touch input change it, and finishEdit or
 * commitEdit keeps or rolls back the change. setMatrix follows later photo moves, draw paints for
 * the screen, and bake paints through the inverse photo matrix.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.BitmapHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;

public class DecoEyes {
    private Mera_Makeup_Ka_View view;

    /**
     * Selected makeup type, 1 to 6, or -1 when none is selected; every edit method branches on it,
     * with 4 and 5 going to the extra and alt pairs and the rest to the eye pair.
     */
    private int eyeType = -1;
    private int density = 1;    // Scale factor for loaded item bitmaps (1 or 2)
    /**
     * The 16-value eye point array from setLandmarks, kept in screen coordinates: values 0 to 7
     * describe the left eye and 8 to 15 the right, and each eye runs corner, upper middle, corner,
     * lower middle.
     */
    public float[] landmarks = null;
    /**
     * Set once the eye pair has been aligned and handed the slot arrays, so later loads of types 1
     * to 3 keep the first placement.
     */
    public boolean itemsLoaded = false;

    // Assets
    private ItemView eyeLeft = new ItemView();
    private ItemView eyeRight = new ItemView();
    /**
     * Item index per slot from getEyeId: -1 for never set and 0 for cleared by applyStudioItem.
     */
    private int[] eyeValues = new int[10];
    private int[] eyeParams = new int[10];
    /**
     * Opacity per slot, 0 to 255, converted from and to the 0 to 100 percent the caller sees.
     */
    private int[] eyeAlpha = new int[10];
    private String[] eyeItemPaths = new String[10];
    /**
     * Slots 2 to 4 hold the bitmaps of types 1 to 3, each paired with a flipped copy at the same
     * index; the two arrays are recycled and nulled together.
     */
    private Bitmap[] eyeBitmaps = new Bitmap[10];
    private Bitmap[] eyeFlipBitmaps = new Bitmap[10];

    // Extra
    private ItemView extraLeft = new ItemView();
    private ItemView extraRight = new ItemView();

    // Alt
    private ItemView altLeft = new ItemView();
    private ItemView altRight = new ItemView();

    // Backup
    private ItemView backupLeft = new ItemView();
    /**
     * Copies of the selected type's left and right views, taken in getPoint so that a cancel in
     * commitEdit can put them back.
     */
    private ItemView backupRight = new ItemView();
    /**
     * Holds, in this order, the slot's value, param and alpha as getPoint found them.
     */
    private int[] savedParams = new int[3];
    private String savedPath = null;

    private boolean editable = false;
    private boolean pending = true;
    /**
     * The photo matrix that the stored bounds and landmarks currently match; it is null until
     * saveMatrix runs.
     */
    private Matrix baseMatrix = null;

    // Drag (touch) vector
    private PointF touchDown = new PointF();
    /**
     * 0 when no finger is down, 1 for a single-finger drag, 2 once a second finger lands; only
     * state 1 forwards moves.
     */
    private int touchState = 0;

    // Paint
    private Paint paint;

    public DecoEyes(Mera_Makeup_Ka_View view) {
        this.view = view;
        initialize();
    }

    /**
     * Gives every pair half opacity (125) and clears all ten slots; the eye and extra pairs get
     * the same transform flags, while the alt pair turns on the second flag as well.
     */
    public void initialize() {
        touchState = 0;

        // Initialize controllers
        eyeLeft.setHandleVisibility(false, true, true);
        eyeLeft.setTransformFlags(true, false, true);
        eyeLeft.setAlpha(125);
        eyeRight.setHandleVisibility(false, true, true);
        eyeRight.setTransformFlags(true, false, true);
        eyeRight.setAlpha(125);

        // Initialize controllers
        altLeft.setHandleVisibility(false, true, true);
        altLeft.setTransformFlags(true, true, true);
        altLeft.setAlpha(125);
        altRight.setHandleVisibility(false, true, true);
        altRight.setTransformFlags(true, true, true);
        altRight.setAlpha(125);

        // Initialize controllers
        extraLeft.setHandleVisibility(false, true, true);
        extraLeft.setTransformFlags(true, false, true);
        extraLeft.setAlpha(125);
        extraRight.setHandleVisibility(false, true, true);
        extraRight.setTransformFlags(true, false, true);
        extraRight.setAlpha(125);

        for (int i = 0; i < 10; i++) {
            eyeParams[i] = eyeValues[i] = -1;
            eyeAlpha[i] = 125;
            eyeBitmaps[i] = null;
            eyeFlipBitmaps[i] = null;
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Empties the alt and extra views and every slot, recycling each original bitmap together with
     * its flipped copy, which is why both arrays are nulled in the same step.
     */
    public void release() {
        try {
            // Reset controllers
            altLeft.recycle();
            altLeft.setAlpha(125);
            altRight.recycle();
            altRight.setAlpha(125);

            // Reset controllers
            extraLeft.recycle();
            extraLeft.setAlpha(125);
            extraRight.recycle();
            extraRight.setAlpha(125);

            for (int i = 0; i < 10; i++) {
                eyeParams[i] = eyeValues[i] = -1;
                eyeAlpha[i] = 125;
                if (eyeBitmaps[i] != null) {
                    // Release bitmaps
                    eyeBitmaps[i].recycle();
                    eyeFlipBitmaps[i].recycle();
                }
                eyeBitmaps[i] = null;
                eyeFlipBitmaps[i] = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints alt first, then extra, then the eye pair on top. Only the left view of a pair is
     * tested for a bitmap, and the right view is drawn along with it.
     */
    public void draw(Canvas canvas) {
        try {
            if (!altLeft.hasNoBitmap()) {
                altLeft.draw(canvas);
                altRight.draw(canvas);
            }

            if (!extraLeft.hasNoBitmap()) {
                extraLeft.draw(canvas);
                extraRight.draw(canvas);
            }

            eyeLeft.draw(canvas);
            eyeRight.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Convert to eye type and select. Returns the intensity percent (x) and the item value (y).
    public Point getPoint(int which) {
        Point pt = new Point();

        try {
            // Selecting the type here is what all later edit calls act on, until commitEdit or
            // enterMode sets it back to -1.
            eyeType = which;
            int eid = DecoEyes.getEyeId(eyeType);

            // Backup the existing params incase canceled
            savedParams[0] = eyeValues[eid];
            savedParams[1] = eyeParams[eid];
            savedParams[2] = eyeAlpha[eid];
            savedPath = eyeItemPaths[eid];

            // Only the views of the selected type are copied, so a cancel restores just that pair.
            if (eyeType == 4) {
                backupLeft.copyFrom(extraLeft);
                backupRight.copyFrom(extraRight);
            } else if (eyeType == 5) {
                backupLeft.copyFrom(altLeft);
                backupRight.copyFrom(altRight);
            } else {
                backupLeft.copyFrom(eyeLeft);
                backupRight.copyFrom(eyeRight);
            }

            pt.x = (int) ((eyeAlpha[eid] / 255.0) * 100);
            pt.y = eyeValues[eid];

            view.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pt;
    }

    /**
     * Maps a type to its slot: 5 to 0, 4 to 1, 1 to 2, 3 to 3 and 2 to 4. Any other value, 6
     * included, gives -1.
     */
    public static int getEyeId(int which) {
        int eid = -1;

        if (which == 5)
            eid = 0;
        else if (which == 4)
            eid = 1;
        else if (which == 1)
            eid = 2;
        else if (which == 3)
            eid = 3;
        else if (which == 2)
            eid = 4;

        return eid;
    }

    /**
     * The three slot getters follow getEyeId, so type 1 reads slot 2, type 2 reads slot 4 and type
     * 3 reads slot 3.
     */
    public Bitmap getType1Bitmap() {
        return eyeBitmaps[2];
    }

    public Bitmap getType2Bitmap() {
        return eyeBitmaps[4];
    }

    public Bitmap getType3Bitmap() {
        return eyeBitmaps[3];
    }

    /**
     * Types 4 and 5 keep their bitmaps in their views rather than in the slot arrays, so only the
     * left, unflipped bitmap is returned.
     */
    public Bitmap getType4Bitmap() {
        return extraLeft.getBitmap();
    }

    public Bitmap getType5Bitmap() {
        return altLeft.getBitmap();
    }

    /**
     * Fits one item bitmap to both eyes. It moves the landmarks into photo coordinates, scales the
     * reference eye corners of the bitmap onto the detected corners, stretches the height by how
     * far the upper middle point sits from the eye centre, and rotates by the difference in corner
     * angle. The bounds found go back to screen coordinates.
     */
    private void alignEyes(Bitmap bitmap, float[] data, ItemView left, ItemView right) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Matrix matrix = new Matrix();
            view.getPhotoMatrix().invert(matrix);

            // data is mapped in place, so the last step of this method maps it back with the photo
            // matrix to leave the caller's landmarks in screen coordinates.
            matrix.mapPoints(data);

            float[] coords;
            float cx, cy, cx2, cy2, d1, d2, ratio, ratio2, ang1, ang2;

            if (left != null) {
                float[] narrowRef = new float[] {
                        81, 112,
                        178, 80,
                        275, 125,
                        172, 141
                };

                float[] wideRef = new float[] {
                        111, 132,
                        207, 100,
                        305, 146,
                        203, 161
                };

                // The reference corners depend on bitmap size: bitmaps under 400 pixels wide use
                // the narrow set and wider ones use the wide set. Callers pass a density-1 bitmap
                // so the width matches these numbers.
                coords = (bitmap.getWidth() < 400) ? narrowRef : wideRef;

                // For the narrow set, the centre between the corners (81,112) and (275,125) is
                // (178, 118.5).
                cx = (coords[0] + coords[4]) / 2.f;
                cy = (coords[1] + coords[5]) / 2.f;
                cx2 = (data[0] + data[4]) / 2.f;
                cy2 = (data[1] + data[5]) / 2.f;
                d1 = AppUtil.spacing(coords[0], coords[1], coords[4], coords[5]);
                d2 = AppUtil.spacing(data[0], data[1], data[4], data[5]);
                // ratio is the scale from reference corner spacing to detected corner spacing; if
                // the detected corners are twice as far apart, ratio is 2.
                ratio = d2 / d1;

                d1 = AppUtil.spacing(coords[2], coords[3], cx, cy);
                d2 = AppUtil.spacing(data[2], data[3], cx2, cy2);
                // ratio2 is the extra vertical stretch. Dividing by ratio removes the uniform
                // scale, so an eye with the reference proportions gives 1.
                ratio2 = (d2 / d1) / ratio;
                ang1 = AppUtil.rotation(coords[0], coords[1], coords[4], coords[5]);
                ang2 = AppUtil.rotation(data[0], data[1], data[4], data[5]) - ang1;

                // Places the bitmap so that its reference centre lands on the detected centre.
                // With cx = 178 and ratio = 2, the left edge is cx2 - 356 and the right edge is
                // cx2 + (width - 178) * 2.
                float[] rect = new float[] {
                        cx2 - (cx * ratio),
                        cy2 - (cy * ratio * ratio2),
                        cx2 + (width - cx) * ratio,
                        cy2 + (height - cy) * ratio * ratio2
                };

                view.getPhotoMatrix().mapPoints(rect);
                left.setBounds(rect[0], rect[1], rect[2], rect[3]);
                left.setRotation(ang2);
            }

            if (right != null) {
                float[] narrowRef = new float[] {
                        86, 128,
                        191, 83,
                        283, 114,
                        194, 144
                };

                float[] wideRef = new float[] {
                        117, 148,
                        220, 103,
                        313, 135,
                        224, 164
                };

                coords = (bitmap.getWidth() < 400) ? narrowRef : wideRef;

                cx = (coords[0] + coords[4]) / 2.f;
                cy = (coords[1] + coords[5]) / 2.f;
                // The right eye is measured from values 8 to 13 of the landmarks and uses its own
                // reference corners, but the fit steps are the same as for the left.
                cx2 = (data[8] + data[12]) / 2.f;
                cy2 = (data[9] + data[13]) / 2.f;
                d1 = AppUtil.spacing(coords[0], coords[1], coords[4], coords[5]);
                d2 = AppUtil.spacing(data[8], data[9], data[12], data[13]);
                ratio = d2 / d1;

                d1 = AppUtil.spacing(coords[2], coords[3], cx, cy);
                d2 = AppUtil.spacing(data[10], data[11], cx2, cy2);
                ratio2 = (d2 / d1) / ratio;
                ang1 = AppUtil.rotation(coords[0], coords[1], coords[4], coords[5]);
                ang2 = AppUtil.rotation(data[8], data[9], data[12], data[13]) - ang1;

                float[] rect = new float[] {
                        cx2 - (cx * ratio),
                        cy2 - (cy * ratio * ratio2),
                        cx2 + (width - cx) * ratio,
                        cy2 + (height - cy) * ratio * ratio2
                };

                view.getPhotoMatrix().mapPoints(rect);
                right.setBounds(rect[0], rect[1], rect[2], rect[3]);
                right.setRotation(ang2);
            }

            view.getPhotoMatrix().mapPoints(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an item for the selected type without touching alpha, value or path; setItem is the
     * variant that also records those.
     */
    public void loadItem(String path) {
        try {
            Bitmap bitmap;

            if (eyeType == 5) {
                bitmap = ResMgr.getBitmapPath(path, density);
                altLeft.setBitmap(bitmap, false);

                bitmap = BitmapHelper.getFlipBitmap(bitmap, 1);
                altRight.setBitmap(bitmap, false);
            } else if (eyeType == 4) {
                // The extra pair is aligned only while it is not yet on screen, so a later item
                // keeps the position the user gave it.
                if (extraLeft.isVisibleOnScreen() == false) {
                    bitmap = ResMgr.getBitmapPath(path, 1);
                    alignEyes(bitmap, landmarks, extraLeft, extraRight);
                    // The density-1 bitmap serves only for measuring, and the bitmap the view
                    // shows is loaded again at the current density.
                    bitmap.recycle();
                }

                bitmap = ResMgr.getBitmapPath(path, density);
                extraLeft.setBitmap(bitmap, false);

                bitmap = BitmapHelper.getFlipBitmap(bitmap, 1);
                extraRight.setBitmap(bitmap, false);
            } else {
                if (itemsLoaded == false) {
                    bitmap = ResMgr.getBitmapPath(path, 1);
                    alignEyes(bitmap, landmarks, eyeLeft, eyeRight);
                    bitmap.recycle();

                    itemsLoaded = true;
                }

                // The eye pair draws from the slot arrays themselves. The slot is then refilled in
                // place, with the old bitmap and its flipped copy recycled first.
                eyeLeft.setBitmaps(eyeBitmaps, eyeAlpha);
                eyeRight.setBitmaps(eyeFlipBitmaps, eyeAlpha);

                int eid = getEyeId(eyeType);

                if (eyeBitmaps[eid] != null) {
                    // Release bitmaps
                    eyeBitmaps[eid].recycle();
                    eyeFlipBitmaps[eid].recycle();
                }

                bitmap = ResMgr.getBitmapPath(path, density);
                eyeBitmaps[eid] = bitmap;
                eyeFlipBitmaps[eid] = BitmapHelper.getFlipBitmap(bitmap, 1);

                Log.showMsg("Eye item: Dc=" + density + ". W = " + bitmap.getWidth());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when an exception was caught, so a true result does not prove a bitmap
     * was loaded.
     */
    public boolean setItem(int which, int itemIndex, String path, int alphaPercent) {
        boolean result = true;
        try {
            int eid = getEyeId(which);
            eyeValues[eid] = itemIndex;
            eyeItemPaths[eid] = path;
            // alphaPercent is a percent from 0 to 100. For example, 50 gives (int)(0.5*255) = 127.
            eyeAlpha[eid] = (int) ((alphaPercent / 100.f) * 255);

            Bitmap bitmap;
            // For the alt type no alignment happens here, because its bounds were already set from
            // the landmarks in setLandmarks.
            if (which == 5) {
                bitmap = ResMgr.getBitmapPath(path, density);
                altLeft.setBitmap(bitmap, false);

                bitmap = BitmapHelper.getFlipBitmap(bitmap, 1);
                altRight.setBitmap(bitmap, false);
                altLeft.setAlpha(eyeAlpha[eid]);
                altRight.setAlpha(eyeAlpha[eid]);
            } else if (which == 4) {
                if (extraLeft.isVisibleOnScreen() == false) {
                    bitmap = ResMgr.getBitmapPath(path, 1);
                    alignEyes(bitmap, landmarks, extraLeft, extraRight);
                    bitmap.recycle();
                }

                bitmap = ResMgr.getBitmapPath(path, density);
                extraLeft.setBitmap(bitmap, false);

                bitmap = BitmapHelper.getFlipBitmap(bitmap, 1);
                extraRight.setBitmap(bitmap, false);
                extraLeft.setAlpha(eyeAlpha[eid]);
                extraRight.setAlpha(eyeAlpha[eid]);
            } else {
                // Unlike loadItem, this method hands the slot arrays to the eye pair only on the
                // first load, the same time it aligns them.
                if (itemsLoaded == false) {
                    bitmap = ResMgr.getBitmapPath(path, 1);
                    alignEyes(bitmap, landmarks, eyeLeft, eyeRight);

                    eyeLeft.setBitmaps(eyeBitmaps, eyeAlpha);
                    eyeRight.setBitmaps(eyeFlipBitmaps, eyeAlpha);
                    bitmap.recycle();
                    itemsLoaded = true;
                }

                if (eyeBitmaps[eid] != null) {
                    // Release bitmaps
                    eyeBitmaps[eid].recycle();
                    eyeFlipBitmaps[eid].recycle();
                }

                bitmap = ResMgr.getBitmapPath(path, density);
                eyeBitmaps[eid] = bitmap;
                eyeFlipBitmaps[eid] = BitmapHelper.getFlipBitmap(bitmap, 1);
                // The eye pair gets one alpha value set on both views, the alpha of the slot that
                // was just changed.
                eyeLeft.setAlpha(eyeAlpha[eid]);
                eyeRight.setAlpha(eyeAlpha[eid]);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Clears selection and editing and records the current photo matrix; it must run before
     * setMatrix, which reads baseMatrix.
     */
    public void saveMatrix() {
        try {
            pending = false;
            editable = false;
            eyeType = -1;

            // This snapshot is the screen matrix the stored bounds and landmarks match.
            // setMatrix() uses it to move everything when the photo matrix changes.
            baseMatrix = new Matrix(view.getPhotoMatrix());
            touchState = 0;

            // Maps the landmarks in place from photo to screen coordinates, which is the space
            // alignEyes and setMatrix expect them in.
            baseMatrix.mapPoints(landmarks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets selection and touch state without touching the backup, so any snapshot from getPoint
     * stays unresolved.
     */
    public void enterMode() {
        try {
            pending = false;
            editable = false;
            eyeType = -1;
            touchState = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishEdit(boolean save) {
        try {
            // The backup is resolved only while a type is selected. After enterMode, eyeType
            // is -1, so a cancel no longer restores anything.
            if (eyeType != -1) {
                commitEdit(save);
            }
            if (save == true) {
                // The native call comes after the commit, so the photo is updated only once the
                // kept edit is in place.
                Helpers.nativeSetPhoto(view.photo, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commitEdit(boolean save) {
        try {
            // On save, the backup copies are released. On cancel, the slot values and views are
            // put back from the snapshot taken in getPoint; type 6 has no slot to put back.
            if (save == true) {
                backupLeft.recycle();
                backupRight.recycle();
            } else if (eyeType != 6) {
                int eid = getEyeId(eyeType);
                eyeValues[eid] = savedParams[0];
                eyeParams[eid] = savedParams[1];
                eyeAlpha[eid] = savedParams[2];
                eyeItemPaths[eid] = savedPath;

                if (eyeType == 4) {
                    extraLeft.assignFrom(backupLeft);
                    extraRight.assignFrom(backupRight);
                } else if (eyeType == 5) {
                    altLeft.assignFrom(backupLeft);
                    altRight.assignFrom(backupRight);
                } else {
                    eyeLeft.assignFrom(backupLeft);
                    eyeRight.assignFrom(backupRight);

                    if (eyeBitmaps[eid] != null) {
                        eyeBitmaps[eid].recycle();
                        eyeFlipBitmaps[eid].recycle();
                    }

                    eyeFlipBitmaps[eid] = eyeBitmaps[eid] = null;

                    // Because the edit may have recycled or replaced the slot bitmap, the slot is
                    // reloaded from the saved path; if nothing was saved, the slot stays empty.
                    if (savedPath != null) {
                        Bitmap bitmap = ResMgr.getBitmapPath(savedPath, density);
                        eyeBitmaps[eid] = bitmap;
                        eyeFlipBitmaps[eid] = BitmapHelper.getFlipBitmap(bitmap, 1);
                    }
                }

                // The views now draw the backup's bitmaps, so the backup lets go of them without
                // recycling, and a later save's release leaves them whole.
                backupLeft.reset();
                backupRight.reset();
            }

            // Both save and cancel end with no type selected and every view deselected.
            eyeType = -1;
            editable = false;

            eyeLeft.setSelected(false);
            eyeRight.setSelected(false);
            altLeft.setSelected(false);
            altRight.setSelected(false);
            extraLeft.setSelected(false);
            extraRight.setSelected(false);
            view.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the type chosen by getPoint. Index 0 empties the layer and stores 0 as its value,
     * while any other index records the path and value and then loads the bitmap through loadItem,
     * which leaves the slot's alpha as it was.
     */
    public void applyStudioItem(MeraM_Studio.EffectItem item) {
        try {
            int eid = getEyeId(eyeType);

            // Index 0 clears the item
            if (item.index == 0) {
                eyeItemPaths[eid] = null;
                eyeValues[eid] = 0;

                if (eyeType == 4) {
                    extraLeft.recycle();
                    extraRight.recycle();
                } else if (eyeType == 5) {
                    altLeft.recycle();
                    altRight.recycle();
                } else {
                    if (eyeBitmaps[eid] != null) {
                        // Release bitmaps
                        eyeBitmaps[eid].recycle();
                        eyeFlipBitmaps[eid].recycle();
                    }
                    eyeFlipBitmaps[eid] = eyeBitmaps[eid] = null;
                }
            } else {
                eyeItemPaths[eid] = item.path;
                eyeValues[eid] = item.index;

                // Load item
                loadItem(item.path);
            }
            view.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides selection on the pair of the current type only; with no type selected, only
     * the flag changes.
     */
    public void setEditing(boolean visible) {
        editable = visible;

        if (eyeType == 4) {
            extraLeft.setSelected(visible);
            extraRight.setSelected(visible);
        } else if (eyeType == 5) {
            altLeft.setSelected(visible);
            altRight.setSelected(visible);
        } else if (eyeType != -1) {
            eyeLeft.setSelected(visible);
            eyeRight.setSelected(visible);
        }

        view.invalidate();
    }

    /**
     * Type 6 has no slot, so it reloads the photo in the background instead. For other types, 100
     * gives 255 and 49 gives (int)(0.49*255) = 124, so a round trip from the default of 125 drifts
     * by one.
     */
    public void setIntensity(int which, int percent) {
        if (eyeType == 6) {
            loadPhotoAsync(percent);
        } else if (eyeType != -1) {
            int eid = DecoEyes.getEyeId(eyeType);
            eyeAlpha[eid] = (int) ((percent / 100.0) * 255.0);

            // Only the alt and extra views get the new alpha directly; for types 1 to 3, only the
            // slot array is written.
            if (eyeType == 4) {
                extraLeft.setAlpha(eyeAlpha[eid]);
                extraRight.setAlpha(eyeAlpha[eid]);
            } else if (eyeType == 5) {
                altLeft.setAlpha(eyeAlpha[eid]);
                altRight.setAlpha(eyeAlpha[eid]);
            }
        }

        view.invalidate();
    }

    /**
     * Moves every layer, backups included, from the old photo matrix to the new one, so overlays
     * follow pans and zooms.
     */
    public void setMatrix(Matrix matrix) {
        try {
            eyeLeft.transformBounds(baseMatrix, matrix);
            eyeRight.transformBounds(baseMatrix, matrix);
            altLeft.transformBounds(baseMatrix, matrix);
            altRight.transformBounds(baseMatrix, matrix);
            extraLeft.transformBounds(baseMatrix, matrix);
            extraRight.transformBounds(baseMatrix, matrix);
            backupLeft.transformBounds(baseMatrix, matrix);
            backupRight.transformBounds(baseMatrix, matrix);

            Matrix inverted = new Matrix();
            baseMatrix.invert(inverted);

            // The landmarks are taken back to photo coordinates through the old base and then
            // forward through the new matrix, both in place, before baseMatrix is replaced; doing
            // it the other way round would undo the wrong matrix.
            inverted.mapPoints(landmarks);
            matrix.mapPoints(landmarks);

            baseMatrix = new Matrix(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ignore(int type) {
    }

    /**
     * The loading indicator is shown in onPreExecute and hidden in onPostExecute, both on the UI
     * thread, while the native photo fetch runs on the worker thread between them.
     */
    public void loadPhotoAsync(final int type) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AppUtil.showLoading(view.context);
            }

            @Override
            protected Boolean doInBackground(final Void... params) {
                return loadInBackground();
            }

            protected Boolean loadInBackground(final Void... params) {
                ignore(type);
                Helpers.nativeGetPhoto(view.photo, 2);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                finishLoad(result);
            }

            protected void finishLoad(final Boolean success) {
                super.onPostExecute(success);
                AppUtil.hideLoading();
                view.invalidate();
            }
        }.execute();
    }

    /**
     * Paints the layers in the same order as draw, but through the inverse photo matrix, so bounds
     * kept in screen coordinates come out in photo coordinates on the target canvas.
     */
    public void bake(Canvas canvas) {
        try {
            Matrix inverted = new Matrix();
            view.getPhotoMatrix().invert(inverted);

            // Apply reverse transform
            altLeft.drawMapped(canvas, inverted);
            altRight.drawMapped(canvas, inverted);
            extraLeft.drawMapped(canvas, inverted);
            extraRight.drawMapped(canvas, inverted);
            eyeLeft.drawMapped(canvas, inverted);
            eyeRight.drawMapped(canvas, inverted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least 96 values. Each eye keeps one point for each corner and averages two point
     * pairs into its upper and lower middle points; values 72 to 83 feed the left eye and 84 to 95
     * the right.
     */
    public void setLandmarks(float[] landmarks) {
        try {
            // Reduce the face landmarks 72..95 to 8 points (16 values)
            this.landmarks = new float[16];
            this.landmarks[0] = landmarks[72];
            this.landmarks[1] = landmarks[73];
            this.landmarks[2] = (landmarks[74] + landmarks[76]) / 2.f;
            this.landmarks[3] = (landmarks[75] + landmarks[77]) / 2.f;
            this.landmarks[4] = landmarks[78];
            this.landmarks[5] = landmarks[79];

            this.landmarks[6] = (landmarks[80] + landmarks[82]) / 2.f;
            this.landmarks[7] = (landmarks[81] + landmarks[83]) / 2.f;
            this.landmarks[8] = landmarks[84];
            this.landmarks[9] = landmarks[85];
            this.landmarks[10] = (landmarks[86] + landmarks[88]) / 2.f;
            this.landmarks[11] = (landmarks[87] + landmarks[89]) / 2.f;

            this.landmarks[12] = landmarks[90];
            this.landmarks[13] = landmarks[91];
            this.landmarks[14] = (landmarks[92] + landmarks[94]) / 2.f;
            this.landmarks[15] = (landmarks[93] + landmarks[95]) / 2.f;

            // Calculate the scale factor
            density = Math.abs(this.landmarks[4] - this.landmarks[0]) < 200 ? 2 : 1;

            // Init alt left
            float cx = (this.landmarks[2] + this.landmarks[6]) / 2;
            float cy = (this.landmarks[3] + this.landmarks[7]) / 2;
            float rx = AppUtil.spacing(cx, cy, landmarks[74], landmarks[75]);
            RectF rect = new RectF(cx - (rx * 1.5f), cy - rx, cx + (rx * 1.5f), cy + rx);

            // Apply transforms
            view.getPhotoMatrix().mapRect(rect);
            altLeft.setBounds(rect.left, rect.top, rect.right, rect.bottom);

            // Init alt right
            cx = (this.landmarks[10] + this.landmarks[14]) / 2;
            cy = (this.landmarks[11] + this.landmarks[15]) / 2;
            rx = AppUtil.spacing(cx, cy, landmarks[86], landmarks[87]);
            rect = new RectF(cx - (rx * 1.5f), cy - rx, cx + (rx * 1.5f), cy + rx);

            // Apply transforms
            view.getPhotoMatrix().mapRect(rect);
            altRight.setBounds(rect.left, rect.top, rect.right, rect.bottom);

            // saveMatrix maps the new landmarks to screen coordinates and records the matrix, so
            // every other call that reads landmarks depends on this step.
            this.saveMatrix();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Presses go only to the pair of the selected type, and only in editing mode. The right view
     * is pressed only when the left reports neither transforming nor deleted, so a press the left
     * view takes as a handle action is not passed on to the right.
     */
    public void pressAt(float x, float y) {
        try {
            if (editable) {
                if (eyeType == 5) {
                    altLeft.onTouchDown(x, y);
                    if (altLeft.isTransforming() == false && altLeft.isDeleted() == false)
                        altRight.onTouchDown(x, y);
                } else if (eyeType == 4) {
                    extraLeft.onTouchDown(x, y);
                    if (extraLeft.isTransforming() == false && extraLeft.isDeleted() == false)
                        extraRight.onTouchDown(x, y);
                } else if (eyeType != -1) {
                    eyeLeft.onTouchDown(x, y);
                    if (eyeLeft.isTransforming() == false && eyeLeft.isDeleted() == false)
                        eyeRight.onTouchDown(x, y);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both views of a pair get the same drag, which keeps them moving together.
     */
    public void dragTo(float x, float y) {
        try {
            if (touchState == 1) {
                if (eyeType == 5) {
                    altLeft.onDrag(x, y);
                    altRight.onDrag(x, y);
                } else if (eyeType == 4) {
                    extraLeft.onDrag(x, y);
                    extraRight.onDrag(x, y);
                } else if (eyeType != -1) {
                    eyeLeft.onDrag(x, y);
                    eyeRight.onDrag(x, y);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every finger lift, even outside editing mode, and commits whatever the selected pair
     * has pending.
     */
    public void touchUp() {
        try {
            if (eyeType == 5) {
                altLeft.applyPendingTransform();
                altRight.applyPendingTransform();
            } else if (eyeType == 4) {
                extraLeft.applyPendingTransform();
                extraRight.applyPendingTransform();
            } else if (eyeType != -1) {
                eyeLeft.applyPendingTransform();
                eyeRight.applyPendingTransform();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A second finger sets state 2, which stops drag forwarding until the next ACTION_DOWN;
     * ACTION_UP always ends with state 0.
     */
    public void handleTouch(MotionEvent e) {
        try {
            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: { // Finger touch event
                    touchDown.set(e.getX(), e.getY());
                    pressAt(e.getX(), e.getY());
                    touchState = 1;
                    break;
                }

                case MotionEvent.ACTION_MOVE: { // Finger move event
                    if (touchState == 1)
                        dragTo(e.getX(), e.getY());
                    break;
                }

                case MotionEvent.ACTION_UP: { // Finger up event
                    touchUp();
                    touchState = 0;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN: { // Second finger touch event
                    touchState = 2;
                    break;
                }

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
