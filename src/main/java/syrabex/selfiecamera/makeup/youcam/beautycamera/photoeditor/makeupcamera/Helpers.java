/*
 * Static helpers for the makeup editor: shared scratch bitmaps, a circular magnifier drawn under a
 * touch point, colour palettes, a YCbCr skin-tone test, a tone-curve JSON parser, and row-by-row
 * pixel copies between Bitmaps and NativeFunc slots. init sets the context and replaces the
 * default magnifier size of 100 pixels. The mask and viewer bitmaps are single shared objects:
 * every caller of a getter gets the same one, and a call with new dimensions recycles the one
 * earlier callers still hold. nativeInitPhoto sends the photo dimensions and fills slot 0, while
 * nativeSetPhoto and nativeGetPhoto move rows in and out of any slot index.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.yubitu.android.YouFace.NativeFunc;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;

import org.json.JSONObject;

public class Helpers {
    public static Helpers instance = null;

    public static Context context = null;

    private static Bitmap maskBitmap = null;
    private static Bitmap viewerBitmap  = null;
    private static Bitmap penCursorBitmap  = null;
    private static Bitmap mouseCursorBitmap = null;
    private static Bitmap brushCursorBitmap = null;

    /**
     * Magnifier diameter in pixels and side of the viewer bitmap; 100 until init runs.
     */
    public static int size = 100;

    public static Helpers Instance() {
        if (instance == null)
            instance = new Helpers();
        return instance;
    }

    public static void init(Context ctx) {
        context = ctx;
        size = AppUtil.dp2Px(100.0f);

        // Recycling here makes any mask a caller still holds unusable; the viewer bitmap is left
        // alone and only resized on demand.
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = null;
    }

    /**
     * Reuses the shared ALPHA_8 mask when width and height match, otherwise recycles it and
     * allocates another; nothing here clears it, so a reused mask keeps whatever was last drawn
     * into it.
     */
    public static Bitmap getBitmapMask(int width, int height) {
        if (maskBitmap == null)
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        else if (maskBitmap.getWidth()!=width || maskBitmap.getHeight()!=height) {
            maskBitmap.recycle();
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        }
        return maskBitmap;
    }

    /**
     * Same reuse rule as getBitmapMask, for an ARGB_8888 bitmap; drawViewer erases it before each
     * use.
     */
    public static Bitmap getBitmapViewer(int width, int height) {
        if (viewerBitmap == null)
            viewerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        else if (viewerBitmap.getWidth()!=width || viewerBitmap.getHeight()!=height) {
            viewerBitmap.recycle();
            viewerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return viewerBitmap;
    }

    /**
     * Maps screen point (x, y) into photo pixels with the inverted photo matrix, fills an oval on
     * the cleared viewer bitmap as a mask, and draws the photo with SRC_IN so only pixels inside
     * the oval remain. The magnifier is placed with its bottom-right corner at (x, y); any
     * exception is printed and no magnifier is drawn for that call.
     */
    public static void drawViewer(Mera_Makeup_Ka_View view, Canvas canvas, float x, float y) {
        try {
            Matrix m = new Matrix();
            view.getPhotoMatrix().invert(m);
            float[] points = new float[2];
            points[0] = x;
            points[1] = y;
            m.mapPoints(points);

            int size = Helpers.size;
            Bitmap b = getBitmapViewer(size, size);
            Canvas cvs = new Canvas(b);
            b.eraseColor(Color.TRANSPARENT);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setDither(true);
            p.setFilterBitmap(true);
            p.setStyle(Paint.Style.FILL);

            RectF rect = new RectF(0, 0, b.getWidth(), b.getHeight());
            // The default paint is opaque black; only its coverage matters, since SRC_IN below
            // keeps this alpha and takes the photo's colour.
            cvs.drawOval(rect, p);

            // Converts the on-screen radius size / 2 into photo pixels. Example: size 100 and a
            // photo shown at scale 2 give s = 25, so a 50 by 50 photo square around the touch
            // point fills the 100 by 100 viewer.
            int s = (int) m.mapRadius(size / 2);
            Rect rect2 = new Rect((int) points[0] - s, (int) points[1] - s,
                                  (int) points[0] + s, (int) points[1] + s);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            cvs.drawBitmap(view.photo, rect2, rect, p);

            p.setXfermode(null);
            p.setColor(Color.WHITE);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(4);
            // Insetting by half the 4-pixel stroke keeps the ring, which is centred on the oval's
            // edge, inside the bitmap.
            rect.inset(2, 2);
            cvs.drawOval(rect, p);

            cvs.drawCircle(size / 2.0f, size / 2.0f, 2, p);

            // Example: with size 100 and a touch at (400, 500) the magnifier covers (300, 400) to
            // (400, 500).
            canvas.drawBitmap(b, x - size, y - size, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getCursorSize() {
        return AppUtil.dp2Px(40.0f);
    }

    // The cursor bitmaps are never loaded here; these getters only return the cached fields.
    public static Bitmap getPenCursor() {
        if (penCursorBitmap == null) {}
        return penCursorBitmap;
    }

    public static Bitmap getMouseCursor() {
        if (mouseCursorBitmap == null) {}
        return mouseCursorBitmap;
    }

    public static Bitmap getBrushCursor() {
        if (brushCursorBitmap == null) {}
        return mouseCursorBitmap;
    }


    public static final int[] lipColors = {
            Color.rgb(0xfc, 0x19, 0x19), Color.rgb(0xe6, 0x00, 0x2b),
            Color.rgb(0xe1, 0x1b, 0x58), Color.rgb(0xe3, 0x1c, 0x78),
            Color.rgb(0xd4, 0x42, 0x59), Color.rgb(0xef, 0xa5, 0xb2),
            Color.rgb(0xAC, 0x52, 0x76), Color.rgb(0xBF, 0x32, 0x64),
            Color.rgb(0xDD, 0x36, 0x61), Color.rgb(0xFF, 0x51, 0x51),
            Color.rgb(0xFF, 0x35, 0x9A), Color.rgb(0x79, 0x15, 0x55),
            Color.rgb(0x8E, 0x12, 0x56), Color.rgb(0xB0, 0x0A, 0x74),
            Color.rgb(0x67, 0x23, 0x22), Color.rgb(0xAF, 0x00, 0x0C),
            Color.rgb(0x94, 0x00, 0x02), Color.rgb(0xAB, 0x45, 0x53),
            Color.rgb(0xE3, 0x21, 0x53), Color.rgb(0xE3, 0x5d, 0x6a),
            Color.rgb(0xC9, 0x82, 0x76), Color.rgb(0xD2, 0x99, 0x85),
            Color.rgb(0xDB, 0xAC, 0x98), Color.rgb(0xEE, 0xC1, 0xAD)
    };

    public static final int[] eyebrowColors = {
            Color.rgb(0x00, 0x00, 0x00), Color.rgb(0x1c, 0x0d, 0x02),
            Color.rgb(0x42, 0x25, 0x13), Color.rgb(0x63, 0x2f, 0x17),
            Color.rgb(0x4f, 0x0f, 0x16), Color.rgb(0xa6, 0x1c, 0x3c),
            Color.rgb(0x48, 0x21, 0x4a)
    };

    public static final int[] hairColors = {
            Color.rgb(0x32, 0x32, 0x32), Color.rgb(0x2c, 0x22, 0x2b),
            Color.rgb(0x71, 0x63, 0x5a), Color.rgb(0xb7, 0xa6, 0x9e),
            Color.rgb(0xdc, 0xd0, 0xba), Color.rgb(0xe5, 0xc8, 0xa8),
            Color.rgb(0xb8, 0x97, 0x78), Color.rgb(0xa5, 0x6b, 0x46),
            Color.rgb(0xb5, 0x52, 0x39), Color.rgb(0x8d, 0x4a, 0x43),
            Color.rgb(0x91, 0x55, 0x3d), Color.rgb(0x53, 0x3d, 0x32),
            Color.rgb(0x3b, 0x30, 0x24), Color.rgb(0x55, 0x48, 0x38),
            Color.rgb(0x4e, 0x43, 0x3f), Color.rgb(0x50, 0x44, 0x44),
            Color.rgb(0x6a, 0x4e, 0x42), Color.rgb(0xa7, 0x85, 0x6a),
            Color.rgb(0x97, 0x79, 0x61), Color.rgb(0x93, 0x64, 0x45)
    };

    public static final int[] skinColors = {
            Color.rgb(0xff, 0xdf, 0xc4), Color.rgb(0xf0, 0xd5, 0xbe),
            Color.rgb(0xee, 0xce, 0xb3), Color.rgb(0xe1, 0xb8, 0x99),
            Color.rgb(0xe5, 0xc2, 0x98), Color.rgb(0xff, 0xdc, 0xb2),
            Color.rgb(0xe5, 0xb8, 0x8f), Color.rgb(0xe5, 0xa0, 0x73),
            Color.rgb(0xe7, 0x9e, 0x6d), Color.rgb(0xdb, 0x90, 0x65),
            Color.rgb(0xce, 0x96, 0x7c), Color.rgb(0xc6, 0x78, 0x56),
            Color.rgb(0xba, 0x6c, 0x49), Color.rgb(0xa5, 0x72, 0x57),
            Color.rgb(0xf0, 0xc8, 0xc9), Color.rgb(0xdd, 0xa8, 0xa0),
            Color.rgb(0xcb, 0x84, 0x42), Color.rgb(0xBD, 0x72, 0x3C),
            Color.rgb(0x70, 0x41, 0x39), Color.rgb(0xa3, 0x86, 0x6a)
    };

    /**
     * Only the Cb and Cr values of the BT.601 studio-range conversion decide; alpha is ignored and
     * both bounds are exclusive. Example: rgb(200, 150, 120) gives Cb about 107.4 and Cr about
     * 152.1 and passes, while white gives Cb = Cr = 128 and fails on Cb.
     */
    public static boolean isSkinColor(int c) {
        int R = Color.red(c);
        int G = Color.green(c);
        int B = Color.blue(c);

        double Y = 0.257 * R + 0.504 * G + 0.098 * B + 16;
        double Cb = -0.148 * R - 0.291 * G + 0.439 * B + 128;
        double Cr = 0.439 * R - 0.368 * G - 0.071 * B + 128;

        return (Cb>77 && Cb<127 && Cr>133 && Cr<173);
    }

    /**
     * Reads the file through ResMgr.getDataPath, parses the JSON and flattens the points into cp:
     * value pairs first when a fourth channel is found, then red, green and blue. Each string is
     * split on single spaces and the first two tokens of every group of four form a point. Returns
     * true once every number parses; a missing file, bad JSON, a bad number or more points than cp
     * holds prints the stack trace and returns false.
     */
    public static boolean nativeProcCurve(String folder, String fn) {
        Log.d("Helpers", "# nativeProcCurve  fileName = "+fn);
        try {
            byte[] ba = ResMgr.getDataPath(folder, fn);
            String json = new String(ba);
            JSONObject jobj = new JSONObject(json);
            String strName = jobj.optString("name");
            // optString gives an empty string for a missing key, which splits to one empty token,
            // so that channel adds no points.
            String strValue = jobj.optString("value");
            String strRed = jobj.optString("red");
            String strGreen = jobj.optString("green");
            String strBlue = jobj.optString("blue");

            String[] arrValue = strValue.split(" ");
            String[] arrRed = strRed.split(" ");
            String[] arrGreen = strGreen.split(" ");
            String[] arrBlue = strBlue.split(" ");

            // A positive value point adds a fourth (value) channel; a negative one forces three.
            int Channel = 3;
            // Only tokens at multiples of four are tested, scanning continues after a positive
            // one, and zeros change nothing. Example: value "0 0 255 255" tests only index 0, so
            // Channel stays 3 and no value pairs are copied.
            for (int i=0; i < arrValue.length-1; i+=4) {
                float a = Float.parseFloat(arrValue[i]);
                if (a > 0.f) {
                    Channel = 4;
                }
                else if (a < 0.f) {
                    Channel = 3;
                    break;
                }
            }

            // Sized from the red token count alone: 8 red tokens give (8 / 2 + 1) * 3 = 15 slots
            // with three channels, while each 8-token channel adds 4 floats.
            float[] cp = new float[(arrRed.length/2+1) * Channel];

            int Index=0;
            if (Channel==4) {
                for (int i=0; i < arrValue.length-1; i+=4) {
                    cp[Index++] = Float.parseFloat(arrValue[i]);
                    cp[Index++] = Float.parseFloat(arrValue[i + 1]);
                }
            }

            for (int i=0; i < arrRed.length-1; i+=4) {
                cp[Index++] = Float.parseFloat(arrRed[i]);
                cp[Index++] = Float.parseFloat(arrRed[i+1]);
            }
            for (int i=0; i < arrGreen.length-1; i+=4) {
                cp[Index++] = Float.parseFloat(arrGreen[i]);
                cp[Index++] = Float.parseFloat(arrGreen[i+1]);
            }
            for (int i=0; i < arrBlue.length-1; i+=4) {
                cp[Index++] = Float.parseFloat(arrBlue[i]);
                cp[Index++] = Float.parseFloat(arrBlue[i+1]);
            }

            int cpNum = Index / Channel;

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes the size to NativeFunc.init, then copies rows into slot 0 through one w-wide buffer
     * instead of a full w * h array; getPixels with stride w and height 1 reads exactly row r. An
     * exception is printed and stops the copy at that row.
     */
    public static void nativeInitPhoto(Bitmap photo) {
        try {
            int w = photo.getWidth();
            int h = photo.getHeight();
            NativeFunc.init(w, h);

            int[] row = new int[w];
            for (int r = 0; r < h; r++) {
                photo.getPixels(row, 0, w, 0, r, w, 1);
                NativeFunc.setRowPixels(0, r, row);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same row-by-row copy into slot idx, without calling NativeFunc.init.
     */
    public static void nativeSetPhoto(Bitmap photo, int idx) {
        try {
            int w = photo.getWidth();
            int h = photo.getHeight();

            int[] row = new int[w];
            for (int r = 0; r < h; r++) {
                photo.getPixels(row, 0, w, 0, r, w, 1);
                NativeFunc.setRowPixels(idx, r, row);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies slot idx back into photo row by row; setPixels throws on an immutable bitmap, and the
     * exception is printed with the bitmap unchanged from that row on.
     */
    public static void nativeGetPhoto(Bitmap photo, int idx) {
        try {
            int w = photo.getWidth();
            int h = photo.getHeight();
            int[] row = new int[w];
            for (int r = 0; r < h; r++) {
                NativeFunc.getRowPixels(idx, r, row);
                photo.setPixels(row, 0, w, 0, r, w, 1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


}
