// Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms.ads), which is not served:
// a banner ad view that can sit in a layout. The app calls it by the SDK's short member names:
// a(request) loads, b() pauses, c() destroys. No ad server is reachable from this build, so an ad
// never fills: a load reports ERROR_CODE_NO_FILL to the listener, posted on the main looper, and the
// view shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;


public class AdView extends FrameLayout {

    /** The error code a load reports when the server had no ad for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            Log.i("AdView", "AdView a() no fill");
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad for the request. */
    public void a(AdRequest adRequest) {
        Log.i("AdView", "AdView a() load " + adRequest);
        handler.post(reportNoFill);
    }

    /** Pauses the view; no ad refresh runs here, so there is nothing to hold. */
    public void b() {
        Log.i("AdView", "AdView b() pause");
    }

    /** Destroys the view: a pending load result is dropped. */
    public void c() {
        Log.i("AdView", "AdView c() destroy");
        handler.removeCallbacks(reportNoFill);
        adListener = null;
    }
}
