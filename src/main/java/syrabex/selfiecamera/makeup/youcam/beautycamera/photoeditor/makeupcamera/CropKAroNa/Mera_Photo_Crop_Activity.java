/*
 * Lets the user crop, rotate and flip one photo and hands the result back to the caller as a PNG
 * file path. onCreate takes the photo from the intent's data URI, else from the "PhotoFile" extra,
 * else from the gallery picker, whose answer comes back through onActivityResult. loadPhoto
 * decodes it off the UI thread into the bitmap field and gives it to the MCropView. That field is
 * shared by the rotate, flip and apply buttons, so each acts on the image loaded at the time.
 * Applying crops in the background, writes the file to the cache, sets RESULT_OK with "FilePath"
 * and finishes.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.CropKAroNa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.MCropView;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.R;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.BitmapHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.UriToUrl;

public class Mera_Photo_Crop_Activity extends Activity
{

    /**
     * Set in onCreate and used as the Context for the MCropView, the toasts and UriToUrl; it is
     * not cleared here, so it keeps pointing at the last created activity.
     */
    public static Mera_Photo_Crop_Activity instance = null;

    /**
     * Replaced by each rotation, which recycles the old copy, and recycled itself after a save.
     */
    private Bitmap bitmap = null;
    private MCropView cropView = null;
    /**
     * One fixed file, TempCrop in the app cache, so each save overwrites the previous crop.
     */
    private String tempPath = null;

    private boolean cropEnabled = false;
    private ProgressDialog progressDialog = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mera_photo_crop_activity);
        // Must be set before setupViews, which builds the crop view from instance.
        instance = this;


        tempPath = this.getCacheDir() + "/TempCrop";

        setupViews();

        try {
            Intent intent = getIntent();
            // An intent without extras reads as an empty bundle, so a data URI alone still loads
            // and no extras at all still opens the picker.
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();

            // Only the value "1" shows the crop toolbar; any other value, or none, leaves its
            // visibility as the layout sets it.
            final String editToolStr = (String)extras.get("EditTool");
            if (editToolStr != null) {
                if (editToolStr.equals("1")){
                    View cropToolbar = findViewById(R.id.CropToolbar);
                    cropToolbar.setVisibility(View.VISIBLE);
                }
            }


            // A data URI wins over a PhotoFile extra when both are present.
            Uri srcUrl = intent.getData();
            if (srcUrl != null) {
                loadPhoto(srcUrl, null);
            }else {
                String filepath = (String) extras.get("PhotoFile");
                if (filepath != null) {
                    loadPhoto(null, filepath);

                } else {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
                    // Request code 3010 is matched in onActivityResult.
                    startActivityForResult(pickIntent, 3010);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    public void setupViews()
    {

        cropView = new MCropView(Mera_Photo_Crop_Activity.instance);

        ViewGroup previewPanel   = (ViewGroup)findViewById(R.id.PreviewPanel);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewPanel.addView(cropView,params);

        View titleBar   = findViewById(R.id.TitleBar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //----
        final View cropModeButton0 = findViewById(R.id.CropModeButton0);
        cropModeButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop view's tag holds the button now highlighted, so each mode button turns
                // the previous one gray before turning itself green; the same steps repeat for
                // modes 0 to 4.
                Button prevBtn  =  (Button)cropView.getTag();
                if (prevBtn != null){
                    prevBtn.setBackgroundResource(R.drawable.button_gray);
                }
                cropModeButton0.setBackgroundResource(R.drawable.button_green);
                cropView.setTag(cropModeButton0);
                cropView.setCropMode(0);
            }
        });

        final View cropModeButton1 = findViewById(R.id.CropModeButton1);
        cropModeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button prevBtn  =  (Button)cropView.getTag();
                if (prevBtn != null){
                    prevBtn.setBackgroundResource(R.drawable.button_gray);
                }
                cropModeButton1.setBackgroundResource(R.drawable.button_green);
                cropView.setTag(cropModeButton1);
                cropView.setCropMode(1);
            }
        });
        // Starts the tag at button 1, so the first click on another mode grays button 1;
        // setCropMode is not called at this point.
        cropView.setTag(cropModeButton1);

        final View cropModeButton2 = findViewById(R.id.CropModeButton2);
        cropModeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button prevBtn  =  (Button)cropView.getTag();
                if (prevBtn != null){
                    prevBtn.setBackgroundResource(R.drawable.button_gray);
                }
                cropModeButton2.setBackgroundResource(R.drawable.button_green);
                cropView.setTag(cropModeButton2);
                cropView.setCropMode(2);
            }
        });

        final View cropModeButton3 = findViewById(R.id.CropModeButton3);
        cropModeButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button prevBtn  =  (Button)cropView.getTag();
                if (prevBtn != null){
                    prevBtn.setBackgroundResource(R.drawable.button_gray);
                }
                cropModeButton3.setBackgroundResource(R.drawable.button_green);
                cropView.setTag(cropModeButton3);
                cropView.setCropMode(3);
            }
        });

        final View cropModeButton4 = findViewById(R.id.CropModeButton4);
        cropModeButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button prevBtn  =  (Button)cropView.getTag();
                if (prevBtn != null){
                    prevBtn.setBackgroundResource(R.drawable.button_gray);
                }
                cropModeButton4.setBackgroundResource(R.drawable.button_green);
                cropView.setTag(cropModeButton4);
                cropView.setCropMode(4);
            }
        });

        View rotLeftButton = findViewById(R.id.RotLeftButton);
        rotLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getRotate builds a new bitmap, and the old one is recycled only after a non-null
                // result, so a failed rotation keeps the current image. Left uses 90 degrees and
                // right uses -90.
                Bitmap newBitmap = BitmapHelper.getRotate(bitmap, 90.0F);
                if (newBitmap != null) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = newBitmap;
                    cropView.setImage(bitmap);
                }
            }
        });

        View rotRightButton = findViewById(R.id.RotRightButton);
        rotRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap newBitmap = BitmapHelper.getRotate(bitmap, -90.0F);
                if (newBitmap != null) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = newBitmap;
                    cropView.setImage(bitmap);
                }
            }
        });

        View flipHButton = findViewById(R.id.FlipHButton);
        flipHButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is reassigned here, so the view redraws the same bitmap object after the
                // flip call.
                BitmapHelper.flipH(bitmap);
                cropView.invalidate();
            }
        });

        View flipVButton = findViewById(R.id.FlipVButton);
        flipVButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BitmapHelper.flipV(bitmap);
                cropView.invalidate();
            }
        });

        //-----
        View cropApplyButton = findViewById(R.id.CropApplyButton);
        cropApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null rect is allowed: saveCroppedBitmap then saves the whole bitmap.
                Rect cropRect = cropView.getCropRect();
                saveCroppedBitmap(bitmap, cropRect);
            }
        });


    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Mera_Photo_Crop_Activity", "## onResume().....");


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3010) {
            // Cancelling the picker closes the activity, since there is no photo to crop.
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                loadPhoto(selectedImage, null);
            }else{
                this.finish();
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Every touch goes to the crop view first, then to the default handling, whose return
        // value is passed back.
        cropView.handleTouch(event);
        return super.onTouchEvent(event);
    }



    public void loadPhoto(final Uri uri, final String filePath)
    {
        Log.d("Mera_Photo_Crop_Activity", "# addNewPhoto  fileURI = "+uri);
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            String text= "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress("Loading...  ");
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap  = null;
                try {
                    // These limits are handed to the decoder as the largest width and height to
                    // decode to.
                    int MAX_W = 1200;
                    int MAX_H = 1500;

                    if (uri != null) {
                        bitmap = BitmapHelper.decodeBitmapFromURI(uri, MAX_W, MAX_H);
                    }else{
                        bitmap = BitmapHelper.decodeBitmapFromFile(filePath, MAX_W, MAX_H);
                    }
                    //--
                    String orientationFile = null;
                    if (uri != null) {
                        // Orientation needs a file path; a URI is turned into one by UriToUrl, and
                        // when that gives null the bitmap is kept as decoded.
                        orientationFile = UriToUrl.get(Mera_Photo_Crop_Activity.instance, uri);
                    }else{
                        orientationFile = filePath;
                    }
                    if (orientationFile != null) {
                        bitmap = BitmapHelper.modifyOrientation(bitmap, orientationFile);
                    }

                }catch (Exception ex){
                    // Any failure while decoding or reorienting yields null, which onPostExecute
                    // turns into an error toast and finish.
                    ex.printStackTrace();
                    bitmap = null;
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                hideProgress();
                if (bitmap != null){
                    // The field is replaced only on success; the parameter shadows it, hence the
                    // qualified name.
                    Mera_Photo_Crop_Activity.this.bitmap= bitmap;
                    cropView.setImage(Mera_Photo_Crop_Activity.this.bitmap);
                }else{
                    Toast.makeText(Mera_Photo_Crop_Activity.instance, "Error occurred!", Toast.LENGTH_LONG).show();
                    Mera_Photo_Crop_Activity.this.finish();
                }
            }
        };
        task.execute();
    }


    public void saveCroppedBitmap(final Bitmap bitmap, final Rect cropRect)
    {
        Log.d("Mera_Photo_Crop_Activity", "# doSaveCropBitmap...");
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            String text= "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress("Loading...  ");
            }

            @Override
            protected Boolean doInBackground(Void... voids) {

                boolean success = false;
                try {
                    // If cropBitmap returns null after an error, the calls that follow throw and
                    // success stays false.
                    if (cropRect != null) {
                        Bitmap cropBitmap = cropBitmap(bitmap, cropRect);
                        BitmapHelper.saveBitmapPNG(cropBitmap, tempPath);
                        cropBitmap.recycle();
                    }else{
                        BitmapHelper.saveBitmapPNG(bitmap, tempPath);
                    }
                    success = true;
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                hideProgress();
                // The view is hidden before the bitmap is recycled, so it does not draw a recycled
                // bitmap.
                cropView.setVisibility(View.GONE);
                bitmap.recycle();

                if (success) {
                    // On success the caller receives the cache path under "FilePath"; on failure
                    // no result is set, and the activity finishes either way.
                    Intent data = new Intent();
                    data.putExtra("FilePath", tempPath);
                    Mera_Photo_Crop_Activity.this.setResult(Activity.RESULT_OK, data);
                }else {
                    Toast.makeText(Mera_Photo_Crop_Activity.instance, "Error occurred!", Toast.LENGTH_LONG).show();
                }
                Mera_Photo_Crop_Activity.this.finish();
            }
        };
        task.execute();
    }



    /**
     * Copies the rect area of srcBitmap into a new bitmap of the rect's size with the same config.
     * For example a rect from (100, 50) to (400, 350) gives a 300 by 300 bitmap whose pixel (0, 0)
     * is source pixel (100, 50). Out-of-memory and other errors are printed and null is returned.
     */
    public  Bitmap cropBitmap(Bitmap srcBitmap, Rect cropRect)
    {
        Bitmap croppedBitmap = null;
        try {
            int cropWidth = cropRect.width();
            int cropHeight = cropRect.height();
            croppedBitmap = Bitmap.createBitmap(cropWidth, cropHeight, srcBitmap.getConfig());
            Canvas canvas = new Canvas(croppedBitmap);
            Rect dstRect = new Rect(0, 0, cropWidth, cropHeight);
            canvas.drawBitmap(srcBitmap, cropRect, dstRect, null);
        }catch (OutOfMemoryError err){
            err.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return croppedBitmap;
    }


    /**
     * Reuses one dialog while it exists; the user cannot cancel it, so only hideProgress closes
     * it.
     */
    public void showProgress(String message)
    {
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }


    public void hideProgress()
    {
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        // Clearing the field makes the next showProgress build a fresh dialog.
        progressDialog = null;
    }
}
