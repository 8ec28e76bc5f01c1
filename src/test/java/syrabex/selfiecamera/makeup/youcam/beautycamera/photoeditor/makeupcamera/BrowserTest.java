/*
 * Drives the in-app browser through the app's own navigation: the launcher's settings button
 * starts More_Opt_Screen, and its terms row starts Mera_Browser_Wala. Each started intent is
 * popped from Robolectric's shadow and built into a real activity, so every screen gets the extras
 * its caller set. The test then acts as the web engine by calling the installed WebViewClient's
 * callbacks directly. It checks that the progress bar and error text react, that ordinary links
 * reload in the same WebView, and that a play: link starts the launcher activity registered in the
 * shadow package manager.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.BrowsKaro.Mera_Browser_Wala;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.MoreOverszz.More_Opt_Screen;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;

/** Job 31: the in-app browser, opened from the options' terms row: page, progress, error text, play: links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {
    @Test
    public void pageProgressErrorsAndPlayLinks() throws Exception {
        Meri_Main_Launcher_Activity launcher = AppRun.launch(null).get();
        launcher.findViewById(R.id.settingsButton).performClick();
        // getNextStartedActivity returns the intent that the settings click queued, and building
        // from it starts the options screen as a real launch would.
        More_Opt_Screen options = Robolectric.buildActivity(More_Opt_Screen.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        options.findViewById(R.id.lytTermsUse).performClick();
        Mera_Browser_Wala browser = Robolectric.buildActivity(Mera_Browser_Wala.class, shadowOf(options).getNextStartedActivity()).setup().get();
        // The WebView is taken as the container's first child, not by id, so the cast depends on
        // index 0 holding it.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.WebBrowserContainer)).getChildAt(0);
        assertEquals("Legal Notices", ((TextView) browser.findViewById(R.id.TitleText)).getText().toString());
        String page = "file:///android_asset/data/notices.html";
        // The shadow records loadUrl calls instead of rendering them, so this checks which page
        // the browser asked for: the bundled notices asset.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // open throws if the asset is absent, so this proves the page named by the URL exists in
        // the app's assets.
        browser.getAssets().open("data/notices.html").close();

        // the web engine's calls: progress while loading, then an error
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric fires no page events of its own, so the callbacks are called in the order a
        // real load gives them: started, finished, then an error.
        View progress = browser.findViewById(R.id.ProgressBar);
        TextView error = browser.findViewById(R.id.ErrorText);
        client.onPageStarted(web, page, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, page);
        assertEquals(View.GONE, progress.getVisibility());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://down.example/");
        assertEquals(View.VISIBLE, error.getVisibility());
        // The shown text is the error description with "Error: " in front.
        assertEquals("Error: net::ERR_NAME_NOT_RESOLVED", error.getText().toString());

        // links: a web link loads in place, a play: link opens the app it names
        client.shouldOverrideUrlLoading(web, "https://example.com/more.html");
        // A plain https link must be loaded into this same WebView and not handed to another app.
        assertEquals("https://example.com/more.html", shadowOf(web).getLastLoadedUrl());
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        ShadowPackageManager pm = shadowOf(browser.getPackageManager());
        // The target app exists only in the shadow package manager, as one activity with a
        // MAIN/LAUNCHER filter, so the package has a launchable main activity.
        pm.addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, filter);
        // The query after the package name must not stop the match, because the component started
        // is still the game's Main.
        client.shouldOverrideUrlLoading(web, "play:com.example.game?from=news");
        assertEquals(game, shadowOf(browser).getNextStartedActivity().getComponent());
    }
}
