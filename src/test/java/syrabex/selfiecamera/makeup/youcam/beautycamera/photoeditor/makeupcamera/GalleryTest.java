/*
 * Drives the gallery from the launcher's gallery button in one Robolectric test. It empties the
 * launcher's save folder, writes two small images with set modification times and a text file, and
 * builds the gallery activity from the intent the launcher started. It then checks the grid's
 * order and thumbnails, the ads, a tap into the viewer and each long-press menu entry. The helpers
 * move the main looper's clock while polling, open the menu through the grid's long-click
 * listener, and check the viewer intent's extras.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.PicoMeniaa.Meri_Gallery_Ki_Photos;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;

/** Job 5 and 27: the launcher's gallery button → the grid of the app's photos and its menu; job 32: ads on the way. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    @Test
    public void gridViewerMenuAndAds() throws Exception {
        Meri_Main_Launcher_Activity launcher = AppRun.launch(null).get();
        File dir = new File(Meri_Main_Launcher_Activity.saveFolder);
        // Emptying the folder first means the grid can hold exactly the files written below,
        // whatever earlier runs saved there.
        for (File f : dir.listFiles()) f.delete();
        // The older photo's time is set 60000 ms, one minute, before the newer one's, so ordering
        // by modification time puts newer.png at position 0 and older.jpg at position 1.
        File older = photo(new File(dir, "older.jpg"), System.currentTimeMillis() - 60000);
        File newer = photo(new File(dir, "newer.png"), System.currentTimeMillis());
        new File(dir, "notes.txt").createNewFile();

        launcher.findViewById(R.id.GalImgSP).performClick();
        // The launcher only records the intent it started, so the gallery activity is built and
        // set up from that intent here.
        Meri_Gallery_Ki_Photos gallery = Robolectric.buildActivity(Meri_Gallery_Ki_Photos.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        GridView grid = gallery.gridView;
        // newest first, thumbnails through the image loader
        await(() -> grid.getChildCount() == 2 && thumb(grid, 0) && thumb(grid, 1));
        assertEquals(newer.getPath(), gallery.adapter.getPath(0));
        assertEquals(older.getPath(), gallery.adapter.getPath(1));

        // ads: the banner sits in the gallery's container; the interstitial the button asked for gets no fill,
        // is asked for again, and the screen goes on working
        ViewGroup banner = gallery.findViewById(R.id.bannerContainer);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Advancing 1100 ms gives the unfilled first interstitial request and the repeat request,
        // which the asserts below look for, time to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The interstitial is reached through two private fields by reflection: the launcher's
        // interstitialAds holder, then that holder's mInterstitialAd, so renaming either field
        // breaks this line.
        InterstitialAd interstitial = ReflectionHelpers.getField(ReflectionHelpers.getField(launcher, "interstitialAds"), "mInterstitialAd");
        assertFalse(interstitial.isLoaded());
        assertTrue(interstitial.isLoading());

        // a tap opens the viewer at that photo
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The click above passed position 1 and id 1, so the viewer must open at index 1 on
        // older.jpg.
        assertViewer(shadowOf(gallery).getNextStartedActivity(), 1, older);

        // the long-press menu: view, Instagram, chooser, Facebook wall, delete
        click(menu(grid, 0), R.id.lytShare);
        assertViewer(shadowOf(gallery).getNextStartedActivity(), 0, newer);
        click(menu(grid, 0), R.id.lytCountryFanpage);
        Intent insta = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, insta.getAction());
        assertEquals("com.instagram.android", insta.getPackage());
        assertTrue(insta.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("newer.png"));
        click(menu(grid, 1), R.id.lytShareChooser);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("older.jpg"));
        click(menu(grid, 1), R.id.lytLoginFacebook);
        assertEquals("Please login Facebook!", ShadowToast.getTextOfLatestToast());

        click(menu(grid, 0), R.id.lytDelete);
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);
        assertFalse(newer.exists());
        // After the delete the adapter holds one entry, and older.jpg moves up to position 0.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(older.getPath(), gallery.adapter.getPath(0));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes a 60x80 yellow bitmap with one blue pixel at (5, 5). It is stored as PNG when the
     * name ends in .png and as JPEG at quality 90 otherwise, and the file's modification time is
     * then set to the given value.
     */
    private static File photo(File file, long modified) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        bitmap.setPixel(5, 5, Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This is set only after the try block has closed the stream, since the write would
        // otherwise leave the file's time at the moment of writing.
        file.setLastModified(modified);
        return file;
    }

    /** Waits while the main looper's clock moves on, so that layout passes and posted work run. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        AppRun.waitFor(() -> {
            // Each poll moves the clock on by 20 ms before checking, so a condition needing
            // several layout passes or posted tasks is reached in 20 ms steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static boolean thumb(GridView grid, int i) {
        return ((ImageView) grid.getChildAt(i).findViewById(R.id.imageView)).getDrawable() != null;
    }

    private static Dialog menu(GridView grid, int position) {
        // Calls the listener directly, passing the item's position as both position and id. It
        // returns the dialog Robolectric saw shown last, which the callers treat as the menu.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog must be showing before the click and dismissed after it, so each menu entry used
     * here is also checked to close its menu.
     */
    private static void click(Dialog dialog, int id) {
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void assertViewer(Intent intent, int position, File file) {
        assertEquals(ImageViewer.class.getName(), intent.getComponent().getClassName());
        assertEquals("Gallery", intent.getStringExtra("Mode"));
        assertEquals(String.valueOf(position), intent.getStringExtra("Position"));
        assertEquals(file.getPath(), intent.getStringExtra("PhotoFile"));
    }
}
