/*
 * Runs the launcher screen of a photo makeup app and routes the user to the camera, gallery,
 * studio and settings screens. onCreate stores the screen size and the static currentActivity,
 * which the helpers, toasts and background threads all use as their Context. It sets up the helper
 * singletons and ads, then calls initApp either at once or after the storage permission result.
 * initApp configures image loading and folders, copies the face model files in the background
 * behind a loading dialog, and forwards an incoming image intent. onResume handles launch
 * statistics, news and popups, using resumeCount to tell the first resume from later ones. A
 * double back press schedules a reminder alarm and ends the process, and the next start cancels
 * that alarm.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.yubitu.android.YouFace.NativeFunc;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.AdsManager.Meri_Add_Wali_Class;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.Facibaby.FbMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.MainCam_Wali;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.MeraM_Studio;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.MoreOverszz.More_Opt_Screen;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.PicoMeniaa.Meri_Gallery_Ki_Photos;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.PushReceiver;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.R;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AdsMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppShare;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.BitmapHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.LibNet;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.NewsMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.PrefSave;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.SysHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.NewsItem;

public class Meri_Main_Launcher_Activity extends Activity {
    /**
     * Filled from the display metrics in onCreate and read by showHelpTipsDialog and
     * showPromoDialog to size their dialogs; they stay 0 until an instance has been created.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set to true in the static block and read through isGold. When false, the info button opens
     * the rate dialog, news data goes to external storage, the reminder fires after 30 s and
     * popups ignore installed apps.
     */
    public static boolean goldVersion;
    /**
     * Set in onCreate and used as the Context almost everywhere, including Runnables posted from
     * worker threads, so those paths need onCreate to have run first.
     */
    public static Meri_Main_Launcher_Activity currentActivity = null;
    /**
     * Computed once when the class loads, from the external storage root; initApp creates the
     * folder if it is missing.
     */
    public static String saveFolder = Environment.getExternalStorageDirectory().toString() + "/SyraBexYouFace/";
    /**
     * Built in initApp, so it stays null until storage permission is granted and initApp has run.
     */
    public static DisplayImageOptions displayOptions = null;
    Meri_Add_Wali_Class interstitialAds;
    public List<NewsItem> newsItems = null;
    private ImageView newsView;
    /**
     * Holds the single news bitmap shown in newsView; showNextNews recycles the old one before
     * storing a new one.
     */
    private Bitmap newsBitmap = null;
    private Bitmap tempBitmap = null;
    /**
     * Bound in setupViews to the layout view whose id is newsView. Its tag holds the button it
     * currently marks, which hideRedSign compares against.
     */
    private ImageView redSignView = null;
    private ImageView infoButton;
    /**
     * Loaded in initApp; showRateDialog starts it on its image, so that dialog relies on initApp
     * having run.
     */
    private Animation pulseAnimation = null;
    /**
     * Counts onResume calls since onCreate; 0 selects the first-resume path that also runs
     * checkLaunchStats and fetches the news config.
     */
    public int resumeCount = 0;
    /**
     * Set by checkLaunchStats after a long run of offline launches; showUpdateDialog reads it to
     * drop the Update button and change its message.
     */
    public boolean forceUpdate = false;
    /**
     * Time in ms of the last recorded back press; 0 means none has been recorded since the
     * activity was created.
     */
    private long lastBackPressTime = 0;
    private ProgressDialog progressDialog = null;
    /**
     * The one loading dialog this activity owns; showLoading replaces it and hideLoading dismisses
     * it.
     */
    private Dialog loadingDialog = null;

    static {
        // Runs once when the class loads, before any instance exists. The native library has to be
        // loaded before NativeFunc is called in prepareFacialData and exitApp, and a missing
        // library fails the class load.
        goldVersion = true;
        System.loadLibrary("YouFace");
    }

    /**
     * Order matters here: the ads object is created before any listener can call showInterstitial,
     * and currentActivity is set before the helper init calls that take it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_launcher);
        this.interstitialAds = new Meri_Add_Wali_Class(this);
        Log.d("Meri_Main_Launcher_Activity", "## onCreate... " + goldVersion);
        currentActivity = this;
        // Passes true only for the non-gold build.
        Log.init(!goldVersion, currentActivity);
        this.forceUpdate = false;
        this.newsItems = null;
        this.resumeCount = 0;
        // Stores the window's pixel size into the static fields, so the later dialogs can be sized
        // without a view.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        PrefSave.getInstance();
        PrefSave.init(currentActivity);
        AppUtil.getInstance();
        AppUtil.init(currentActivity);
        LibNet.init("youface");
        AdsMgr.getInstance();
        AdsMgr.init(currentActivity);
        AdsMgr.initGsAds("ca-app-pub-0000000000000000~0000000000", "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/1111111111");
        // Starts a background thread and returns at once; nothing in onCreate waits for its
        // result.
        checkValidApp();
        // Below API 23 the permission is granted at install, so initApp runs directly. Otherwise
        // request code 2001 is answered in onRequestPermissionsResult, which calls initApp only on
        // a grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initApp();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
        }
    }

    public static boolean isGold() {
        return goldVersion;
    }

    /**
     * Order matters: SysHelper.init runs before createSaveFolder and before SysHelper.saveFolder
     * is read, and the loader, folders and NewsMgr are ready before handleIncomingIntent can open
     * the studio.
     */
    public void initApp() {
        // Caps decoded images at 170x170 in memory and 256x256 on disk, keeps one size per image
        // in memory, and serves the newest request first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(currentActivity).memoryCacheExtraOptions(170, 170).diskCacheExtraOptions(256, 256, null).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, at the cost of the alpha
        // channel.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        SysHelper.init(currentActivity, "syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera");
        SysHelper.createSaveFolder(new String[]{"files", "downloads", "items"});
        BitmapHelper.getInstance();
        BitmapHelper.init(currentActivity);
        ResMgr.loadHeader(currentActivity, R.raw.respack);
        FbMgr.getInstance();
        FbMgr.init(currentActivity, isGold());
        File fd = new File(saveFolder);
        if (!fd.exists()) {
            fd.mkdirs();
        }
        setupViews();
        // Removes the reminder that exitApp scheduled on the last exit, so it does not fire while
        // the app is open.
        cancelAlarm();
        this.pulseAnimation = AnimationUtils.loadAnimation(currentActivity, R.anim.pulse);
        AppShare.getInstance();
        AppShare.init();
        // The gold build keeps news data in internal storage, for example "<files>/"; beta builds
        // use the "files/" folder under SysHelper.saveFolder.
        String dataPath = getFilesDir().getAbsolutePath() + "/";
        if (!isGold()) {
            dataPath = SysHelper.saveFolder + "files/";
        }
        NewsMgr.getInstance();
        NewsMgr.init(dataPath);
        // Reassigned without a trailing slash because prepareFacialData appends "/Venus/" and
        // "/frontalface.xml" itself.
        dataPath = getFilesDir().getAbsolutePath();
        // overwrite is true here, so the model files are copied again on every initApp rather than
        // only when missing.
        prepareFacialData(dataPath, true);
        if (!isGold()) {
            Log.showMsg("This is beta version! " + dataPath);
        }
        handleIncomingIntent();
    }

    /**
     * Acts only when the intent has both an action and a MIME type; a normal launcher intent has
     * no type, so nothing happens. An image type with VIEW or EDIT opens the studio, another
     * action on an image is ignored, and a non-image type shows a toast and closes the launcher.
     */
    public void handleIncomingIntent() {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String mimeType = intent.getType();
            if (action != null && mimeType != null) {
                if (mimeType.startsWith("image/")) {
                    if (action.equals(Intent.ACTION_VIEW)) {
                        openImageInStudio(intent);
                    } else if (action.equals(Intent.ACTION_EDIT)) {
                        openImageInStudio(intent);
                    }
                } else {
                    Toast.makeText(currentActivity, "Action is not supported!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(currentActivity, "Error occurred!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes the image URI to the studio with CoMode "EXTERNAL"; a null URI does nothing and
     * leaves the launcher open.
     */
    public void openImageInStudio(Intent intent) {
        try {
            Uri imageUri = intent.getData();
            if (imageUri != null) {
                Intent callingIntent = new Intent(currentActivity, MeraM_Studio.class);
                callingIntent.putExtra("CoMode", "EXTERNAL");
                callingIntent.setData(imageUri);
                startActivity(callingIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(currentActivity, "Error occurred!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void setupViews() {
        // The same ids also drive showRedSign and showNextNews, so renaming them in the layout
        // affects those methods too.
        this.redSignView = (ImageView) findViewById(R.id.newsView);
        TextView textView = (TextView) findViewById(R.id.appTitleText);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "Wedding.ttf"));
        textView.setVisibility(View.VISIBLE);
        this.newsView = (ImageView) findViewById(R.id.infoView);
        this.infoButton = (ImageView) findViewById(R.id.infoButton);
        // Only beta builds attach this listener; in the gold build the info button has no click
        // action here.
        if (!isGold()) {
            this.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Meri_Main_Launcher_Activity.this.showRateDialog();
                }
            });
        }
        // The interstitial is requested right after the settings screen starts, so the ad covers
        // the new screen.
        View settingsButton = findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Meri_Main_Launcher_Activity.currentActivity, More_Opt_Screen.class);
                    Meri_Main_Launcher_Activity.this.startActivity(i);
                    Meri_Main_Launcher_Activity.currentActivity.interstitialAds.showInterstitial();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // CoMode "PH_COSPLAY" and "PH_MAKEUP" below select which studio mode opens.
        View cosplayButton = findViewById(R.id.cosplayButton);
        cosplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Meri_Main_Launcher_Activity.currentActivity, MeraM_Studio.class);
                i.putExtra("CoMode", "PH_COSPLAY");
                Meri_Main_Launcher_Activity.this.startActivity(i);
            }
        });
        View makeupButton = findViewById(R.id.makeUpButton);
        makeupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Meri_Main_Launcher_Activity.currentActivity, MeraM_Studio.class);
                i.putExtra("CoMode", "PH_MAKEUP");
                Meri_Main_Launcher_Activity.this.startActivity(i);
            }
        });

        // On API 23 and up a missing camera permission is requested with code 2002, and that
        // result starts the camera screen on a grant.
        findViewById(R.id.cmrImgSP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Meri_Main_Launcher_Activity.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Meri_Main_Launcher_Activity.this.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Intent i = new Intent(Meri_Main_Launcher_Activity.currentActivity, MainCam_Wali.class);
                            Meri_Main_Launcher_Activity.this.startActivity(i);
                            Meri_Main_Launcher_Activity.currentActivity.interstitialAds.showInterstitial();
                            return;
                        }
                        Meri_Main_Launcher_Activity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 2002);
                    }
                });
            }
        });

        // Opens the gallery with Mode "Start"; the interstitial follows the same pattern as the
        // settings button.
        findViewById(R.id.GalImgSP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Meri_Main_Launcher_Activity.currentActivity, Meri_Gallery_Ki_Photos.class);
                i.putExtra("Mode", "Start");
                Meri_Main_Launcher_Activity.this.startActivity(i);
                Meri_Main_Launcher_Activity.currentActivity.interstitialAds.showInterstitial();
            }
        });
        // Marks one of the buttons with the red sign, chosen by the remote setting
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The one second delay lets the buttons be laid out, because showRedSign skips
                    // any view whose width is still 0.
                    String redSignOn = AppUtil.getRedSign();
                    // -1 means no random pick. "Random" draws 0 to 2, which maps 0 to settings, 1
                    // to makeup and 2 to cosplay. Values match by prefix, so "Makeup_x" marks
                    // makeup, and an unmatched value marks nothing.
                    int num = -1;
                    if (redSignOn.startsWith("Random")) {
                        num = new Random().nextInt(3);
                    }
                    if (redSignOn.startsWith("IAP") || num == 0) {
                        Meri_Main_Launcher_Activity.this.showRedSign(settingsButton);
                    } else if (redSignOn.startsWith("Makeup") || num == 1) {
                        Meri_Main_Launcher_Activity.this.showRedSign(makeupButton);
                    } else if (redSignOn.startsWith("Cosplay") || num == 2) {
                        Meri_Main_Launcher_Activity.this.showRedSign(cosplayButton);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Copies the face model out of the resource pack on a background thread. The loading dialog
     * shows from onPreExecute until onPostExecute, both on the UI thread. The copy runs when
     * "<dataPath>/frontalface.xml" is missing or overwrite is true, and NativeFunc then gets
     * dataPath as its cache folder. An exception returns false, but onPostExecute hides the
     * loading dialog either way.
     */
    public void prepareFacialData(final String dataPath, final boolean overwrite) {
        Log.d("Meri_Main_Launcher_Activity", "## prepareFacialData... " + dataPath);
        new AsyncTask<Void, Void, Boolean>() {
            // Fixed when the task object is built, for example "<files>/Venus/" for dataPath
            // "<files>".
            final String venusPath = dataPath + "/Venus/";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Meri_Main_Launcher_Activity.this.showLoading("Loading...");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File fdir = new File(this.venusPath);
                    if (!fdir.exists()) {
                        fdir.mkdirs();
                    }
                    String faceModelFile = dataPath + "/frontalface.xml";
                    if (!new File(faceModelFile).exists() || overwrite) {
                        Log.d("Meri_Main_Launcher_Activity", "- Preparing facial files: " + faceModelFile);
                        ResMgr.writeToFile("facial_model/frontalface.xml", faceModelFile);
                        ResMgr.unZipFiles("facial_model/venus_reg.clm", this.venusPath);
                    }
                    NativeFunc.setCacheFolder(dataPath);
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                Meri_Main_Launcher_Activity.this.hideLoading();
                Log.d("Meri_Main_Launcher_Activity", "# Preparing all facial files DONE!");
                AppUtil.deletePath(this.venusPath);
            }
        }.execute(new Void[0]);
    }

    /**
     * Places a 15dp badge at the top-right corner of the given view, using its on-screen position
     * as top and left margins under ALIGN_PARENT_TOP, raised by a quarter of its size. For
     * example, with a 45 px badge and a view at (100, 400) that is 200 px wide, the margins are
     * left 255 and top 389. A view not yet laid out (width 0) is skipped.
     */
    public void showRedSign(View view) {
        try {
            if (view.getWidth() > 0) {
                int imgsize = AppUtil.dp2Px(15.0f);
                int[] pos = new int[2];
                view.getLocationOnScreen(pos);
                int x = pos[0] + view.getWidth();
                int y = pos[1];
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgsize, imgsize);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.setMargins(x - imgsize, y - (imgsize / 4), 0, 0);
                this.redSignView.setLayoutParams(layoutParams);
                this.redSignView.setVisibility(View.VISIBLE);
                this.redSignView.setTag(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null argument always hides the badge; a non-null view hides it only if it is the view
     * stored as the badge's tag by showRedSign.
     */
    public void hideRedSign(View view) {
        try {
            if (view != null) {
                if (view == this.redSignView.getTag()) {
                    this.redSignView.setVisibility(View.GONE);
                }
            } else {
                this.redSignView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * NewsMgr picks the popup, and checkInstall is passed to it. In the gold build an item whose
     * package is already installed is skipped. The promo dialog shows only if the icon file
     * decodes, otherwise nothing is shown.
     */
    private void showNextPopup(boolean checkInstall) {
        try {
            NewsItem news = NewsMgr.getNextPopups(checkInstall);
            if (news != null) {
                Log.showMsg("Show PopUp: " + news.name + ". Rate: " + news.showRate);
                if (!isGold() || !SysHelper.isAppInstalled(news.pkg)) {
                    Bitmap bitmap = BitmapHelper.decodeBitmapFromFile(news.iconUrl, 1);
                    if (bitmap != null) {
                        showPromoDialog(bitmap, news.pkg);
                        return;
                    }
                    return;
                }
                Log.d("Meri_Main_Launcher_Activity", "App installed! Skipped...");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showNextNews() {
        try {
            final View newsContainer = findViewById(R.id.newsContainer);
            final NewsItem news = NewsMgr.getNextNews();
            if (news != null) {
                Bitmap bitmap = BitmapHelper.decodeBitmapFromFile(news.iconUrl, 1);
                if (bitmap != null) {
                    // Frees the previous bitmap's pixels before replacing it; newsView is switched
                    // to the new bitmap just below.
                    if (this.newsBitmap != null) {
                        this.newsBitmap.recycle();
                    }
                    this.newsBitmap = bitmap;
                    newsContainer.setVisibility(View.VISIBLE);
                    this.infoButton.setVisibility(View.GONE);
                    this.newsView.setImageBitmap(this.newsBitmap);
                    this.newsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (news.appUrl.startsWith("http://")) {
                                SysHelper.openBrowser(news.appUrl);
                            } else {
                                SysHelper.openMarketStore(news.appUrl);
                            }
                            Meri_Main_Launcher_Activity.this.newsView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newsContainer.setVisibility(View.GONE);
                                    Meri_Main_Launcher_Activity.this.infoButton.setVisibility(View.VISIBLE);
                                }
                            }, 500);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void refreshBanner() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Meri_Main_Launcher_Activity", "### onStart().....");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Meri_Main_Launcher_Activity", "### onPause().....");
    }

    /**
     * The first resume after onCreate counts the launch, shows news, and when online shows a popup
     * with install checking and fetches the news config with argument 0. Later resumes only
     * refresh the news and popups.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Meri_Main_Launcher_Activity", "### onResume().....");
        try {
            if (this.resumeCount == 0) {
                checkLaunchStats();
                showNextNews();
                refreshBanner();
                if (AppUtil.hasInternet()) {
                    showNextPopup(true);
                    NewsMgr.doGetNewsConfig(0);
                }
            } else {
                showNextNews();
                refreshBanner();
                if (AppUtil.hasInternet()) {
                    showNextPopup(false);
                }
            }
            // Lies inside the try, so an exception earlier leaves the count at 0 and the next
            // resume takes the first-resume path again.
            this.resumeCount++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Placed after the try block, so the Facebook context and callbacks are reset on every
        // resume even when the launch logic throws.
        FbMgr.setContext(currentActivity);
        FbMgr.setAuthListener(new FbMgr.AuthListener() {
            @Override
            public void onAuthSuccess(String name) {
                // After a successful login it posts the app's store link to the wall; the post's
                // outcome comes back through onPostResult as a toast.
                Toast.makeText(Meri_Main_Launcher_Activity.currentActivity, "Welcome " + name, Toast.LENGTH_SHORT).show();
                FbMgr.shareOnWall("Makeup Editor- Beauty Camera", "https://play.google.com/store/apps/details?id=syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera");
            }

            @Override
            public void onAuthError(String error) {
                Toast.makeText(Meri_Main_Launcher_Activity.currentActivity, "Login Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostResult(boolean success, String msg) {
                Toast.makeText(Meri_Main_Launcher_Activity.currentActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty grantResults, as when the request is interrupted, counts as a denial. For the
     * camera (2002) a denial only shows a toast and the launcher stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2001:
                try {
                    // A rejected or dismissed storage request ends the activity, since initApp
                    // never ran.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(currentActivity, "Permission granted!", Toast.LENGTH_LONG).show();
                        initApp();
                        return;
                    }
                    Toast.makeText(currentActivity, "Permission rejected! Your app may not work properly!", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 2002:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(currentActivity, "Permission granted!", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(currentActivity, MainCam_Wali.class));
                        return;
                    }
                    Toast.makeText(currentActivity, "Permission rejected! Your app may work improperly!", Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Only the Facebook login result is forwarded; other request codes are dropped, and super is
     * not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("Meri_Main_Launcher_Activity", "# onActivityResult");
        switch (requestCode) {
            // request code of the Facebook login
            case 64206:
                FbMgr.onActivityResult(requestCode, resultCode, intent);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        long currentTime = System.currentTimeMillis();
        // A second back press counts only if it arrives within 2000 ms of a recorded earlier
        // press; a first or late press is recorded and the app stays open.
        if (this.lastBackPressTime <= 0 || currentTime - this.lastBackPressTime >= 2000) {
            this.lastBackPressTime = currentTime;
            return true;
        }
        // Example: presses at 1000 ms and 2500 ms are 1500 ms apart, so the app exits; presses at
        // 1000 ms and 3500 ms only record 3500 ms and the app stays open.
        exitApp();
        this.lastBackPressTime = currentTime;
        return true;
    }

    /**
     * Static, so any screen can show it with its own Context. It fills the screen minus 10dp on
     * each side and 50dp at top and bottom, for example 1020x1620 px on a 1080x1920 screen at
     * density 3, which needs screenWidth and screenHeight to be set already.
     */
    public static void showHelpTipsDialog(Context context) {
        Log.d("Meri_Main_Launcher_Activity", "## showTipsDialog ... ");
        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.dlg_help_tips);
        dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        int horizontalPadding = AppUtil.dp2Px(10.0f);
        int verticalPadding = AppUtil.dp2Px(50.0f);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = screenWidth - (horizontalPadding * 2);
        params.height = screenHeight - (verticalPadding * 2);
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Keeps launch counters in preferences. An online launch logs the launch, flagged as the first
     * when no launch was counted yet, and clears the offline and force counters. Each offline
     * launch adds one to the offline counter. From the 20th consecutive offline launch the update
     * dialog shows every launch, and the force counter grows, so the 24th makes the update forced.
     * Online launches show the rate dialog when the total is a multiple of 15, otherwise the
     * version check on multiples of 7; launch 105 gets only the rating.
     */
    public void checkLaunchStats() {
        Log.d("Meri_Main_Launcher_Activity", "## doActionFirstLaunch... ");
        try {
            cancelAlarm();
            int offlineCount = PrefSave.getInt("App_Offline_Count", 0);
            int forceShowCount = PrefSave.getInt("App_ShowForce_Count", 0);
            int totalLaunch = PrefSave.getInt("App_Launch_Total", 0);
            long now = System.currentTimeMillis();
            // A missing install time reads back as now, which makes firstTime equal to now below
            // and stores it exactly once.
            long firstTime = PrefSave.getLong("App_Install_Time", now);
            long num_day = ((now - firstTime) / 1000) / 86400;
            if (AppUtil.hasInternet()) {
                LibNet.logLaunchApp(offlineCount, totalLaunch <= 0);
                offlineCount = 0;
                forceShowCount = 0;
            } else {
                offlineCount++;
            }
            totalLaunch++;
            PrefSave.setInt("App_Launch_Total", totalLaunch);
            PrefSave.setInt("App_Offline_Count", offlineCount);
            if (offlineCount >= 20 && !AppUtil.hasInternet()) {
                forceShowCount++;
            }
            PrefSave.setInt("App_ShowForce_Count", forceShowCount);
            if (firstTime == now) {
                PrefSave.setLong("App_Install_Time", now);
            }
            if (offlineCount >= 20) {
                if (forceShowCount >= 5) {
                    this.forceUpdate = true;
                }
                showUpdateDialog();
            } else if (AppUtil.hasInternet()) {
                if (totalLaunch % 15 == 0) {
                    showRateDialog();
                } else if (totalLaunch % 7 == 0) {
                    checkNewVersion();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Compares the hash of the signing certificate with the stored one; only logs the result
    public void checkValidApp() {
        Log.d("Meri_Main_Launcher_Activity", "## checkValidApp...");
        // Runs on its own thread so the package lookup and hashing stay off the UI thread; nothing
        // waits for or reads its result.
        new Thread() {
            @Override
            public void run() {
                boolean valid = false;
                try {
                    PackageInfo info = Meri_Main_Launcher_Activity.this.getPackageManager().getPackageInfo("syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera", 64);
                    String appHash = AppUtil.getKeyValue(2131492965);
                    Log.d("Meri_Main_Launcher_Activity", "appHash: " + appHash);
                    for (Signature signature : info.signatures) {
                        // Each signature is hashed and Base64-encoded with flags 0, which ends the
                        // text with a newline, so keyHash is trimmed before the comparison. Any
                        // exception, such as a null appHash, leaves valid false.
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        String keyHash = Base64.encodeToString(md.digest(), 0);
                        Log.d("Meri_Main_Launcher_Activity", "keyHash: " + keyHash);
                        if (appHash.equals(keyHash.trim())) {
                            valid = true;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!valid) {
                    Log.d("Meri_Main_Launcher_Activity", "Not valid APK...");
                }
            }
        }.start();
    }

    /**
     * The PendingIntent has to match the one scheduleReminder sets: same request code 12345 and
     * same receiver. Intent extras do not count toward that match, so the message extra does not
     * prevent the cancel.
     */
    public void cancelAlarm() {
        try {
            PendingIntent intent = PendingIntent.getBroadcast(currentActivity, 12345, new Intent(currentActivity, PushReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE)).cancel(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The delay is in seconds: 30 for beta builds and 172800 for gold, which is 48 hours. The
     * alarm time counts from boot including sleep and wakes the device, for example now plus
     * 172,800,000 ms. FLAG_UPDATE_CURRENT means a later call replaces the pending reminder instead
     * of adding a second one.
     */
    public void scheduleReminder() {
        long delayTime = 30;
        if (isGold()) {
            delayTime = 172800;
        }
        try {
            String[] messages = new String[]{AppUtil.getStringRS(R.string.remind_msg1), AppUtil.getStringRS(R.string.remind_msg2), AppUtil.getStringRS(R.string.remind_msg3), AppUtil.getStringRS(R.string.remind_msg4), AppUtil.getStringRS(R.string.remind_msg5), AppUtil.getStringRS(R.string.remind_msg6), AppUtil.getStringRS(R.string.remind_msg7), AppUtil.getStringRS(R.string.remind_msg8)};
            String message = messages[new Random().nextInt(messages.length)];
            Intent intent = new Intent(currentActivity, PushReceiver.class);
            intent.putExtra("alarm_message", message);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (1000 * delayTime) + SystemClock.elapsedRealtime(), PendingIntent.getBroadcast(currentActivity, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The reminder is scheduled before the process ends, because nothing runs after killProcess.
     * The native side is shut down and the activity finished first.
     */
    public void exitApp() {
        try {
            scheduleReminder();
            NativeFunc.exit();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static and reused by other screens. In dlg_alert both screenshotButton and closeButton just
     * dismiss here, and the cancel and back buttons are hidden.
     */
    public static void showAlertDialog(Context ctx, String title, String msg) {
        final Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.dlg_alert);
        ((TextView) dialog.findViewById(R.id.titleText)).setText(title);
        ((TextView) dialog.findViewById(R.id.messageText)).setText(msg);
        dialog.findViewById(R.id.screenshotButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button closeButton = (Button) dialog.findViewById(R.id.closeButton);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancelButton).setVisibility(View.GONE);
        dialog.findViewById(R.id.backButton).setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Cancel only dismisses; the close button dismisses and opens this app's store page.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(currentActivity, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.dlg_rate);
        dialog.findViewById(R.id.imageView).startAnimation(this.pulseAnimation);
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SysHelper.openMarketStore("market://details?id=syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera");
            }
        });
        dialog.show();
    }

    /**
     * Not cancelable, so back cannot dismiss it. In forced mode only Quit remains, which finishes
     * the activity; otherwise Update dismisses the dialog and shows a toast chosen by the
     * connection state.
     */
    public void showUpdateDialog() {
        String content;
        if (this.forceUpdate) {
            content = "You have not update the app for a long time. Some features were out of date and may not work properly any more. Please activate your Internet connection and try again!";
        } else {
            content = "You have not update the app for a long time. Some features were out of date and may not work properly any more. Do you want to check for update now?";
        }
        final Dialog dialog = new Dialog(currentActivity, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.dlg_alert);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.titleText)).setText(" Checking for Update");
        ((TextView) dialog.findViewById(R.id.messageText)).setText(content);
        dialog.findViewById(R.id.screenshotButton).setVisibility(View.GONE);
        if (this.forceUpdate) {
            dialog.findViewById(R.id.closeButton).setVisibility(View.GONE);
        } else {
            Button closeButton = (Button) dialog.findViewById(R.id.closeButton);
            closeButton.setText("Update");
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (AppUtil.hasInternet()) {
                        Toast.makeText(Meri_Main_Launcher_Activity.currentActivity, "Updated Successfully!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Meri_Main_Launcher_Activity.currentActivity, "Not Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setText("Quit");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Meri_Main_Launcher_Activity.this.finish();
            }
        });
        dialog.findViewById(R.id.backButton).setVisibility(View.GONE);
        dialog.show();
    }

    public void showNewVersionDialog(String message, final String url, final String forceUpdate) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.dlg_alert);
        ((TextView) dialog.findViewById(R.id.titleText)).setText("New version");
        ((TextView) dialog.findViewById(R.id.messageText)).setText(message);
        View okButton = dialog.findViewById(R.id.screenshotButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button closeButton = (Button) dialog.findViewById(R.id.closeButton);
        closeButton.setText("Update");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (url.startsWith("http://")) {
                    SysHelper.openBrowser(url);
                } else if (url.startsWith("market://")) {
                    SysHelper.openMarketStore(url);
                } else {
                    SysHelper.openMarketStore("market://details?id=syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera");
                }
                dialog.dismiss();
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        dialog.findViewById(R.id.backButton).setVisibility(View.GONE);
        if (forceUpdate.equals("1")) {
            okButton.setVisibility(View.GONE);
            cancelButton.setText("Quit");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Meri_Main_Launcher_Activity.this.finish();
                }
            });
        } else {
            cancelButton.setText("Later");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * The network check runs on a new thread and the dialog is posted back to the UI thread
     * through currentActivity; a null list or fewer than three entries shows nothing.
     */
    public void checkNewVersion() {
        Log.d("Meri_Main_Launcher_Activity", "## doCheckNewVersion... ");
        new Thread() {
            @Override
            public void run() {
                final List info = LibNet.doCheckNewVersion();
                // message, url and force flag are expected
                if (info != null && info.size() >= 3) {
                    Meri_Main_Launcher_Activity.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Meri_Main_Launcher_Activity.currentActivity.showNewVersionDialog((String) info.get(0), (String) info.get(1), (String) info.get(2));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Sizes the promo image to fit the screen minus 40dp wide and 100dp high. Both of its click
     * actions recycle the bitmap before dismissing, so the bitmap must not be shown anywhere else.
     */
    public void showPromoDialog(final Bitmap bitmap, final String packageUrl) {
        Log.d("Meri_Main_Launcher_Activity", "## showXPromoApp ... ");
        try {
            final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
            View appView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_promo, null);
            int horizontalPadding = AppUtil.dp2Px(40.0f);
            int verticalPadding = AppUtil.dp2Px(100.0f);
            int width = screenWidth - horizontalPadding;
            int height = screenHeight - verticalPadding;
            // Fit the image into the available area keeping its aspect ratio
            int newWidth = (int) ((((float) height) / ((float) bitmap.getHeight())) * ((float) bitmap.getWidth()));
            if (newWidth > width) {
                height = (int) ((((float) width) / ((float) bitmap.getWidth())) * ((float) bitmap.getHeight()));
            } else {
                width = newWidth;
            }
            dialog.addContentView(appView, new ViewGroup.LayoutParams(width, height));
            dialog.findViewById(R.id.screenshotButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bitmap.recycle();
                    dialog.dismiss();
                }
            });
            ImageView promoView = (ImageView) dialog.findViewById(R.id.promoAppView);
            promoView.setImageBitmap(bitmap);
            promoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bitmap.recycle();
                    dialog.dismiss();
                    SysHelper.openMarketStore("market://details?id=" + packageUrl);
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses a visible earlier dialog first so only one shows at a time. It is not cancelable,
     * so back cannot close it while the model files are prepared.
     */
    public void showLoading(String message) {
        try {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            this.loadingDialog = new Dialog(currentActivity, R.style.Theme_Transparent);
            this.loadingDialog.setContentView(R.layout.metri_singal_rahne_wala_loading_dialog);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideLoading() {
        // The null check covers a hideLoading call made before any showLoading.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }
}
