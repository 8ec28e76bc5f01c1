/*
 * Full-screen activity that shows one photo at a time, each in its own ZoomImageView that the user
 * can drag and pinch-zoom. onCreate reads the Mode, PhotoFile and Position extras; in Gallery mode
 * the Prev and Next buttons or a horizontal swipe walk the shared
 * Meri_Gallery_Ki_Photos.photoItems list, otherwise both buttons are hidden. Every photo change
 * goes through showPhoto, which stacks a new view on top in container, fades the old one out and
 * removes views already GONE, recycling their bitmaps; onDestroy recycles the rest. Touch events
 * reaching the activity are checked for a swipe and otherwise passed to currentView.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.PicoMeniaa.Meri_Gallery_Ki_Photos;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.Shashkyyy.AnimationWali_library;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AdsMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.BitmapHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.PhotoItem;

public class ImageViewer extends Activity {
    public static String TAG = "ImageViewer";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this screen, so an
     * older viewer being destroyed cannot clear a newer one.
     */
    public static ImageViewer instance = null;

    public ViewGroup container;
    public ImageButton prevButton;
    public ImageButton nextButton;

    public ZoomImageView currentView;

    /**
     * Holds every view added to container, in adding order, together with its bitmap; a view
     * leaves it only when it is recycled.
     */
    public List<ZoomImageView> imageViews = new ArrayList<ZoomImageView>();

    public boolean galleryMode = false;
    public List<PhotoItem> photos = null;
    public int position = -1;

    /**
     * X where the current finger went down; -1 means no gesture and 0 means a second finger
     * joined. Both fail the > 0 test at ACTION_UP, so no swipe fires (a touch starting at exactly
     * x = 0 is ignored too).
     */
    public int touchDownX = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_photo_viewer);
        instance = this;

        initViews();

        try {
            Bundle extras = getIntent().getExtras();
            // Missing extras or a missing Mode throw here and reach the catch below, which shows
            // an error and closes the screen.
            String mode = (String) extras.get("Mode");
            String photoFile = (String)extras.get("PhotoFile");
            if (mode.equals("Gallery")) {
                galleryMode = true;
                // Position arrives as a String extra; a value that is not a number takes the same
                // error path.
                position = Integer.parseInt((String)extras.get("Position"));
                photos = Meri_Gallery_Ki_Photos.photoItems;
            }
            else {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }

            // Direction 0 shows the first photo with no fade or fly-in and leaves button
            // visibility as set above.
            showPhoto(photoFile, 0);
        }
        catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
            ImageViewer.this.finish();
        }
    }

    public void initViews() {
        container = findViewById(R.id.imageContainer);

        prevButton = findViewById(R.id.prevButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound check, not the button's visibility, keeps position inside photos.
                if (position > 0) {
                    position--;
                    String photoFile = photos.get(position).getFilePath();
                    showPhoto(photoFile, 2);
                }
            }
        });

        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < photos.size()-1) {
                    position++;
                    String photoFile = photos.get(position).getFilePath();
                    showPhoto(photoFile, 1);
                }
            }
        });
    }

    /**
     * Direction 0 is the first load, 1 moves forward and slides in from the right, 2 moves back
     * and slides in from the left. For 1 and 2 it first prunes hidden views and fades out the
     * current one over 500 ms; then it decodes fileName, wraps it in a new ZoomImageView on top of
     * the others and updates the buttons. A file that cannot be decoded closes the activity.
     */
    public void showPhoto(String fileName, int direction) {
        try {
            if (direction != 0) {
                int i = 0;
                // Recycles views that earlier fades have set to GONE, keeping at least one,
                // because the view now fading out may still be visible.
                while (imageViews.size() > 1 && i < imageViews.size()) {
                    if (imageViews.get(i).getVisibility() == View.GONE) {
                        ZoomImageView zv = imageViews.remove(i);
                        container.removeView(zv);
                        if (!zv.bitmap.isRecycled()) {
                            zv.bitmap.recycle();
                        }
                        zv.bitmap = null;
                    } else
                        i++;
                }

                if (currentView != null) {
                    if (currentView.getVisibility() == View.VISIBLE) {
                        AnimationWali_library.fadeOut(currentView, 500);
                    }
                }
            }

            Bitmap b = BitmapHelper.decodeBitmapFromFile(fileName, 1);
            if (b == null) {
                Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
                ImageViewer.this.finish();

                return;
            }
            else {
                Log.showMsg(String.format("Image W=%d, H=%d", b.getWidth(), b.getHeight()));
            }

            // The new view takes ownership of b; it is recycled only when the view is pruned or
            // the activity is destroyed.
            currentView = new ZoomImageView(instance, b);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(currentView, lp);
            imageViews.add(currentView);

            if (direction == 1) {
                AnimationWali_library.flyIn(currentView, 300L, AnimationWali_library.Direction.RIGHT);
                // Moving forward hides Next at the last photo and shows Prev again once we are
                // past the first.
                if (position >= photos.size()-1) {
                    nextButton.setVisibility(View.GONE);
                }
                if (position > 0)
                    prevButton.setVisibility(View.VISIBLE);
            }
            else if (direction == 2) {
                AnimationWali_library.flyIn(currentView, 300L, AnimationWali_library.Direction.LEFT);
                // Mirror of the forward case: at index 0 Prev hides, and Next returns whenever a
                // later photo exists.
                if (position <= 0) {
                    prevButton.setVisibility(View.GONE);
                }
                if (position < photos.size()-1)
                    nextButton.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "### onPause().....");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "### onResume().....");

        // A different container from the photo one, the ad slot; the banner is requested on each
        // resume.
        ViewGroup container = findViewById(R.id.adContainer);
        AdsMgr.showAdsBanner(instance, container);
    }

    /**
     * Recycles every bitmap still held, since each view owns the bitmap it was given, and clears
     * instance if it is this screen.
     */
    @Override
    protected void onDestroy() {
        try {
            // Views come out of the layout before their bitmaps are recycled, since drawing a
            // recycled bitmap throws.
            container.removeAllViews();
            for (int i = 0; i < imageViews.size(); i++) {
                ZoomImageView view = imageViews.get(i);
                if (!view.bitmap.isRecycled()) {
                    view.bitmap.recycle();
                }
                view.bitmap = null;
            }
            imageViews.clear();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (galleryMode) {
            // Swipe detection in gallery mode: more than 150 px of horizontal travel between down
            // and up changes photo. Example: down at 600 and up at 400 is 200 leftward, so
            // position rises by one; down at 400 and up at 600 goes back. At either end of the
            // list position is unchanged and the touch falls through.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getX();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    touchDownX = 0;
                    break;

                case MotionEvent.ACTION_UP: {
                    if (touchDownX > 0) {
                        int currentPosition = position;
                        int touchUpX = (int) event.getX();
                        if (touchDownX - touchUpX > 150) {
                            if (position < photos.size() - 1)
                                position++;
                        } else if (touchDownX - touchUpX < -150) {
                            if (position > 0)
                                position--;
                        }
                        if (currentPosition != position) {
                            String photoFile = photos.get(position).getFilePath();
                            if (position > currentPosition)
                                showPhoto(photoFile, 1);
                            else
                                showPhoto(photoFile, 2);
                            // A swipe that changed photo is consumed here and never passed to a
                            // ZoomImageView.
                            return true;
                        }
                    }
                    touchDownX = -1;
                }
                break;
            } //switch
        } //if

        // Every other event, in both modes, drives the current view's drag or zoom.
        currentView.handleTouch(event);

        return super.onTouchEvent(event);
    }


    /**
     * Non-static inner class so it can invalidate the activity's container. Each move rebuilds
     * matrix from savedMatrix, the snapshot taken when the gesture began, so a delta is applied
     * once rather than accumulating frame after frame.
     */
    class ZoomImageView extends ImageView {
        public Context context = null;
        /**
         * Recycled by the activity, never by the view itself.
         */
        public Bitmap bitmap = null;

        private Matrix matrix = new Matrix();
        private Matrix savedMatrix = new Matrix();

        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        private int touchMode = NONE;

        private PointF startPoint = new PointF();
        private PointF midPoint = new PointF();

        private float oldDist = 1f;
        private float oldRotation = 0;


        public ZoomImageView(Context ctx, Bitmap b) {
            super(ctx);

            context = ctx;
            setBitmap(b);
        }

        /**
         * Centres the bitmap on the screen size stored in Meri_Main_Launcher_Activity, not on this
         * view's own size, and shrinks it only when it is wider than the screen. Example: a 1080
         * by 1920 screen and a 2160 by 1440 bitmap translate by (-540, 240), then scale by 0.5
         * about (540, 960), giving a 1080 by 720 image from (0, 600) to (1080, 1320). A bitmap
         * taller but not wider than the screen is not scaled.
         */
        public void setBitmap(Bitmap b) {
            bitmap = b;

            setScaleType(ScaleType.MATRIX);
            setImageBitmap(bitmap);

            int screenW = Meri_Main_Launcher_Activity.screenWidth;
            int screenH = Meri_Main_Launcher_Activity.screenHeight;
            int x = (screenW / 2) - (bitmap.getWidth() / 2);
            int y = (screenH / 2) - (bitmap.getHeight() / 2);
            matrix.postTranslate(x, y);

            if (bitmap.getWidth() > screenW) {
                float scaleFactor = (float) screenW / (float) bitmap.getWidth();
                matrix.postScale(scaleFactor, scaleFactor, screenW / 2, screenH / 2);
            }

            setImageMatrix(matrix);
        }

        /**
         * One finger down snapshots the matrix and starts DRAG; a second finger starts ZOOM only
         * when AppUtil.spacing gives more than 10, and each zoom move repeats that check, so scale
         * = newDist / oldDist never divides by 10 or less. Example: oldDist 200 and newDist 300
         * scale by 1.5 about midPoint. Lifting any finger sets NONE, so moves are ignored until a
         * finger goes down again.
         */
        public void handleTouch(MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    startPoint.set(event.getX(), event.getY());
                    touchMode = DRAG;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = AppUtil.spacing(event);
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        setMidPoint(midPoint, event);
                        touchMode = ZOOM;
                    }

                    oldRotation = AppUtil.rotation(event);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchMode == DRAG) {
                        matrix.set(savedMatrix);

                        float dx = event.getX() - startPoint.x;
                        float dy = event.getY() - startPoint.y;
                        matrix.postTranslate(dx, dy);
                        setImageMatrix(matrix);
                    }
                    else if (touchMode == ZOOM) {
                        float newDist = AppUtil.spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            float dx = event.getX() - startPoint.x;
                            float dy = event.getY() - startPoint.y;
                            matrix.postTranslate(dx, dy);

                            float scale = newDist / oldDist;
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);

                            setImageMatrix(matrix);
                        }
                    }

                    // Runs after every move, including moves ignored in NONE mode or below the
                    // spacing threshold.
                    container.invalidate();
                    break;
            }
        }

        /**
         * Midpoint of pointers 0 and 1; valid only while at least two pointers are down, which
         * holds on ACTION_POINTER_DOWN.
         */
        private void setMidPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }
    }
}
