package com.fenvatec.release.beta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import unnamed.PlaybackStatus;

/**
 * Receives ACTION_MEDIA_BUTTON: the headset button switches the recorder's direct through on
 * and off. The press is taken from the ordered broadcast so no other player reacts to it.
 */
public class HeadsetButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK) {
            return;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            PlaybackStatus playbackStatus = PlaybackStatus.getInstance();
            playbackStatus.setDirectThrough(!playbackStatus.isDirectThrough());
            Log.i("HeadsetButtonReceiver", "HeadsetButtonReceiver onReceive() direct through " + playbackStatus.isDirectThrough());
        }
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
