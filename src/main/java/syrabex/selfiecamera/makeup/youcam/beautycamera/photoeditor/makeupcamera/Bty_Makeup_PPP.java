/*
 * Applies lookup-table or curve filters to the view's photo on a background task. A mode picked
 * through pointForMode and an intensity set through setIntensity steer each run. Mode 2 loads a
 * PNG lookup image named after the studio item's label and renders it onto view.photo through an
 * offscreen TexRenderer/FrameBuffer pass. Mode 3 reads a JSON curve file and passes its flattened
 * control points to NativeFunc.procCurveFilter. Both modes then call NativeFunc.procImageFilter
 * with the scaled intensity and copy the result back into view.photo. One lazily created dialog
 * covers each run, and finishEdit/commitEdit end the session by resetting the mode.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.texfilter.FrameBuffer;
import com.texfilter.LookupFilter;
import com.texfilter.TexFilter;
import com.texfilter.TexRenderer;
import com.yubitu.android.YouFace.NativeFunc;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;

import org.json.JSONObject;

public class Bty_Makeup_PPP {
    /**
     * Shared across all instances so each new lookup image recycles the previous one; a bitmap
     * returned earlier by getLookupFilter is unusable once another lookup loads.
     */
    private static Bitmap lastBitmap = null;
    private Mera_Makeup_Ka_View view;
    /**
     * -1 means no edit is active and makes finishEdit skip commitEdit. The inner task reads this
     * field when it runs in the background, not when it is queued, so the branch it takes follows
     * the latest mode.
     */
    private int mode = -1;
    private int pendingMode = -1;
    /**
     * Percent-style strength. processImage maps it onto 0..255 with value / 100.0 * 255, so 50
     * becomes 127.
     */
    private int intensity = 200;

    private PointF touchPoint = new PointF();
    private int step = 0;
    private Dialog loadingDialog = null;

    public Bty_Makeup_PPP(Mera_Makeup_Ka_View view) {
        this.view = view;
        reset();
    }

    public void reset() {
        step = 0;
    }

    /**
     * Enters mode md and returns a Point whose x carries the starting intensity: 30 for mode 1, 50
     * for any other mode. Its y stays 0. Only mode 1 starts a background run right away.
     */
    public Point pointForMode(int md) {
        Point res = new Point();

        mode = md;
        pendingMode = -1;
        if (mode == 1) {
            intensity = 30;
            applyFilterAsync(null);
        }
        else {
            intensity = 50;
        }

        res.x = intensity;
        return res;
    }

    /**
     * Drops the active mode and step without calling commitEdit, so a later finishEdit does not
     * commit.
     */
    public void clearMode() {
        try {
            mode = -1;
            step = 0;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Commits only while a mode is active. When saving, it then hands view.photo to
     * Helpers.nativeSetPhoto, whether or not a commit happened.
     */
    public void finishEdit(boolean isSaving) {
        try {
            if (mode != -1) {
                commitEdit(isSaving);
            }

            if (isSaving) {
                Helpers.nativeSetPhoto(view.photo, 2);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Ends the mode and repaints. Only the non-saving path pulls the photo back through
     * Helpers.nativeGetPhoto.
     */
    public void commitEdit(boolean isSaving) {
        if (!isSaving) {
            Helpers.nativeGetPhoto(view.photo, 1);
        }
        mode = -1;
        view.invalidate();
    }

    public void applyStudioItem(final MeraM_Studio.EffectItem item) {
        applyFilterAsync(item);
    }

    /**
     * Stores the new strength and re-runs the filter with a null item for modes 1, 2 and 3. That
     * repeats the native strength step without reloading a lookup image or curve file. The type
     * argument is not read.
     */
    public void setIntensity(int type, int intensity) {
        this.intensity = intensity;

        if (mode == 1) {
            applyFilterAsync(null);
        }
        else if (mode == 2 || mode == 3) {
            applyFilterAsync(null);
        }

        view.invalidate();
    }


    /**
     * onPreExecute shows the dialog on the UI thread, and doInBackground runs processImage off it.
     * onPostExecute routes to onFinished, which dismisses the dialog and repaints. Each call
     * starts its own task.
     */
    public void applyFilterAsync(final MeraM_Studio.EffectItem item) {
        AsyncTask task = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showLoading("Loading");
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return processImage((Void[])objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onFinished((Boolean)o);
            }

            protected Boolean processImage(Void... vo) {

                try {

                    // Worked example: an intensity of 30 gives 30 / 100.0 * 255 = 76.5, truncated
                    // to 76.
                    int intensity = (int) (Bty_Makeup_PPP.this.intensity / 100.0 * 255);
                    if (mode == 2) {
                        if (item != null) {
                            // load filter from file
                            TexFilter texFilter = Bty_Makeup_PPP.getLookupFilter(String.format("beauty_texfilter/%s.png", item.label));
                            if (texFilter != null) {
                                // The lookup pass is wrapped by reading the photo into view.photo
                                // first and handing it back afterwards. This lets the later
                                // procImageFilter call work on the filtered pixels.
                                Helpers.nativeGetPhoto(view.photo, 1);
                                applyFilterOnImage(texFilter, view.photo);
                                Helpers.nativeSetPhoto(view.photo, 3);
                            }
                        }


                        // Runs even when item is null, so a strength change alone re-applies
                        // without a new lookup image.
                        NativeFunc.procImageFilter(1, 0, intensity);
                    }
                    else if (mode == 3) { // Curves
                        if (item != null) {
                            nativeCurveFilter("beauty_curves/" + item.label, 255);
                        }

                        NativeFunc.procImageFilter(1, 0, intensity);
                    }

                    // Every mode ends by copying the processed photo back into view.photo.
                    // Exceptions are printed, and the method still returns true.
                    Helpers.nativeGetPhoto(view.photo, 2);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

            protected void onFinished(Boolean result) {
                super.onPostExecute(result);
                dismissLoading();
                view.invalidate();
            }};

        task.execute(new Void[]{});
    }

    ///////////////////////////////////////////////////////
    // static methods

    static public boolean applyFilterOnImage(TexFilter texFilter, Bitmap bmp) {
        // Renders bmp through texFilter into a FrameBuffer of the same size, then reads the pixels
        // back into bmp itself. The result replaces the input in place. It returns false only when
        // an exception is caught, and the renderer and framebuffer are freed only on the success
        // path.
        boolean result = false;

        try{
            TexRenderer texRenderer = new TexRenderer();
            texRenderer.setBitmap(bmp, false);
            texRenderer.setFilter(texFilter);
            FrameBuffer frameBuffer = new FrameBuffer(bmp.getWidth(), bmp.getHeight());
            frameBuffer.setRenderer(texRenderer);
            frameBuffer.readBitmap(bmp);	// get result bitmap
            texRenderer.release();
            frameBuffer.destroy();

            result = true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Recycles the previously loaded lookup bitmap before loading fname, then builds the
     * LookupFilter at strength 1.0f. It returns null if loading or construction throws.
     */
    static public TexFilter getLookupFilter(String fname) {
        LookupFilter texFilter = null;

        try {
            if (lastBitmap != null) {
                lastBitmap.recycle();
            }
            lastBitmap = ResMgr.getBitmapPath(fname, 1);
            texFilter = new LookupFilter(lastBitmap, 1.0f);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return texFilter;
    }
    /**
     * Same as the one-argument overload, except the filter strength comes from factor.
     */
    static public TexFilter getLookupFilter(String fname, float factor) {
        LookupFilter texFilter = null;

        try {
            if (lastBitmap != null) {
                lastBitmap.recycle();
            }
            lastBitmap = ResMgr.getBitmapPath(fname, 1);
            texFilter = new LookupFilter(lastBitmap, factor);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return texFilter;
    }
    /**
     * Reads a JSON curve file whose value, red, green and blue entries are space-separated number
     * lists. From every group of four tokens it keeps the first two as a point. It returns true
     * after the native call, and false if any step throws.
     */
    static public boolean nativeCurveFilter(String fname, int opacity) {
        boolean result = false;

        try {
            byte[] baData = ResMgr.getDataPath(fname);

            String jstr = new String(baData);
            JSONObject jobj = new JSONObject(jstr);
            String name = jobj.optString("name");
            String arrValue = jobj.optString("value");
            String arrRed = jobj.optString("red");
            String arrGreen = jobj.optString("green");
            String arrBlue = jobj.optString("blue");

            // org.json's optString gives an empty string for a missing key. Splitting that yields
            // one empty token, so its loop below never runs.
            String[] arrValues = arrValue == null? null: arrValue.split(" ");
            String[] arrReds = arrRed == null? null: arrRed.split(" ");
            String[] arrGreens = arrGreen == null? null: arrGreen.split(" ");
            String[] arrBlues = arrBlue == null? null: arrBlue.split(" ");

            // Three curves is the default. A positive first token in any group of the value list
            // switches to four, which adds the master curve. A negative first token forces three
            // and stops the scan.
            int ncurves = 3;
            for(int i = 0; i < arrValues.length-1; i += 4) {
                float v = Float.parseFloat(arrValues[i]);
                if (v > 0) {
                    ncurves = 4;
                }
                else if (v < 0) {
                    ncurves = 3;
                    break;
                }
            }

            // Example: red = "0 0 a b 255 255 c d" has 8 tokens, giving (8/2+1)*3 = 15 slots with
            // three curves. The loops fill 12 of them.
            float[] arrAll = new float[(arrReds.length/2+1)*ncurves];
            int cnt = 0;

            // Layout is master points (only with four curves), then red, green, blue, each stored
            // as x,y pairs.
            if (ncurves == 4) {
                for (int i = 0; i < arrValues.length-1; i += 4) {
                    arrAll[cnt++] = Float.parseFloat(arrValues[i]);
                    arrAll[cnt++] = Float.parseFloat(arrValues[i+1]);
                }
            }
            for(int i = 0; i < arrReds.length-1; i += 4) {
                arrAll[cnt++] = Float.parseFloat(arrReds[i]);
                arrAll[cnt++] = Float.parseFloat(arrReds[i+1]);
            }
            for(int i = 0; i < arrGreens.length-1; i += 4) {
                arrAll[cnt++] = Float.parseFloat(arrGreens[i]);
                arrAll[cnt++] = Float.parseFloat(arrGreens[i+1]);
            }
            for(int i = 0; i < arrBlues.length-1; i += 4) {
                arrAll[cnt++] = Float.parseFloat(arrBlues[i]);
                arrAll[cnt++] = Float.parseFloat(arrBlues[i+1]);
            }

            // The points per curve are cnt/ncurves. In the example, 12/3 = 4 floats, that is two
            // points per channel.
            NativeFunc.procCurveFilter(arrAll, ncurves, cnt/ncurves, opacity);
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The dialog is built once, cannot be cancelled, and is reused by every later run.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(view.context, R.style.Prof_My_Transparency_Dialog1);
            loadingDialog.setContentView(R.layout.a_mera_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
