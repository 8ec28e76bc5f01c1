/*
 * Wraps the legacy android.hardware.Camera API for a TexImage-backed preview. The constructor
 * picks the first front-facing camera if there is one. openCamera then opens it, sets the display
 * angle from computeCameraAngle, picks preview and picture sizes, attaches the camera to the
 * TexImage and starts the preview. releaseCamera detaches and frees it, and switchCamera chains
 * the two while stepping to the next camera id. Size choice matches the preview's aspect ratio to
 * the launcher activity's screen size and rejects candidates smaller than the view. The selected
 * sizes are left in the public previewSize and pictureSize fields.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import com.texfilter.TexImage;

import java.util.List;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;

/**
 * utility class for Camera functions
 *
 */
public class CameraHelper {

    public Camera camera;
    private List<Camera.Size> previewSizes;
    private List<Camera.Size> pictureSizes;
    public Camera.Size previewSize;
    public Camera.Size pictureSize;

    private Activity activity;
    private TexImage texImage = null;

    /**
     * Camera index passed to Camera.open and Camera.getCameraInfo. It is changed by the
     * constructor and by switchCamera.
     */
    public int cameraId = 0;

    /**
     * cameraId starts at the value of CAMERA_FACING_BACK and is replaced by the index of the first
     * front-facing camera. It keeps that start value when no front camera exists or when querying
     * throws.
     */
    public CameraHelper(Activity activity, TexImage texImage) {
        this.activity = activity;
        this.texImage = texImage;
        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
        }
        catch(Exception e) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            e.printStackTrace();
        }
    }

    public static boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean hasCamera(int facingId) {
        return getCameraTypeId(facingId) != -1;
    }

    /**
     * Returns the index of the first camera whose facing equals facingId, or -1 when none matches.
     * hasCamera relies on that -1.
     */
    private static int getCameraTypeId(int facingId) {

        int numberOfCamera = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for(int i =0; i < numberOfCamera; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facingId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * open camera
     * Set orientation, preview size, picture size and focus mode, then start the preview.
     */
    public void openCamera() {

        // Steps must run in order. The camera must be open before computeCameraAngle,
        // setDisplayOrientation and configureCameraSize, which reads its parameters. attachCamera
        // must come before startPreview. Any exception stops the sequence part-way and is only
        // printed.
        Log.d("CameraHelper", "## setUpCamera... mCameraId = " + cameraId);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }

            int orientation = computeCameraAngle();
            camera.setDisplayOrientation(orientation);  // set orientation
            configureCameraSize();

            boolean flipHorizontal = isFrontFacing();

            Log.d("CameraHelper", " Orientation = " + orientation + ", flipH = " + flipHorizontal);

            // initialize TexImage for the view
            texImage.attachCamera(camera, orientation, flipHorizontal, false);

            // start preview
            camera.startPreview();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * release camera
     */
    public void releaseCamera() {

        // The TexImage is detached before the camera is released. The field is cleared only when
        // release succeeds.
        Log.d("CameraHelper", "## releaseCamera...");

        texImage.detachCamera(camera);
        try {
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * whether current orientation is Portrait or not
     */
    public boolean isPortrait() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * switch camera
     */
    public void switchCamera() {
        // release currently opened one
        releaseCamera();

        // open another camera
        cameraId = (cameraId + 1) % getCameraCount();
        // cameraId was just advanced cyclically. With 2 cameras, id 1 becomes (1 + 1) % 2 = 0.
        openCamera();
    }

    /**
     * Return whether it's front-facing or not
     */
    public boolean isFrontFacing() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);

                return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Before Gingerbread, the camera feature flag stands in for a count of 0 or 1.
     */
    public int getCameraCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Camera.getNumberOfCameras();
        } else {
            return hasCameraFeature() ? 1 : 0;
        }
    }

    private boolean hasCameraFeature() {
        return activity.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Compute camera angle
     */
    public int computeCameraAngle() {
        // Converts the display rotation to degrees and combines it with the sensor's mounting
        // angle. The result is the value passed to setDisplayOrientation. It returns 0 if any
        // query throws.
        int rotation = 0;
        int orientation = 0;

        try {
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0: rotation = 0; break;
                case Surface.ROTATION_90: rotation = 90; break;
                case Surface.ROTATION_180: rotation = 180; break;
                case Surface.ROTATION_270: rotation = 270; break;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(cameraId, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Front camera example: sensor 270 with display rotation 90 gives (270 + 90) %
                    // 360 = 0. The mirror is handled separately by the flip flag passed to the
                    // TexImage.
                    orientation = (info.orientation + rotation) % 360;
                } else { // back-facing
                    // Back camera example: sensor 90 with rotation 90 gives (90 - 90 + 360) % 360
                    // = 0. Adding 360 keeps the result non-negative.
                    orientation = (info.orientation - rotation + 360) % 360;
                }
            } else {
                // Before Gingerbread, the sensor angle is taken as 90.
                orientation = (90 - rotation + 360) % 360;
            }

            if (!Meri_Main_Launcher_Activity.isGold()) {
                Log.showMsg(String.format("Surface.ROTATION=%d, Camera angle=%d", rotation, orientation));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return orientation;
    }

    /**
     * set preview size and picture size
     */
    protected void configureCameraSize() {

        Log.d("CameraHelper", "## configureCameraSize...");

        try {
            // The supported size lists are cached in fields because determinePreviewSize and
            // determinePictureSize read them directly, so they must be loaded first.
            Camera.Parameters cameraParameters = camera.getParameters();

            // initialize Lists for all available Preview/Picture sizes
            previewSizes = cameraParameters.getSupportedPreviewSizes();
            pictureSizes = cameraParameters.getSupportedPictureSizes();

            if (!Meri_Main_Launcher_Activity.isGold()) {
                // check log for Preview Sizes
                Log.d("CameraHelper", "* List of all supported preview sizes");
                for (Camera.Size ps : previewSizes) {
                    Log.d("CameraHelper", "  W: " + ps.width + ", H: " + ps.height);
                }

                // check log for Picture Sizes
                Log.d("CameraHelper", "* List of all supported picture sizes");
                for (Camera.Size ps : pictureSizes) {
                    Log.d("CameraHelper", "  W: " + ps.width + ", H: " + ps.height);
                }
            }

            // Based on the available Preview sizes, determine what's the most suitable Preview size
            previewSize = determinePreviewSize(Meri_Main_Launcher_Activity.screenWidth, Meri_Main_Launcher_Activity.screenHeight);

            if (previewSize != null) {
                // determine same or closest Picture size based on selected Preview size
                pictureSize = determinePictureSize(previewSize);
            }
            else {
                Log.d("CameraHelper", "No detected Preview/Picture size!!! Set the first one!");
                // Fallback when no preview size was chosen: use the first supported preview size
                // and the last supported picture size.
                previewSize = previewSizes.get(0);

                pictureSize = pictureSizes.get(pictureSizes.size() - 1);
            }

            if (!Meri_Main_Launcher_Activity.isGold()) {
                Log.d("CameraHelper", "Selected Preview size - W: " + previewSize.width + ", H: " + previewSize.height);
                Log.d("CameraHelper", "Selected Picture size - W: " + pictureSize.width + ", H: " + pictureSize.height);
                Log.showMsg("Preview size - W: " + previewSize.width + ", H: " + previewSize.height);
            }

            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);

            cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);

            // Continuous-picture focus is enabled only when the device lists it, and the default
            // focus mode is kept otherwise.
            if (cameraParameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // None of the parameter changes above take effect until this call.
            camera.setParameters(cameraParameters);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * determine most suitable Preview size from given screen width, height
     */
    protected Camera.Size determinePreviewSize(int intScreenWidth, int intScreenHeight) {

        Log.d("CameraHelper", "## determinePreviewSize...");

        // define variables for holding the preview size
        Camera.Size selectedPreviewSize = null;
        // The first candidate is always accepted, so the result is null only when the list is
        // empty or an exception is caught.
        float fDiffAspectRatio = Float.MAX_VALUE;

        try {
            // get display orientation
            boolean isDisplayPortrait = isPortrait();

            // as Preview view will fill the screen, depending on the orientation
            // we should calculate the aspect ratio of the view
            float fPreviewViewAspectRatio;

            // view size in camera sensor orientation
            int intViewWidth;
            int intViewHeight;

            // Ratios are compared in sensor orientation, where width is the long side. A portrait
            // 1080x1920 screen becomes a 1920x1080 view with ratio 1920/1080 ≈ 1.778.
            if (isDisplayPortrait) {
                fPreviewViewAspectRatio = (float) intScreenHeight / intScreenWidth;
                intViewWidth = intScreenHeight;
                intViewHeight = intScreenWidth;
            } else {
                fPreviewViewAspectRatio = (float) intScreenWidth / intScreenHeight;
                intViewWidth = intScreenWidth;
                intViewHeight = intScreenHeight;
            }

            Log.d("CameraHelper", " Aspect-ratio = " + fPreviewViewAspectRatio + ". Portrait = " + isDisplayPortrait);

            // start the loop to find closest Preview size
            for (Camera.Size sizePreview : previewSizes) {

                // check for closest aspect-ratio
                float fPossibleNewAspectRatio = (float) sizePreview.width / sizePreview.height;
                float fDiff = Math.abs(fPreviewViewAspectRatio - fPossibleNewAspectRatio);

                // A closer ratio replaces the current choice unless the candidate is smaller than
                // the view in both dimensions. With a 1920x1080 view, 1280x720 (diff 0) is
                // skipped, but 1920x1080 is taken.
                if (selectedPreviewSize == null || fDiff < fDiffAspectRatio) {

                    // Don't choose the preview size lower than default screen size
                    if (selectedPreviewSize != null && sizePreview.width < intViewWidth && sizePreview.height < intViewHeight) {
                        continue;
                    }

                    selectedPreviewSize = sizePreview;
                    fDiffAspectRatio = fDiff;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return selectedPreviewSize;
    }

    /**
     * determine most suitable Picture size which has same aspect-ratio to given Preview size
     */
    protected Camera.Size determinePictureSize(Camera.Size sizePreviewToUse) {
        Log.d("CameraHelper", "## determinePictureSize...");

        // Prefers a picture size equal to the preview size. Otherwise it takes the closest aspect
        // ratio that is not smaller than the preview in both dimensions, and it returns null if
        // pictureSizes is empty or an exception is caught.
        Camera.Size selectedPictureSize = null;

        try {

            // first loop to find a Picture size equal to the Preview size
            for (Camera.Size sizePicture : pictureSizes) {
                // Camera.Size.equals compares width and height, so this matches a picture size
                // with identical dimensions.
                if (sizePicture.equals(sizePreviewToUse)) {
                    selectedPictureSize = sizePicture;
                    break;
                }
            }

            // in case the same Picture size is not found, pick the closest aspect-ratio
            if (selectedPictureSize == null) {
                Log.d("CameraHelper", " - Same picture size not found!!!");

                float fPreviewSizeAspectRatio = (float) sizePreviewToUse.width / sizePreviewToUse.height;
                float fDiffAspectRatio = Float.MAX_VALUE;
                for (Camera.Size sizePicture : pictureSizes) {

                    float fNewAspectRatio = (float) sizePicture.width / sizePicture.height;

                    float fDiff = Math.abs(fPreviewSizeAspectRatio - fNewAspectRatio);

                    // Same rule as the preview search. The first entry always seeds the choice,
                    // and a closer ratio wins only if the candidate is not below the preview size
                    // in both width and height.
                    if (selectedPictureSize == null || fDiff < fDiffAspectRatio) {

                        // Don't choose the picture size lower than Preview size
                        if (selectedPictureSize != null && sizePicture.width < sizePreviewToUse.width && sizePicture.height < sizePreviewToUse.height) {
                            continue;
                        }

                        selectedPictureSize = sizePicture;
                        fDiffAspectRatio = fDiff;
                    }
                }
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return selectedPictureSize;
    }
}
