// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads), which is not served:
// receives the events of a banner ad (AdView.setAdListener).
package com.google.android.gms.ads;

public interface AdListener {

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();
}
