/*
 * Opens More_Opt_Screen from the launcher's settings button and clicks each row, checking the
 * intent, dialog or toast it produces. Before each click, opened drains the queue of activities
 * the options screen started, so the intent it returns belongs to that row. Rows that open the
 * in-app browser are followed into Mera_Browser_Wala to read the URL its web view loaded. The
 * Facebook steps run login, share, a wall post and logout in that order, since each step depends
 * on the sign-in state the one before left.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.BrowsKaro.Mera_Browser_Wala;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.Facibaby.FbMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.MoreOverszz.More_Opt_Screen;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;

/** Job 6 and 30: the launcher's settings button → the options screen, each row doing its job. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {
    /**
     * The app's package, which the rate row's store link must name.
     */
    static final String PKG = "syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera";

    @Test
    public void everyRowDoesItsJob() throws Exception {
        Meri_Main_Launcher_Activity launcher = AppRun.launch(null).get();
        launcher.findViewById(R.id.settingsButton).performClick();
        More_Opt_Screen options = Robolectric.buildActivity(More_Opt_Screen.class, shadowOf(launcher).getNextStartedActivity()).setup().get();

        // pages, store and mail
        assertEquals("https://www.facebook.com/", opened(options, R.id.lytFacebookLike).getDataString());
        assertEquals("https://plus.google.com/", opened(options, R.id.lytPlusLike).getDataString());
        assertEquals("market://details?id=" + PKG, opened(options, R.id.lytRate).getDataString());
        // Feedback goes through a chooser that wraps a mail intent, so the address and subject are
        // read from the wrapped intent.
        Intent chooser = opened(options, R.id.lytFeedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Makeup Editor support", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // terms and privacy open the in-app browser on their pages
        assertEquals("file:///android_asset/data/notices.html", browse(opened(options, R.id.lytTermsUse)));
        assertEquals("https://app-policy.example/2019/04/privacy-policy.html", browse(opened(options, R.id.lytPrivacyPolicy)));

        // about and help tips dialogs, each closed by its button; add logo toasts
        options.findViewById(R.id.btnAbout).performClick();
        closes(ShadowDialog.getLatestDialog(), R.id.btnClose);
        options.findViewById(R.id.lytHelpTips).performClick();
        closes(ShadowDialog.getLatestDialog(), 2131230832);
        options.findViewById(R.id.lytAddLogo).performClick();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        // Facebook: login fills the labels, share posts, logout resets them
        TextView name = options.findViewById(R.id.txtAuthorName);
        TextView login = options.findViewById(R.id.btnLoginFacebook);
        View share = options.findViewById(R.id.btnShareFacebook);
        assertEquals("Login", login.getText().toString());
        assertEquals(View.GONE, share.getVisibility());
        login.performClick();
        // The label changes later than the click returns, so it is polled until it reads Logout.
        AppRun.waitFor(() -> "Logout".equals(login.getText().toString()));
        assertEquals("Local User", name.getText().toString());
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertEquals("Shared Successfully", ShadowToast.getTextOfLatestToast());
        // a post to a friend's wall waits for the publish permission, then goes out
        FbMgr.postToFriendsWall("100000000000002", "Hello");
        AppRun.waitFor(() -> "Invited Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // While signed in, the same button signs out, and the name label and share button go back
        // to their first state.
        login.performClick();
        assertFalse(FbMgr.isSignedIn());
        assertEquals("Login", login.getText().toString());
        assertEquals("Facebook", name.getText().toString());
        assertEquals(View.GONE, share.getVisibility());
    }

    /**
     * The empty loop pops each start already queued, so the single read after the click returns
     * this row's intent, or null if the click started nothing.
     */
    private static Intent opened(More_Opt_Screen options, int row) {
        while (shadowOf(options).getNextStartedActivity() != null) ;
        options.findViewById(row).performClick();
        return shadowOf(options).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets the in-app browser, then builds that activity from it. It
     * returns the last URL loaded into the web view, which is the container's first child.
     */
    private static String browse(Intent intent) {
        assertEquals(Mera_Browser_Wala.class.getName(), intent.getComponent().getClassName());
        Mera_Browser_Wala browser = Robolectric.buildActivity(Mera_Browser_Wala.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.WebBrowserContainer)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void closes(Dialog dialog, int button) {
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }
}
