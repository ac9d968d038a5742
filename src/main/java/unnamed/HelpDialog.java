/*
 * Dialog that, while it is being constructed, inflates the help layout, sets the given image,
 * shows itself and schedules closeRunnable. A tap on the layout or the timer both end in close().
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvatec.release.beta.R;

/**
 * Shows a help image over the screen as soon as it is made. It closes on a touch or when its
 * time is over.
 */
public class HelpDialog extends Dialog {

    /**
     * The no-argument Handler uses the constructing thread's looper, so that thread needs one.
     */
    private final Handler handler = new Handler();
    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public HelpDialog(Context context, int drawable) {
        // Closes by itself after 4500 ms.
        this(context, drawable, 4500);
    }

    public HelpDialog(Context context, int drawable, int autoCloseMs) {
        super(context, R.style.HelpDialogTheme);
        Log.i("HelpDialog", "HelpDialog HelpDialog() show for " + autoCloseMs + " ms");
        setContentView(R.layout.dialog_help);
        ((ImageView) findViewById(R.id.helpImage)).setImageResource(drawable);
        LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.dialogLayout);
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        show();
        // The timer starts only after the dialog is shown.
        handler.postDelayed(closeRunnable, autoCloseMs);
    }

    public void close() {
        Log.i("HelpDialog", "HelpDialog close()");
        // Cancelling the timer stops a later second call; isShowing guards against dismissing
        // twice, e.g. a tap just as the timer fires.
        handler.removeCallbacks(closeRunnable);
        if (isShowing()) {
            dismiss();
        }
    }
}
