/*
 * Checks MeraM_Studio as reached from the launcher. It covers loading a photo from a file extra, a
 * picked document run through Mera_Photo_Crop_Activity, a cosplay URI or a shared external image,
 * and it also covers the no-face error path, applying, comparing, previewing and unlocking looks,
 * and saving and sharing. Most tests wait through loaded, which needs landmarksReady and, when a
 * look is due, the preview button shown. Look effects are measured by rendering
 * Mera_Makeup_Ka_View.instance twice and counting differing pixels around face landmarks mapped
 * into view coordinates.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.CropKAroNa.Mera_Photo_Crop_Activity;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppShare;

/** The studio's loading, looks, compare/preview and saving, each started from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudioTest {

    /** The makeup studio on a 300x400 photo file, as the camera screen passes it, with its first look loaded. */
    private static MeraM_Studio makeupStudio() throws Exception {
        File file = AppRun.photo("face.png", 300, 400, false);
        return loaded(AppRun.studio(R.id.makeUpButton, intent -> intent.putExtra("PhotoFile", file.getPath())), true);
    }

    /**
     * Retries AppRun.waitFor after a timeout, with six tries in all: i runs from 0 to 5, and only
     * the AssertionError at i == 5 is thrown.
     */
    private static void waitLong(BooleanSupplier condition) throws Exception {
        for (int i = 0; ; i++) {
            try {
                AppRun.waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 5) throw e;
            }
        }
    }

    /** Waits for the face and, unless none is due, the look to load. */
    private static MeraM_Studio loaded(MeraM_Studio studio, boolean look) throws Exception {
        View preview = studio.findViewById(R.id.previewButton);
        waitLong(() -> studio.landmarksReady && (!look || preview.getVisibility() == View.VISIBLE));
        return studio;
    }

    /**
     * The latest dialog must be showing and must hold the given id, so a dialog left over from an
     * earlier step does not end the wait.
     */
    private static Dialog dialogWith(int id) throws Exception {
        waitLong(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** How many pixels of the two screens differ around the given landmarks (indices from..to). */
    private static int changed(MeraM_Studio studio, Bitmap a, Bitmap b, int from, int to) {
        // There are two floats per landmark, so indices 48 to 67 give 20 points and 40 floats,
        // copied from faceLandmarks starting at offset 96.
        float[] pts = new float[(to - from + 1) * 2];
        System.arraycopy(studio.faceLandmarks, from * 2, pts, 0, pts.length);
        // The landmarks are in photo pixels. The image matrix maps them in place into the view's
        // pixels, which is where the rendered screens are sampled.
        Mera_Makeup_Ka_View.instance.getImageMatrix().mapPoints(pts);
        int count = 0;
        for (int i = 0; i < pts.length; i += 2) {
            int x = Math.round(pts[i]), y = Math.round(pts[i + 1]);
            // A 7x7 square is checked around each point, so the 20 lip landmarks can count at most
            // 980 differing pixels.
            for (int dy = -3; dy <= 3; dy++)
                for (int dx = -3; dx <= 3; dx++)
                    if (a.getPixel(x + dx, y + dy) != b.getPixel(x + dx, y + dy)) count++;
        }
        return count;
    }

    @Test
    public void makeupPhotoIsPickedCroppedAndLoaded() throws Exception {
        File file = AppRun.photo("pick.png", 300, 400, false);
        MeraM_Studio studio = AppRun.studio(R.id.makeUpButton, intent -> { });
        // With no photo in the intent, the studio asks for a document for a result. Feeding back a
        // file URI makes it start the crop activity for a result next.
        Intent pick = shadowOf(studio).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(studio).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent cropIntent = shadowOf(studio).getNextStartedActivityForResult().intent;
        assertEquals(Mera_Photo_Crop_Activity.class.getName(), cropIntent.getComponent().getClassName());
        Mera_Photo_Crop_Activity crop = Robolectric.buildActivity(Mera_Photo_Crop_Activity.class, cropIntent).setup().get();
        // The crop screen's dialog must close before apply is clicked.
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        crop.findViewById(R.id.CropApplyButton).performClick();
        AppRun.waitFor(crop::isFinishing);
        Intent cropped = shadowOf(crop).getResultIntent();
        // The crop's own result code and intent are handed back to the studio, the way a returning
        // activity's result would arrive.
        shadowOf(studio).receiveResult(cropIntent, shadowOf(crop).getResultCode(), cropped);
        loaded(studio, true);
        // The cropped file's path comes back in the FilePath extra, and the studio's photo must
        // match that file's size.
        Bitmap expected = BitmapFactory.decodeFile(cropped.getStringExtra("FilePath"));
        assertEquals("Makeup Editor", text(studio.findViewById(R.id.pictureText)));
        assertEquals(1, MeraM_Studio.editMode);
        assertEquals(expected.getWidth(), Mera_Makeup_Ka_View.instance.photo.getWidth());
        assertEquals(expected.getHeight(), Mera_Makeup_Ka_View.instance.photo.getHeight());
        // the look list shows the pack's looks, and the first one is applied on the first visit
        assertEquals(8, ((ViewGroup) studio.findViewById(R.id.youlookList)).getChildCount());
        assertEquals("Lifetime", Mera_Makeup_Ka_View.instance.settings.name);
    }

    @Test
    public void photoFileLoadsUprightWithinTheCap() throws Exception {
        File file = AppRun.photo("camera.jpg", 1600, 1000, false);
        // Marking the JPEG in its EXIF data as rotated 90 degrees is what makes the studio turn it
        // when loading.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        MeraM_Studio studio = AppRun.studio(R.id.makeUpButton, intent -> intent.putExtra("PhotoFile", file.getPath()));
        loaded(studio, true);
        Bitmap photo = Mera_Makeup_Ka_View.instance.photo;
        // halved to fit 1200x1500, then turned a quarter clockwise: the red top-left corner is now top-right
        assertEquals(500, photo.getWidth());
        assertEquals(800, photo.getHeight());
        int corner = photo.getPixel(480, 20);
        assertTrue(Color.red(corner) > 200 && Color.green(corner) < 60);
    }

    @Test
    public void cosplayModeLoadsAUriAndPreviewsItsLook() throws Exception {
        File file = AppRun.photo("cosplay.png", 300, 400, false);
        MeraM_Studio studio = loaded(AppRun.studio(R.id.cosplayButton, intent -> intent.setData(Uri.fromFile(file))), true);
        assertEquals(2, MeraM_Studio.editMode);
        assertEquals("Beauty Makeup Cosplay", text(studio.findViewById(R.id.pictureText)));
        assertEquals("Carnival", Mera_Makeup_Ka_View.instance.settings.name);
        assertNotNull(Mera_Makeup_Ka_View.instance.itemController.getFirstBitmap());
        studio.findViewById(R.id.previewButton).performClick();
        Dialog preview = dialogWith(R.id.yesC1);
        assertNotNull(((ImageView) preview.findViewById(R.id.best1Cosplay)).getDrawable());
        preview.findViewById(R.id.yesC1).performClick();
        // The cosplay preview's first button switches the view to edit mode 10.
        assertEquals(10, Mera_Makeup_Ka_View.instance.getEtMode());
        waitLong(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void externalImageLoadsWithNoLookApplied() throws Exception {
        File file = AppRun.photo("shared.png", 300, 400, false);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/png");
        Meri_Main_Launcher_Activity launcher = AppRun.launch(view).get();
        // The intent the launcher started carries CoMode EXTERNAL and is used as it is to build
        // the studio.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals("EXTERNAL", intent.getStringExtra("CoMode"));
        // loaded is told that no look is due, since the preview button stays hidden for an
        // external image.
        MeraM_Studio studio = loaded(Robolectric.buildActivity(MeraM_Studio.class, intent).setup().get(), false);
        ViewGroup list = studio.findViewById(R.id.youlookList);
        waitLong(() -> list.getChildCount() == 8 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("none", Mera_Makeup_Ka_View.instance.settings.name);
        assertEquals(View.GONE, studio.findViewById(R.id.previewButton).getVisibility());
        // sameAs compares pixels, so the photo must load unscaled and unchanged from the file.
        assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(Mera_Makeup_Ka_View.instance.photo));
    }

    @Test
    public void photoWithNoFaceOffersReSelectAndHome() throws Exception {
        // The photo is made with true, and this test expects no face to be found on it.
        File file = AppRun.photo("wall.png", 300, 400, true);
        MeraM_Studio studio = AppRun.studio(R.id.makeUpButton, intent -> intent.putExtra("PhotoFile", file.getPath()));
        Dialog error = dialogWith(R.id.launchButton);
        assertEquals(studio.getString(R.string.no_face_found), text(error.findViewById(R.id.messageText)));
        assertEquals("Re-Select", text(error.findViewById(R.id.launchButton)));
        error.findViewById(R.id.launchButton).performClick();
        Intent pick = shadowOf(studio).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // the same photo picked again, its crop cancelled: the picked photo loads uncropped and fails again
        shadowOf(studio).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(studio).getNextStartedActivityForResult().intent;
        shadowOf(studio).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // The wait needs a dialog other than the first error dialog and one that has a cancel
        // button, which is the second failure's dialog offering Home.
        waitLong(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton) != null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("Home", text(again.findViewById(R.id.cancelButton)));
        again.findViewById(R.id.cancelButton).performClick();
        assertTrue(studio.isFinishing());
        assertFalse(studio.landmarksReady);
    }

    @Test
    public void looksApplyTheirPartsResetAndUnlockBySharing() throws Exception {
        MeraM_Studio studio = makeupStudio();
        ViewGroup list = studio.findViewById(R.id.youlookList);
        // Item 0 clears the look. Idling the main looper applies that change, after which the eyes
        // hold no first-type bitmap and the render shows the bare face.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Mera_Makeup_Ka_View.instance.eyes.getType1Bitmap());
        Bitmap bare = AppRun.render(Mera_Makeup_Ka_View.instance);
        list.getChildAt(2).performClick();
        loaded(studio, true);
        assertEquals("Glamour", Mera_Makeup_Ka_View.instance.settings.name);
        Bitmap made = AppRun.render(Mera_Makeup_Ka_View.instance);
        // brows 17-26, eyes 36-47, lips 48-67
        assertTrue(changed(studio, bare, made, 17, 26) > 0);
        assertTrue(changed(studio, bare, made, 36, 47) > 0);
        assertTrue(changed(studio, bare, made, 48, 67) > 0);
        // item 7 is locked: the share dialog, and a shared post unlocks it
        View locked = ((ViewGroup) list.getChildAt(7)).getChildAt(0);
        locked.performClick();
        Dialog share = dialogWith(R.id.twitterButton);
        share.findViewById(R.id.twitterButton).performClick();
        // The unlock is polled because the share finishes later, and it is kept in AppShare rather
        // than in the list.
        waitLong(() -> !AppShare.isFeaLock(AppShare.TYPE_MAKEUP));
        list.getChildAt(0).performClick();
        locked.performClick();
        loaded(studio, true);
        assertEquals("Sweet", Mera_Makeup_Ka_View.instance.settings.name);
    }

    @Test
    public void holdComparesWithTheOriginalAndPreviewOpensEachPartsEditor() throws Exception {
        MeraM_Studio studio = makeupStudio();
        Bitmap made = AppRun.render(Mera_Makeup_Ka_View.instance);
        View hold = studio.findViewById(R.id.holdButton);
        // A touch down at (10, 10) on the hold button, then an idle so that its handling runs
        // before the render.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // while held the photo shows without the look's overlays
        Bitmap held = AppRun.render(Mera_Makeup_Ka_View.instance);
        assertEquals(View.VISIBLE, studio.findViewById(R.id.pressHolderText).getVisibility());
        assertTrue(changed(studio, held, made, 48, 67) > 0);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the touch up, the lips differ from the held render again, which shows the look
        // came back.
        assertTrue(changed(studio, held, AppRun.render(Mera_Makeup_Ka_View.instance), 48, 67) > 0);
        // each button of the preview opens the editor of its part; the first shows the eyelash
        int[][] buttons = {{R.id.yesB1, 2, R.id.maams_eyelashBtn}, {R.id.yesB2, 2, R.id.maams_eyelineBtn},
                {R.id.yesB3, 2, R.id.maams_eyedlidBtn}, {R.id.yesB4, 2, R.id.maams_eyeshadowBtn},
                {R.id.yesB5, 2, R.id.maams_eyeballBtn}, {R.id.yesBrow, 1, 0}, {R.id.yesLips, 3, R.id.maams_lipcolorBtn}, {R.id.yesTeeth, 3, 0}};
        // Each row holds the preview button to press, the edit mode it must set, and the studio
        // button expected in barLayout's tag, with 0 where the tag is not checked. For example,
        // yesLips must give mode 3 with the lip colour button tagged.
        for (int[] button : buttons) {
            studio.findViewById(R.id.previewButton).performClick();
            Dialog preview = dialogWith(R.id.yesB1);
            assertNotNull(((ImageView) preview.findViewById(R.id.photoView)).getDrawable());
            preview.findViewById(button[0]).performClick();
            assertEquals(button[1], Mera_Makeup_Ka_View.instance.getEtMode());
            assertEquals(View.VISIBLE, studio.findViewById(R.id.finePanel).getVisibility());
            if (button[2] != 0) assertSame(studio.findViewById(button[2]), studio.findViewById(R.id.barLayout).getTag());
            waitLong(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Back leaves the part editor and sets the mode to 0, so the next row starts from the
            // plain studio.
            studio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(0, Mera_Makeup_Ka_View.instance.getEtMode());
        }
    }

    @Test
    public void saveWritesThePngAndShares() throws Exception {
        MeraM_Studio studio = makeupStudio();
        studio.findViewById(R.id.saveButton).performClick();
        // peekNextStartedActivity only looks at the queue, so the chooser is still there for the
        // read below.
        waitLong(() -> shadowOf(studio).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File saved = new File(studio.savedPhotoPath);
        assertEquals(new File(Meri_Main_Launcher_Activity.saveFolder), saved.getParentFile());
        // BM_ followed by exactly twelve digits and then .png, inside the launcher's save folder.
        assertTrue(saved.getName().matches("BM_\\d{12}\\.png"));
        // the file holds the look's overlays: it differs from the photo without them around the lips
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        Bitmap original = BitmapFactory.decodeFile(new File(studio.getCacheDir(), "face.png").getPath());
        // Landmark 62 sits at indices 124 and 125. These are photo coordinates, used unmapped
        // because the saved file has the photo's width, as the next check shows.
        int x = (int) studio.faceLandmarks[62 * 2], y = (int) studio.faceLandmarks[62 * 2 + 1];
        assertEquals(original.getWidth(), png.getWidth());
        assertTrue(png.getPixel(x, y) != original.getPixel(x, y));
        // share: the saved dialog and the share overlay with its targets
        studio.findViewById(R.id.shareButton).performClick();
        Dialog done = dialogWith(R.id.doneButton);
        assertEquals("Your photo was saved.", text(done.findViewById(R.id.messageText)));
        // Share brings up both the saved dialog and the help overlay, and fileText names the saved
        // file.
        assertEquals(View.VISIBLE, studio.findViewById(R.id.helpOverlay).getVisibility());
        assertEquals("File: " + saved.getName(), text(studio.findViewById(R.id.fileText)));
        studio.findViewById(R.id.instragramButton).performClick();
        assertEquals("com.instagram.android", shadowOf(studio).getNextStartedActivity().getPackage());
        studio.findViewById(R.id.whatsappButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(studio).getNextStartedActivity().getAction());
        studio.findViewById(R.id.facebookButton).performClick();
        waitLong(() -> "Photo Posted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        studio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, studio.findViewById(R.id.helpOverlay).getVisibility());
    }

    @Test
    public void backWithUnsavedEditsAsksAndYesSavesAndCloses() throws Exception {
        MeraM_Studio studio = makeupStudio();
        // With the first look applied on load, back asks whether to save before leaving.
        studio.findViewById(R.id.backButton).performClick();
        Dialog ask = dialogWith(R.id.launchButton);
        assertEquals("Save change?", text(ask.findViewById(R.id.titleText)));
        ask.findViewById(R.id.launchButton).performClick();
        waitLong(studio::isFinishing);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(studio.savedPhotoPath).isFile());
    }

    @Test
    public void shareConfigDecidesWhenLooksLock() throws Exception {
        AppRun.launch(null);
        // lock days-reset days-5 star-rate chance-makeup-cosplay-effect
        AppShare.setShareConfig("10-60-1-100-1-0-1");
        // With lock days 10 the makeup looks stay open. With 0, the makeup flag 1 locks them,
        // while the cosplay flag 0 leaves cosplay open.
        assertFalse(AppShare.isFeaLock(AppShare.TYPE_MAKEUP));
        AppShare.setShareConfig("0-60-1-100-1-0-1");
        assertTrue(AppShare.isFeaLock(AppShare.TYPE_MAKEUP));
        assertFalse(AppShare.isFeaLock(AppShare.TYPE_COSPLAY));
        // Sharing the makeup type unlocks it, while effect, whose flag is 1, stays locked.
        AppShare.setShared(AppShare.TYPE_MAKEUP);
        assertFalse(AppShare.isFeaLock(AppShare.TYPE_MAKEUP));
        assertTrue(AppShare.isFeaLock(AppShare.TYPE_EFFECT));
    }
}
