/*
 * Static helper that holds app-wide state and small utilities for the camera app. init (or
 * setActivity) stores the Activity that most methods read from the shared static field, so it must
 * run before them. During init, any cached config string is parsed by setAppConfig, loadAppKeys
 * builds the decrypted key table that getKeyValue reads, and the screen size is recorded. The rest
 * is stateless helpers: a loading dialog, a single reused toast, media-store updates, encoding and
 * hashing, geometry for one- and two-finger gestures, lenient number parsing, a device id, and
 * network checks.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.R;

/**
 * Every member shown is static, so an instance carries no state of its own.
 */
public class AppUtil {
    public static DisplayMetrics screenMetrics;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Preference key under which setAppConfig stores the raw config string and from which init
     * reads it back at startup.
     */
    private static String configKey = "AppCfg_Config";
    /**
     * Created lazily by getInstance on its first call.
     */
    public static AppUtil instance = null;
    public static Activity activity = null;

    /**
     * These defaults stay in effect until setAppConfig parses a config with at least four fields.
     */
    private static boolean validApp = true;
    private static String redSign = "none";
    /**
     * Holds a value produced by encodeInt; isIapEnable compares it with encodeInt(3562) rather
     * than reading it directly.
     */
    private static int iapFlag = -10;
    private static long serverTimeSeconds = 0;

    /**
     * Filled by loadAppKeys and read by getKeyValue; it stays null if loadAppKeys never ran.
     */
    public static JSONObject appKeys = null;
    public static Dialog loadingDialog = null;

    /**
     * rotateShift and xorKey are the shared parameters of encodeInt, decodeInt, encodeLong and
     * decodeLong.
     */
    public static int rotateShift = 9;
    public static int xorKey = -1128603680;

    /**
     * One Toast is kept so that repeated showToast calls update the same toast instead of stacking
     * new ones.
     */
    private static Toast toast = null;

    public static AppUtil getInstance(){
        if(instance == null){
            instance = new AppUtil();
        }
        return instance;
    }

