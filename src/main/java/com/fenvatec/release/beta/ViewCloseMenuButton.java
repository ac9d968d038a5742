/*
 * Inflates a single close button that, when clicked, calls LoopEngine.notifyReady and does nothing
 * else. The click listener and typeface are set only at runtime and are skipped in the layout
 * editor's preview. The open-track index is read during setup but has no effect on what the click
 * does.
 */
package com.fenvatec.release.beta;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.LoopEngine;
import unnamed.PlaybackStatus;

public class ViewCloseMenuButton extends LinearLayout {

    private Context context;
    private TextView closeButton;
    private PlaybackStatus playerState = PlaybackStatus.getInstance();
    /**
     * Static engine singleton, shared with the other track views, that receives the close
     * notification.
     */
    private static final LoopEngine audioUtils = LoopEngine.getInstance();

    private static int sdkVersion = Build.VERSION.SDK_INT;

    public ViewCloseMenuButton(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public ViewCloseMenuButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    // ----- Layout-Initialisierung -----

    /**
     * Initialize ViewCloseMenuButton.
     */
    private void initLayout() {
        Log.i("ViewCloseMenuButton", "ViewCloseMenuButton initLayout() nrr " + playerState.getTrackMenuOpen());
        inflate(this.getContext(), R.layout.view_close_menu, this);

        // skipped in the layout editor
        if (!isInEditMode()) {
            int trackMenuOpen = playerState.getTrackMenuOpen();
            setupCloseButton(trackMenuOpen);
        }
    }

    private void setupCloseButton(final int track) {
        closeButton = (TextView) findViewById(R.id.closeMenuButton);
        // Uses the light typeface, while the bouncer buttons use the regular one.
        closeButton.setTypeface(FullscreenActivity.typefaceLight);
        closeButton.setSoundEffectsEnabled(false);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ViewCloseMenuButton", "ViewCloseMenuButton onClick() ");
                // The click changes no track state and does not hide this view. Any reaction to
                // closing comes from the engine's notifyReady.
                audioUtils.notifyReady();
            }
        });
    }
}
