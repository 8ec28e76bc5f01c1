/*
 * Tests Mera_Photo_Crop_Activity, first reached from the studio and then started directly. A
 * 250x200 gradient photo stores each pixel's position in its colour, red as x and green as y. Any
 * later pixel therefore shows which source point it came from after rotation, flips and cropping.
 * The main test runs the five crop shapes, rotation and flips, and a touch drag of the crop rect.
 * It then decodes the PNG result file and checks its size and corner pixels. The second test
 * checks that without a photo the screen asks the gallery for one and closes on cancel.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.CropKAroNa.Mera_Photo_Crop_Activity;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;

/** Job 29: the crop screen the studio opens on a picked photo: five shapes, drag, rotate, flip, apply. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
    /**
     * Both sizes stay under 256, so x (0..249) fits in red and y (0..199) fits in green without
     * wrapping.
     */
    static final int W = 250, H = 200;

    @Test
    public void cropShapesDragRotateFlipApply() throws Exception {
        Meri_Main_Launcher_Activity launcher = AppRun.launch(null).get();
        // the photo: red = x, green = y, blue = 255
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) photo.setPixel(x, y, Color.rgb(x, y, 255));
        File file = new File(launcher.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the position channels survive the trip through the file
            // unchanged.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the studio without a photo asks for one and sends the picked one to the crop screen
        launcher.findViewById(R.id.makeUpButton).performClick();
        MeraM_Studio studio = Robolectric.buildActivity(MeraM_Studio.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The studio, opened with no photo, starts a picker for result. Answering it with the
        // file's URI makes the studio start the crop screen for result next.
        ShadowActivity.IntentForResult pick = shadowOf(studio).getNextStartedActivityForResult();
        shadowOf(studio).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult edit = shadowOf(studio).getNextStartedActivityForResult();
        // The expected code is read from the studio field itself, so the test follows whatever
        // value the studio uses.
        assertEquals(studio.requestEditorResult, edit.requestCode);
        Mera_Photo_Crop_Activity crop = Robolectric.buildActivity(Mera_Photo_Crop_Activity.class, edit.intent).setup().get();
        MCropView view = (MCropView) ((ViewGroup) crop.findViewById(R.id.PreviewPanel)).getChildAt(0);
        // The crop rect exists only after loading finishes, so the test polls until getCropRect is
        // non-null.
        AppRun.waitFor(() -> view.getCropRect() != null);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.CropToolbar).getVisibility());

        // the five shapes: square or not, and whether the overlay leaves the photo undimmed at 5% and 10% in from a corner
        int[] buttons = {R.id.CropModeButton0, R.id.CropModeButton1, R.id.CropModeButton2, R.id.CropModeButton3, R.id.CropModeButton4};
        // Each row is {square, undimmed at 5%, undimmed at 10%}. For example, mode 1 is square,
        // dimmed at 5% and clear at 10%, while mode 2 is square and dimmed at both points.
        boolean[][] shapes = {{false, true, true}, {true, false, true}, {true, false, false}, {false, false, false}, {false, false, true}};
        CropOverlay overlay = ReflectionHelpers.getField(view, "overlay");
        for (int mode = 0; mode < 5; mode++) {
            crop.findViewById(buttons[mode]).performClick();
            Rect rect = view.getCropRect();
            assertEquals(shapes[mode][0], rect.width() == rect.height());
            // Every shape's rect is 80% of the photo's height: 200 * 0.8 = 160.
            assertEquals(Math.round(H * 0.8f), rect.height());
            Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shot));
            RectF shape = overlay.getCropRect();
            for (int k = 1; k <= 2; k++) {
                // Samples step along the overlay rect's diagonal from its top-left corner. The
                // photo's blue is 255 everywhere, so blue above 200 means the overlay left that
                // spot undimmed.
                int blue = Color.blue(shot.getPixel((int) (shape.left + shape.width() * 0.05f * k), (int) (shape.top + shape.height() * 0.05f * k)));
                assertEquals("mode " + mode + " at " + 5 * k + "%", shapes[mode][k], blue > 200);
            }
        }

        // where the photo's top left corner (red 0, green 0) goes: Rotate L turns it to the bottom left, Rotate R to the top right
        int[][] turns = {{R.id.RotLeftButton, 0, 1}, {R.id.RotRightButton, 0, 0}, {R.id.RotRightButton, 1, 0}};
        for (int[] turn : turns) {
            crop.findViewById(turn[0]).performClick();
            Bitmap turned = ReflectionHelpers.getField(crop, "bitmap");
            int corner = turned.getPixel(turn[1] * (turned.getWidth() - 1), turn[2] * (turned.getHeight() - 1));
            // Channel values under 3 allow for slight resampling of the source corner's red 0 and
            // green 0.
            assertTrue(Color.red(corner) < 3 && Color.green(corner) < 3);
        }
        // flipped both ways after a quarter to the right, the photo is turned a quarter to the left
        crop.findViewById(R.id.FlipHButton).performClick();
        crop.findViewById(R.id.FlipVButton).performClick();
        crop.findViewById(R.id.CropModeButton0).performClick();
        Rect rect = view.getCropRect();
        // Mode 0 on the 200x250 bitmap: height 250 * 0.8 = 200, width 160, centred, so left (200 -
        // 160) / 2 = 20 and top (250 - 200) / 2 = 25.
        assertEquals(new Rect(20, 25, 180, 225), rect);

        // drag the crop rect from its centre, 20 pixels left and 15 up on the screen
        RectF shape = overlay.getCropRect();
        // Screen pixels per photo pixel. A 20-pixel screen drag moves the rect 20 / scale photo
        // pixels.
        float scale = shape.width() / rect.width();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches go through the activity in window coordinates, so the view's window offset is
        // added to the overlay centre.
        float x = at[0] + shape.centerX(), y = at[1] + shape.centerY();
        touch(crop, MotionEvent.ACTION_DOWN, x, y);
        touch(crop, MotionEvent.ACTION_MOVE, x - 20, y - 15);
        touch(crop, MotionEvent.ACTION_UP, x - 20, y - 15);
        Rect moved = view.getCropRect();
        // The tolerance of 1 covers rounding of the scaled move. An unchanged width shows the drag
        // moved the rect and did not resize it.
        assertEquals(rect.left - 20 / scale, moved.left, 1);
        assertEquals(rect.top - 15 / scale, moved.top, 1);
        assertEquals(rect.width(), moved.width(), 1);

        // apply: a PNG of the rect's area goes back as the result
        crop.findViewById(R.id.CropApplyButton).performClick();
        AppRun.waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result carries a file path under FilePath, not the image itself.
        String path = shadowOf(crop).getResultIntent().getStringExtra("FilePath");
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        // Bytes 1 to 3 of the PNG signature are the letters PNG.
        assertEquals("PNG", new String(head, 1, 3));
        Bitmap result = BitmapFactory.decodeFile(path);
        assertEquals(moved.width(), result.getWidth());
        assertEquals(moved.height(), result.getHeight());
        // turned left: the pixel at (X, Y) came from (W - 1 - Y, X) of the photo
        for (int[] p : new int[][] {{0, 0}, {result.getWidth() - 1, result.getHeight() - 1}}) {
            int pixel = result.getPixel(p[0], p[1]);
            // With the crop offset added, red is W - 1 - (moved.top + Y) and green is moved.left +
            // X. For example, the crop's top-left pixel has red 249 - moved.top. Two channel steps
            // of tolerance allow for resampling.
            assertEquals(W - 1 - moved.top - p[1], Color.red(pixel), 2);
            assertEquals(moved.left + p[0], Color.green(pixel), 2);
        }
    }

    @Test
    public void withoutPhotoOpensPickerAndCancelCloses() throws Exception {
        AppRun.launch(null);
        // The crop screen is built from an explicit intent that carries only an EditTool extra and
        // no photo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mera_Photo_Crop_Activity.class).putExtra("EditTool", "1");
        Mera_Photo_Crop_Activity crop = Robolectric.buildActivity(Mera_Photo_Crop_Activity.class, intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker is an ACTION_PICK on the MediaStore external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick with no data finishes the screen.
        assertTrue(crop.isFinishing());
        // started with no extras at all, it asks for a photo too
        crop = Robolectric.buildActivity(Mera_Photo_Crop_Activity.class, new Intent(RuntimeEnvironment.getApplication(), Mera_Photo_Crop_Activity.class)).setup().get();
        assertEquals(Intent.ACTION_PICK, shadowOf(crop).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Builds a single-pointer event at the current uptime and dispatches it through the activity,
     * so normal view routing reaches the crop view. The event is recycled because obtain draws
     * from a pool.
     */
    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
