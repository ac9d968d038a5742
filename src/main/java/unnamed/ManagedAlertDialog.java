/*
 * An AlertDialog that hides the system UI through SystemUiHider before each show, cancel and
 * dismissal, and holds itself open while PlaybackStatus reports playback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public class ManagedAlertDialog extends AlertDialog {

	private String tag = "MyAlertDialog";
	private Context context;
	private int state = -1;

	public ManagedAlertDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ManagedAlertDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * A missing PlaybackStatus instance also blocks dismissal, not only active playback; in both
	 * cases the system UI is left as it is.
	 */
	public void dismiss() {
		if (PlaybackStatus.getInstance() != null
				&& !PlaybackStatus.getInstance().isPlaying()) {
			SystemUiHider.hideSystemUi(context);
			super.dismiss();
		}
	}

	public void cancel() {
		SystemUiHider.hideSystemUi(context);
		super.cancel();
	}

	public void show() {
		SystemUiHider.hideSystemUi(context);

		super.show();

		// Make the dialog focusable again (onCreate, run by the first show, set it not focusable).
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

}
