package com.fenvatec.release.beta;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;
import java.util.Random;
import unnamed.PlaybackListener;
import unnamed.BaseActivity;
import unnamed.PlayBillingHelper;
import unnamed.ManagedAlertDialog;
import unnamed.LoopEngine;
import unnamed.PlaybackStatus;
import unnamed.UserStatus;
import unnamed.InterstitialAdController;
import unnamed.PlayerCallbacks;
import unnamed.MergeListener;
import unnamed.OnLayoutListener;
import unnamed.AllButtonsListener;
import unnamed.BannerAdListener;
import unnamed.ActionBarHelper;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FullscreenActivity extends BaseActivity implements PlaybackListener,MoPubInterstitial
		.InterstitialAdListener, PlayerCallbacks, MergeListener, OnLayoutListener, AllButtonsListener {


    public static int trackCount = 6;
    public static Bitmap[] trackBitmaps;

    /**
     * Built once at class load from the external storage root and ending with a separator, so file
     * names can be appended directly.
     */
    public static final String beatsDirectory =
        Environment.getExternalStorageDirectory() + java.io.File.separator + "Beats" + java.io.File
            .separator;

    public static final String soundsDirectory =
        Environment.getExternalStorageDirectory() + java.io.File.separator + "Sounds" + java.io
            .File.separator;

    public static String pendingFilePath = null;
    public static int sdkVersion = Build.VERSION.SDK_INT;
    protected int actionBarHeight;
    private InterstitialAdController interstitialAdController;
    private LoopEngine trackManager;
    private PlaybackStatus adScheduler;
    private Handler handler;
    private AdView bannerAd;
    private AlertDialog.Builder alertBuilder;
    private AlertDialog alertDialog;
    private FrameLayout[] positionOverlays;
    private TextView[] hintViews;

    private UserStatus preferences;

    private int adChoice;
    private PlayBillingHelper billingHelper;
    static public Typeface typefaceBold;
    static public Typeface typefaceLight;
    public static Bitmap[] finalBitmaps;
    public static Context appContext;
    ViewTreeObserver layoutObserver;
    PendingIntent pendingIntent;

    protected ActionBarHelper actionController;
    private final int constantFirst;
    private final int constantSecond;
    private final int constantThird;
    private final int constantFourth;
    File currentFile;
    View.OnDragListener dragListener;

    /**
     * Each track owns six hint views at itemIndex * 6 + 0..5, and one more lights per 0.20 of
     * volume. For example, volume 0.45 lights views 0 to 2 and leaves 3 to 5 dark. A negative
     * volume lights none and 1.00 or more lights all six. A NaN volume matches no branch, so only
     * the overlay colour changes.
     */
    private void updateVolumeLights2(final int itemIndex, final int isPlaying) {
        float volume;
        volume = trackManager.getVolume(itemIndex);

        Log.i("FullscreenActivity", "FullscreenActivity "+"updateVolumeLights() " + "is " +
                "called for track " + itemIndex + " with volume " + volume + " isPlaying " +
                    isPlaying);
        // Only the value 2 gets the red overlay and the bright blues. Every other value takes the
        // grey branch with darker blues on black.
        if (isPlaying == 2)
            {
            positionOverlays[itemIndex].setBackgroundColor(colorFor(R.color.s_red));
            if (volume < 0) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            } else if (volume < 0.20f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            } else if (volume < 0.40f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            } else if (volume < 0.60f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            } else if (volume < 0.80f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            } else if (volume < 1.00f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            }  else if (volume >= 1.00f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_3));
            }
        } else //grey
            {
            positionOverlays[itemIndex].setBackgroundColor(colorFor(R.color.s3_grey_8));
            if (volume < 0) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume < 0.20f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume < 0.40f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume < 0.60f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume < 0.80f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume < 1.00f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume >= 1.00f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
            }
        }
    }

    /**
     * M is the cut-off between the older Resources.getColor path and ContextCompat. The
     * ContextCompat path needs appContext set first.
     */
    @SuppressLint("NewApi")
    private int colorFor(int resNb) {
        return sdkVersion < Build.VERSION_CODES.M? getResources().getColor(resNb)
            :ContextCompat.getColor(appContext, resNb);
    }


    /**
     * Returns true without adding any items.
     */
    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        Log.i("FullscreenActivity", "onCreateOptionsMenu()");
        return true;
    }

    /**
     * Debuggable builds never reach the billing flow; they only get a notice.
     */
    @SuppressWarnings("deprecation")
    public void checkProFeatures2(final int which) {
        Log.i("FullscreenActivity", "FullscreenActivity checkProFeatures() items " + which);
        boolean isDebuggable = false;
        // A non-zero result means FLAG_DEBUGGABLE is set in the application flags.
        int applicationFlags = getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;

        if (applicationFlags != 0)
            isDebuggable = true;
        if (isDebuggable) {
            Log.i("FullscreenActivity", "FullscreenActivity checkProFeatures() isDebuggable!");
            final ManagedAlertDialog alertBuilder = new ManagedAlertDialog(appContext);

            alertBuilder.setTitle("Sorry!");
            alertBuilder.setMessage("this is not posible when Debuggable!");
            alertBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            // Only the debuggable notice ignores touches outside the dialog. The offline notice
            // can be dismissed that way.
            alertBuilder.setCanceledOnTouchOutside(false);
            alertBuilder.show();
        } else if (isOnline()) {
            Log.i("FullscreenActivity", "FullscreenActivity checkProFeatures() is Online!");
            // Created on first use and then reused for every later purchase attempt.
            if (billingHelper == null)
                billingHelper= new PlayBillingHelper(this);

            // On each attempt this runs before startPurchase.
            billingHelper.createLicenceKey2();

            billingHelper.startPurchase(which);
        } else {
            Log.i("FullscreenActivity", "FullscreenActivity checkProFeatures() is NOT Online!");
            //can not access internet
            final ManagedAlertDialog alertBuilder = new ManagedAlertDialog(appContext);
            alertBuilder.setTitle("Sorry!");
            alertBuilder.setMessage("There seems to be no " + "Internet Connection!");
            alertBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface
                    .OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            alertBuilder.show();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context
            .CONNECTIVITY_SERVICE);
        // Returns null when no network is active, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context
            .CONNECTIVITY_SERVICE);
        // Only Wi-Fi is considered. A connected mobile network still returns false.
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null && netInfo.isConnected()) { return true; }
        return false;
    }

    /**
     * Prepares the shared dialog builder for fresh use. The builder is created once with a dialog
     * theme and then reused.
     */
    private void resetAlertDialogBuilder2() {
        Log.i("FullscreenActivity", "FullscreenActivity resetAlertDialogBuilder()");
        if (alertBuilder == null) {
            Log.i("FullscreenActivity", "FullscreenActivity " +
                "resetAlertDialogBuilder() alertDialogBuilder was null");
            alertBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar));
        }

        // Closes any dialog still open from an earlier use and drops the reference, so only one
        // dialog is held at a time.
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog.dismiss();
            alertDialog = null;
            Log.i("FullscreenActivity", "FullscreenActivity " +
                "resetAlertDialogBuilder() listdialog was shown");
        }

        // Clears every field a previous caller may have set, so the next dialog does not inherit a
        // stale title, items or buttons.
        alertBuilder.setTitle(null).
            setMessage(null).
            setItems(null, null).
            setNegativeButton(null, null).
            setPositiveButton(null, null).
            setCancelable(true);
        Log.i("FullscreenActivity", "FullscreenActivity resetAlertDialogBuilder() END");
    }

    /**
     * itemNumber must be a valid index into both trackBitmaps and finalBitmaps. Empty slots are
     * skipped.
     */
    private void resetBitmaps2(int itemNumber) {
        Log.i("FullscreenActivity", "FullscreenActivity resetBitmaps() " + itemNumber);
        // Each bitmap is recycled before its slot is cleared, so its pixel memory is released
        // immediately rather than left for the garbage collector.
        if (trackBitmaps[itemNumber] != null)
            trackBitmaps[itemNumber].recycle();
        if (finalBitmaps[itemNumber] != null)
            finalBitmaps[itemNumber].recycle();

        trackBitmaps[itemNumber] = null;
        finalBitmaps[itemNumber] = null;
    }

    //ADS-----------------------------------------------------------------------------------------

    private void loadInterstitialAd2() {
        Log.i("FullscreenActivity", "FullscreenActivity loadInterstitialAd() ... ");
        // Only the parity of adChoice matters. If abs returns Integer.MIN_VALUE, which stays
        // negative, % 2 is still 0, so the AdMob branch is taken.
        adChoice = java.lang.Math.abs(new java.util.Random().nextInt());
        if ((adChoice % 2) == 0)
            loadAdMobInterstitialAd2();
        else
            loadMoPubInterstitialAd2();
    }

    private void showInterstitialAd2(final boolean isFromPlayCount) {
        Log.i("FullscreenActivity", "FullscreenActivity showInterstitialAd() ... ");
        // This reuses the adChoice chosen at load, so the network shown is the one that was
        // loaded. Before any load adChoice is 0, which selects AdMob.
        if ((adChoice % 2) == 0)
            showAdMobInterstitialAd2(isFromPlayCount);
        else
            showMoPubInterstitialAd2(isFromPlayCount);
    }

    /**
     * Only AdMob banners are shown; the random generator plays no part.
     */
    private void showBannerAd2() {
        Log.i("FullscreenActivity", "FullscreenActivity showBannerAd() ... ");
        final Random randomGenerator = new Random();
        showAdMobBannerAd2();
    }

    private void loadAdMobInterstitialAd2() {
        Log.i("FullscreenActivity", "FullscreenActivity loadAdMobInterstitialAd() ... ");
        ConnectivityManager connectionManager =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // The interstitial controller is created only on Wi-Fi. Otherwise the mode is set to 5 and
        // the function views are flipped instead.
        if (networkInfo.isConnected()) interstitialAdController = new InterstitialAdController();
        else {
            adScheduler.setGlobalMode(5);
            flipButtonFunctionViews2();
        }
    }

    private void showAdMobInterstitialAd2(boolean isFromPlayCount) {
        Log.i("FullscreenActivity", "FullscreenActivity showAdMobInterstitialAd() ... ");
        ConnectivityManager connectionManager =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo.isConnected()) {
            preferences.setWatchedAdForSeq(true);
            // Stored as whole minutes since the epoch. For example, 1,700,000,000,000 ms / 60,000
            // = 28,333,333, which fits in an int.
            long currentMin = System.currentTimeMillis() / (60 * 1000);
            //set as int of current minute
            preferences.setAdForSeqWatchedDate((int) currentMin);
            // This check only logs; the value has already been stored by then.
            if (currentMin > Integer.MAX_VALUE) {
                Log.e("FullscreenActivity", "FullscreenActivity" +
                    " showAdMobInterstitialAd() ...currentMin " + currentMin);
                Log.e("FullscreenActivity", "FullscreenActivity" +
                    " showAdMobInterstitialAd() ...Integer.MAX_VALUE " + Integer.MAX_VALUE);
            }

            interstitialAdController.showIfReady(true);

            // The global mode changes here only when the ad was triggered by the play count.
            if (isFromPlayCount) adScheduler.setGlobalMode(5);
        }
    }

    private void showAdMobBannerAd2() {
        Log.i("FullscreenActivity", "FullscreenActivity Runnable" + " showAdMobBannerAd()");
        // Once any banner click has been recorded, no banner is requested at all.
        if (!preferences.isAdWasClickedOnce()) {
            // After a 250 ms delay the work is posted to the UI thread, because it finds and
            // changes views.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Log.i("FullscreenActivity", "FullscreenActivity Runnable" +
                                " initAdView()");
                            bannerAd = (AdView) findViewById(R.id.adViewLayout);
                            // The view may be absent from the current layout, and then the whole
                            // setup is skipped.
                            if (bannerAd != null) {
                                bannerAd.setAdListener(new BannerAdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        Log.e("FullscreenActivity", "onAdClosed");
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        Log.e("FullscreenActivity", "FullscreenActivity" +
                                            " onAdFailedToLoad: ");
                                    }

                                    @Override
                                    public void onAdLeftApplication() {
                                        Log.i("FullscreenActivity", "FullscreenActivity" +
                                            " BannerAd onAdLeftApplication()  show() ");
                                        // Only the first click is recorded, so the stored date is
                                        // never overwritten.
                                        if (!preferences.isAdWasClickedOnce()) {
                                            preferences.setAdWasClickedOnce(true);
                                            //set as int of current day
                                            int dateNow = (int) (System.currentTimeMillis() / (60 * 60 * 24 * 1000));
                                            preferences.setAdWasClickedDate(dateNow);
                                            Log.i(
                                                "FullscreenActivity", "FullscreenActivity" +
                                                    " BannerAd onAdLeftApplication()  dateNow " +
                                                    dateNow);
                                        }
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        Log.d("FullscreenActivity", "onAdOpened");
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        Log.d("FullscreenActivity", "onAdLoaded");
                                        // In the code here, this is the only place the banner is
                                        // made visible, so it stays in its layout state until an
                                        // ad loads.
                                        bannerAd.setVisibility(View.VISIBLE);
                                    }
                                });

                                actionController = new ActionBarHelper.AdRequestBuilder()
                                    .setAdSize(ActionBarHelper.AD_SIZE_BANNER)
                                    .addTestDevice(
                                        "7D9AEDDE87B8534ED43E2F3EF9979F23")
                                    .addTestDevice(
                                        "3B24A61C17CC1315B4B8C806F5DFEDBE")
                                    .addTestDevice(
                                        "C155B5DD43E01915AF051151A89EC6A5")
                                    .build();
                                bannerAd.a(actionController);
                            }
                        }
                    });
                }
            }, 250);
        }
    }


    /**
     * A view animation that collapses a view's height to zero over the given duration.
     */
    public class HeightAnimation extends Animation {
        private int targetHeight;
        private View targetView;

        public HeightAnimation(View targetView, int duration, int targetHeight) {
            this.targetHeight = targetHeight;
            this.setDuration(duration);
            this.targetView = targetView;
        }

        @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The view shrinks from targetHeight down to 0. For example, with a target of 200 px
            // and an interpolated time of 0.25, the height is 150 px. The view must already have
            // layout params.
            targetView.getLayoutParams().height = (int) (targetHeight * (1 - interpolatedTime));
            // Changing LayoutParams.height alone does not re-measure the view, so a redraw and a
            // new layout pass are requested on every frame.
            targetView.invalidate();
            targetView.requestLayout();
        }

    }

    /**
     * Carries a track index into a runnable so it can be posted to another thread or handler.
     */
    class TrackStreamRunnable implements Runnable {

        int i;

        TrackStreamRunnable(int i) {
            this.i = i;
        }

        @Override public void run() {
            Log.i("FullscreenActivity", "FullscreenActivity: " + "RunnableWithParameterCalcBitmap"
                + "()  setTrackStreamArrayValue: " + i);
            // The track index is forwarded unchanged. Range checking is left to the track manager.
            trackManager.sendTrackStreamArray(i);
        }
    }

    class DeleteTempFilesRunnable implements Runnable {

        int i;

        DeleteTempFilesRunnable(int i) {
            this.i = i;
        }

        @Override public void run() {
            try {
                // Deletes "$temp-<i>.wav" in the app's external files directory, for example
                // "$temp-3.wav" for i = 3.
                String pathString =
                    appContext.getExternalFilesDir(null) + File.separator + "$temp";
                pathString = pathString + "-" + i + ".wav";
                final File file = new File(pathString);

                // Returns false when the file is already gone. Any exception is logged and never
                // propagates out of run().
                boolean isfileDeleted = file.delete();
                Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() deleted" + " " +
                    "$temp-" + i + ".wav" + " deleted: " + isfileDeleted);
            } catch (Exception ex) {
                Log.e("FullscreenActivity", "FullscreenActivity " + "deleteTempFiles ERROR " +
                    "while" + " deleting $temp-" + i + ".wav" + " File " + ex);
            }
        }
    }

    /**
     * Pairs a file with its modification time so lists of files can be sorted by age.
     */
    class FileByModifiedTime implements Comparable {
        public long lastModified;
        public File file;

        public FileByModifiedTime(final File file) {
            this.file = file;
            // The time is captured once at construction, so later changes to the file do not
            // reorder it. A file that does not exist reports 0.
            this.lastModified = file.lastModified();
        }

        /**
         * Explicit comparisons are used rather than subtracting and casting the long difference,
         * which could overflow an int. Sorting puts the oldest files first. Passing any other type
         * throws ClassCastException.
         */
        @Override public int compareTo(final Object another) {
            //return a negative integer, zero, or a positive integer as this object is less
            // than, equal to, or greater than the specified object.
            final long anotherlastModified = ((FileByModifiedTime) another).lastModified;
            return lastModified < anotherlastModified ? -1 : (lastModified == anotherlastModified ?
                0 : 1);
        }

    }

}
