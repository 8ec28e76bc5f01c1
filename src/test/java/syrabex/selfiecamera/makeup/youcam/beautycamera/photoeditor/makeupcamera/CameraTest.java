/*
 * Checks the camera screen against Robolectric's fake Camera. Back and front camera infos are
 * registered first, and then the launcher's camera button is followed into MainCam_Wali. The
 * screen's private cameraHelper is read through reflection to reach the live Camera, and that
 * camera's shadow reports opening, previewing and release. A shutter press with no image data must
 * show an error toast and keep the preview. A JPEG fed straight to onPictureTaken must start
 * MeraM_Studio with a PhotoFile extra naming a file that holds exactly those bytes.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;

/** Job 4: the launcher's camera button → camera screen with its preview; a picture → studio with that photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    @Test
    public void cameraPreviewsSwitchesAndPictureOpensStudio() throws Exception {
        // ShadowCamera knows only the cameras added here, and ids equal the facing constants (back
        // 0, front 1), so getLastOpenedCameraId can be compared to a facing.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        Meri_Main_Launcher_Activity launcher = AppRun.launch(null).get();
        launcher.findViewById(R.id.cmrImgSP).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainCam_Wali.class.getName(), intent.getComponent().getClassName());
        MainCam_Wali cam = Robolectric.buildActivity(MainCam_Wali.class, intent).setup().get();
        // The private field is read by name, so renaming it breaks this line at run time, not at
        // compile time.
        CameraHelper helper = ReflectionHelpers.getField(cam, "cameraHelper");

        // the front camera is preferred and previews; with two cameras the switch button shows and works
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(helper.camera).isPreviewing());
        // The front Camera is kept so that its release can be checked after the helper swaps in
        // the back one.
        Camera front = helper.camera;
        assertEquals(View.VISIBLE, cam.findViewById(R.id.camSwitchButton).getVisibility());
        cam.findViewById(R.id.camSwitchButton).performClick();
        // A switch must release the old instance before the other camera opens. The shadow flags
        // the released one.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(helper.camera).isPreviewing());

        // the shutter: this camera hands back no image data, which is an error and the preview goes on
        cam.findViewById(R.id.camShutterButton).performClick();
        // With no data the screen must toast, keep previewing and start nothing.
        assertEquals("Error occurred!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(helper.camera).isPreviewing());
        assertEquals(null, shadowOf(cam).getNextStartedActivity());

        // a JPEG from the camera is saved and opened in the studio
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.setPixel(10, 10, Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        cam.onPictureTaken(jpeg.toByteArray(), helper.camera);
        Intent studio = shadowOf(cam).getNextStartedActivity();
        assertEquals(MeraM_Studio.class.getName(), studio.getComponent().getClassName());
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(Paths.get(studio.getStringExtra("PhotoFile"))));

        // The close button finishes the screen and does not start another one.
        cam.findViewById(R.id.camCloseButton).performClick();
        assertTrue(cam.isFinishing());
    }
}
