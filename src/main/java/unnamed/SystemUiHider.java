package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;
import android.view.View;

/**
 * Hides the system bars of the window of an activity context, as BaseActivity does for itself
 */
public class SystemUiHider {

    public static void hideSystemUi(Context context) {
        // a themed wrapper of an activity reaches its window through the base context
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            Log.i("SystemUiHider", "SystemUiHider hideSystemUi() context is no Activity");
            return;
        }
        View decorView = ((Activity) context).getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // immersive full screen: hides the status and navigation bars, content flows behind them
            decorView.setSystemUiVisibility(3334);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        Log.i("SystemUiHider", "SystemUiHider hideSystemUi() finished! ");
    }
}
