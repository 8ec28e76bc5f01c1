package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.BrowsKaro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.R;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.SysHelper;

public class Mera_Browser_Wala extends Activity
{
    private static String logTag = "Mera_Browser_Wala";

    /**
     * Set in onCreate and cleared in onDestroy only by the activity that holds it, so a newer
     * activity's reference survives an older one's teardown.
     */
    private static Mera_Browser_Wala instance = null;

    private WebView webView   = null;
    private TextView titleText = null;
    private TextView errorText = null;
    private ProgressBar progressBar;



    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mera_browser_wala);
        // Must come before setupViews, which passes instance to the WebView constructor.
        instance = this;

        setupViews();

        try {
            Bundle extras = getIntent().getExtras();
            final String webUrl = (String)extras.get("WebUrl");
            if (webUrl != null) {
                if (webUrl.equals("LegalNotices")) {
                    titleText.setText("Legal Notices");
                    webView.loadUrl("file:///android_asset/data/notices.html");
                }else if ( webUrl.equals("PrivacyPolicy")){
                    titleText.setText("Privacy Policy");
                    webView.loadUrl("https://app-policy.example/2019/04/privacy-policy.html");
                }
                else{
                    // Any other value, such as a full http address, is loaded unchanged.
                    webView.loadUrl(webUrl);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    public void setupViews()
    {
        try {
            View titleBar   = findViewById(R.id.TitleBar);
            titleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            View backButton = findViewById(R.id.BackButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            titleText = (TextView)findViewById(R.id.TitleText);

            progressBar = (ProgressBar)findViewById(R.id.ProgressBar);
            errorText    = (TextView)findViewById(R.id.ErrorText);


            // The WebView is built in code and placed into WebBrowserContainer, filling it in both
            // directions.
            webView   = new WebView(instance);
            WebSettings settings = webView.getSettings();
            settings.setAppCacheEnabled(false);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setLightTouchEnabled(true);
            settings.setLoadsImagesAutomatically(true);

            webView.setWebViewClient(new BrowserWebViewClient());
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            ViewGroup layout = findViewById(R.id.WebBrowserContainer);
            layout.addView(webView, params);

        }catch (Exception exc){
            exc.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // The null check covers a setupViews that threw before webView was assigned.
        if (webView != null) {
            webView.destroy();
        }
        if (instance == this) {
            instance = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void showProgress(final String message) {
        // Both progress helpers post to the UI thread, so they can be called from the
        // WebViewClient callbacks.
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }


    private void hideProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            showProgress("Loading...");
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            hideProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every branch ends in the return of true below, so the WebView never follows a link
            // by itself.
            Log.d(logTag, "## shouldOverrideUrlLoading..."+url);
            if (url.startsWith("play:")) {
                try {
                    // For example "play:com.example.game?ref=x" loses the prefix and everything
                    // from the question mark on, leaving the package "com.example.game", whose
                    // launcher intent is started.
                    String packName = url.replace("play:","");
                    packName = packName.split("[?]")[0];
                    Intent i = getPackageManager().getLaunchIntentForPackage(packName);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(i);
                }catch (Exception exc){
                    // A package that is not installed gives a null launch intent, so addCategory
                    // throws and the exception is only logged.
                    Log.d(logTag, "The game was not found on the device, proceeding to download page");
                }
            }else if (!url.startsWith("market://")) {
                webView.loadUrl(url);
            }else {
                SysHelper.openMarketStore(url);
            }
            return true;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // errorText is changed on the UI thread; once shown it stays visible, since nothing
            // here hides it again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Error: " + description);
                }
            });
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Delegating to super keeps the WebView's default handling of certificate errors.
            super.onReceivedSslError(view, handler, error);
        }

        }



}
