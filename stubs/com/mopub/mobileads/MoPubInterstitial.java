// Stand-in for the MoPub SDK's MoPubInterstitial (com.mopub.mobileads), which is not served: a
// full-screen ad for one ad unit. No ad server is reachable from this build, so an ad never fills:
// load() reports NO_FILL to the listener, posted on the main looper, and the ad is never ready.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            Log.i("MoPubInterstitial", "MoPubInterstitial load() no fill for " + adUnitId);
            if (listener != null) {
                listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
            }
        }
    };

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("MoPubInterstitial", "MoPubInterstitial load() " + adUnitId);
        handler.post(reportNoFill);
    }

    /** Ready only once an ad has filled, which never happens here. */
    public boolean isReady() {
        return false;
    }

    /** Shows the ad if it is ready; returns whether it was shown. */
    public boolean show() {
        Log.i("MoPubInterstitial", "MoPubInterstitial show() not ready, nothing shown");
        return false;
    }

    public void destroy() {
        Log.i("MoPubInterstitial", "MoPubInterstitial destroy() ");
        handler.removeCallbacks(reportNoFill);
        listener = null;
    }
}