    /**
     * Runs cached config, then key loading, then screen metrics inside one try. setAppConfig and
     * loadAppKeys catch their own errors, so a failure there does not stop the metrics step. An
     * exception from PrefSave or the display lookup leaves screenWidth and screenHeight at 0.
     */
    public static void init(Activity activity){
        AppUtil.activity = activity;

        try{
            String cacheAppConfig = PrefSave.getStr(configKey);
            if(cacheAppConfig != null){
                Log.d("AppUtil", "# Load last app config: " + cacheAppConfig);
                // isSave is false because this string was just read from preferences.
                setAppConfig(cacheAppConfig, false);
            }

            loadAppKeys();

            screenMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
            screenWidth = screenMetrics.widthPixels;
            screenHeight = screenMetrics.heightPixels;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setActivity(Activity activity){
        AppUtil.activity = activity;
    }

    /**
     * Returns null when activity has not been set, because the resulting exception is caught.
     */
    public static Context getContext(){
        Context applicationContext = null;
        try{
            applicationContext = activity.getApplicationContext();
        }catch (Exception e){
            e.printStackTrace();
        }
        return applicationContext;
    }

    /**
     * Creates the folder and its parent folders if needed, then an empty .nomedia file, which
     * Android media scanners take as a sign to skip the folder.
     */
    public static void createNoMedia(String path){
        try{
            File result = new File(path);
            if(!result.exists()){
                result.mkdirs();
            }
            File noMedia = new File(path + "/.nomedia");
            if(!noMedia.exists()){
                noMedia.createNewFile();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The same Dialog instance is reused while it exists, so the context passed on the first call
     * stays in use until hideLoading clears it. If the dialog is already visible, it is dismissed
     * and shown again.
     */
    public static void showLoading(Context context){
        try{
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            if(loadingDialog == null){
                loadingDialog = new Dialog(context, R.style.CommonDialog);
                loadingDialog.setContentView(R.layout.layout_simple_loading);
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The reference is cleared so that the next showLoading builds a new dialog with the caller's
     * current context.
     */
    public static void hideLoading(){
        try{
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On API 14 and later, the path is scanned and the media-store entry the scan returns is
     * deleted. Older versions get a media-mounted broadcast instead. The scan callback reads the
     * static activity at the time it runs, not when the call was made.
     */
    public static void updateMediaDelete(String path){
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                MediaScannerConnection.scanFile(activity, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri){
                        if (uri != null){
                            AppUtil.activity.getContentResolver().delete(uri, null, null);
                        }
                    }
                });
            }else{
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void changeAppBrightness(Activity activity, float minBrightness){
        try{
            // The system brightness 0..255 is scaled to 0..1. The window brightness is only ever
            // raised to minBrightness, never lowered; for example, a system value of 128 (about
            // 0.5) with minBrightness = 0.8 sets the window to 0.8.
            float device_brightness = ((float)android.provider.Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS))/255;
            if(device_brightness < minBrightness)
            {
                WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
                layout.screenBrightness = minBrightness;
                activity.getWindow().setAttributes(layout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Expects at least four dash-separated fields. For example, "1-0-x-120" gives validApp true,
     * iapFlag encodeInt(3560), redSign "x" and serverTimeSeconds 120. A non-numeric flag field
     * parses to 0 and so counts as off. Fields after the fourth are logged only.
     */
    public static synchronized void setAppConfig(String appConfig, boolean isSave){
        Log.d("AppUtil", "# setAppConfig cfg = " + appConfig);
        try{
            String[] arr = appConfig.split("-");
            // With fewer than four fields, every previous value is kept and nothing is saved.
            if(arr == null || arr.length < 4){return;}

            String strLog = "App cfg: ";

            for(int i = 0; i < arr.length; i++){
                String s = arr[i];
                strLog += String.format("m%d = %s, ", i, s);
            }
            Log.d("AppUtil", strLog);

            validApp = (parseInt(arr[0]) == 1);
            iapFlag  = parseInt(arr[1]) == 1 ? encodeInt(3562) : encodeInt(3560);
            redSign = arr[2];
            serverTimeSeconds = parseLong(arr[3]);

            // The string is stored only after all four fields were applied without an exception,
            // so init can restore it on the next start.
            if(isSave){
                PrefSave.setStr(configKey, appConfig);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both conditions must hold: the second config field must be 1 and the server time must be
     * positive. For example, "1-1-x-0" gives false.
     */
    public static synchronized boolean isIapEnable(){
        return iapFlag == encodeInt(3562) && serverTimeSeconds > 0;
    }
    public static synchronized boolean isValidApp(){
        return validApp;
    }
    public static synchronized String getRedSign(){
        return redSign;
    }
    /**
     * Converts to milliseconds so the value can be compared directly with getLocalTime.
     */
    public static synchronized long getServerTime(){
        return serverTimeSeconds * 1000;
    }
    public static long getLocalTime(){
        return new Date().getTime();
    }

    /**
     * Decrypts in two stages. The whole asset at data/<string h1> is decrypted with a type 2 key
     * built from string h4 and parsed as JSON. Then each value is decrypted again with a type 1
     * key from the same string. appKeys is reset first, so a failure leaves the table empty or
     * partly filled, and getKeyValue returns null for missing entries.
     */
    public static void loadAppKeys(){
        try{
            appKeys = new JSONObject();

            String assetFile = "data/" + getStringRS(R.string.h1);

            AssetManager assetManager = activity.getResources().getAssets();
            InputStream inputStream = assetManager.open(assetFile);
            byte[] inputBuffer = new byte[inputStream.available()];
            inputStream.read(inputBuffer);

            String sEncryptData = new String(inputBuffer);

            String sDecryptData = XXTEA.decryptString(sEncryptData, keyGenerator(getStringRS(R.string.h4), 2));

            JSONObject jsonObject = new JSONObject(sDecryptData);

            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String sKey = iterator.next().toString();
                String sEnc = jsonObject.getString(sKey);

                String sOut = XXTEA.decryptString(sEnc, keyGenerator(getStringRS(R.string.h4), 1));

                appKeys.put(sKey, sOut);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Falls back to "App" when activity is unset or the resource lookup throws.
     */
    public static String getStringRS(int res){
        String ret = "App";
        try{
            ret = activity.getString(res);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null for an absent key. It also returns null when appKeys is still null, because
     * that exception is caught.
     */
    public static String getKeyValue(String key){
        try{
            if(appKeys.has(key)){
                return appKeys.getString(key);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static String getKeyValue(int res_id){
        return getKeyValue(getStringRS(res_id));
    }

    /**
     * Deletes only the direct children of a folder and does not descend into subfolders. The
     * boolean results of delete are not checked, so true means only that no exception was thrown.
     * false comes from an exception, such as list returning null.
     */
    public static boolean deletePath(String filePath){
        boolean res = false;
        try{
            File file = new File(filePath);
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }
            }
            file.delete();
            res = true;
        }catch (Exception e){
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Scales by densityDpi / 160 and truncates. For example, 10 dp at 480 dpi gives 30 px. If
     * activity is unavailable, it uses the screenMetrics cached by init. If that also fails, the
     * result is 1.
     */
    public static int dp2Px(float dp){
        float p = 1.0f;
        try{
            p = activity.getResources().getDisplayMetrics().densityDpi / 160.0f * dp;
        }catch (Exception e){
            e.printStackTrace();
            try{
                p = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppUtil.screenMetrics);
            }catch (Exception e2){}
        }

        return (int)p;
    }

    /**
     * Divides by the same densityDpi / 160 factor. For example, 30 px at 480 dpi gives 10 dp. It
     * uses the same fallback order as dp2Px and returns 1.0 if both lookups fail.
     */
    public static float px2Dp(float px){
        float res = 1.0f;
        try{
            res = px / (activity.getResources().getDisplayMetrics().densityDpi / 160.0f);
        }catch (Exception e){
            e.printStackTrace();
            try{
                res = px / (AppUtil.screenMetrics.densityDpi / 160.0f);
            }catch (Exception e2){}
        }

        return res;
    }

    /**
     * Lists only top-level files whose paths end in .png, .jpg or .jpeg. The match is
     * case-sensitive, so ".JPG" is skipped. The list is sorted by PhotoItem's own ordering and is
     * empty when the folder is missing.
     */
    public static List<PhotoItem> getPicFiles(String rootPath){
        Log.d("AppUtil", "## getPicFiles... " + rootPath);
        List<PhotoItem> photoList = new ArrayList<>();
        try{
            File rootFolder = new File(rootPath);
            if (rootFolder != null && rootFolder.exists() && rootFolder.isDirectory()) {

                File[] subFiles = rootFolder.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        String s = file.getAbsolutePath();
                        if(s.endsWith(".png") || s.endsWith(".jpg")|| s.endsWith(".jpeg")) {
                            return true;
                        }
                        return false;
                    }
                });

                for(File f : subFiles){
                    Log.d("AppUtil"," photo: " + f.getAbsolutePath());
                    photoList.add(new PhotoItem(f.getAbsolutePath(), f.lastModified()));
                }
            }
            Collections.sort(photoList);
        }catch (Exception e){
            e.printStackTrace();
        }
        return photoList;
    }

    /**
     * Returns null when the asset cannot be opened or read.
     */
    public static byte[] getAssetFile(String filePath){
        byte[] inputBuffer = null;
        try{
            AssetManager assetManager = activity.getAssets();
            InputStream inputStream = assetManager.open(filePath);
            inputBuffer = new byte[inputStream.available()];
            inputStream.read(inputBuffer);
            inputStream.close();
        }catch (Exception e){
            e.printStackTrace();
            inputBuffer = null;
        }

        return inputBuffer;
    }

    /**
     * URL-encodes as UTF-8 and returns an empty string if encoding throws.
     */
    public static String encodeString(String s){
        String res = "";

        try{
            res = URLEncoder.encode(s, "UTF-8");
        }catch (Exception e){}

        return res;
    }

    /**
     * Shifts val left by rotateShift bits, ORs in val arithmetically shifted right by 32 -
     * rotateShift bits, then XORs the result with xorKey.
     */
    public static int encodeInt(int val){
        int res = ((val << rotateShift) | (val >> (32 - rotateShift)));
        res = xorKey ^ res;
        return res;
    }

    /**
     * Applies the steps in the opposite order: XOR with xorKey first, then the opposite pair of
     * shifts.
     */
    public static int decodeInt(int val){
        int res = (xorKey ^ val);
        res = ((res >> rotateShift) | res << (32 - rotateShift));
        return res;
    }

    /**
     * xorKey is an int, so it is widened to long before the XOR and its sign bit fills the upper
     * 32 bits.
     */
    public static long encodeLong(long val){
        long res = ((val << rotateShift) | (val >> (64 - rotateShift)));
        res = xorKey ^ res;
        return res;
    }

    public static long decodeLong(long val){
        long res = (xorKey ^ val);
        res = ((res >> rotateShift) | (res << (64 - rotateShift)));
        return res;
    }

    /**
     * Builds a key from a substitution alphabet chosen by type (string h7, h8 or h9). For each
     * character of sStage1Key, its position in base string h5 picks a character in the current
     * alphabet, modulo its length, and every copy of that character is replaced. Example: base
     * "ab", alphabet "xy", stage key "b" gives index 1, replaces 'y' with 'b' to get "xb", and
     * type 1 then appends the stage key to give "xbb".
     */
    public static String keyGenerator(String sStage1Key, int type){
        String sKey = getStringRS(R.string.h5);
        String swap = "";
        if(type == 1){
            swap = getStringRS(R.string.h7);
        }else if(type == 2){
            swap = getStringRS(R.string.h8);
        }else if(type == 3){
            swap = getStringRS(R.string.h9);
        }


        String finalSwap = swap;
        // Each stage-key character must appear in the base string, and type must be 1 to 3.
        // Otherwise the negative index or empty alphabet makes charAt or % throw, and this method
        // does not catch that.
        for(int i=0; i<sStage1Key.length(); i++){
            char key = sStage1Key.charAt(i);
            int index = sKey.indexOf(key);
            char c = finalSwap.charAt(index % finalSwap.length());
            finalSwap = finalSwap.replace(c, key);
        }
        if(type == 1){
            finalSwap = finalSwap + sStage1Key;
        }
        if(type == 2){
            finalSwap = sStage1Key + finalSwap;
        }
        if(type == 3){
            finalSwap = sStage1Key + finalSwap;
        }
        return finalSwap;
    }

    /**
     * a and b are not used. nextInt() % 9999 gives -9998..9998, and abs makes it 0..9998. Values
     * under 1000 get 1000 added, so the result always has four digits, 1000..9998. For example, 37
     * becomes "1037".
     */
    public static String getUniqueCode(int a, int b){
        Random r = new Random();
        int i = Math.abs(r.nextInt() % 9999);

        while(i < 1000){
            if(i < 1000){
                i+=1000;
            }
        }
        return String.valueOf(i);
    }

    /**
     * Draws five characters from the 36 digits and uppercase letters.
     */
    public static String tokenGenerator(){
        String s = "";
        String str = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random r = new Random();
        for(int i=0; i<5; i++){
            s += str.charAt(Math.abs(r.nextInt()) % str.length());
        }

        return s;
    }

    /**
     * Posts to the UI thread because Toast must be touched there. Text and duration are updated on
     * the shared toast, and show is called only when its view is not currently on screen. When
     * getView returns null, show is called every time.
     */
    public static void showToast(final String sMessage, final int duration){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(toast == null){
                        toast = Toast.makeText(activity, sMessage, duration);
                    }
                    toast.setText(sMessage);
                    toast.setDuration(duration);
                    View toastView = toast.getView();
                    if(toastView == null || !toastView.isShown()){
                        toast.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Interruption is swallowed, so the calling thread's interrupt is not passed on.
     */
    public static void sleep(int ms){
        try{
            Thread.sleep(ms);
        }catch (Exception e){}
    }

    // <- MATH UTILITY ->
    public static float getYPos(float x, float x1, float y1, float x2, float y2){
        // Linear interpolation on the line through the two points. For example, points (0,0) and
        // (2,4) with x = 1 give 2. When x1 equals x2, float division yields infinity or NaN.
        return (x - x1) * (y2 - y1) / (x2 - x1) + y1;
    }

    /**
     * The same interpolation solved for x. A horizontal line (y1 equal to y2) divides by zero in
     * the same way.
     */
    public static float getXPos(float y, float x1, float y1, float x2, float y2){
        return (y - y1) * (x2 - x1) / (y2 - y1) + x1;
    }

    public static float distancing(float x, float y, float x1, float y1, float x2, float y2){
        // Perpendicular distance from (x,y) to the infinite line through the two points: the
        // absolute cross product divided by the segment length. For example, the line (0,0)-(1,0)
        // and point (5,3) give |1*(0-3) - (0-5)*0| / 1 = 3.
        return (float)(Math.abs((x2 - x1) * (y1 - y) - (x1 - x) * (y2 - y1)) / Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)));
    }

    /**
     * Straight-line distance between two points, computed in double and then narrowed.
     */
    public static float spacing(float x1, float y1, float x2, float y2){
        double x = x2 - x1;
        double y = y2 - y1;
        return (float)Math.sqrt((x * x) + (y * y));
    }

    public static float rotate(float x1, float y1, float x2, float y2){
        // Angle of the vector from point 1 to point 2 in degrees, in the range -180..180. For
        // example, (0,0) to (0,1) gives 90. rotation below computes the same value.
        return (float)Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public static float rotation(float x1, float y1, float x2, float y2){
        float deltaX = x2 - x1;
        float deltaY = y2 - y1;
        double radians = Math.atan2(deltaY, deltaX);
        return (float)Math.toDegrees(radians);
    }

    public static float spacing(MotionEvent event) {
        // Needs at least two pointers in the event, because pointer index 1 is read.
        double x = event.getX(0) - event.getX(1);
        double y = (event.getY(0) - event.getY(1));
        return (float) Math.sqrt((x * x) + (y * y));
    }

    public static float rotation(MotionEvent event) {
        // Measures the angle from pointer 1 to pointer 0. Callers comparing successive events get
        // the twist of a two-finger gesture.
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Writes the midpoint of the first two pointers into the caller's point and returns nothing.
     */
    public static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Zero and NaN both give 1, because neither compares below 0.
     */
    public static float signOf(float a){
        if(a < 0.0f){
            return -1.0f;
        }
        return 1.0f;
    }

    public static int clamp(int value, int min, int max){
        if(value < min){
            return min;
        }else if(value > max){
            return  max;
        }
        return value;
    }

    public static float clamp(float value, float min, float max){
        if(value < min){
            return min;
        }else if(value > max){
            return  max;
        }
        return value;
    }

    /**
     * Returns 0 for null or non-numeric text, which is why setAppConfig treats unparseable fields
     * as 0.
     */
    public static int parseInt(String val){
        int ret = 0;
        try{
            ret = Integer.parseInt(val);
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    public static long parseLong(String val){
        long ret = 0;
        try{
            ret = Long.parseLong(val);
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    public static float parseFloat(String val){
        float ret = 0;
        try{
            ret = Float.parseFloat(val);
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The format width is twice the digest length, 32 for MD5, so leading zero digits are kept. If
     * hashing throws, the result is "DT-" plus the current time, which is not a hash.
     */
    public static String getMD5String(String val){
        String md5 = "";
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(val.getBytes());
            byte[] digest = md.digest();
            BigInteger bigInt = new BigInteger(1, digest);
            md5 = String.format("%0" + (digest.length << 1) + "x", bigInt);
        }catch (Exception e){
            md5 = "DT-" + System.currentTimeMillis();
        }

        return md5;
    }

    public static String SHA256(String text) {
        StringBuffer sb = new StringBuffer();
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            md.reset();
            md.update(text.getBytes("UTF-8"));
            byte[] dig = md.digest();

            for (int i = 0; i < dig.length; i++)
            {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
                // zero-padding each byte. For example, 0x0a becomes "10a" and then "0a". The
                // result is empty if hashing throws.
                sb.append(Integer.toString((dig[i] & 0xff) + 0x100, 16).substring(1));
            }
        }
        catch(Exception e)
        {
        }
        return sb.toString();
    }

    /**
     * Tries four sources in order: Build.SERIAL read through reflection, the ro.serialno system
     * property, ANDROID_ID, and finally a random UUID. The first three are turned into a
     * name-based UUID, so the same source always gives the same id.
     */
    public static synchronized String getDeviceUID(){
        Log.d("AppUtil", "## getDeviceUID...");
        String serial = null;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
            try{
                Class<?> c = Class.forName("android.os.Build");
                Field field = c.getDeclaredField("SERIAL");
                serial = (String) field.get(null);

                if(serial != null && serial != Build.UNKNOWN){
                    return UUID.nameUUIDFromBytes(serial.getBytes("utf8")).toString();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        try{
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class);
            serial = (String) method.invoke(c, "ro.serialno");
            if(serial != null && serial.length() > 0 && serial != Build.UNKNOWN){
                return UUID.nameUUIDFromBytes(serial.getBytes("utf8")).toString();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            serial = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(serial != null && serial.length() > 0){
                return UUID.nameUUIDFromBytes(serial.getBytes("utf8")).toString();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // The random fallback is stored in preferences, so later calls that also reach this step
        // return the same id.
        String savedCode = PrefSave.getStr("T3dU5iD");
        if(savedCode == null || savedCode == ""){
            savedCode = UUID.randomUUID().toString();
            PrefSave.setStr("T3dU5iD", savedCode);
        }

        return savedCode;
    }

    /**
     * Joins lines without separators, so "a\nb" becomes "ab". Reading stops at end of stream or as
     * soon as ready reports no input waiting. Any exception gives an empty string.
     */
    public static String streamToString(InputStream in){
        String data = "";
        try{
            StringBuilder builder = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            do{
                String line = r.readLine();
                if(line == null){break;}
                builder.append(line);
                if(!r.ready()){break;}
            }while (true);
            r.close();
            data = builder.toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    public static boolean isWifiEnable(){
        // Only WIFI_STATE_ENABLED counts; the enabling and disabling states return false.
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    public static void disableWifi(){
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // Asks the system to switch Wi-Fi off; enableWifi below asks for it to be switched on.
        wifiManager.setWifiEnabled(false);
    }

    public static void enableWifi(){
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
    }

    // check internet network is enable
    public static boolean hasInternet(){
        // Stays false when the service is missing, there is no active network, or any step throws.
        boolean isInternet = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                isInternet = false;
            } else {
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                if (netInfo == null) {
                    isInternet = false;
                } else {
                    isInternet = netInfo.isConnected();
                }
            }
        } catch (Exception e) {
            isInternet = false;
        }

        return isInternet;
    }
}
