/*
 * Stores key-value settings and social login sessions in Android SharedPreferences through static
 * helpers, all of which share one Context set by init. Generic string, int and long values live in
 * the "AppPrefSave" file. Instagram, Facebook and Google Plus sessions each use their own file
 * ("InstaSave", "FacebookSave", "GPlusSave"), so clearing one provider leaves the others and the
 * general settings untouched. init must run before any other call, because every method opens its
 * file through that stored Context. Writes use commit, so each setter returns only after its
 * values have been written.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefSave {

    /**
     * Created lazily by getInstance; the class has no instance fields, so this object carries no
     * state of its own.
     */
    public static PrefSave  instance    = null;
    /**
     * Null until init runs; every preferences file is opened through it.
     */
    private static Context  context     = null;

    public static void init(Context context){
        PrefSave.context = context;
    }

    public static PrefSave getInstance() {
        if(instance == null){
            instance = new PrefSave();
        }
        return instance;
    }

    // ---------------- Basic Type ---------------------------
    public static String getStr(String key){
    	// Returns null both when the key is absent and when reading fails, for example before
    	// init, when the null context throws and the exception is caught here.
    	String result = null;
    	try{
    		SharedPreferences pref = context.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
        	result = pref.getString(key, null);
    	}
    	catch (Exception e) {
			e.printStackTrace();
	    }
        return result;
    }

    public static void setStr(String key, String value) {
    	try{
    		SharedPreferences pref = context.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
    	}
    	catch (Exception e) {
			e.printStackTrace();
	    }
    }

    public static int getInt(String key, int defValue){
    	// The starting value of 0, not defValue, is returned when reading fails. defValue applies
    	// only when the file opens but the key is absent; with defValue 5 that case returns 5,
    	// while a failure before init returns 0.
    	int result = 0;
    	try{
    		SharedPreferences pref = context.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
        	result = pref.getInt(key,defValue);
    	}
    	catch (Exception e) {
			e.printStackTrace();
	    }
        return result;
    }

    public static void setInt(String key, int value) {
    	try{
    		SharedPreferences pref = context.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.commit();
    	}
    	catch (Exception e) {
			e.printStackTrace();
	    }
    }

    public static long getLong(String key, long defValue){
    	// Same fallback rule as getInt: defValue for a missing key, 0 when reading fails.
    	long result = 0;
    	try{
    		SharedPreferences pref = context.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
        	result = pref.getLong(key,defValue);
    	}
    	catch (Exception e) {
			e.printStackTrace();
	    }
        return result;
    }

    public static void setLong(String key, long value) {
    	try{
    		SharedPreferences pref = context.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putLong(key, value);
            editor.commit();
    	}
    	catch (Exception e) {
			e.printStackTrace();
	    }
    }

    // Increments the stored counter and returns the new value
    public static int getUpdateInt(String key) {
		// An absent key counts from 0, so the first call stores and returns 1 and the second
		// returns 2; a failure before the read returns 0.
		int cur = 0;
		try {
			SharedPreferences pref = context.getSharedPreferences("AppPrefSave", Context.MODE_PRIVATE);
			cur = pref.getInt(key, 0);
			cur = cur + 1;
			Editor editor = pref.edit();
			editor.putInt(key, cur);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cur;
	}

    // ---------------- Insta ---------------------------

    public static SharedPreferences getInstaShared(){
        // A fresh handle to the Instagram file on each call; every Insta helper goes through it.
        return context.getSharedPreferences("InstaSave", Context.MODE_PRIVATE);
    }

    public static void saveInstaAccessToken(String access_token) {
        try{
            SharedPreferences pref = getInstaShared();
            Editor editor = pref.edit();
            // Writes only the token, so user ID and names from an earlier saveInstaSession stay as
            // they were.
            editor.putString("Insta_Token", access_token);
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getInstaAccessToken() {
        // There is no try block, so a failure here, such as a null context before init, reaches
        // the caller as an exception.
        SharedPreferences pref = getInstaShared();
        return pref.getString("Insta_Token", null);
    }

    public static String  getInstaName(){
        SharedPreferences pref = getInstaShared();
        // The full name is preferred; a missing or empty full name falls back to the username. For
        // example, full name "" and username "user1" gives "user1", and with both missing the
        // result is null.
        String result = pref.getString("Insta_Fullname", null);
        if(result == null || result.isEmpty()){
            result = pref.getString("Insta_Username", null);
        }
        return result;
    }


    public static void saveInstaSession(String access_token, String userID, String username, String fullname) {
        try{
            SharedPreferences pref = getInstaShared();
            Editor editor = pref.edit();
            // All four keys go into one editor and one commit, so they are stored together.
            editor.putString("Insta_Token", access_token);
            editor.putString("Insta_UserID", userID);
            editor.putString("Insta_Username", username);
            editor.putString("Insta_Fullname", fullname);
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetInstaSession() {
        try{
            SharedPreferences pref = getInstaShared();
            Editor editor = pref.edit();
            // Removes just the four session keys; any other key in InstaSave survives, unlike
            // resetInsta, which clears the whole file.
            editor.remove("Insta_Token");
            editor.remove("Insta_UserID");
            editor.remove("Insta_Username");
            editor.remove("Insta_Fullname");
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetInsta() {
        SharedPreferences pref = getInstaShared();
        Editor editor = pref.edit();
        // clear drops every key in InstaSave, whether or not saveInstaSession wrote it.
        editor.clear();
        editor.commit();
    }

    // ---------------- Facebook ---------------------------
    public static SharedPreferences getFacebookShared(){
        return context.getSharedPreferences("FacebookSave", Context.MODE_PRIVATE);
    }

    public static String  getFacebookName(){
        SharedPreferences pref = getFacebookShared();
        String result = pref.getString("Facebook_Fullname", null);
        // Same fallback as getInstaName: the username is used when the full name is missing or
        // empty.
        if(result == null || result.isEmpty()){
            result = pref.getString("Facebook_Username", null);
        }
        return result;
    }

    public static String getFacebookUserID(){
        SharedPreferences pref = getFacebookShared();
        // The default is "" rather than null, so callers see an empty ID when no session is
        // stored.
        return pref.getString("Facebook_UserID", "");
    }

    public static void saveFacebookSession(String userID, String username, String fullname) {
        try{
            SharedPreferences pref = getFacebookShared();
            Editor editor = pref.edit();
            // The Facebook session stores no token, only the ID and the two names, in one commit.
            editor.putString("Facebook_UserID", userID);
            editor.putString("Facebook_Username", username);
            editor.putString("Facebook_Fullname", fullname);
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetFacebookSession() {
        try{
            SharedPreferences pref = getFacebookShared();
            Editor editor = pref.edit();
            // Removes only these three keys; resetFacebook below clears the whole FacebookSave
            // file.
            editor.remove("Facebook_UserID");
            editor.remove("Facebook_Username");
            editor.remove("Facebook_Fullname");
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetFacebook() {
        try{
            SharedPreferences pref = getFacebookShared();
            Editor editor = pref.edit();
            editor.clear();
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------- GPlus ---------------------------
    public static SharedPreferences getGPlusShared(){
        return context.getSharedPreferences("GPlusSave", Context.MODE_PRIVATE);
    }

    public static String  getGPlusName(){
        SharedPreferences pref = getGPlusShared();
        // Full name first, username when the full name is missing or empty, null when both are
        // absent.
        String result = pref.getString("GPlus_Fullname", null);
        if(result == null || result.isEmpty()){
            result = pref.getString("GPlus_Username", null);
        }
        return result;
    }

    public static void saveGPlusSession(String userID, String username, String fullname) {
        try{
            SharedPreferences pref = getGPlusShared();
            Editor editor = pref.edit();
            editor.putString("GPlus_UserID", userID);
            editor.putString("GPlus_Username", username);
            editor.putString("GPlus_Fullname", fullname);
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetGPlusSession() {
        try{
            SharedPreferences pref = getGPlusShared();
            Editor editor = pref.edit();
            // Removes only the three session keys; resetGPlus clears every key in GPlusSave.
            editor.remove("GPlus_UserID");
            editor.remove("GPlus_Username");
            editor.remove("GPlus_Fullname");
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetGPlus() {
        try{
            SharedPreferences pref = getGPlusShared();
            Editor editor = pref.edit();
            editor.clear();
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
