package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.PicoMeniaa.Meri_Gallery_Ki_Photos;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;

/** Job 28: the viewer opened from the gallery pages with its buttons and swipes, zooms with a pinch and pans with a drag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    @Test
    public void pagesSwipesZoomsAndPans() throws Exception {
        ImageViewer viewer = open(3);
        assertShows(viewer, 0);

        // two quick "next" taps: the second comes while the first photo still fades out
        ImageViewer.ZoomImageView first = viewer.currentView;
        viewer.nextButton.performClick();
        assertTrue(first.getAnimation() instanceof AlphaAnimation);
        assertTrue(viewer.currentView.getAnimation() instanceof TranslateAnimation);
        viewer.nextButton.performClick();
        assertShows(viewer, 2);
        assertEquals(View.GONE, viewer.nextButton.getVisibility());
        // once the fades are over, the next change drops the hidden views
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, first.getVisibility());
        viewer.prevButton.performClick();
        assertShows(viewer, 1);
        assertEquals(2, viewer.imageViews.size());

        // a swipe to the left shows the next photo, to the right the previous one
        touch(viewer, MotionEvent.ACTION_DOWN, 250, 300);
        touch(viewer, MotionEvent.ACTION_UP, 50, 300);
        assertShows(viewer, 2);
        touch(viewer, MotionEvent.ACTION_DOWN, 50, 300);
        touch(viewer, MotionEvent.ACTION_UP, 250, 300);
        assertShows(viewer, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // a pinch from 100 to 200 pixels apart doubles the scale
        float[] before = values(viewer.currentView);
        touch(viewer, MotionEvent.ACTION_DOWN, 100, 200);
        touch(viewer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        touch(viewer, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        touch(viewer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 250, 200);
        touch(viewer, MotionEvent.ACTION_UP, 50, 200);
        float[] zoomed = values(viewer.currentView);
        assertEquals(2 * before[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.01);
        assertShows(viewer, 1);

        // a one-finger drag pans the photo
        touch(viewer, MotionEvent.ACTION_DOWN, 100, 200);
        touch(viewer, MotionEvent.ACTION_MOVE, 130, 240);
        touch(viewer, MotionEvent.ACTION_UP, 130, 240);
        float[] panned = values(viewer.currentView);
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.01);
        assertEquals(zoomed[Matrix.MTRANS_Y] + 40, panned[Matrix.MTRANS_Y], 0.01);
        assertEquals(zoomed[Matrix.MSCALE_X], panned[Matrix.MSCALE_X], 0.01);
        assertShows(viewer, 1);
    }

    @Test
    public void twoPhotosAlwaysLeaveAButtonToTurnBack() throws Exception {
        ImageViewer viewer = open(2);
        viewer.nextButton.performClick();
        assertShows(viewer, 1);
        assertEquals(View.GONE, viewer.nextButton.getVisibility());
        viewer.prevButton.performClick();
        assertShows(viewer, 0);
        assertEquals(View.GONE, viewer.prevButton.getVisibility());
        assertEquals(View.VISIBLE, viewer.nextButton.getVisibility());
    }

    /** The viewer on the first of count photos, opened from the launcher's gallery. */
    private static ImageViewer open(int count) throws Exception {
        Meri_Main_Launcher_Activity launcher = AppRun.launch(null).get();
        File dir = new File(Meri_Main_Launcher_Activity.saveFolder);
        for (File f : dir.listFiles()) f.delete();
        for (int i = 0; i < count; i++) photo(new File(dir, "p" + i + ".png"), 100 + 10 * i, System.currentTimeMillis() - 1000 * i);
        launcher.findViewById(R.id.GalImgSP).performClick();
        Meri_Gallery_Ki_Photos gallery = Robolectric.buildActivity(Meri_Gallery_Ki_Photos.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        GridView grid = gallery.gridView;
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return grid.getChildCount() == count;
        });
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(ImageViewer.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
    }

    private static void photo(File file, int width, long modified) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        bitmap.setPixel(3, 3, Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
    }

    /** The viewer is at the position and shows that photo (they differ in width: newest first, 100, 110, 120). */
    private static void assertShows(ImageViewer viewer, int position) {
        assertEquals(position, viewer.position);
        assertEquals(100 + 10 * position, viewer.currentView.bitmap.getWidth());
        assertEquals(viewer.currentView, viewer.container.getChildAt(viewer.container.getChildCount() - 1));
    }

    private static float[] values(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        float[] values = new float[9];
        ((ImageViewer.ZoomImageView) view).getImageMatrix().getValues(values);
        return values;
    }

    /** A touch in window coordinates (one or two fingers), through the activity as the window delivers it. */
    private static void touch(ImageViewer viewer, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        viewer.dispatchTouchEvent(event);
        event.recycle();
    }
}
