/*
 * Keeps the activity's window full screen while it is in front. On resume and on regaining window
 * focus it applies system UI hiding flags to the decor view and installs a listener. Whenever the
 * bars reappear, the listener posts a delayed task on a Handler that hides them again. The
 * listener is removed on pause, on destroy and on focus loss, so new re-hide tasks are posted only
 * while the activity has focus.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public class BaseActivity extends Activity {
    /**
     * Created anew in each onResume before the listener is installed, because the listener's
     * callback posts its delayed task here.
     */
    private Handler uiHandler;

    @Override
    public void onResume() {
        // A Handler built with no arguments is bound to the calling thread's looper, here the main
        // thread that runs onResume.
        uiHandler = new Handler();
        hideSystemUi();
        setUpVisibilityListener();
        super.onResume();
    }

    /**
     * Hides the system bars and switches the window to full screen.
     */
    private void hideSystemUi() {

        // Flags set on the decor view, the window's top-level view, apply to the whole window.
        final View decorView = getWindow().getDecorView();

        // Hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // The combined flag value is applied only on API 19 (KITKAT) and higher; older
            // releases get only SYSTEM_UI_FLAG_FULLSCREEN.
            Log.i("ActivityBase", "ActivityBase hideSystemUI() BUILD >= 19 ");

            // immersive full screen: hides the status and navigation bars, content flows behind them
            decorView.setSystemUiVisibility(3334);
        } else {
            Log.i("ActivityBase", "ActivityBase hideSystemUI() BUILD < 19 ");
            // SYSTEM_UI_FLAG_FULLSCREEN Hide the status bar
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        Log.i("ActivityBase", "ActivityBase hideSystemUI() finished! ");
    }

    /**
     * Hides the system bars again shortly after they become visible.
     */
    private void setUpVisibilityListener() {

        Log.i("ActivityBase", "ActivityBase setSystemUiVisibilityChangeListener()");
        // Setting the listener replaces any earlier one, so calling this from both onResume and
        // onWindowFocusChanged leaves a single listener.
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                        Log.i("ActivityBase", "ActivityBase onSystemUiVisibilityChange() visibility " + visibility);
                        // A visibility of 0 means no hiding flags remain, so the bars are showing
                        // again; any other value posts nothing.
                        if (visibility == 0) {

                            Runnable fullScreen = new Runnable() {
                                @Override
                                public void run() {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                        Log.i("ActivityBase", "ActivityBase onSystemUiVisibilityChange() ... BUILD >= 19 ");
                                        // Reapplies the same flags as hideSystemUi, again chosen
                                        // by API level.
                                        getWindow().getDecorView().setSystemUiVisibility(3334);
                                    } else {
                                        Log.i("ActivityBase", "ActivityBase onSystemUiVisibilityChange() ... BUILD < 19 ");
                                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

                                    }
                                }
                            };

                            // The bars stay visible for 3300 ms before the task hides them; each
                            // reappearance posts one more task.
                            uiHandler.postDelayed(fullScreen, 3300);


                        }
                        Log.i("ActivityBase", "ActivityBase onSystemUiVisibilityChange() finished! ");

                    }
                });
    }

    @Override
    public void onPause() {
        Log.i("ActivityBase", "ActivityBase onPause() ");
        Log.i("ActivityBase", "ActivityBase onPause() setOnSystemUiVisibilityChangeListener(null)");
        // With the listener gone, no new re-hide tasks are posted while the activity is paused.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i("ActivityBase", "ActivityBase onDestroy() ");
        Log.i("ActivityBase", "ActivityBase onDestroy() setOnSystemUiVisibilityChangeListener(null)");
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i("ActivityBase", "ActivityBase onWindowFocusChanged() ");
        super.onWindowFocusChanged(hasFocus);
        // Losing focus detaches the listener; regaining it hides the bars at once and reinstalls
        // the listener.
        if (!hasFocus) {
            Log.i("ActivityBase", "ActivityBase onWindowFocusChanged() setOnSystemUiVisibilityChangeListener(null)");
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        } else {
            Log.i("ActivityBase", "ActivityBase onWindowFocusChanged() hideSystemUI() ");
            hideSystemUi();
            setUpVisibilityListener();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only delegates to the superclass; results get no handling here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
