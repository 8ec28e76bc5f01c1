/*
 * Exercises the studio's editors on a generated 300x400 photo. Each test opens MeraM_Studio from a
 * launcher mode button and waits for face landmarks and the first look to finish. It then opens an
 * editor, picks items, slides strength or strokes the view, and checks the effect by rendering
 * Mera_Makeup_Ka_View before and after. Changed screen pixels are counted near chosen face
 * landmarks. Every helper that may raise a loading dialog waits until none is showing, so the next
 * step sees finished work. All helpers reach the view through its static instance field.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/** The studio's editors (jobs 15-24 and 26-31), each from its button on a photo that the launcher's mode button opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

    /** Launcher mode button, then the studio on a 300x400 photo with face-like shapes; returns once the face and first look are done. */
    private static MeraM_Studio open(int modeButton) throws Exception {
        // The photo's path reaches the studio as the PhotoFile extra added to the intent the mode
        // button starts.
        File file = AppRun.photo("face.png", 300, 400, false);
        MeraM_Studio studio = AppRun.studio(modeButton, intent -> intent.putExtra("PhotoFile", file.getPath()));
        // landmarksReady alone is not enough: work that follows it runs behind a dialog, so the
        // wait also needs no dialog showing.
        AppRun.waitFor(() -> studio.landmarksReady && idle());
        // the look's sparkle runs frame by frame while drawn
        AppRun.waitFor(() -> shot() != null && (view().twinkle == null || view().twinkle.isFinished()));
        return studio;
    }

    private static Mera_Makeup_Ka_View view() {
        return Mera_Makeup_Ka_View.instance;
    }

    private static boolean idle() {
        // Only the latest dialog is checked. The studio counts as idle when none was ever shown or
        // the last one is closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing();
    }

    /**
     * Clicks a view by id, then blocks until any loading dialog the click raised is closed.
     */
    private static void click(MeraM_Studio s, int id) throws Exception {
        s.findViewById(id).performClick();
        AppRun.waitFor(EditorsTest::idle);
    }

    /** Taps an item row that is neither "none" (row 0) nor the one already chosen. */
    private static void pick(MeraM_Studio s) throws Exception {
        ViewGroup rows = s.findViewById(R.id.itemContainer);
        View row = rows.getChildAt(rows.getChildCount() - 1);
        // The container keeps the chosen row in its tag. The last row is tapped unless it is
        // already chosen, in which case row 1 is tapped, so row 0 ("none") is never tapped.
        row = row == rows.getTag() ? rows.getChildAt(1) : row;
        row.performClick();
        AppRun.waitFor(EditorsTest::idle);
    }

    /** Drags the strength slider to p percent and lets go. */
    private static void slide(MeraM_Studio s, int p) {
        View slider = ((ViewGroup) s.findViewById(R.id.beautySliderPanel)).getChildAt(0);
        // The top of the slider is 100 and the bottom is 0. With height 200 and p 60, y = 200 * 40
        // / 100 = 80. A p above 100 gives a negative y, above the slider.
        float y = slider.getHeight() * (100 - p) / 100f;
        // Only MOVE and UP are sent, with no DOWN, and both have event times of 0.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** The step started background work behind a loading dialog, and that work came to its end. */
    private static void assertRunsToEnd(String step) throws Exception {
        // Must run straight after the step and before any wait. It asserts that the dialog is
        // showing now, then waits for it to close.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(step + " shows its loading dialog", dialog != null && dialog.isShowing());
        AppRun.waitFor(EditorsTest::idle);
    }

    private static Bitmap shot() {
        return AppRun.render(view());
    }

    /** Pixels that differ on screen within r photo pixels of photo point (x, y). */
    private static int changedNear(Bitmap before, Bitmap after, float x, float y, float r) {
        // The box is set in photo pixels and mapped to screen pixels by the view's photo matrix.
        // The loops clamp it to the bitmap, so only its on-screen part is counted; for example, r
        // 20 at scale 0.5 covers about a 20x20 screen square.
        float[] box = {x - r, y - r, x + r, y + r};
        view().getPhotoMatrix().mapPoints(box);
        int n = 0;
        for (int j = Math.max(0, (int) box[1]); j < Math.min(after.getHeight(), box[3]); j++)
            for (int i = Math.max(0, (int) box[0]); i < Math.min(after.getWidth(), box[2]); i++)
                if (before.getPixel(i, j) != after.getPixel(i, j)) n++;
        return n;
    }

    /** Changed near face landmark k (or between landmarks k and m). */
    private static int changedNear(MeraM_Studio s, Bitmap before, Bitmap after, int k, int m, float r) {
        // Landmarks are stored flat as x0, y0, x1, y1 and so on. The midpoint of k and m is used,
        // and k equal to m gives point k itself.
        float[] p = s.faceLandmarks;
        return changedNear(before, after, (p[2 * k] + p[2 * m]) / 2, (p[2 * k + 1] + p[2 * m + 1]) / 2, r);
    }

    private static void assertPicked(MeraM_Studio s, String what, int k, int m, float r) throws Exception {
        // Any changed pixel near the landmark after one pick counts as the item having been drawn.
        Bitmap before = shot();
        pick(s);
        assertTrue(what + " drawn on the face", changedNear(s, before, shot(), k, m, r) > 0);
    }

    private static void assertSaved(MeraM_Studio s) throws Exception {
        click(s, R.id.saveEditButton);
        // Saving must close the editor panel and put the view back to etMode 0.
        assertEquals(View.GONE, s.editorPanel.getVisibility());
        assertEquals(0, view().etMode);
    }

    @Test
    public void eyebrow() throws Exception {
        MeraM_Studio s = open(R.id.makeUpButton);
        click(s, R.id.maams_eyebrowBtn);
        assertEquals(View.VISIBLE, s.findViewById(R.id.browBar).getVisibility());
        // The brow pattern and colour are both checked around landmark 19 within 20 photo pixels.
        assertPicked(s, "pattern", 19, 19, 20);
        click(s, R.id.maams_eyebrowBtn2);
        assertPicked(s, "colour", 19, 19, 20);
        click(s, R.id.applyButton);
        click(s, R.id.maams_eyebrowBtn3);
        // a second release while the masks build starts no second build
        int shown = ShadowDialog.getShownDialogs().size();
        // slide does not wait, so the 60% release lands while the 80% build is still running. The
        // count is read before any wait.
        slide(s, 80);
        slide(s, 60);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertRunsToEnd("cleaning");
        click(s, R.id.applyButton);
        assertSaved(s);
    }

    @Test
    public void eyes() throws Exception {
        MeraM_Studio s = open(R.id.makeUpButton);
        click(s, R.id.maams_eyesMakeupBtn);
        // Each eye tool is checked around the midpoint of landmarks 37 and 40 within 25, and is
        // applied before the next so that items stack.
        int[] tools = {R.id.maams_eyelineBtn, R.id.maams_eyedlidBtn, R.id.maams_eyelashBtn, R.id.maams_eyeshadowBtn, R.id.maams_eyeballBtn};
        for (int tool : tools) {
            click(s, tool);
            assertPicked(s, s.getResources().getResourceEntryName(tool), 37, 40, 25);
            click(s, R.id.applyButton);
        }
        // Eye enlarge runs from the slider, not from items, behind a loading dialog.
        click(s, R.id.maams_eyelargeBtn);
        slide(s, 60);
        assertRunsToEnd("enlarge");
        assertSaved(s);
        // a cancelled eye shadow leaves the one before it, also once the editor is saved
        click(s, R.id.maams_eyesMakeupBtn);
        click(s, R.id.maams_eyeshadowBtn);
        Bitmap before = shot();
        pick(s);
        click(s, R.id.cancelEditButton);
        assertSaved(s);
        // The shot from before the pick is compared only after both cancel and save, so the
        // rollback must survive the save.
        assertEquals(0, changedNear(s, before, shot(), 37, 40, 25));
    }

    @Test
    public void eyesOnASharedPhoto() throws Exception {
        // a photo shared from another app opens with no look, so no eye item is placed yet
        File file = AppRun.photo("shared.png", 300, 400, false);
        Intent shared = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/png");
        // Given an ACTION_VIEW image intent, the launcher starts the studio, and that queued
        // intent is built here.
        Intent intent = shadowOf(AppRun.launch(shared).get()).getNextStartedActivity();
        MeraM_Studio s = Robolectric.buildActivity(MeraM_Studio.class, intent).setup().get();
        // No twinkle wait here, unlike open, because no look runs on the shared photo.
        AppRun.waitFor(() -> s.landmarksReady && idle());
        click(s, R.id.maams_eyesMakeupBtn);
        click(s, R.id.maams_eyeshadowBtn);
        pick(s);
        click(s, R.id.applyButton);
        click(s, R.id.maams_eyelineBtn);
        // Eye line must still draw when eye shadow was the first eye item placed on this photo.
        assertPicked(s, "eye line after eye shadow", 37, 40, 25);
    }

    @Test
    public void lipsTeethBlusher() throws Exception {
        MeraM_Studio s = open(R.id.makeUpButton);
        click(s, R.id.maams_eyelinerBtn);
        // Lipstick, reached from maams_eyelinerBtn, is checked between landmarks 51 and 57 within
        // 15.
        assertPicked(s, "lipstick", 51, 57, 15);
        click(s, R.id.applyButton);
        click(s, R.id.maams_teethBtn);
        // Teeth is only slid and applied; no pixel check follows.
        slide(s, 70);
        click(s, R.id.applyButton);
        assertSaved(s);
        click(s, R.id.maams_eyelasherBtn);
        // Blusher is checked midway between landmarks 2 and 31 within 20.
        assertPicked(s, "blusher", 2, 31, 20);
        assertSaved(s);
    }

    @Test
    public void hair() throws Exception {
        MeraM_Studio s = open(R.id.makeUpButton);
        click(s, R.id.maams_shadowBtn);
        // Hair items are checked around landmark 0 within 30 photo pixels.
        assertPicked(s, "style", 0, 0, 30);
        click(s, R.id.maams_haircolorBtn);
        assertPicked(s, "colour", 0, 0, 30);
        Bitmap before = shot();
        // In the hair colour editor the slider drives a hue bar, and it must change the drawn
        // hair.
        slide(s, 20);
        assertTrue("hue bar", changedNear(s, before, shot(), 0, 0, 30) > 0);
        click(s, R.id.applyButton);
        assertSaved(s);
    }

    @Test
    public void jewelryAndAccessories() throws Exception {
        MeraM_Studio s = open(R.id.makeUpButton);
        click(s, R.id.maams_jewelryBtn);
        click(s, R.id.maams_earringBtn);
        // the pair is not placed from the face: it starts where the user then drags it
        assertPicked(s, "earring", 0, 0, 1000);
        click(s, R.id.applyButton);
        click(s, R.id.maams_bandBtn);
        assertPicked(s, "band", 19, 24, 80);
        click(s, R.id.applyButton);
        click(s, R.id.maams_neckletBtn);
        assertPicked(s, "necklet", 8, 8, 80);
        assertSaved(s);
        // Each row is {button, landmark k, landmark m, radius}. Each accessory is its own editor
        // and is saved before the next.
        int[][] accessories = {{R.id.maams_hairbandBtn, 19, 24, 80}, {R.id.maams_neckleBtn, 8, 8, 80}, {R.id.maams_glassBtn, 39, 42, 40}};
        for (int[] a : accessories) {
            click(s, a[0]);
            assertPicked(s, s.getResources().getResourceEntryName(a[0]), a[1], a[2], a[3]);
            assertSaved(s);
        }
        // a magazine cover frames the whole photo
        click(s, R.id.maams_frameBtn);
        Bitmap before = shot();
        pick(s);
        // The box around (15, 15) with radius 15 sits in the photo's top-left corner, checked for
        // the cover's change.
        assertTrue(changedNear(before, shot(), 15, 15, 15) > 0);
        assertSaved(s);
    }

    @Test
    public void photoCosplay() throws Exception {
        MeraM_Studio s = open(R.id.cosplayButton);
        // Each row is {button, landmark k, landmark m}, all checked within 40. Each tool is
        // opened, picked and saved in turn.
        int[][] tools = {{R.id.btnEyesCosplay, 37, 46}, {R.id.btnPhotoCosplay, 51, 57}, {R.id.btnFaceart, 30, 30}, {R.id.btnCosplayEffect, 30, 30}};
        for (int[] t : tools) {
            click(s, t[0]);
            assertPicked(s, s.getResources().getResourceEntryName(t[0]), t[1], t[2], 40);
            assertSaved(s);
        }
    }

    @Test
    public void beauty() throws Exception {
        MeraM_Studio s = open(R.id.makeUpButton);
        for (int tool : new int[] {R.id.maams_smoothBtn, R.id.maams_whiteskinBtn, R.id.maams_liquifyBtn}) {
            click(s, tool);
            // These three tools act from the slider alone, and each release runs behind a loading
            // dialog.
            slide(s, 60);
            assertRunsToEnd(s.getResources().getResourceEntryName(tool));
            assertSaved(s);
        }
        for (int tool : new int[] {R.id.maams_slimBtn, R.id.maams_blemishBtn}) {
            click(s, tool);
            // Slim and blemish take a stroke instead: down at the view's centre, a move 10 pixels
            // right, and up 20 pixels right. The events go straight to handleTouch, not through
            // dispatch.
            float cx = view().getWidth() / 2f, cy = view().getHeight() / 2f;
            view().handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
            view().handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cx + 10, cy, 0));
            view().handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx + 20, cy, 0));
            assertRunsToEnd(s.getResources().getResourceEntryName(tool));
            assertSaved(s);
        }
    }

    @Test
    public void filters() throws Exception {
        MeraM_Studio s = open(R.id.makeUpButton);
        for (int tool : new int[] {R.id.maams_tintBtn, R.id.maams_moreBtn}) {
            click(s, tool);
            ViewGroup rows = s.findViewById(R.id.itemContainer);
            // The last row is tapped without pick, and its filter runs behind one dialog. The
            // strength slide then runs behind another.
            rows.getChildAt(rows.getChildCount() - 1).performClick();
            assertRunsToEnd(s.getResources().getResourceEntryName(tool));
            slide(s, 60);
            assertRunsToEnd("strength");
            assertSaved(s);
        }
    }

    @Test
    public void editorControls() throws Exception {
        MeraM_Studio s = open(R.id.makeUpButton);
        Bitmap start = shot();
        click(s, R.id.maams_eyebrowBtn);
        pick(s);
        // strength; a drag past the slider's top reads as its top
        slide(s, 130);
        assertEquals("100", ((TextView) s.findViewById(R.id.progressLabel)).getText().toString());
        Bitmap picked = shot();
        slide(s, 10);
        Bitmap faint = shot();
        // Dropping strength from 100 to 10 must change the brow on screen.
        assertTrue(changedNear(s, picked, faint, 19, 19, 20) > 0);
        // fine tune shows the handles, and hides them again
        click(s, R.id.adjustButton);
        // The adjust button's tag is the string ON while handles show.
        assertEquals("ON", s.findViewById(R.id.adjustButton).getTag());
        // The radius is 25 rather than 20, so handles drawn just outside the brow area are also
        // counted.
        assertTrue(changedNear(s, faint, shot(), 19, 19, 25) > 0);
        click(s, R.id.adjustButton);
        assertEquals(0, changedNear(s, faint, shot(), 19, 19, 25));
        // compare shows the photo as the editor found it while pressed
        View compare = s.findViewById(R.id.compareButton2);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppRun.waitFor(() -> true);
        // While compare is held, the screen must differ from the faint edit. After release it must
        // match it again.
        assertTrue(changedNear(s, faint, shot(), 19, 19, 20) > 0);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.waitFor(() -> true);
        assertEquals(0, changedNear(s, faint, shot(), 19, 19, 20));
        // a cancelled sub-tool rolls back to the editor's start, each time, an applied one stays
        click(s, R.id.cancelEditButton);
        // Cancel leaves the sub-tool, not the editor: the brow bar shows again and the brow
        // matches the start shot.
        assertEquals(View.VISIBLE, s.findViewById(R.id.browBar).getVisibility());
        assertEquals(0, changedNear(s, start, shot(), 19, 19, 20));
        click(s, R.id.maams_eyebrowBtn1);
        pick(s);
        click(s, R.id.cancelEditButton);
        // The second pick and cancel shows that rollback returns to the editor's start each time,
        // not just the first time.
        assertEquals(0, changedNear(s, start, shot(), 19, 19, 20));
        click(s, R.id.maams_eyebrowBtn1);
        pick(s);
        click(s, R.id.applyButton);
        Bitmap applied = shot();
        assertTrue(changedNear(s, start, applied, 19, 19, 20) > 0);
        // and stays when a later colour is cancelled
        click(s, R.id.maams_eyebrowBtn2);
        pick(s);
        click(s, R.id.cancelEditButton);
        assertEquals(0, changedNear(s, applied, shot(), 19, 19, 20));
        // a saved editor keeps its work, which the save bakes into the photo
        assertSaved(s);
        assertTrue(changedNear(s, start, shot(), 19, 19, 20) > 0);
        // The photo is copied before flushEdits and compared over a 41x21 window around landmark
        // 19, whose x and y are p[38] and p[39]. Any differing pixel means the edits were written
        // into the photo bitmap.
        Bitmap photo = view().photo.copy(Bitmap.Config.ARGB_8888, false);
        view().flushEdits();
        float[] p = s.faceLandmarks;
        int baked = 0;
        for (int j = -10; j <= 10; j++)
            for (int i = -20; i <= 20; i++)
                if (photo.getPixel((int) p[38] + i, (int) p[39] + j) != view().photo.getPixel((int) p[38] + i, (int) p[39] + j)) baked++;
        assertTrue(baked > 0);
        // a discarded editor leaves the face as it was
        Bitmap before = shot();
        click(s, R.id.maams_eyesMakeupBtn);
        pick(s);
        assertTrue(changedNear(s, before, shot(), 37, 40, 25) > 0);
        // cancelEditorButton discards the whole editor, so the eye item picked since the last shot
        // must vanish and the panel must close.
        click(s, R.id.cancelEditorButton);
        assertEquals(View.GONE, s.editorPanel.getVisibility());
        assertEquals(0, changedNear(s, before, shot(), 37, 40, 25));
    }
}
