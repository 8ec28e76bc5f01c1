package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.AdsManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Holds one Facebook and one AdMob interstitial. Only the AdMob one is shown by showInterstitial, and
 * only when the "AdsNO" preference allows ads.
 */
public class Meri_Add_Wali_Class {
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private Context mContext;
    private InterstitialAd mFBinterstitialAd;
    private static final String TAG = "FBads";
    Boolean adsEnabled;

    public Meri_Add_Wali_Class(Context context) {
        mContext = context;
        // The "value" flag is read once here, so changing the preference later has no effect on an
        // instance that already exists.
        SharedPreferences sp = mContext.getSharedPreferences("AdsNO",Context.MODE_PRIVATE);
        // Ads stay on unless the flag has been stored as false.
        adsEnabled=sp.getBoolean("value",true);


///// FB
        // Instantiate an InterstitialAd object.
        mFBinterstitialAd = new InterstitialAd(mContext,  "YOUR_FACEBOOK_PLACEMENT_ID");

        // Set a listener to get notified on changes or when the user interacts with the
        // ad
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        mFBinterstitialAd.setAdListener(interstitialAdListener);

        // The Facebook ad starts loading as soon as the object is built. showFacebookInterstitial shows it only
        // once isAdLoaded reports true.
        mFBinterstitialAd.loadAd();



////////// AdMod
        if (mInterstitialAd == null) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(mContext);

                mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

            // The first load is requested before the listener is attached, so the callbacks for
            // that first request go to no listener.
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // After a failed load it requests again straight away, with no delay and no
                    // limit on retries.
                    requestNewInterstitial();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    // Once the ad is closed it is used up, so a fresh one is loaded for the next
                    // call.
                    requestNewInterstitial();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }
            });
            // The toast is never shown because show() is not called.
            Toast.makeText(mContext, "requesting", Toast.LENGTH_SHORT);

        }
    }

    private void showFacebookInterstitial(){
        if (mFBinterstitialAd != null && mFBinterstitialAd.isAdLoaded()) {
            mFBinterstitialAd.show();
        } else {

            Log.d(TAG,"fb ad not showing");
        }
    }

    /**
     * If no ad is ready, this call shows nothing and only asks for another load, so the ad appears
     * at the next call at the earliest.
     */
    private void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .build();

        mInterstitialAd.loadAd(adRequest);


    }


    /**
     * Does nothing when the stored flag is false. Unboxing adsEnabled cannot fail here because the
     * constructor always assigns it.
     */
    public void showInterstitial(){
        if(adsEnabled==true)
        {
            displayInterstitial();

            Toast.makeText(mContext, "displaying", Toast.LENGTH_SHORT);

        }
    }



}
