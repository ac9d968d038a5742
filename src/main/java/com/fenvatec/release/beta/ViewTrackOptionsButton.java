/*
 * Provides a compact options button whose tap opens a full-screen dialog offering three actions on
 * the current track: save the loop, export it as a sample, or share it. Each action hands off to
 * the shared LoopEngine singleton, passing the track index read from the PlaybackStatus singleton
 * at the moment of the tap, so it targets whichever track menu is open then. The dialog is built
 * and shown on the UI thread of the activity held in FullscreenActivity.appContext. A new dialog
 * is created on every tap, and the optionsDialog field holds the latest one.
 */
package com.fenvatec.release.beta;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.LoopEngine;
import unnamed.ManagedAlertDialog;
import unnamed.PlaybackStatus;

public class ViewTrackOptionsButton extends LinearLayout {

    private static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * One engine instance is shared by every button; all save and share calls go through it.
     */
    private static final LoopEngine exporter = LoopEngine.getInstance();

    private TextView optionsButton;

    private ManagedAlertDialog optionsDialog;
    private Context context;

    /**
     * Shared playback state; its getTrackMenuOpen() value decides which track each action works
     * on.
     */
    private PlaybackStatus playerState = PlaybackStatus.getInstance();

	public ViewTrackOptionsButton(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public ViewTrackOptionsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    /**
     * Both constructors end here, so the layout is inflated into this view exactly once per
     * instance.
     */
    private void initLayout() {
        Log.i("ViewTrackOptionsButton", "ViewTrackOptionsButton initLayout() nrr " + playerState.getTrackMenuOpen());

        inflate(getContext(), R.layout.view_options_save_audiotrack, this);
    	
    	// In the layout editor preview the singletons and activity typefaces are not touched, so
    	// only the inflated layout is shown.
    	if(!isInEditMode()) {
    		int number = playerState.getTrackMenuOpen();
    		setupButton(number);	
    	}
    }

	private void setupButton(int number) {
        optionsButton = (TextView) findViewById(R.id.trackOptionsButton);
        optionsButton.setTypeface(FullscreenActivity.typefaceRegular);
        optionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FullscreenActivity.appContext must be an Activity here, otherwise this cast
                // throws ClassCastException on tap.
                Activity act = (Activity) FullscreenActivity.appContext;

                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ViewTrackOptionsButton", "ViewTrackOptionsButton show dialog: TrackOptions");
                        // Replaces any previous dialog reference; the listeners below close over
                        // the field, so they dismiss the newest dialog.
                        optionsDialog = new ManagedAlertDialog(FullscreenActivity.appContext, R.style.CustomOverlayDialogTheme);
                        // Cancelable means the back key closes the dialog without running any
                        // action.
                        optionsDialog.setCancelable(true);
                        optionsDialog.show();
                        // The findViewById lookups that follow search this layout, so they must
                        // stay after setContentView.
                        optionsDialog.setContentView(R.layout.dialog_fullscreen_pattern_options_2);
                        LinearLayout save = (LinearLayout) optionsDialog.findViewById(R.id.saveLoop);

                        TextView matchicon = (TextView) optionsDialog.findViewById(R.id.saveLoopicon);
                        matchicon.setTypeface(FullscreenActivity.typefaceLight);

                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	// The dialog is dismissed before the save starts, so it closes
                            	// first whatever the save does.
                            	optionsDialog.dismiss();
                                Log.i("ViewTrackOptionsButton", "ViewTrackOptionsButton saveSingleLoop()");
                                // Passing false is the only difference from the export-as-sample
                                // action below, which calls the same method with true.
                                exporter.saveSingleLoop(playerState.getTrackMenuOpen(), false);
                            }
                        });
                        
                        LinearLayout exportAsSample = (LinearLayout) optionsDialog.findViewById(R.id.saveSample);

                        TextView savesampleicon = (TextView) optionsDialog.findViewById(R.id.saveSampleicon);
                        savesampleicon.setTypeface(FullscreenActivity.typefaceLight);
                        
                        exportAsSample.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	optionsDialog.dismiss();
                                Log.i("ViewTrackOptionsButton", "ViewTrackOptionsButton export as Sample() nrr " + playerState.getTrackMenuOpen());
                                exporter.saveSingleLoop(playerState.getTrackMenuOpen(), true);
                            }
                        });
                        
                        LinearLayout send = (LinearLayout) optionsDialog.findViewById(R.id.share);

                        TextView shareicon = (TextView) optionsDialog.findViewById(R.id.shareicon);
                        shareicon.setTypeface(FullscreenActivity.typefaceLight);
                        
                        send.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                optionsDialog.dismiss();
                                Log.i("ViewTrackOptionsButton", "ViewTrackOptionsButton share()");
                                // Sharing uses a separate engine call but the same track index
                                // lookup at click time.
                                exporter.sendSingleLoop(playerState.getTrackMenuOpen());
                            }
                        });
                        
                        // Tapping the full-screen background closes the dialog without an action.
                        final FrameLayout mainBg = (FrameLayout) optionsDialog.findViewById(R.id.bg);
                        mainBg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Log.i("ViewTrackOptionsButton", "ViewTrackOptionsButton dismiss dialog");
                                optionsDialog.dismiss();
                            }
                        });
                        
                        TextView back = (TextView) optionsDialog.findViewById(R.id.back);
                        back.setTypeface(FullscreenActivity.typefaceLight);
                        
                    }
                });
            }
        });
	}
}
