/*
 * Manages AdMob ads through static state that every caller shares: one banner view, one
 * interstitial, counters and intervals read from a dash-separated config string, and loaders for
 * two kinds of native ad. init must run first, because it sets activity and restores the last
 * saved config. initGsAds then builds the banner and interstitial from that activity and starts
 * loading the interstitial. Screens and clicks are counted through showAdsInsters and
 * showClickAdsInsters, which decide when showAdmobInters runs on the UI thread. showAdsBanner
 * moves the single banner into whichever container asked last, and the native loaders inflate a
 * layout, fill it when the ad arrives and swap it into the given container.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;
import java.util.Random;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.R;

/**
 * All members are static, so getInstance only hands back an empty object and the state is the same
 * whatever instance is used.
 */
public class AdsMgr {
    public static AdsMgr instance = null;
    public static Activity activity = null;

    /**
     * Parsed from the first two config parts by setConfig; none of the methods shown here reads
     * these two values.
     */
    public static int days = 0;
    public static int delayDays = 0;
    /**
     * Number of counted screens before an interstitial may appear; the defaults hold until
     * setConfig parses a saved or new config.
     */
    public static int interstitialInterval = 4;
    public static int clickInterval = 9;
    /**
     * These two counters are raised by the show methods and reset to 0 whenever they trigger
     * showAdmobInters, which also bumps both of them when no ad is ready.
     */
    public static int clickCount = 0;
    public static int interstitialCount = 0;
    /**
     * The container that currently holds bannerView, remembered so the banner can be detached from
     * it before being added elsewhere.
     */
    public static ViewGroup bannerContainer = null;

    public static AdView bannerView = null;
    public static InterstitialAd interstitialAd = null;

    /**
     * Must be called before initGsAds or any show method, since those use activity or the restored
     * intervals.
     */
    public static void init(Activity act){
        AdsMgr.activity = act;
        // A null result means no config was saved yet, and the field defaults stay in effect.
        String config = PrefSave.getStr("Ads_Config");
        if(config != null){
            Log.d("AdsMgr", "# Load last ads config");
            setConfig(config);
        }
    }

    public static AdsMgr getInstance() {
        if (instance == null) {
            instance = new AdsMgr();
        }
        return instance;
    }

    /**
     * Expects "days-delayDays-interstitialInterval-clickInterval", for example "3-1-4-9". Extra
     * parts are ignored, and fewer than four parts leave every field untouched.
     */
    public static void setConfig(String cfg){
        try {
            String[] cfgs = cfg.split("-");
            if(cfgs != null && cfgs.length >= 4) {
                Log.d("AdsMgr", String.format("## ADS days=%s, b=%s, r=%s, c=%s... ", cfgs[0], cfgs[1], cfgs[2], cfgs[3]));
                // A failure inside the parsing is caught below, but fields assigned before the
                // failure keep their new values.
                days = AppUtil.parseInt(cfgs[0]);
                delayDays = AppUtil.parseInt(cfgs[1]);
                interstitialInterval = AppUtil.parseInt(cfgs[2]);
                clickInterval = AppUtil.parseInt(cfgs[3]);

                // Only a string that got this far is saved, so init restores the last config that
                // had at least four parts.
                PrefSave.setStr("Ads_Config", cfg);
            }
        }catch (Exception ex){ ex.printStackTrace(); }
    }

