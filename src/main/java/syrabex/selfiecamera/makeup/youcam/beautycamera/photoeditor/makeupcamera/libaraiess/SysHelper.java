package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * App-wide helpers: the work folder, version info, device info for LibNet, and the browser, store
 * and share intents. init must run first; it keeps the activity these use.
 */
public class SysHelper {
    public static Activity activity = null;
    // The app work folder, ending with "/"; set by init.
    public static String saveFolder = null;
    public static int versionCode = 0;
    public static String versionName = "";
    // Cleared by LibNet when the launch log gets no valid config back.
    public static boolean enabled = true;

    public static void init(Activity activity, String packageName) {
        SysHelper.activity = activity;
        // Ends with "/", so callers append names directly, as in saveFolder +
        // "files/camPhoto.jpg".
        saveFolder = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the work folder and each sub folder, each with a .nomedia file.
     */
    public static void createSaveFolder(String[] subDirs) {
        AppUtil.createNoMedia(saveFolder);
        for (String dir : subDirs) {
            AppUtil.createNoMedia(saveFolder + dir);
        }
    }

    public static String getDeviceID() {
        return AppUtil.getDeviceUID();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static long getTimestamp() {
        // Seconds, not milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    public static boolean hasInternet() {
        return AppUtil.hasInternet();
    }

    public static boolean isAppInstalled(String pkg) {
        try {
            // Any exception counts as not installed, including a missing package or no activity
            // before init.
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openBrowser(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a market:// link in the store app, or else its details page on the Play web site.
     */
    public static void openMarketStore(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            openBrowser(url.replace("market://", "https://play.google.com/store/apps/"));
        }
    }

    public static void sharePhotoChooser(Activity act, String filePath) {
        try {
            act.startActivity(Intent.createChooser(getShareIntent(act, filePath), "Share photo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareToInstagram(Activity act, String filePath) {
        try {
            Intent intent = getShareIntent(act, filePath);
            // Limited to Instagram. When it is not installed, startActivity throws and the error
            // is only logged.
            intent.setPackage("com.instagram.android");
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showFacebookLike() {
        openBrowser("https://www.facebook.com/");
    }

    public static void showGPlusLike() {
        openBrowser("https://plus.google.com/");
    }

    /**
     * ACTION_SEND of the image, by its MediaStore content Uri when the file is listed there.
     */
    private static Intent getShareIntent(Activity act, String filePath) {
        Uri uri = BitmapHelper.getContentUri(act, filePath);
        if (uri == null) {
            // Falls back to a file Uri when MediaStore has no row for the path.
            uri = Uri.fromFile(new File(filePath));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
