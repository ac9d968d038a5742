package unnamed;

import android.util.Log;

/**
 * The AdMob interstitial: made (on Wi-Fi) it starts loading an ad; showIfReady shows it once it has
 * loaded. No ad server is reachable from this build, so a load never fills: the ad is never ready
 * and nothing is shown, and the caller goes on.
 */
public class InterstitialAdController {

    public InterstitialAdController() {
        Log.i("InterstitialAdController", "InterstitialAdController InterstitialAdController() load ... no fill");
    }

    /**
     * Shows the ad if it has loaded. With showWhenLoaded a not yet loaded ad would be shown as soon
     * as it loads; here none ever loads.
     */
    public void showIfReady(boolean showWhenLoaded) {
        Log.i("InterstitialAdController", "InterstitialAdController showIfReady() not ready, nothing shown; showWhenLoaded " + showWhenLoaded);
    }
}
