package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding, orientation, rotation, flipping and saving. Decoded bitmaps are mutable
 * ARGB_8888, because the editor draws into them and writes native pixels back.
 */
public class BitmapHelper {
    public static BitmapHelper instance = null;
    private static Context context = null;

    public static BitmapHelper getInstance() {
        if (instance == null) {
            instance = new BitmapHelper();
        }
        return instance;
    }

    /**
     * Keeps the context that decodeBitmapFromURI reads through.
     */
    public static void init(Context context) {
        // Must run before decodeBitmapFromURI. With no context there, the NullPointerException is
        // caught and null is returned.
        BitmapHelper.context = context;
    }

    private static BitmapFactory.Options getOptions(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Mutable, so the editor can draw into the decoded bitmaps.
        options.inMutable = true;
        return options;
    }

    /**
     * The smallest power-of-two sample size that brings w x h within maxW x maxH.
     */
    private static int getSampleSize(int w, int h, int maxW, int maxH) {
        int sample = 1;
        // maxW and maxH must not be negative, or the loop never ends. Example: 4000x3000 within
        // 1024x1024 gives 4, since 4000/4 = 1000 and 3000/4 = 750.
        while (w / sample > maxW || h / sample > maxH) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap decodeBitmapFromFile(String path, int inSampleSize) {
        try {
            return BitmapFactory.decodeFile(path, getOptions(inSampleSize));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeBitmapFromFile(String path, int maxW, int maxH) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This bounds-only pass reads the header and allocates no pixels.
        BitmapFactory.decodeFile(path, bounds);
        // A missing or unreadable file yields null.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        return decodeBitmapFromFile(path, getSampleSize(bounds.outWidth, bounds.outHeight, maxW, maxH));
    }

    public static Bitmap decodeBitmapFromURI(Uri uri, int maxW, int maxH) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, getOptions(getSampleSize(options.outWidth, options.outHeight, maxW, maxH)));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // This closes the second stream; the first was closed after the bounds pass.
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the EXIF orientation of the file at path and recycles the old bitmap; returns the
     * bitmap itself when there is nothing to change or the EXIF cannot be read.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) {
        Matrix matrix = new Matrix();
        try {
            // A missing tag reads as NORMAL, which falls to default and returns the bitmap
            // unchanged.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.postScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    // Order matters: postScale applies after the rotation.
                    matrix.postRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.postRotate(270);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        Bitmap result = getTransformed(bitmap, matrix);
        // The old bitmap is recycled, so callers must only use the returned one.
        bitmap.recycle();
        return result;
    }

    /**
     * A new mutable ARGB_8888 bitmap of src drawn through matrix; src is left alive.
     */
    private static Bitmap getTransformed(Bitmap src, Matrix matrix) {
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // A copy is made when the result is immutable or in another config, for example from an
        // RGB_565 source.
        if (!result.isMutable() || result.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = result.copy(Bitmap.Config.ARGB_8888, true);
            result.recycle();
            result = copy;
        }
        return result;
    }

    /**
     * A new bitmap turned anticlockwise by degrees (clockwise when negative); src is left for the
     * caller to recycle.
     */
    public static Bitmap getRotate(Bitmap src, float degrees) {
        Matrix matrix = new Matrix();
        // postRotate turns clockwise on screen, so negating gives anticlockwise: 90 becomes -90.
        matrix.postRotate(-degrees);
        return getTransformed(src, matrix);
    }

    /**
     * Mirrors a mutable bitmap left to right, in place.
     */
    public static void flipH(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int[] row = new int[w];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            // Swaps from both ends inward; the middle pixel of an odd width stays.
            for (int i = 0, j = w - 1; i < j; i++, j--) {
                int t = row[i];
                row[i] = row[j];
                row[j] = t;
            }
            bitmap.setPixels(row, 0, w, 0, y, w, 1);
        }
    }

    /**
     * Mirrors a mutable bitmap top to bottom, in place.
     */
    public static void flipV(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] top = new int[w];
        int[] bottom = new int[w];
        // Only h / 2 row pairs are swapped; the middle row of an odd height stays.
        for (int y = 0; y < h / 2; y++) {
            bitmap.getPixels(top, 0, w, 0, y, w, 1);
            bitmap.getPixels(bottom, 0, w, 0, h - 1 - y, w, 1);
            bitmap.setPixels(bottom, 0, w, 0, y, w, 1);
            bitmap.setPixels(top, 0, w, 0, h - 1 - y, w, 1);
        }
    }

    /**
     * A new mirrored copy of src: mode 1 is left to right, any other mode top to bottom. src is
     * left alive.
     */
    public static Bitmap getFlipBitmap(Bitmap src, int mode) {
        Matrix matrix = new Matrix();
        if (mode == 1) {
            matrix.postScale(-1, 1);
        } else {
            matrix.postScale(1, -1);
        }
        return getTransformed(src, matrix);
    }

    /**
     * Writes the bitmap as PNG; throws when it cannot be written.
     */
    public static void saveBitmapPNG(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            // compress returns false rather than throwing, so it is turned into an IOException
            // here.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG compress failed: " + path);
            }
        } finally {
            // The stream is closed even when compress fails.
            out.close();
        }
    }

    /**
     * True when MediaStore already has an image row for the file.
     */
    public static boolean isExistContentUri(Context context, File file) {
        return getContentUri(context, file.getAbsolutePath()) != null;
    }

    /**
     * The MediaStore content Uri of the image file at path, or null when MediaStore has no row for it.
     */
    public static Uri getContentUri(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is used.
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0)));
            }
            cursor.close();
        }
        return uri;
    }
}
