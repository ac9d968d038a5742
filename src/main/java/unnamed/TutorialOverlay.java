/*
 * Chooses, loads and shows interstitial and banner ads for an activity, using AdMob and MoPub.
 * loadInterstitialAd draws a random number into adChoice and loads from one network.
 * showInterstitialAd reads the same adChoice to show from that network, so it depends on a load
 * having run first. AdMob interstitials need a Wi-Fi connection and store a watched flag and
 * minute in the UserStatus instance. The banner is requested after 250 ms unless a banner click
 * was already stored, and a MoPub ad asked for before it loaded is shown by the listener through
 * showWhenReady.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.fenvatec.release.beta.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Random;

/**
 * Shows ads (AdMob + MoPub) in the app.
 */
public class TutorialOverlay {

    private Context context;
    private Activity activity;
    private PlaybackStatus playbackStatus;
    private UserStatus adPreferences;

    /**
     * Set when a MoPub show is asked for before the ad is ready; onInterstitialLoaded reads it to
     * show the ad as soon as it loads.
     */
    private boolean showWhenReady;

    /**
     * Searched for the banner AdView in showAdMobBannerAd.
     */
    private View rootView;

    /**
     * Its parity picks the network: even means AdMob, odd means MoPub. It keeps the value from the
     * last loadInterstitialAd call.
     */
    private int adChoice;

    // banner ads
    private AdRequest adRequest;
    private AdView bannerView;

    // mopub
    private MoPubInterstitial moPubInterstitial;
    /**
     * Created in the constructor; it delays the banner request, and release clears its pending
     * posts.
     */
    private Handler handler;

    // admob
    private InterstitialAdController adMobInterstitial;

    public TutorialOverlay(Context context, View rootView) {
        this.context = context;
        // The cast throws ClassCastException unless the given context is an Activity, so both
        // fields refer to the same object.
        this.activity = (Activity) context;
        this.rootView = rootView;
        playbackStatus = PlaybackStatus.getInstance();
        adPreferences = UserStatus.getInstance();
        handler = new Handler();
    }


    public void loadInterstitialAd() {
        Log.i("Ads", "Ads loadInterstitialAd() ... ");

        Random random = new Random();
        // Example: nextInt() returning -7 gives 7, which is odd, so MoPub is loaded.
        // Math.abs(Integer.MIN_VALUE) stays negative but is even, so it selects AdMob.
        adChoice = Math.abs(random.nextInt());
        if (adChoice % 2 == 0) {
            loadAdMobInterstitialAd();
        } else {
            loadMoPubInterstitialAd();
        }
    }

    public void showInterstitialAd() {
        Log.i("Ads", "Ads showInterstitialAd() ... ");

        // Uses adChoice from the last load. Before any load it is 0, so AdMob is chosen.
        if (adChoice %2 == 0){
            showAdMobInterstitialAd();
        } else {
            showMoPubInterstitialAd();
        }
    }

    public void showBannerAd() {
        Log.i("Ads", "Ads showBannerAd() ... ");

        showAdMobBannerAd();
    }


