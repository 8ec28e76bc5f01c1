/*
 * Hosts the makeup photo editor view: it holds one helper per edit area (lips, brows, eyes, face,
 * hair, beauty, items, mask, makeup) and routes each call to the helper chosen by the integer edit
 * mode in etMode. The photo matrix from the base class drives placement: pinch zoom and setZoomVal
 * change suppMatrix, and applyMatrices pushes the combined matrix to the helpers. onDraw paints
 * the helpers' overlays, a particle animation and a frame cover over the photo, and flushEdits
 * bakes the same overlays into the photo's pixels. A four-value tone matrix (contrast, brightness,
 * saturation, hue) becomes the view's color filter. Preset looks are read from JSON assets on a
 * background task between native editor start and end calls.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.texfilter.TexFilter2;
import com.yubitu.android.YouFace.NativeFunc;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;

import org.json.JSONObject;

public class Mera_Makeup_Ka_View extends MakeupEvents {

    /**
     * Set by the constructor to the view being built, so it refers to the most recently created
     * view.
     */
    public static Mera_Makeup_Ka_View instance = null;
    public Context context = null;
    public DecoLips lips;
    public DecoEyes eyes;
    public DecoBrow brows;
    public MakeUp_Face face;
    public DecoHair hair;
    public BeautyEffect beauty;
    /**
     * Receives the calls for mode 10: it answers point requests through select(i) and places the
     * cosplay eye, lip, draw and halloween textures in loadCosplayEffect.
     */
    public ItemController itemController;
    public MaskEffect maskEffect;
    /**
     * Receives the calls for mode 16; entering that mode calls clearMode() on it rather than
     * enterMode().
     */
    public Bty_Makeup_PPP makeup;
    public Paint paint;

    //animation
    public ImageView hintView = null;
    /**
     * Pulse animation loaded in the constructor and replayed on hintView by each showHint call.
     */
    Animation hintAnim = null;
    public TwinkleAnim twinkle = null;
    /**
     * Sprites handed to each new TwinkleAnim; when null, the animation is built without
     * setBitmaps.
     */
    public Bitmap[] animBitmaps = null;

    //Frame cover
    public Bitmap frameCover = null;
    /**
     * Source rectangle covering the whole frame bitmap, refreshed whenever a new cover is set, so
     * drawing with it stretches the full frame onto the destination.
     */
    public Rect frameRect = new Rect();

    //Overlay bitmap
    public Bitmap overlayBitmap = null;
    public Paint framePaint = new Paint();
    /**
     * Starts at 128 and returns to 128 whenever the overlay bitmap is cleared.
     */
    public int overlayAlpha = 128;

    //COLOR FILTER
    public float contrast = 0.0f;
    /**
     * Brightness offset added straight to each color channel on the 0..255 scale.
     */
    public float brightness = 0.0f;
    /**
     * Saturation factor for ColorMatrix.setSaturation: 1 keeps colors and 0 gives grey.
     */
    public float saturation = 1.0f;
    /**
     * Hue shift in degrees, clamped to -180..180 by hueMatrix.
     */
    public float hue = 0.0f;
    private float[] tmpValues = new float[4];

    /**
     * When true, onDraw still draws the photo through super.onDraw but skips every overlay, the
     * animation and the frame.
     */
    public boolean skipDraw = false;

    //edit mode
    public int etMode = 0;
    /**
     * Holds the values read from the last loaded preset; resetEffects clears it.
     */
    public FilterSettings settings = new FilterSettings();

    /**
     * Builds all helpers with this view as their owner, so the static instance must be assigned
     * before any of them is constructed.
     */
    public Mera_Makeup_Ka_View(Context context) {
        super(context);
        etMode = 0;
        this.context = context;
        // Assigned before the helpers are created because each helper receives instance.
        instance = Mera_Makeup_Ka_View.this;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        hintAnim = AnimationUtils.loadAnimation(this.context, R.anim.pulse);
        lips = new DecoLips(instance);
        eyes = new DecoEyes(instance);
        brows = new DecoBrow(instance);
        face = new MakeUp_Face(instance);
        hair = new DecoHair(instance);
        beauty = new BeautyEffect(instance);
        itemController = new ItemController(instance);
        maskEffect = new MaskEffect(instance);
        makeup = new Bty_Makeup_PPP(instance);
    }

    public void setPhoto(Bitmap bitmap) {
        // Passes true as the second argument of the base class setBitmap.
        setBitmap(bitmap, true);
    }

    public void setListener(Listener listener) {
        try {
            this.listener = listener;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setHintView(ImageView imv) {
        hintView = imv;
    }

    public void setAnimBitmaps(Bitmap[] bitmaps) {
        animBitmaps = bitmaps;
    }

    public void setMoveIcon(Bitmap bitmap) {
        // The hair helper receives the handle icon.
        hair.setHandleBitmap(bitmap);
    }

    public void setEtMode(int i) {
        etMode = i;
    }

    public int getEtMode() {
        return etMode;
    }
    
    /**
     * Reports the shown scale as a whole percentage, the product of the base and supplementary X
     * scales; for example 0.5 times 2.4 gives 1.2, returned as 120.
     */
    public int getZoomVal() {
        float curScale = getScaleX(baseMatrix) * getScaleX(suppMatrix);
        return Math.round(curScale * 100f);
    }

    /**
     * Scales suppMatrix about the view center so the combined scale reaches the requested percent;
     * with a current product of 1.2 and a request of 150, newScale is 150 / 120 = 1.25, so 1.2
     * becomes 1.5.
     */
    public void setZoomVal(int percent) {
        try {
            // The ratio uses the scale from before center() runs.
            float newScale = percent / (getScaleX(baseMatrix) * getScaleX(suppMatrix) * 100f);
            center(true, true);
            float curX = getWidth() / 2f;
            float curY = getHeight() / 2f;
            suppMatrix.postScale(newScale, newScale, curX, curY);
            // The view's image matrix is set first, then the helpers get the same matrix so the
            // overlays follow the photo.
            setImageMatrix(getPhotoMatrix());
            applyMatrices();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isNoneMode() {
        return etMode == 0;
    }

    public boolean isLipsMode() {
        return etMode == 3;
    }

    public boolean isBrowMode() {
        return etMode == 1;
    }

    public boolean isEyesMode() {
        return etMode == 2;
    }

    public boolean isFaceMode() {
        return etMode == 15;
    }

    public boolean isHairMode() {
        return etMode == 4;
    }

    public boolean isBeautyMode() {
        return etMode == 5;
    }

    public boolean isItemMode() {
        return etMode == 10;
    }

    public boolean isMaskMode() {
        return etMode == 11;
    }

    public boolean isMakeupMode() {
        return etMode == 16;
    }

    public boolean isPassiveMode() {
        return etMode == 17;
    }

    /**
     * Maps the photo's full bounds through the current photo matrix, giving where the photo sits
     * on screen in view coordinates.
     */
    public RectF getPhotoRect() {
        int w = photo.getWidth();
        int h = photo.getHeight();
        Matrix mtx = getPhotoMatrix();
        Rect imgRect = new Rect(0, 0, w, h);
        RectF trect = new RectF(imgRect);
        mtx.mapRect(trect);
        return trect;
    }

    /**
     * Same mapping as getPhotoRect but cast to int, which drops the fractions toward zero; for
     * example a left edge of 10.7 becomes 10.
     */
    public Rect getBoundsRect() {
        Matrix mtx = getPhotoMatrix();
        Rect srect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        RectF trect = new RectF(srect);
        mtx.mapRect(trect);
        Rect drect = new Rect((int) trect.left, (int) trect.top,
                (int) trect.right, (int) trect.bottom);
        return drect;
    }

    /**
     * Asks the active mode's helper for point i and redraws; in none, passive or any unlisted mode
     * it returns a new Point at 0,0.
     */
    public Point getItemPoint(int i) {
        Point point = new Point();
        if (isFaceMode()) {
            point = face.getPoint(i);
        } else if (isBrowMode()) {
            point = brows.getPoint(i);
        } else if (isEyesMode()) {
            point = eyes.getPoint(i);
        } else if (isLipsMode()) {
            point = lips.getPoint(i);
        } else if (isHairMode()) {
            point = hair.getPoint(i);
        } else if (isBeautyMode()) {
            point = beauty.getPoint(i);
        } else if (isItemMode()) {
            point = itemController.select(i);
        } else if (isMaskMode()) {
            point = maskEffect.getPoint(i);
        } else if (isMakeupMode()) {
            point = makeup.pointForMode(i);
        }
        invalidate();
        return point;
    }

    /**
     * Seven modes are dispatched here; in mask, makeup and the other modes only the redraw
     * happens.
     */
    public void setEditingEnabled(boolean b) {
        if (isFaceMode()) {
            face.setEditing(b);
        } else if (isBrowMode()) {
            brows.setEditing(b);
        } else if (isEyesMode()) {
            eyes.setEditing(b);
        } else if (isLipsMode()) {
            lips.setEditing(b);
        } else if (isHairMode()) {
            hair.setEditing(b);
        } else if (isBeautyMode()) {
            beauty.setEditing(b);
        } else if (isItemMode()) {
            itemController.setEditing(b);
        }
        invalidate();
    }

    /**
     * Hides the hint, lets the active helper finish its edit, then tells the native side the sub
     * mode ended with 1 for committed and 0 for cancelled, whatever the mode.
     */
    public void applyEdit(boolean committed) {
        hideHint();
        if (isFaceMode()) {
            face.finishEdit(committed);
        } else if (isBrowMode()) {
            brows.finishEdit(committed);
        } else if (isEyesMode()) {
            eyes.finishEdit(committed);
        } else if (isLipsMode()) {
            lips.finishEdit(committed);
        } else if (isHairMode()) {
            hair.finishEdit(committed);
        } else if (isBeautyMode()) {
            beauty.finishEdit(committed);
        } else if (isItemMode()) {
            itemController.finishEdit(committed);
        } else if (isMaskMode()) {
            maskEffect.finishEdit(committed);
        } else if (isMakeupMode()) {
            makeup.finishEdit(committed);
        }
        NativeFunc.onEndSubMode(committed ? 1 : 0);
    }

    public void applyEffectItem(MeraM_Studio.EffectItem item) {
        Log.showMsg("Item: " + item.label + ". File: " + item.path);
        // Each branch passes the same studio item to the helper matching the current mode; passive
        // mode and none mode do nothing.
        if (isFaceMode()) {
            face.applyStudioItem(item);
        } else if (isBrowMode()) {
            brows.applyStudioItem(item);
        } else if (isEyesMode()) {
            eyes.applyStudioItem(item);
        } else if (isLipsMode()) {
            lips.applyStudioItem(item);
        } else if (isHairMode()) {
            hair.applyStudioItem(item);
        } else if (isBeautyMode()) {
            beauty.applyStudioItem(item);
        } else if (isItemMode()) {
            itemController.applyStudioItem(item);
        } else if (isMaskMode()) {
            maskEffect.applyStudioItem(item);
        } else if (isMakeupMode()) {
            makeup.applyStudioItem(item);
        } else if (isPassiveMode()) {
        }
    }

    /**
     * Live slider preview is handled only in hair mode; other modes wait for setIntensityFinal.
     */
    public void previewIntensity(int i, int p) {
        if (isHairMode()) {
            hair.setProgress(i, p);
        }
    }

    public void setIntensityFinal(int item, int progress) {
        // Keeps the intensity in 1..99: a progress of 0 becomes 1, 100 becomes 99, and 50 stays
        // 50.
        int intens = AppUtil.clamp(progress, 1, 99);
        if (isFaceMode()) {
            face.setIntensity(item, intens);
        } else if (isBrowMode()) {
            brows.setIntensity(item, intens);
        } else if (isEyesMode()) {
            eyes.setIntensity(item, intens);
        } else if (isLipsMode()) {
            lips.setIntensity(item, intens);
        } else if (isHairMode()) {
            hair.setIntensity(item, intens);
        } else if (isBeautyMode()) {
            beauty.setIntensity(item, intens);
        } else if (isItemMode()) {
            itemController.setIntensity(item, intens);
        } else if (isMaskMode()) {
            maskEffect.setIntensity(item, intens);
        } else if (isMakeupMode()) {
            makeup.setIntensity(item, intens);
        }
    }

    /**
     * Pushes the current photo matrix to the helpers, notifies the listener and redraws; call it
     * after any change to the photo matrix so overlays stay aligned.
     */
    public void applyMatrices() {
        Matrix mtx = getPhotoMatrix();
        lips.setMatrix(mtx);
        brows.setMatrix(mtx);
        eyes.setMatrix(mtx);
        hair.setMatrix(mtx);
        beauty.setMatrix(mtx);
        itemController.setMatrix(mtx);
        // The face helper receives the matrix only while face mode is active.
        if (isFaceMode()) {
            face.setMatrix(mtx);
        }
        if (listener != null) {
            listener.onMatrixChanged();
        }
        invalidate();
    }

    /**
     * The same landmark array goes to seven helpers; mask and makeup are not given it here.
     */
    public void setFaceLandmarks(float[] lms) {
        face.setLandmarks(lms);
        brows.setLandmarks(lms);
        lips.setLandmarks(lms);
        eyes.setLandmarks(lms);
        hair.setLandmarks(lms);
        beauty.setLandmarks(lms);
        itemController.setLandmarks(lms);
    }

    /**
     * Positions the hint image at x,y from the parent's top-left corner using RelativeLayout
     * parameters, so the hint view must sit in a RelativeLayout; a null hint view throws and is
     * caught.
     */
    public void showHint(float x, float y, int id) {
        try {
            hintView.setImageResource(id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins((int) x, (int) y, 0, 0);
            hintView.setLayoutParams(params);
            hintView.setVisibility(VISIBLE);
            hintView.startAnimation(hintAnim);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the animation before hiding so the pulse stops with the view.
     */
    public void hideHint() {
        try {
            hintView.setAnimation(null);
            hintView.setVisibility(GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the new mode first because every is*Mode check reads etMode, then lets that mode's
     * helper prepare itself.
     */
    public void setEditorMode(int mode) {
        setEtMode(mode);
        if (isLipsMode()) {
            lips.enterMode();
        } else if (isBrowMode()) {
            brows.enterMode();
        } else if (isEyesMode()) {
            eyes.enterMode();
        } else if (isFaceMode()) {
            face.enterMode();
        } else if (isHairMode()) {
            hair.enterMode();
        } else if (isBeautyMode()) {
            beauty.enterMode();
        } else if (isItemMode()) {
            itemController.enterMode();
        } else if (isMaskMode()) {
            maskEffect.enterMode();
        } else if (isMakeupMode()) {
            makeup.clearMode();
        }
        invalidate();
    }

    /**
     * Lets the active helper commit or discard its values, then returns to none mode and hides the
     * hint.
     */
    public void finishEditing(boolean b) {
        try {
            //post committed values.
            if (isLipsMode()) {
                lips.commitEdit(b);
            } else if (isBrowMode()) {
                brows.commitEdit(b);
            } else if (isEyesMode()) {
                eyes.commitEdit(b);
            } else if (isFaceMode()) {
                face.commitEdit(b);
            } else if (isHairMode()) {
                hair.commitEdit(b);
            } else if (isBeautyMode()) {
                beauty.commitEdit(b);
            } else if (isItemMode()) {
                itemController.commitEdit(b);
            } else if (isMaskMode()) {
                maskEffect.commitEdit(b);
            } else if (isMakeupMode()) {
                makeup.commitEdit(b);
            }

            /* set none mode */
            setEtMode(0);
            hideHint();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //color filter
    public void setContrast(float percent) {
        contrast = percent;
        updateColorFilter();
    }

    public void setBrightness(float percent) {
        brightness = percent;
        updateColorFilter();
    }

    public void setSaturation(float percent) {
        saturation = percent;
        updateColorFilter();
    }

    public void setHueColor(float h) {
        hue = h;
        updateColorFilter();
    }

    /**
     * Builds a hue rotation around the luminance weights 0.213, 0.715 and 0.072, so gray pixels
     * keep their tone; a hue of 0 returns the identity matrix.
     */
    public ColorMatrix hueMatrix(float hue) {
        ColorMatrix finalMatrix = new ColorMatrix();
        float value = hue;
        // Maps degrees to radians after clamping: 90 becomes π/2, with cos 0 and sin 1; 250 is
        // clamped to 180 and becomes π.
        value = (clampValue(value, 180f) / 180f) * (float) Math.PI;
        if (value != 0) {
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            float[] mat = new float[]
                    {
                            lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                            0f, 0f, 0f, 1f, 0f,
                            0f, 0f, 0f, 0f, 1f
                    };
            finalMatrix.postConcat(new ColorMatrix(mat));
        }
        return finalMatrix;
    }

    /**
     * Limits input to -range..range; for range 180, -200 becomes -180 and 45 stays 45.
     */
    private float clampValue(float input, float range) {
        return Math.min(range, Math.max(-range, input));
    }

    /**
     * Combines contrast, brightness, saturation and hue; postConcat applies each new matrix after
     * the previous ones, so a pixel gets contrast first and hue last.
     */
    public ColorMatrix getToneColor() {
        ColorMatrix matrix = new ColorMatrix();
        //CONTRAST
        float scale = contrast / 100f + 1f;
        float translate = (-.5f * scale + .5f) * 255f;
        float[] mat4x4 = new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0
        };
        matrix.set(mat4x4);

        //BRIGHTNESS
        float bright = brightness;
        float[] briMat = new float[]
                {
                        1, 0, 0, 0, bright,
                        0, 1, 0, 0, bright,
                        0, 0, 1, 0, bright,
                        0, 0, 0, 1, 0
                };

        ColorMatrix briColor = new ColorMatrix();
        briColor.set(briMat);
        matrix.postConcat(briColor);
        //SATURATION
        ColorMatrix satColor = new ColorMatrix();
        satColor.setSaturation(saturation);
        matrix.postConcat(satColor);

        //HUE
        matrix.postConcat(hueMatrix(hue));

        return matrix;
    }

    /**
     * Builds a new filter from the current four values and sets it on the view in place of the old
     * one.
     */
    public void updateColorFilter() {
        clearColorFilter();
        ColorMatrix cColor = getToneColor();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cColor);
        setColorFilter(filter);
    }

    /**
     * Recycles the previous cover before replacing it; passing null removes the cover and leaves
     * frameRect at the old bounds.
     */
    public void setFrameCover(Bitmap bitmap) {
        try {
            if (frameCover != null) {
                frameCover.recycle();
            }
            frameCover = bitmap;
            if (frameCover != null) {
                frameRect.set(0, 0, frameCover.getWidth(), frameCover.getHeight());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        try {
            // Keeps the old overlay until the new one is stored, then recycles it.
            Bitmap oldOverlay = overlayBitmap;
            overlayBitmap = bitmap;
            if (overlayBitmap == null) {
                overlayAlpha = 128;
            }
            if (oldOverlay != null) {
                oldOverlay.recycle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces any running animation with a new one whose particles start inside the photo's
     * current screen rectangle.
     */
    public void startTwinkle(int particleCount) {
        try {
            //show twinkle
            twinkle = new TwinkleAnim(context);
            if (animBitmaps != null) {
                twinkle.setBitmaps(animBitmaps);
            }
            RectF photoRect = getPhotoRect();
            twinkle.initParticles(particleCount, photoRect);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also redraws, so the change shows at once.
     */
    public void setSkipDraw(boolean b) {
        skipDraw = b;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (!skipDraw) {
                // animation
                if (twinkle != null) {
                    if (!twinkle.isFinished()) {
                        twinkle.draw(canvas);
                        invalidate();
                    }
                }

                // deco bitmap
                lips.draw(canvas);
                brows.draw(canvas);
                eyes.draw(canvas);
                itemController.draw(canvas);
                hair.draw(canvas);
                beauty.draw(canvas);
                if (isFaceMode()) {
                    face.draw(canvas);
                } else if (isNoneMode()) {
                }

                if (frameCover != null) {
                    // The frame is stretched to the photo's on-screen rectangle, so it follows
                    // zoom and pan.
                    RectF photoRect = getPhotoRect();
                    canvas.drawBitmap(frameCover, frameRect, photoRect, paint);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases six of the helpers and recycles and drops the frame cover.
     */
    public void releaseAll() {
        try {
            lips.release();
            brows.release();
            eyes.release();
            hair.release();
            beauty.release();
            itemController.release();
            if (frameCover != null) {
                frameCover.recycle();
            }
            frameCover = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the preset values and overlays, then makes two native photo calls with slots 0 and 1
     * before redrawing.
     */
    public void resetEffects() {
        try {
            settings.reset();
            releaseAll();
            Helpers.nativeGetPhoto(photo, 0);
            Helpers.nativeSetPhoto(photo, 1);
            invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a makeup preset from a JSON asset on a background task; onPreExecute resets effects,
     * starts the native editor with 20 and shows the loading dialog on the UI thread before the
     * background work starts.
     */
    public void loadMakeupEffect(final int id, final String assetPath) {
        Log.d("Mera_Makeup_Ka_View", "# doLoadYoulookItem... " + assetPath);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    byte[] data = ResMgr.getDataPath(assetPath);
                    // The bytes are decoded with the platform default charset.
                    String content = new String(data);
                    JSONObject json = new JSONObject(content);

                    /* overall settings */
                    settings.id = id;
                    // optString gives an empty string for a missing key and optInt gives 0, so a
                    // missing beauty_level or lipcolor_id passes the >= 0 checks below.
                    settings.name = json.optString("name");
                    settings.type = json.optString("type");

                    //beauty level
                    settings.beautyLevel = json.optInt("beauty_level");
                    // The beauty texture filter and the color lookup filter are applied to the
                    // photo's pixels before nativeSetPhoto with slot 3, so both are part of what
                    // the native side receives.
                    if (settings.beautyLevel >= 0) {
                        TexFilter2 texFilter2 = new TexFilter2(settings.beautyLevel);
                        Bty_Makeup_PPP.applyFilterOnImage(texFilter2, photo);
                    }

                    //filter
                    settings.filterName = json.optString("filter_name");
                    settings.filterVal = json.optInt("filter_val");
                    if (!settings.filterName.equals("none")) {
                        // A filter_name of soft with filter_val 75 reads beauty_texfilter/soft.png
                        // at intensity 0.75.
                        String filterPath = String.format("beauty_texfilter/%s.png", settings.filterName);
                        float intensity = settings.filterVal / 100.f;
                        Bty_Makeup_PPP.applyFilterOnImage(Bty_Makeup_PPP.getLookupFilter(filterPath, intensity), photo);
                    }
                    Helpers.nativeSetPhoto(photo, 3);

                    //lips
                    settings.lipColorId = json.optInt("lipcolor_id");
                    settings.lipColorVal = json.optInt("lipcolor_val");
                    if (settings.lipColorId >= 0) {
                        lips.applyColor(settings.lipColorId, settings.lipColorVal);
                    }

                    //white teeth
                    settings.teethWhiten = json.optInt("teeth_whiten");
                    // Only a positive whitening value is applied, while lip color runs for any id
                    // of zero or more.
                    if (settings.teethWhiten > 0) {
                        lips.whitenTeeth(settings.teethWhiten);
                    }

                    //blusher
                    settings.blusherTex = json.optString("blusher_tex");
                    settings.blusherTid = json.optInt("blusher_tid");
                    settings.blusherVal = json.optInt("blusher_val");
                    if (!settings.blusherTex.equals("none")) {
                        String tPath = "face_blusher/" + settings.blusherTex;
                        // The blusher texture is sent through the lips helper.
                        lips.applyStyle(settings.blusherTid, tPath, settings.blusherVal);
                    }


                    //brow
                    settings.eyebrowTex = json.optString("eyebrow_tex");
                    settings.eyebrowTid = json.optInt("eyebrow_tid");
                    settings.eyebrowCid = json.optInt("eyebrow_cid");
                    settings.eyebrowVal = json.optInt("eyebrow_val");
                    settings.eyebrowClean = json.optInt("eyebrow_clean");
                    if (!settings.eyebrowTex.equals("none")) {
                        String tPath = "eyes_eyebrow/" + settings.eyebrowTex;
                        brows.applyParams(tPath, settings.eyebrowTid, settings.eyebrowCid, settings.eyebrowVal, settings.eyebrowClean);
                    }

                    //eye line
                    settings.eyelineTex = json.optString("eyeline_tex");
                    settings.eyelineTid = json.optInt("eyeline_tid");
                    settings.eyelineVal = json.optInt("eyeline_val");
                    if (!settings.eyelineTex.equals("none")) {
                        String tPath = "eyes_eyeline/" + settings.eyelineTex;
                        // The eye helper takes a slot index per layer: 1 eyeline, 2 eyelash, 3
                        // eyelid, 4 eyeshadow and 5 eyeball.
                        eyes.setItem(1, settings.eyelineTid, tPath, settings.eyelineVal);
                    }

                    //eye lid
                    settings.eyelidTex = json.optString("eyedlid_tex");
                    settings.eyelidTid = json.optInt("eyedlid_tid");
                    settings.eyelidVal = json.optInt("eyedlid_val");
                    if (!settings.eyelidTex.equals("none")) {
                        String tPath = "eyes_eyedlid/" + settings.eyelidTex;
                        eyes.setItem(3, settings.eyelidTid, tPath, settings.eyelidVal);
                    }

                    //eye lash
                    settings.eyelashTex = json.optString("eyelash_tex");
                    settings.eyelashTid = json.optInt("eyelash_tid");
                    settings.eyelashVal = json.optInt("eyelash_val");
                    if (!settings.eyelashTex.equals("none")) {
                        String tPath = "eyes_eyelash/" + settings.eyelashTex;
                        eyes.setItem(2, settings.eyelashTid, tPath, settings.eyelashVal);
                    }

                    //eyeshadow
                    settings.eyeshadowTex = json.optString("eyeshadow_tex");
                    settings.eyeshadowTid = json.optInt("eyeshadow_tid");
                    settings.eyeshadowVal = json.optInt("eyeshadow_val");
                    if (!settings.eyeshadowTex.equals("none")) {
                        String tPath = "eyes_shadow/" + settings.eyeshadowTex;
                        eyes.setItem(4, settings.eyeshadowTid, tPath, settings.eyeshadowVal);
                    }

                    //eyeball
                    settings.eyeballTex = json.optString("eyeball_tex");
                    settings.eyeballTid = json.optInt("eyeball_tid");
                    settings.eyeballVal = json.optInt("eyeball_val");
                    if (!settings.eyeballTex.equals("none")) {
                        String tPath = "eyes_eyeball/" + settings.eyeballTex;
                        eyes.setItem(5, settings.eyeballTid, tPath, settings.eyeballVal);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs on the UI thread after the background work: closes the dialog, ends the
                // native editor with 1, makes the native photo call with slot 1 and notifies the
                // listener.
                hideLoading();
                NativeFunc.onEndEditor(1);
                Helpers.nativeGetPhoto(photo, 1);
                if (listener != null) {
                    listener.onItemLoaded();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                resetEffects();
                NativeFunc.onStartEditor(20);
                showLoading("Loading");
            }
        }.execute();
    }

    /**
     * Loads a cosplay preset with the same start and finish steps as loadMakeupEffect, but places
     * textures through the item controller and the hair helper.
     */
    public void loadCosplayEffect(final int id, final String assetPath) {
        Log.d("Mera_Makeup_Ka_View", "# doLoadCosplayItem... " + assetPath);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    byte[] data = ResMgr.getDataPath(assetPath);
                    String content = new String(data);
                    JSONObject json = new JSONObject(content);

                    /* overall settings */
                    settings.id = id;
                    settings.name = json.optString("name");
                    settings.type = json.optString("type");


                    //filter
                    settings.filterName = json.optString("filter_name");
                    settings.filterVal = json.optInt("filter_val");
                    if (!settings.filterName.equals("none")) {
                        // The curve filter takes 0..255: filter_val 60 gives (int) (60 / 100.0 *
                        // 255.0) = 153, and 100 gives 255.
                        String filterPath = String.format("beauty_curves/%s", settings.filterName);
                        int intensity = (int) (settings.filterVal / 100.0 * 255.0);
                        Bty_Makeup_PPP.nativeCurveFilter(filterPath, intensity);
                    }
                    // In this loader the native photo call after the filter is nativeGetPhoto with
                    // slot 3, while the makeup loader uses nativeSetPhoto there.
                    Helpers.nativeGetPhoto(photo, 3);

                    //eye
                    settings.cosEyesTex = json.optString("cos_eyes_tex");
                    settings.cosEyesTid = json.optInt("cos_eyes_tid");
                    settings.cosEyesVal = json.optInt("cos_eyes_val");
                    if (!settings.cosEyesTex.equals("none")) {
                        String tPath = "cosplay_eyes/" + settings.cosEyesTex;
                        // The item controller takes a slot index per layer: 1 eyes, 2 lips, 3 draw
                        // and 4 halloween.
                        itemController.applyItem(1, settings.cosEyesTid, tPath, settings.cosEyesVal);
                    }

                    //lips
                    settings.cosLipsTex = json.optString("cos_lips_tex");
                    settings.cosLipsTid = json.optInt("cos_lips_tid");
                    settings.cosLipsVal = json.optInt("cos_lips_val");
                    if (!settings.cosLipsTex.equals("none")) {
                        String tPath = "cosplay_lips/" + settings.cosLipsTex;
                        itemController.applyItem(2, settings.cosLipsTid, tPath, settings.cosLipsVal);
                    }

                    //draw
                    settings.cosDrawTex = json.optString("cos_draw_tex");
                    settings.cosDrawTid = json.optInt("cos_draw_tid");
                    settings.cosDrawVal = json.optInt("cos_draw_val");
                    if (!settings.cosDrawTex.equals("none")) {
                        String tPath = "cosplay_draw/" + settings.cosDrawTex;
                        itemController.applyItem(3, settings.cosDrawTid, tPath, settings.cosDrawVal);
                    }

                    //halloween
                    settings.cosHalloTex = json.optString("cos_hallo_tex");
                    settings.cosHalloTid = json.optInt("cos_hallo_tid");
                    settings.cosHalloVal = json.optInt("cos_hallo_val");
                    if (!settings.cosHalloTex.equals("none")) {
                        String tPath = "cosplay_hallo/" + settings.cosHalloTex;
                        itemController.applyItem(4, settings.cosHalloTid, tPath, settings.cosHalloVal);
                    }

                    //hair
                    settings.hairTex = json.optString("hair_tex");
                    settings.hairTid = json.optInt("hair_tid");
                    settings.hairColor = json.optInt("hair_color");
                    if (!settings.hairTex.equals("none")) {
                        // The hair path is used as read from JSON, with no folder prefix added.
                        String tPath = settings.hairTex;
                        hair.applyHair(settings.hairTid, tPath, settings.hairColor);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                // The finished photo is stored in native slot 1 so that a later resetEffects can
                // pull it back.
                Helpers.nativeSetPhoto(photo, 1);
                if (listener != null) {
                    listener.onItemLoaded();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                resetEffects();
                NativeFunc.onStartEditor(20);
                showLoading("Loading");
            }
        }.execute();
    }

    /**
     * Draws every overlay into the photo bitmap itself, in the same order as onDraw but without
     * the face guides or the animation.
     */
    public void flushEdits() {
        try {
            Canvas canvas = new Canvas(photo);
            lips.bake(canvas);
            brows.bake(canvas);
            eyes.bake(canvas);
            itemController.bake(canvas);
            hair.bake(canvas);
            beauty.bake(canvas);
            if (frameCover != null) {
                // Here the frame covers the photo's own pixel bounds instead of the on-screen
                // rectangle, so the result does not depend on zoom.
                RectF destRect = new RectF(0, 0, photo.getWidth(), photo.getHeight());
                canvas.drawBitmap(frameCover, frameRect, destRect, paint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copy of suppMatrix taken when a gesture starts; each zoom step rebuilds from it.
     */
    private Matrix savedMatrix = new Matrix();
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private int touchMode = 0;
    private PointF downPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance when the second pointer went down, the baseline for the pinch scale.
     */
    private float startSpacing = 1f;
    private float startAngle = 0f;

    /**
     * Gives the event to the active mode's helper first, then runs the view's own pinch zoom on
     * the same event.
     */
    public void handleTouch(MotionEvent event) {
        if (isLipsMode()) {
            lips.handleTouch(event);
        } else if (isBrowMode()) {
            brows.handleTouch(event);
        } else if (isEyesMode()) {
            eyes.handleTouch(event);
        } else if (isFaceMode()) {
            face.handleTouch(event);
        } else if (isHairMode()) {
            hair.handleTouch(event);
        } else if (isBeautyMode()) {
            beauty.handleTouch(event);
        } else if (isItemMode()) {
            itemController.handleTouch(event);
        }

        try {
            // ACTION_MASK strips the pointer index so second-finger events match
            // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(suppMatrix);
                    downPoint.set(event.getX(), event.getY());
                    hideHint();
                    touchMode = MODE_DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    //reset to center
                    if (getScale() <= 1f) {
                        center(true, true);
                        applyMatrices();
                    }
                    touchMode = 0;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    startSpacing = spacing(event);
                    // Zoom starts only when the fingers are more than 10 pixels apart, which keeps
                    // the later division by startSpacing away from tiny values.
                    if (startSpacing > 10f) {
                        savedMatrix.set(suppMatrix);
                        midPoint(midPoint, event);
                        touchMode = MODE_ZOOM;
                    }
                    startAngle = angle(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A single-finger drag does not move the photo here.
                    if (touchMode == MODE_DRAG) {
                    } else if (touchMode == MODE_ZOOM) {
                        //zoom and pinch
                        float newSpacing = spacing(event);
                        if (newSpacing > 10f) {
                            // A spread from 100 to 150 pixels gives scale 1.5 about the midpoint
                            // between the fingers.
                            float scale = newSpacing / startSpacing;
                            // Resetting to savedMatrix each move keeps scale and translation from
                            // stacking across move events.
                            suppMatrix.set(savedMatrix);
                            // The first finger's movement since ACTION_DOWN pans the photo along
                            // with the zoom.
                            float ddx = event.getX(0) - downPoint.x;
                            float ddy = event.getY(0) - downPoint.y;
                            suppMatrix.postTranslate(ddx, ddy);
                            suppMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            setImageMatrix(getPhotoMatrix());
                            applyMatrices();
                        }
                    }
                    break;
            }

            invalidate();
            // The parent is redrawn too, so views around the editor stay in step.
            if (getParent() != null) {
                ((ViewGroup) getParent()).invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //------------------- UTILS ------------------------
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers; fingers at 0,0 and 30,40 give 50.
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Direction from the second pointer to the first, in degrees from -180 to 180.
     */
    private float angle(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    //---------------------------- LOADING ------------------------
    private Dialog loadingDialog = null;

    /**
     * Creates the dialog once with the constructor's context and reuses it; it cannot be
     * cancelled, so it stays until hideLoading. The message argument is not shown.
     */
    public void showLoading(String mess) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context, R.style.Theme_Transparent);
            loadingDialog.setContentView(R.layout.metri_singal_rahne_wala_loading_dialog);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
