package unnamed;

/**
 * Receives the events of a banner ad (com.google.android.gms.ads.AdView.setAdListener).
 */
public interface BannerAdListener {

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();
}
