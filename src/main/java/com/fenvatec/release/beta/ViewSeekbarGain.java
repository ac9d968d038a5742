/*
 * Shows a labelled slider for the gain of the track whose options menu is open, and sends slider
 * moves to the shared audio engine. Construction inflates the shared seekbar layout and, outside
 * the layout editor, places the thumb from the track's current gain. Each progress change stores
 * the position on the UI thread. Unless the shared progress-block flag is set, it starts a worker
 * thread that re-checks the flag, sets it, converts the latest position to a gain and applies it
 * to the open track.
 */
package com.fenvatec.release.beta;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.AppSettings;
import unnamed.DelayHelper;
import unnamed.LoopCalculator;
import unnamed.PlaybackStatus;
import unnamed.LoopEngine;

public class ViewSeekbarGain extends LinearLayout {

	private static int sdkVersion = Build.VERSION.SDK_INT;
	private DelayHelper 		logger 					= DelayHelper.getInstance();
	private SeekBar seekBar;
	/**
	 * Gain range and the factor that turns slider steps into gain; maxGain sets the scale and
	 * minGain only acts as a lower clamp.
	 */
	private float 						maxGain,
										minGain, 
										gainNew,
										valueFactor;
											
	/**
	 * Latest slider position, written on the UI thread and read by the worker thread when it runs,
	 * so a worker applies the newest position rather than the one that started it.
	 */
	private int 						progress;
	private Context 					context;
	private static 	final LoopEngine 	audioEffects 	= LoopEngine.getInstance();
	private 		PlaybackStatus sequencer 		= PlaybackStatus.getInstance();
	private 		AppSettings recordingOptions	= AppSettings.getInstance();
	private 		LoopCalculator 		trackSettings	= LoopCalculator.getInstance();
	
	public ViewSeekbarGain(Context context) {
		super(context);
		
		this.context = context;
		initLayout();
	}	

	public ViewSeekbarGain(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initLayout();
	}
	
	private void initLayout(){
	    Log.i("ViewSeekbarGain", "ViewSeekbarGain initLayout() nrr " + sequencer.getTrackMenuOpen());
	    inflate(getContext(), R.layout.view_track_options_seekbar, this);			    
	    if (!isInEditMode()) {
	        initSeekbar(sequencer.getTrackMenuOpen());
	    }
	}
	
    private void initSeekbar(int nr){
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        TextView label = (TextView) findViewById(R.id.description);
        label.setText(R.string.gain);
        label.setTypeface(FullscreenActivity.typefaceRegular);
                
        seekBar.setMax(2000);
                
        minGain = 0.1f;
        maxGain = 2f;
        Log.i("ViewSeekbarGain", "ViewSeekbarGain initSeekbar() maxValuelowPass " + maxGain);
        // 2 / 2000 gives 0.001 gain per step, so step 1000 means gain 1.0 and step 2000 means gain
        // 2.0.
        valueFactor = maxGain / 2000;
        Log.i("ViewSeekbarGain", "ViewSeekbarGain initSeekbar() valueFaktor " + valueFactor);
        
        float gainNow = audioEffects.getGain(nr);
        Log.i("ViewSeekbarGain", "ViewSeekbarGain initSeekbar() gainNow " + gainNow);
        // Reverse mapping for the initial thumb position: a gain of 0.5 gives step 500, and the
        // cast drops any fraction.
        int progressHelp =(int) (gainNow / valueFactor);
        Log.i("ViewSeekbarGain", "ViewSeekbarGain initSeekbar() setProgress " + progressHelp);
        seekBar.setProgress(progressHelp);

        seekBar.setOnSeekBarChangeListener
        (new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                logger.logDelay("ViewSeekbarGain second onProgress ", 0);
                logger.resetDelay("ViewSeekbarGain first onProgress ", 0);
                Log.i("ViewSeekbarGain", "ViewSeekbarGain onProgressChanged() " + progress);              
                ViewSeekbarGain.this.progress = progress;			
                if(!sequencer.isProgressBlock()){
                    Runnable myRunnable = new Runnable(){
                        
                        int index = sequencer.getTrackMenuOpen();
                        
                        public void run() {
                            // Checked again on the worker because the flag may have been set after
                            // the UI-thread check; -1 means no track menu is open, so nothing is
                            // applied.
                            if(!sequencer.isProgressBlock() && sequencer.getTrackMenuOpen() != -1){
                                // Set before applying, so later progress events start no worker
                                // while the flag stays set.
                                sequencer.setProgressBlock(true);
                                gainNew = ViewSeekbarGain.this.progress * valueFactor;
                                // Floor clamp: step 50 gives 0.05, which is raised to 0.1, so the
                                // slider never sends a gain below 0.1.
                                if(gainNew < minGain){
                                    gainNew = minGain;
                                }
                                
                                Log.i("ViewSeekbarGain", "ViewSeekbarGain onProgressChanged() gainNew " + gainNew);
                                audioEffects.setGain(sequencer.getTrackMenuOpen(),gainNew);
                            }
                        }
                    };
                    Thread thread = new Thread(myRunnable);
                    thread.start();  
                }
            }            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }	
        });
    }
}