    /** load&show AdMob interstitial  ***/
    public boolean loadAdMobInterstitialAd() {
        Log.i("Ads", "Ads loadAdMobInterstitialAd() ... ");
        // Returns true only when Wi-Fi is connected and a new controller was created; that
        // controller replaces any earlier one.
        boolean adLoaded = false;

        // check if connected to Wi-Fi
        ConnectivityManager conectionManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi.isConnected()) {

            // create interstitial
            adMobInterstitial = new InterstitialAdController();
            adLoaded = true;
        } else {
            playbackStatus.setGlobalMode(5);
        }
        return adLoaded;
    }

    public void showAdMobInterstitialAd() {
        Log.i("Ads", "Ads showAdMobInterstitialAd() ... ");

        // ads only if connected to Wi-Fi
        ConnectivityManager conectionManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // With Wi-Fi connected, the watched flag and minute are stored before the controller
            // check, so they are stored even if no AdMob interstitial was loaded.
            if (wifi.isConnected()) {

                // show interstitial
                adPreferences.setWatchedAdForSeq(true);
                // Whole minutes since the Unix epoch, for example 120000 ms gives 2.
                long currentMin = System.currentTimeMillis() / (1000 * 60);
                adPreferences.setAdForSeqWatchedDate((int) (currentMin));

                if (currentMin > Integer.MAX_VALUE) {
                    Log.e("Ads", "Ads showAdMobInterstitialAd() ...currentMin " + (currentMin));
                    Log.e("Ads", "Ads showAdMobInterstitialAd() ...Integer.MAX_VALUE " + Integer.MAX_VALUE);
                }
                // Null when no load has run, or when the load found no Wi-Fi.
                if (adMobInterstitial != null) {
                    adMobInterstitial.showIfReady(true);
                }
            }
    }


    /*** load & show AdMob banner */
    public void showAdMobBannerAd() {

        Log.i("Ads","Ads Runnable showAdMobBannerAd()");

        // Once a banner click has been stored, later calls request no banner; onAdLeftApplication
        // below sets that flag.
        if (!adPreferences.isAdWasClickedOnce()) {

            // The request waits 250 ms on the handler and then runs through runOnUiThread, because
            // the AdView has to be touched on the UI thread.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Log.i("Ads", "Ads Runnable initAdView()");
                            // If the root view holds no view with this id, nothing is requested.
                            bannerView = (AdView) rootView.findViewById(R.id.adViewLayout);
                            if (bannerView != null) {
                                bannerView.setAdListener(new AdListener()
                                {

                                    @Override
                                    public void onAdClosed() {
                                        Log.e("Ads", "onAdClosed");
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        Log.e("Ads",
                                                "Ads"
                                                        + " onAdFailedToLoad: ");
                                    }


                                    // remembers the first click on the banner
                                    @Override
                                    public void onAdLeftApplication() {
                                        Log.i("Ads", "Ads BannerAd onAdLeftApplication()  show() ");
                                        // Only the first click is stored, so the stored date stays
                                        // that of the first click.
                                        if (!adPreferences.isAdWasClickedOnce()) {
                                            adPreferences.setAdWasClickedOnce(true);
                                            // Whole days since the Unix epoch, for example
                                            // 172800000 ms gives 2; the interstitial stores
                                            // minutes instead.
                                            int dateNow = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
                                            adPreferences.setAdWasClickedDate(dateNow);
                                            Log.i("Ads", "Ads BannerAd onAdLeftApplication()  dateNow " + dateNow);
                                        }
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        Log.d("Ads", "onAdOpened");
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        Log.d("Ads","onAdLoaded");
                                        // The banner becomes visible only after an ad has loaded
                                        // into it.
                                        bannerView.setVisibility(View.VISIBLE);
                                    }
                                });

                                // The emulator and the listed devices are registered as test
                                // devices, which receive test ads instead of live ones.
                                adRequest = new AdRequest.Builder()
                                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                                        //the test devices
                                        .addTestDevice("7D067F5C1D0A7C24CB9BCC9580A24932")
                                        .addTestDevice("B902C82AEE85557713814822B317160B")
                                        .addTestDevice("F4CA26C9B2DA624CD072B872E838A660")
                                        .addTestDevice("3B644B0900CE653368864359F71C079E")
                                        .addTestDevice("C159BB3E00ECDAB05CDE074E6CDECA50")
                                        .build();

                                bannerView.a(adRequest);
                            }
                        }
                    });
                }

            }, 250);
        }
    }


    /** MoPub interstitial 1st part ***/
    public void loadMoPubInterstitialAd() {
        Log.i("Ads", "Ads loadMoPubInterstitialAd() ");

            // load/initialize ad
            Log.i("Ads", "Ads loadMoPubInterstitialAd() MoPub interstitial.load()...  ");

                    // Each call creates a new MoPubInterstitial that replaces the earlier
                    // reference; the shared listener field receives its load result.
                    moPubInterstitial = new MoPubInterstitial(activity, "YOUR_MOPUB_AD_UNIT_ID");
                    moPubInterstitial.setInterstitialAdListener(moPubListener);
                    moPubInterstitial.load();
    }

    /** MoPub interstitial 2nd part ***/
    public boolean showMoPubInterstitialAd() {
        Log.i("Ads" , "Ads showMoPubInterstitialAd() ...  ");

        // A ready ad is shown now. Otherwise showWhenReady lets onInterstitialLoaded show it once
        // it loads.
        if (moPubInterstitial != null && moPubInterstitial.isReady()) {
            Log.i("Ads", "Ads showMoPubInterstitialAd() show() ");
            showWhenReady = false; // Done, don't show this ad again.
            moPubInterstitial.show();
        } else {
            Log.e("Ads","Ads showMoPubInterstitialAd() show() but was not ready!!! ");
            showWhenReady = true;  // Wait until ready.
        }
        // Returns false on both paths.
        return false;
    }


    public void release() {
        Log.i("Ads","Ads destroy() ");
        // After release, any method that uses context, activity, handler or the status objects
        // meets a null reference.
        context    = null;
        activity   = null;
        playbackStatus    = null;
        adPreferences    = null;
        handler.removeCallbacksAndMessages(null); // a banner still to come would find no activity
        handler = null;
    }

    /**
     *  Monitors interstitial ad state and response.
     */
    private MoPubInterstitial.InterstitialAdListener moPubListener = new MoPubInterstitial.InterstitialAdListener() {

        // Shows the ad only if a show was asked for earlier; otherwise the loaded ad waits for
        // showMoPubInterstitialAd. It checks the moPubInterstitial field rather than the callback
        // argument.
        @Override
        public void onInterstitialLoaded(final MoPubInterstitial interstitial) {
            Log.i("Ads" ,"Ads loadMoPubInterstitialAd() MoPub onInterstitialLoaded OK  ");
            // Show the ad immediately if it was requested before it was ready.
            if(showWhenReady) {
                if (moPubInterstitial != null && moPubInterstitial.isReady()) {
                    Log.i("Ads", "Ads showMoPubInterstitialAd() show() ");
                    showWhenReady = false;
                    moPubInterstitial.show();
                }
            }
        }

        @Override
        public void onInterstitialFailed(final MoPubInterstitial interstitial, final MoPubErrorCode errorCode) {

            // Failures are only logged. showWhenReady stays set, so a later successful load would
            // still show its ad.
            Log.e("MoPub", "Interstitial load failed: " + errorCode);
        }

        @Override public void onInterstitialShown(final MoPubInterstitial interstitial) {
            Log.i("Ads", "Ads showMoPubInterstitialAd() is shown! ");
        }
        // Clicks and dismissals need no handling here.
        @Override public void onInterstitialClicked(final MoPubInterstitial interstitial) { }
        @Override public void onInterstitialDismissed(final MoPubInterstitial interstitial) { }
    };


}
