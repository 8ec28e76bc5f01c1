/*
 * Talks to an app-server API. Each do* method builds a URL from baseUrl, apiPath, appId and a
 * cmd/type pair. It posts device fields as a URL-encoded form through createUrlPostConn and
 * executeRequest, then parses the JSON reply into NewsItem lists, a string list or remote
 * configuration. executeRequest returns an empty string on a non-200 status or any error, and the
 * parsing callers read that as no data. Other exceptions are printed and become empty lists, null,
 * -1 or false. The more-apps and promo lists also save icons with downloadFile and replace iconUrl
 * with the local path.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import net.iharder.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibNet {
    public static String tag = "LibNet";
    /**
     * Read once at class load; the appserver.url system property overrides the default host, and
     * every request URL starts with this value.
     */
    public static String baseUrl = System.getProperty("appserver.url", "http://www.appserver.example");

    /**
     * Joined to baseUrl with a slash, and every request adds cmd, type and app query parameters
     * after it.
     */
    private static String apiPath = "api/appcli.php";
    /**
     * Sent as the app query parameter on every request; it keeps the default until init replaces
     * it.
     */
    private static String appId = "noname";
    /**
     * authUser and authPassword are joined as user:password, Base64-encoded and sent in the
     * Authorization header by both connection builders.
     */
    private static String authUser = "noname";
    private static String authPassword = "YOUR_API_PASSWORD";

    public static boolean initialized = true;

    /**
     * Only replaces appId. initialized already starts true, so nothing here gates the request
     * methods.
     */
    public static void init(String pkg) {
        initialized = true;
        appId = pkg;
    }

    /**
     * Uses the connection's default GET with no timeouts or auth header and streams the body to
     * savePath, replacing any existing file. Returns true only when the status was 200 and no
     * exception escaped. A failure during the copy returns false and can leave a partly written
     * file.
     */
    public static boolean downloadFile(String downloadUrl, String savePath) {
        boolean success = false;

        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                String disposition = conn.getHeaderField("Content-Disposition");
                String contentType = conn.getContentType();
                int contentLength = conn.getContentLength();
                String fileName;

                if (disposition != null) {
                    int index = disposition.indexOf("filename=");
                    if (index > 0) {
                        fileName = disposition.substring(index + 10, disposition.length() - 1);
                    }
                }
                else {
                    fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                }

                // try-with-resources closes both streams before disconnect runs, including when
                // read or write throws.
                try (InputStream inputStream = conn.getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(savePath)) {

                    int bytesRead;
                    byte[] buffer = new byte[4096];

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
            }

            conn.disconnect();

            // Set only after streaming finishes, so an exception thrown earlier leaves the result
            // false even after a 200 status.
            success = (responseCode == HttpURLConnection.HTTP_OK);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Builds the five device fields that most requests send as their POST body. getEncodedQuery
     * percent-encodes them as device_uid=...&imei_code=...&dev_lang=...&ver_code=...&ver_name=....
     * Returns an empty string if any helper throws.
     */
    public static String getQueryParams() {
        String frmparam = "";
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("device_uid", AppUtil.getDeviceUID());
            builder.appendQueryParameter("imei_code", SysHelper.getDeviceID());
            builder.appendQueryParameter("dev_lang", SysHelper.getLanguage());
            builder.appendQueryParameter("ver_code", String.valueOf(SysHelper.versionCode));
            builder.appendQueryParameter("ver_name", String.valueOf(SysHelper.versionName));

            frmparam = builder.build().getEncodedQuery();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return frmparam;
    }

    /**
     * Plain GET with the connection's default settings: no Authorization header and no timeouts.
     * Lines are appended without separators, so newlines in the body are lost. Returns an empty
     * string on any exception, including a non-2xx status that makes getInputStream throw.
     */
    public static String doURLRequest(String requestURL) {
        String response = "";
        InputStream is = null;
        StringBuilder total = null;

        try {
            URL apiEndPoint = new URL(requestURL);

            // Both branches only open the connection and take its input stream, so the https cast
            // changes no behaviour here.
            if (requestURL.startsWith("https://")) {
                HttpsURLConnection conn = (HttpsURLConnection) apiEndPoint.openConnection();

                is = conn.getInputStream();
            } else {
                HttpURLConnection conn = (HttpURLConnection) apiEndPoint.openConnection();

                is = conn.getInputStream();
            }

            total = new StringBuilder();

            String line;
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                r.close();
            } finally {
                // The finally block closes the stream even when readLine throws; that exception
                // then reaches the outer catch and leaves response empty.
                is.close();
            }

            response = total.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Posts the common device fields and expects a JSON array. Each object must hold all seven
     * keys read below: a missing key throws JSONException, which ends the loop and returns the
     * items parsed so far, skipping disconnect. An empty reply returns an empty list.
     */
    public static List<NewsItem> doGetMoreApps(String saveFolder) {
        String url = String.format("%s/%s?cmd=getlist&type=moreapps&app=%s", baseUrl, apiPath, appId);
        Log.d(tag, "## Calling doGetMoreApps() url = " + url);

        List<NewsItem> newsList = new ArrayList<>();

        try {
            HttpURLConnection conn = createUrlPostConn(url, null);
            String frmparam = getQueryParams();
            String json = executeRequest(conn, frmparam);

            if (!json.equals("")) {

                JSONArray arrjson = new JSONArray(json);

                for (int i = 0; i < arrjson.length(); i++) {
                    JSONObject obj = arrjson.getJSONObject(i);

                    NewsItem newsItem = new NewsItem();
                    newsItem.name = obj.getString("AppName");
                    newsItem.type = obj.getString("AppType");
                    newsItem.desc = obj.getString("AppDesc");
                    newsItem.version = obj.getString("Version");
                    newsItem.pkg = obj.getString("Package");
                    newsItem.iconUrl = obj.getString("IconUrl");
                    newsItem.appUrl = obj.getString("AppUrl");

                    try {
                        int index = newsItem.iconUrl.lastIndexOf('/');
                        String fileName = saveFolder + newsItem.iconUrl.substring(index+1);
                        File fileTest = new File(fileName);
                        if (!fileTest.exists()) {
                            LibNet.downloadFile(newsItem.iconUrl, fileName);
                        }
                        // Set even when downloadFile returned false, so the item can point at a
                        // missing local file. An exception here keeps the remote URL, and the item
                        // is still added.
                        newsItem.iconUrl = fileName;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    newsList.add(newsItem);
                }
            }

            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newsList;
    }

    /**
     * Returns a three-element list in the order Notes, Link, Force, each read as a string. Returns
     * null on an empty reply, a reply that is not a JSON object, or a missing key.
     */
    public static List<String> doCheckNewVersion() {

        try {
            List<String> stringList = new ArrayList<>();

            String requestURL = String.format("%s/%s?cmd=checkver&type=version&app=%s", baseUrl, apiPath, appId);
            Log.d(tag, "## Calling doCheckNewVersion() url = " + requestURL);

            String frmparam = getQueryParams();
            HttpURLConnection conn = createUrlPostConn(requestURL, null);
            String json = executeRequest(conn, frmparam);

            if (!json.equals("")) {

                JSONObject obj = new JSONObject(json);

                String note = obj.getString("Notes");
                String url = obj.getString("Link");
                String force = obj.getString("Force");

                stringList.add(note);
                stringList.add(url);
                stringList.add(force);

                return stringList;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Appends to the caller's list and returns its total size, which includes any entries it held
     * before. Returns -1 on an empty reply or when parsing fails, because count is set only after
     * the whole array is read. Items added before the failure stay in the list. ShowRate must be
     * an integer, or getInt throws.
     */
    public static int doGetNewsPromo(String saveFolder, List<NewsItem> newsList) {
        String apiURL = String.format("%s/%s?cmd=getlist&type=newspromo&app=%s", baseUrl, apiPath, appId);
        Log.d(tag, "## doGetNewsPromo() url = " + apiURL);

        int count = -1;

        try {
            String httpParam = getQueryParams();

            HttpURLConnection conn = createUrlPostConn(apiURL, null);
            String response = executeRequest(conn, httpParam);

            if (!response.equals("")) {

                JSONArray arrjson = new JSONArray(response);

                for (int i = 0; i < arrjson.length(); i++) {
                    JSONObject obj = arrjson.getJSONObject(i);

                    NewsItem newsItem = new NewsItem();
                    newsItem.name = obj.getString("AppName");
                    newsItem.type = obj.getString("AppType");
                    newsItem.desc = obj.getString("AppDesc");
                    newsItem.version = obj.getString("Version");
                    newsItem.pkg = obj.getString("Package");
                    newsItem.showType = obj.getString("ShowType");
                    newsItem.showRate = obj.getInt("ShowRate");
                    newsItem.iconUrl = obj.getString("IconUrl");
                    newsItem.appUrl = obj.getString("AppUrl");

                    try
                    {
                        // Only http(s) icon URLs are fetched and rewritten; a value that is
                        // already a local path is left as is. Icon errors are caught per item, so
                        // the item is still added.
                        if (newsItem.iconUrl.startsWith("http")) {
                            int index = newsItem.iconUrl.lastIndexOf('/');
                            String fileName = saveFolder + newsItem.iconUrl.substring(index + 1);
                            File fileTest = new File(fileName);
                            if (!fileTest.exists()) {
                                LibNet.downloadFile(newsItem.iconUrl, fileName);
                            }
                            newsItem.iconUrl = fileName;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    newsList.add(newsItem);
                }
                // Reached only when the whole array parsed, so callers can treat any value of zero
                // or more as a full reply.
                count = newsList.size();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Sends the device fields plus asset_type and reads only Name and IconUrl, leaving the other
     * NewsItem fields unset. Icons are not downloaded, so iconUrl stays remote. A missing key
     * stops parsing and returns the items read so far.
     */
    public static List<NewsItem> doGetAssetItems(String assetType) {
        String url = String.format("%s/%s?cmd=getlist&type=assets&app=%s", baseUrl, apiPath, appId);
        Log.d(tag, "## Calling doGetAssetItems() url = " + url);

        List<NewsItem> assetList = new ArrayList<>();

        try {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("device_uid", AppUtil.getDeviceUID());
            builder.appendQueryParameter("imei_code", SysHelper.getDeviceID());
            builder.appendQueryParameter("dev_lang", SysHelper.getLanguage());
            builder.appendQueryParameter("ver_code", String.valueOf(SysHelper.versionCode));
            builder.appendQueryParameter("ver_name", String.valueOf(SysHelper.versionName));
            builder.appendQueryParameter("asset_type", assetType);

            String frmparam = builder.build().getEncodedQuery();

            HttpURLConnection conn = createUrlPostConn(url, null);
            String json = executeRequest(conn, frmparam);

            if (!json.equals("")) {

                JSONArray arrjson = new JSONArray(json);

                for (int i = 0; i < arrjson.length(); i++) {
                    JSONObject obj = arrjson.getJSONObject(i);

                    NewsItem assetItem = new NewsItem();
                    assetItem.name = obj.getString("Name");
                    assetItem.iconUrl = obj.getString("IconUrl");

                    assetList.add(assetItem);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return assetList;
    }

    /**
     * Same request shape as doGetAssetItems, but with type=frames and a fixed pic_type of thumbs
     * instead of asset_type. It reads only Name and IconUrl.
     */
    public static List<NewsItem> doGetOnlineFrames() {
        String url = String.format("%s/%s?cmd=getlist&type=frames&app=%s", baseUrl, apiPath, appId);
        Log.d(tag, "## Calling doGetOnlineFrames() url = " + url);

        List<NewsItem> frameList = new ArrayList<>();

        try {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("device_uid", AppUtil.getDeviceUID());
            builder.appendQueryParameter("imei_code", SysHelper.getDeviceID());
            builder.appendQueryParameter("dev_lang", SysHelper.getLanguage());
            builder.appendQueryParameter("ver_code", String.valueOf(SysHelper.versionCode));
            builder.appendQueryParameter("ver_name", String.valueOf(SysHelper.versionName));
            builder.appendQueryParameter("pic_type", "thumbs");

            String frmparam = builder.build().getEncodedQuery();

            HttpURLConnection conn = createUrlPostConn(url, null);
            String json = executeRequest(conn, frmparam);

            if (!json.equals("")) {

                JSONArray arrjson = new JSONArray(json);

                for (int i = 0; i < arrjson.length(); i++) {
                    JSONObject obj = arrjson.getJSONObject(i);

                    NewsItem asset = new NewsItem();
                    asset.name = obj.getString("Name");
                    asset.iconUrl = obj.getString("IconUrl");

                    frameList.add(asset);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return frameList;
    }

    /**
     * The reply body is ignored. createUrlPostConn and executeRequest catch their own errors, so
     * false comes back only when building the form throws. An unreachable server or a non-200
     * status still returns true.
     */
    public static boolean doTrackIAPItem(String orderId, String iapInfo)
    {
        String url = String.format("%s/%s?cmd=purchase&type=tracking&app=%s", baseUrl, apiPath, appId);
        Log.d(tag, "## doTrackIAPItem() url = " + url);

        boolean success = true;

        try {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("device_uid", AppUtil.getDeviceUID());
            builder.appendQueryParameter("imei_code", SysHelper.getDeviceID());
            builder.appendQueryParameter("dev_lang", SysHelper.getLanguage());
            builder.appendQueryParameter("ver_code", String.valueOf(SysHelper.versionCode));
            builder.appendQueryParameter("ver_name", String.valueOf(SysHelper.versionName));
            builder.appendQueryParameter("order_id", orderId);
            builder.appendQueryParameter("iap_info", iapInfo);

            String frmparam = builder.build().getEncodedQuery();

            HttpURLConnection conn = createUrlPostConn(url, null);
            executeRequest(conn, frmparam);


        } catch (Exception e) {
            e.printStackTrace();

            success = false;
        }

        return success;
    }


    /**
     * Returns at once. The request and the applying of its reply run on a new thread, so callers
     * get no result and no ordering with later calls.
     */
    public static void logLaunchApp(final int appCount, final boolean isFirstLaunch) {

        final String url = String.format("%s/%s?cmd=launch&type=tracking&app=%s", LibNet.baseUrl, LibNet.apiPath, LibNet.appId);
        Log.d(tag, "## logLaunchApp() url = " + url);

        Thread httpThread = new Thread() {
            @Override
            public void run() {
                try {
                    Uri.Builder builder = new Uri.Builder();
                    builder.appendQueryParameter("lauch_time", String.valueOf(SysHelper.getTimestamp()));
                    builder.appendQueryParameter("version", String.valueOf(SysHelper.versionName));
                    builder.appendQueryParameter("count", String.valueOf(appCount));
                    // Formatted as two numbers joined by a hyphen, for example 3-5: the shared
                    // count for TYPE_COSPLAY first, then TYPE_MAKEUP.
                    builder.appendQueryParameter("share_info", String.format("%d-%d",
                            AppShare.getShared(AppShare.TYPE_COSPLAY), AppShare.getShared(AppShare.TYPE_MAKEUP)));

                    builder.appendQueryParameter("device_uid", AppUtil.getDeviceUID());
                    builder.appendQueryParameter("imei_code", SysHelper.getDeviceID());
                    builder.appendQueryParameter("dev_lang", SysHelper.getLanguage());
                    builder.appendQueryParameter("ver_code", String.valueOf(SysHelper.versionCode));
                    builder.appendQueryParameter("ver_name", String.valueOf(SysHelper.versionName));

                    // Device name, OS release and country are sent only on the first launch; later
                    // launches send only the common fields.
                    if (isFirstLaunch) {
                        String deviceName = Build.MANUFACTURER + "_" + Build.MODEL;
                        String deviceFw = Build.VERSION.RELEASE;
                        String country = Locale.getDefault().getCountry();
                        builder.appendQueryParameter("device_name", deviceName);
                        builder.appendQueryParameter("device_fw", deviceFw);
                        builder.appendQueryParameter("country", country);
                    }

                    String frmparam = builder.build().getEncodedQuery();

                    HttpURLConnection conn = createUrlPostConn(url, null);
                    String json = executeRequest(conn, frmparam);

                    // The reply must hold AdsCfg, ShareCfg and AppCfg, applied in that order. A
                    // missing later key throws after the earlier settings were already applied.
                    if (!json.equals("")) {
                        JSONObject obj = new JSONObject(json);

                        String adsCfg = obj.getString("AdsCfg");
                        AdsMgr.setConfig(adsCfg);

                        String shareCfg = obj.getString("ShareCfg");
                        AppShare.setShareConfig(shareCfg);

                        String appCfg = obj.getString("AppCfg");
                        AppUtil.setAppConfig(appCfg, true);
                    }

                } catch (Exception e) {
                    // Any failure in this thread, including a reply that is not JSON, turns
                    // SysHelper.enabled off.
                    SysHelper.enabled = false;
                    e.printStackTrace();
                }
            }
        };

        httpThread.start();
    }


    /**
     * Only configures the connection; nothing is sent until executeRequest writes the body.
     * Returns null if the URL is malformed or opening fails, and executeRequest then catches the
     * resulting NullPointerException and returns an empty string. Every caller here passes a null
     * boundary, so requests go out as URL-encoded forms.
     */
    private static HttpURLConnection createUrlPostConn(String strUrl, String boundary) {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(strUrl);

            conn = (HttpURLConnection) url.openConnection();
            // Timeouts of 10 s for reading and 15 s for connecting bound a stalled server, which
            // matters on the background threads that call these methods.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setRequestProperty("User-Agent", "Apache-HttpClient");

            String userpass = String.format("%s:%s", authUser, authPassword);
            // Base64 of the user:password bytes in the platform default charset, placed after the
            // word basic.
            String basicAuth = "basic " + Base64.encodeBytes(userpass.getBytes());

            conn.setRequestProperty("Authorization", basicAuth);
            conn.setRequestProperty("HTTP_EXPEC", "100-Continue");

            if (boundary != null)
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            else
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return conn;
    }

    /**
     * GET counterpart of createUrlPostConn with the same timeouts, User-Agent and Authorization
     * header, but no Content-Type.
     */
    private static HttpURLConnection createUrlGetConn(String strUrl) {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(strUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setRequestProperty("User-Agent", "Apache-HttpClient");

            String userpass = String.format("%s:%s", authUser, authPassword);
            String basicAuth = "basic " + Base64.encodeBytes(userpass.getBytes());

            conn.setRequestProperty("Authorization", basicAuth);
            conn.setRequestProperty("HTTP_EXPEC", "100-Continue");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return conn;
    }

    /**
     * Writes data as a UTF-8 body, then reads the reply only on status 200. Lines are concatenated
     * without separators. Any other status, or any exception (null conn or null data included),
     * returns an empty string. The connection is not disconnected here.
     */
    private static String executeRequest(HttpURLConnection conn, String data) {
        String result = "";

        try {
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);
            writer.flush();
            writer.close();
            os.close();

            // getOutputStream has already opened the connection, so this call is ignored by
            // HttpURLConnection. The response is read by getResponseCode.
            conn.connect();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
