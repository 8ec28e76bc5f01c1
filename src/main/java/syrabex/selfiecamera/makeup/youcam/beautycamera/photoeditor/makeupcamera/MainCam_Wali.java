package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.texfilter.TexImage;

import java.io.FileOutputStream;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.SysHelper;

/**
 * Camera screen: a TexImage preview run by CameraHelper, with shutter, switch and close buttons.
 * The picture is saved as a JPEG in the app's files folder and opened in MeraM_Studio as "PhotoFile".
 */
public class MainCam_Wali extends Activity implements Camera.PictureCallback
{
    private CameraHelper cameraHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_cam_wali);

        cameraHelper = new CameraHelper(this, (TexImage) findViewById(R.id.camPreview));

        findViewById(R.id.camCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View switchButton = findViewById(R.id.camSwitchButton);
        // The button is only hidden; its listener is still set below.
        if (cameraHelper.getCameraCount() < 2) {
            switchButton.setVisibility(View.GONE);
        }
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraHelper.switchCamera();
            }
        });

        findViewById(R.id.camShutterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure here, such as a camera that is not open, is only logged, and no
                // picture is taken.
                try {
                    // the JPEG is tagged with the angle the preview is shown at, so the studio turns it upright
                    Camera.Parameters params = cameraHelper.camera.getParameters();
                    params.setRotation(cameraHelper.computeCameraAngle());
                    cameraHelper.camera.setParameters(params);
                    // The shutter and raw callbacks are null; only the JPEG reaches
                    // onPictureTaken.
                    cameraHelper.camera.takePicture(null, null, MainCam_Wali.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on resume and released on pause, so it is held only while this
        // screen is in front.
        cameraHelper.openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraHelper.releaseCamera();
    }

    /**
     * The JPEG from the shutter. One that does not decode shows an error and the preview goes on.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Log.d("MainCam_Wali", "## onPictureTaken...");
        try {
            // only the header is decoded: the studio decodes the photo itself
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            // A zero width or height means the bytes do not decode as an image.
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                // saveFolder comes from SysHelper.init. Each shot overwrites the same file.
                String filePath = SysHelper.saveFolder + "files/camPhoto.jpg";
                FileOutputStream out = new FileOutputStream(filePath);
                out.write(data);
                out.close();

                Intent i = new Intent(this, MeraM_Studio.class);
                i.putExtra("PhotoFile", filePath);
                startActivity(i);
                // Returning here skips the error toast and the preview restart.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "Error occurred!", Toast.LENGTH_LONG).show();
        // takePicture stops the preview, so it is restarted for another shot.
        camera.startPreview();
    }
}
