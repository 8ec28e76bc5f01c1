/*
 * Builds a screen of links for Facebook like and login, rating, help, about, feedback mail and the
 * legal pages, and wires each link to a click listener in initLayout. Several sections are hidden
 * when the screen is built, by setting their views to GONE. The Facebook block takes its starting
 * state from FbMgr. It is refreshed by updateFacebookState after a login result reaches
 * onActivityResult or the auth listener registered in onResume. The static instance field lets the
 * anonymous listeners reach the live screen, and it is cleared when the screen is destroyed.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.MoreOverszz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.R;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.BrowsKaro.Mera_Browser_Wala;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.Facibaby.FbMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AdsMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppShare;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.SysHelper;

public class More_Opt_Screen extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy, so it points at the live screen. Every toast and
     * intent below uses it.
     */
    public static More_Opt_Screen instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Meri_Main_Launcher_Activity", "## onCreate ...");
        setContentView(R.layout.act_more_opts);

        // Assigned before the layout is wired; the listeners built there read instance only when
        // clicked, so by then it points at this screen.
        instance = this;
        initLayout();
    }

    /**
     * Initiate layout elements before loading data
     */
    public void initLayout() {
        Log.d("Meri_Main_Launcher_Activity", "## initLayout ... ");

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        View btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // section channel
        View lytFacebookLike = findViewById(R.id.lytFacebookLike);
        lytFacebookLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SysHelper.showFacebookLike();
            }
        });

        View lytPlusLike = findViewById(R.id.lytPlusLike);
        lytPlusLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SysHelper.showGPlusLike();
            }
        });
        View lytSubscribe = findViewById(R.id.lytSubscribe);
        final View txtAuthorNameBook = findViewById(R.id.txtAuthorNameBook);
        View btnLoginBook = findViewById(R.id.btnLoginBook);
        View btnShareBook = findViewById(R.id.btnShareBook);
        // These subscribe and book views are hidden and get no listeners, so they stay off the
        // screen while it lives.
        lytSubscribe.setVisibility(View.GONE);
        txtAuthorNameBook.setVisibility(View.GONE);
        btnLoginBook.setVisibility(View.GONE);
        btnShareBook.setVisibility(View.GONE);

        View lytLoginFacebook = findViewById(R.id.lytLoginFacebook);
        final TextView txtAuthorName = (TextView) findViewById(R.id.txtAuthorName);
        final Button btnLogin = (Button) findViewById(R.id.btnLoginFacebook);
        final View btnShare = findViewById(R.id.btnShareFacebook);

        // The label, button text and Share visibility are read from FbMgr once, here; later
        // changes come from the click handler below or from updateFacebookState.
        lytLoginFacebook.setVisibility(View.VISIBLE);
        if (FbMgr.isSignedIn()) {
            txtAuthorName.setText(FbMgr.getUserName());
            btnLogin.setText("Logout");

            btnShare.setVisibility(View.VISIBLE);
        } else {
            txtAuthorName.setText("Facebook");
            btnLogin.setText("Login");

            btnShare.setVisibility(View.GONE);
        }

        btnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login and logout both need a connection; without one a toast is shown and
                // neither FbMgr nor the views change.
                if (!SysHelper.hasInternet()) {
                    Toast.makeText(instance, "No Internet connection",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Logout resets the views at once, but login only starts the flow; the views
                // change when the result arrives through onActivityResult or onAuthSuccess.
                if (FbMgr.isSignedIn()) {
                    FbMgr.signOut();

                    txtAuthorName.setText("Facebook");
                    btnLogin.setText("Login");
                    btnShare.setVisibility(View.GONE);
                } else {
                    FbMgr.startAuthor();
                }
            }
        });

        btnShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sharing has the same connection check; its outcome comes back as a toast from
                // onPostResult in the listener set in onResume.
                if (!SysHelper.hasInternet()) {
                    Toast.makeText(instance, "No Internet connection",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                FbMgr.shareOnWall("Makeup Editor- Beauty Camera",
                        "https://play.google.com/store/apps/details?id=syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera");
            }
        });

        // Section others

        View lytCountryFanpage = findViewById(R.id.lytCountryFanpage);
        View txtCountryFanpage = findViewById(R.id.txtCountryFanpage);
        View btnLoginFanpage = findViewById(R.id.btnLoginFanpage);
        // The fanpage row, its text and its button are hidden the same way as the subscribe
        // section above.
        lytCountryFanpage.setVisibility(View.GONE);
        txtCountryFanpage.setVisibility(View.GONE);
        btnLoginFanpage.setVisibility(View.GONE);

        View lytAbout = findViewById(R.id.btnAbout);
        lytAbout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showAboutDialog();
            }
        });

        View lytHelpTips = findViewById(R.id.lytHelpTips);
        lytHelpTips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help dialog is built by the launcher's static method, with this screen as
                // its context.
                Meri_Main_Launcher_Activity.showHelpTipsDialog(instance);
            }
        });

        View lytRate = findViewById(R.id.lytRate);
        lytRate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SysHelper.openMarketStore("market://details?id=syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera");
            }
        });

        View lytMoreApps = findViewById(R.id.lytMoreApps);
        lytMoreApps.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        View lytFeedback = findViewById(R.id.lytFeedback);
        lytFeedback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception while building the mail intent or starting the chooser is caught
                // and printed, so a tap that finds no handler does not end the screen.
                try {
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{"feedback@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "Makeup Editor support");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "...");
                    instance.startActivity(Intent.createChooser(emailIntent,
                            "Send Message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        View lytTermsUse = findViewById(R.id.lytTermsUse);
        lytTermsUse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The terms and privacy rows open the same browser screen and differ only in the
                // value passed under the WebUrl key.
                Intent intent = new Intent(instance, Mera_Browser_Wala.class);
                intent.putExtra(
                        "WebUrl",
                        "LegalNotices");
                startActivity(intent);
            }
        });

        View lytPrivacyPolicy = findViewById(R.id.lytPrivacyPolicy);
        lytPrivacyPolicy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, Mera_Browser_Wala.class);
                intent.putExtra(
                        "WebUrl",
                        "PrivacyPolicy");
                startActivity(intent);
                if (!Meri_Main_Launcher_Activity.isGold()) {
                    Log.showMsg("Shared reset!");

                    // reset share session
                    AppShare.resetShared();
                }
            }
        });

        // add logo
        View lytAddLogo = findViewById(R.id.lytAddLogo);
        lytAddLogo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Toast.makeText(instance, "Done", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Show dialog about for user information options
     */
    public void showAboutDialog() {
        Log.d("Meri_Main_Launcher_Activity", "## showAboutDialog ... ");
        // Full-screen, untitled dialog built fresh on each call; its own close button dismisses
        // it.
        final Dialog aboutDialog = new Dialog(this,
                R.style.Theme_Black_NoTitleBar);
        aboutDialog.setContentView(R.layout.about_dialog);

        View btnDialogClose = aboutDialog
                .findViewById(R.id.btnClose);
        btnDialogClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                aboutDialog.dismiss();
            }
        });

        aboutDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points at this screen, so a newer screen that
        // has already taken the field keeps it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Meri_Main_Launcher_Activity", "### onStart().....");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Meri_Main_Launcher_Activity", "### onPause().....");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Meri_Main_Launcher_Activity", "### onResume().....");

        // FbMgr's context and listener are set again on every resume. The gallery screen also
        // calls FbMgr.setContext, so without this, callbacks could go to another screen.
        FbMgr.setContext(instance);
        FbMgr.setAuthListener(new FbMgr.AuthListener() {

            @Override
            public void onAuthSuccess(String username) {
                Toast.makeText(instance, "Welcome " + username,
                        Toast.LENGTH_SHORT).show();

                // After a successful login the views are refreshed from FbMgr, in the same way as
                // after onActivityResult.
                updateFacebookState();
            }

            @Override
            public void onAuthError(String error) {
                Toast.makeText(instance, "Login Failed", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onPostResult(boolean success, String message) {
                Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
            }
        });

        // banner ad
        ViewGroup bannerBottom = (ViewGroup) findViewById(R.id.bannerContainer);
        // The banner is placed into bannerContainer again on every resume, not once in onCreate.
        AdsMgr.showAdsBanner(instance, bannerBottom);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent intent) {
        Log.d("Meri_Main_Launcher_Activity", "# onActivityResult");
        // Only this request code is passed to FbMgr and followed by a refresh; any other code
        // reaches default and nothing happens.
        switch (requestCode) {
            // Facebook login request code
            case 64206:
                FbMgr.onActivityResult(requestCode, resultCode, intent);
                updateFacebookState();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when FbMgr reports a signed-in user: it fills in the name, sets the button to
     * Logout and shows Share. When signed out it leaves the views as they are, relying on the
     * logout click to have reset them. Views are looked up by id on each call, and any exception
     * is caught and printed.
     */
    public void updateFacebookState() {
        try {
            if (FbMgr.isSignedIn()) {
                ((TextView) findViewById(R.id.txtAuthorName))
                        .setText(FbMgr.getUserName());

                Button btnLogin = (Button) findViewById(R.id.btnLoginFacebook);
                btnLogin.setText("Logout");

                View btnShare = findViewById(R.id.btnShareFacebook);
                btnShare.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
