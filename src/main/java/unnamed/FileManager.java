package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives ACTION_HEADSET_PLUG: the recorder plays its input through (direct through) only
 * while a headset is plugged in, so the speaker does not feed back into the microphone.
 */
public class FileManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // state 1 = plugged, 0 = unplugged
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            Log.i("FileManager", "FileManager onReceive() headset plugged " + plugged);
            PlaybackStatus.getInstance().setDirectThrough(plugged);
        }
    }
}