    /**
     * Depends on activity set by init; any exception is only printed, leaving bannerView or
     * interstitialAd null.
     */
    public static void initGsAds(String appId, String bannerId, String interstitialId){
        try {
            MobileAds.initialize(activity, appId);
            bannerView = new AdView(activity);
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId(bannerId);

            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(interstitialId);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Starts loading the next interstitial right after one closes, so a later
                    // showAdmobInters can find it loaded; the check avoids a second request while
                    // one is pending or ready.
                    if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    }
                }
            });

            // First load, so an interstitial can be ready before the first show.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * resid must inflate to a NativeContentAdView, or the cast throws and is caught below with
     * nothing shown.
     */
    public static void showNativeAdContent(
            final Activity activity
            , String adKey
            , int resid
            , final ViewGroup container) {
        try {
            // Inflated without a parent, so it stays detached until the loaded callback adds it to
            // container.
            final NativeContentAdView contentView = (NativeContentAdView) activity.getLayoutInflater().inflate(resid, null);
            AdLoader.Builder builder = new AdLoader.Builder(activity, adKey);
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    populateContentAdView(contentAd, contentView);
                    // The container is only cleared on success, so whatever it showed stays in
                    // place if loading fails.
                    container.removeAllViews();
                    container.addView(contentView);
                }
            });

            NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.showMsg("Failed to load native ad content: " + errorCode);
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as showNativeAdContent, but for app-install ads, whose layout must be a
     * NativeAppInstallAdView.
     */
    public static void showNativeAdInstall(
            final Activity activity
            , String adKey
            , int resid
            , final ViewGroup container) {
        try {

            final NativeAppInstallAdView installView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(resid, null);
            AdLoader.Builder builder = new AdLoader.Builder(activity, adKey);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    populateAppInstallAdView(appInstallAd, installView);
                    container.removeAllViews();
                    container.addView(installView);
                }
            });

            // Asks for video assets to start with sound on.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.showMsg("Failed to load native ad appinstall: " + errorCode);
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Thin entry point that currently always uses AdMob.
     */
    public static void showAdsBanner(Activity act, ViewGroup container){
        showAdmobBanner(act, container);
    }

    /**
     * With interstitialInterval 4, calls 1 to 4 show nothing. From count 5 each call has an even
     * chance, since nextInt(10) is even for 5 of 10 values. At count 7, above 4 + 4/2 = 6, a show
     * is forced.
     */
    public static void showAdsInsters(Activity act){
        interstitialCount++;
        Random rnd = new Random();
        if(interstitialCount > interstitialInterval && rnd.nextInt(10) % 2 == 0) {
            interstitialCount = 0;
            showAdmobInters(act);
        }

        // Only reached with a nonzero count when the random branch did not fire, so at most one
        // show happens per call.
        if(interstitialCount > (interstitialInterval + interstitialInterval/2)){
            interstitialCount = 0;
            showAdmobInters(act);
        }
    }

    /**
     * Same scheme for clicks; with clickInterval 9, chance shows start at count 10 and one is
     * forced at count 14, above 9 + 9/2 = 13.
     */
    public static void showClickAdsInsters(Activity act){
        clickCount++;
        Random rnd = new Random();
        if(clickCount > clickInterval && rnd.nextInt(10) % 2 == 0) {
            clickCount = 0;
            showAdmobInters(act);
        }

        if(clickCount > (clickInterval + clickInterval/2)){
            clickCount = 0;
            showAdmobInters(act);
        }
    }

    /**
     * Registers each child view with the ad view before setting text, so the SDK knows which views
     * are the headline, body and so on; the layout must contain all the contentad_ ids.
     */
    private static void populateContentAdView(NativeContentAd nativeContentAd,
                                              NativeContentAdView adView) {
        try {
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setImageView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            adView.setLogoView(adView.findViewById(R.id.contentad_logo));
            adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
            ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
            ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

            List<NativeAd.Image> images = nativeContentAd.getImages();

            // Only the first image is shown; an ad with no images leaves the image view as
            // inflated.
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }

            // The logo is optional and hidden when missing.
            NativeAd.Image logoImage = nativeContentAd.getLogo();

            if (logoImage == null) {
                adView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeContentAd);
        }catch (Exception ex){ ex.printStackTrace(); }
    }

    /**
     * Fills an app-install layout that must contain all the appinstall_ ids, choosing the media
     * view for video ads and the plain image view otherwise.
     */
    private static void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                                 NativeAppInstallAdView adView) {
        try {
            VideoController vc = nativeAppInstallAd.getVideoController();

            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    Log.d("AdsMgr", "Video playback has ended.");
                    super.onVideoEnd();
                }
            });

            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));

            ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAppInstallAd.getIcon().getDrawable());

            MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
            ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

            // Apps can check the VideoController's hasVideoContent property to determine if the
            // NativeAppInstallAd has a video asset.
            if (vc.hasVideoContent()) {
                // Only one of the two media slots is registered and the other is hidden, so the
                // layout needs both views.
                adView.setMediaView(mediaView);
                mainImageView.setVisibility(View.GONE);
                Log.d("AdsMgr", "Ad contains video asset: " + vc.getAspectRatio());
            } else {
                adView.setImageView(mainImageView);
                mediaView.setVisibility(View.GONE);

                // Reads the first image directly, so an ad without images throws here and the
                // catch skips the remaining steps, including setNativeAd.
                mainImageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
                Log.d("AdsMgr",  "Ad does not contain a video asset.");
            }

            // Optional assets are hidden when missing.
            if ( nativeAppInstallAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
            }

            if (nativeAppInstallAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
            }

            if (nativeAppInstallAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAppInstallAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            // Called last, after every asset view is registered and filled.
            adView.setNativeAd(nativeAppInstallAd);
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Runs on the UI thread because it changes the view hierarchy; needs bannerView from
     * initGsAds.
     */
    private static void showAdmobBanner(final Activity act, final ViewGroup container){
        Log.d("AdsMgr", "### showAdmobBanner().....");

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Empties the new container first and then detaches the banner from the old
                    // one, so the same AdView can be added here without still having a parent.
                    container.removeAllViews();
                    if(bannerContainer != null)
                        bannerContainer.removeAllViews();

                    bannerContainer = container;
                    // Forced visible, since the container may have been hidden while it had no
                    // banner.
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerContainer.addView(bannerView);


                    AdRequest adRequest = new AdRequest.Builder().build();
                    // A fresh request is made on every call, including when the banner only moved
                    // between containers.
                    bannerView.loadAd(adRequest);
                }catch (Exception ex){ ex.printStackTrace();}
            }
        });
    }

    /**
     * Shows the interstitial if it is ready; otherwise it requests one.
     */
    private static void showAdmobInters(final Activity act){
        Log.d("AdsMgr", "### showAdmobInters().....");
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strMsg = "Showing inters...";
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        strMsg += "OK!";
                    } else {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                        // When nothing was ready, both counters are raised once, so on the next
                        // counted call the thresholds are already met or closer, and the show is
                        // tried again soon.
                        interstitialCount++;
                        clickCount++;
                        strMsg += "NO!";
                    }

                    Log.showMsg(strMsg);
                }catch (Exception ex){ ex.printStackTrace(); }
            }
        });
    }
}
