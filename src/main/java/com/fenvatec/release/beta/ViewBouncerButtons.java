/*
 * Shows two buttons that change the bounce factor of the track whose menu is open: the button with
 * id divide doubles it, and the one with id multiply halves it. Each click starts its own
 * max-priority thread. That thread checks the shared progress-block flag in PlaybackStatus, sets
 * the flag, and passes the new factor to LoopEngine.setAreaSecond. The flag is released here only
 * when halving would give a factor below 1. Otherwise it stays set as far as this class is
 * concerned, and further clicks in any view that checks it do nothing.
 */
package com.fenvatec.release.beta;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DelayHelper;
import unnamed.LoopEngine;
import unnamed.PlaybackStatus;

public class ViewBouncerButtons extends LinearLayout {

    private Context context;
    private TextView multiplyButton;
    private TextView divideButton;

    /**
     * Shared singleton. Its progress-block flag and open-track index gate both buttons, and the
     * other views use the same flag.
     */
    private PlaybackStatus playerState = PlaybackStatus.getInstance();
    /**
     * Static engine singleton that holds the per-track bounce factor read and written by both
     * buttons.
     */
    private static final LoopEngine audioUtils = LoopEngine.getInstance();

    private static int sdkVersion = Build.VERSION.SDK_INT;
    DelayHelper logger = DelayHelper.getInstance();

    /**
     * Konstruktor
     */
    public ViewBouncerButtons(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public ViewBouncerButtons(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    // ----- Layout-Initialisierung -----

    /**
     * Initialize ViewBouncerButtons. A click doubles or halves the bounce factor of the open track.
     */
    private void initLayout() {
        Log.i("ViewBouncerButtons", "ViewBouncerButtons initLayout() nrr " + playerState.getTrackMenuOpen());
        // View importieren:
        inflate(this.getContext(), R.layout.view_bouncer_buttons, this);
        // Buttons einrichten:
        divideButton = (TextView) findViewById(R.id.divide);
        // Takes the typeface from a static field on FullscreenActivity, so that field is read at
        // inflation time.
        divideButton.setTypeface(FullscreenActivity.typefaceRegular);
        divideButton.setSoundEffectsEnabled(false);
        divideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked on the UI thread so no thread is started while blocked. It is checked
                // again inside the thread, because the flag can change before the thread runs.
                if (!playerState.isProgressBlock()) {
                    final Runnable doOnClick = new Runnable() {

                        @Override
                        public void run() {
                                int track = playerState.getTrackMenuOpen();

                            // An open-track index of -1 means no track menu is open, so nothing is
                            // changed.
                            if ((!playerState.isProgressBlock()) && (playerState.getTrackMenuOpen() != -1)) {
                                // Bouncer blockieren
                                playerState.setProgressBlock(true);
                                Log.i("ViewBouncerButtons", "ViewBouncerButtons BouncerRight onProgress() bounceFaktorRight: " + audioUtils.getBounceFactor(track));
                                // Doubling has no upper bound here; for example, a factor of 4
                                // becomes 8.
                                int bounceFaktorRight = audioUtils.getBounceFactor(track) * 2;
                                Log.i("ViewBouncerButtons", "ViewBouncerButtons BouncerRight onProgress() bounceFaktorRight NEW:" + bounceFaktorRight);
                                    audioUtils.setAreaSecond(playerState.getTrackMenuOpen(), bounceFaktorRight);
                            }
                        }
                    };
                    // Nothing is joined or kept. Each accepted click runs on a fresh thread and
                    // the UI thread returns at once.
                    Thread t = new Thread(doOnClick);
                    t.setPriority(Thread.MAX_PRIORITY);
                    t.start();
                }
            }
        });
        multiplyButton = (TextView) findViewById(R.id.multiply);
        multiplyButton.setTypeface(FullscreenActivity.typefaceRegular);
        multiplyButton.setSoundEffectsEnabled(false);
        multiplyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!playerState.isProgressBlock()) {
                    // Only this button resets the "progress" delay, to 0, before starting its
                    // thread.
                    logger.resetDelay("progress", 0L);

                    final Runnable doOnClick = new Runnable() {

                        @Override
                        public void run() {
                                int track = playerState.getTrackMenuOpen();
                            if ((!playerState.isProgressBlock()) && (playerState.getTrackMenuOpen() != -1)) {
                                // Bouncer blockieren
                                playerState.setProgressBlock(true);
                                Log.i("ViewBouncerButtons", "ViewBouncerButtons BouncerRight onProgress() bounceFaktorRight: " + audioUtils.getBounceFactor(track));
                                // Integer division rounds down: 5 becomes 2, and 1 becomes 0.
                                int bounceFaktorRight = audioUtils.getBounceFactor(track) / 2;
                                Log.i("ViewBouncerButtons", "ViewBouncerButtons BouncerRight onProgress() bounceFaktorRight NEW:" + bounceFaktorRight);
                                // A factor of 1 halves to 0, which is not passed to the engine.
                                // The flag is released because nothing was changed, so the next
                                // click is accepted again.
                                if (bounceFaktorRight >= 1) {
                                    audioUtils.setAreaSecond(playerState.getTrackMenuOpen(), bounceFaktorRight);
                                } else {
                                    // BouncerRight freigeben
                                    playerState.setProgressBlock(false);
                                }
                            }
                        }
                    };
                    Thread t = new Thread(doOnClick);
                    t.setPriority(Thread.MAX_PRIORITY);
                    t.start();
                }
            }
        });
    }


    public void updateBouncerButtons(final int index) {
        Log.i("ViewBouncerButtons", "ViewBouncerButtons updateBouncerButtons() ");

    }


}
