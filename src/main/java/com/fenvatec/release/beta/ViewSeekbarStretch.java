/*
 * Shows a labelled slider that sets the playback rate of the track whose options menu is open,
 * scaled to the sample-rate range from the shared settings. Construction inflates the shared
 * seekbar layout and, outside the layout editor, derives a rate per step from the maximum sample
 * rate and places the thumb from the track's current rate. Each progress change stores a position
 * raised to at least the step of the minimum rate. Unless the progress-block flag is set, a worker
 * thread converts it, clamps it to the settings' range, sets the flag and sends the rate to the
 * open track.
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
import unnamed.LoopCalculator;
import unnamed.PlaybackStatus;
import unnamed.LoopEngine;

public class ViewSeekbarStretch extends LinearLayout {

	private static int sdkVersion = Build.VERSION.SDK_INT;

	private SeekBar 					seekBar;
	private int 						playRateNew;
	/**
	 * Sample rate per slider step; kept as a float so the division by 1000 keeps its fraction.
	 */
	private float 						valueFactor;	
											
	private Context 					context;
	private static 	final LoopEngine 	audioEffects 	= LoopEngine.getInstance();
	private 		PlaybackStatus sequencer 		= PlaybackStatus.getInstance();
	private 		AppSettings recordingOptions	= AppSettings.getInstance();
	private 		LoopCalculator 		trackSettings	= LoopCalculator.getInstance();
	
	public ViewSeekbarStretch(Context context) {
		super(context);
		
		this.context = context;
		initLayout();
	}	

	public ViewSeekbarStretch(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initLayout();
	}
	
	private void initLayout(){
	    
	    Log.i("ViewStretchSeekbar", "ViewStretchSeekbar initLayout() nrr " + sequencer.getTrackMenuOpen());
	    inflate(getContext(), R.layout.view_track_options_seekbar, this);			    
	    if (!isInEditMode()) {
            initSampleRateChanger(sequencer.getTrackMenuOpen());
        }
	}
	
	private void initSampleRateChanger(int index){
		seekBar 	 = (SeekBar) findViewById(R.id.seekBar);
		TextView label = (TextView) findViewById(R.id.description);
		label.setText(R.string.changeSamplerate);
		label.setTypeface(FullscreenActivity.typefaceRegular);
		int length =  (int) sequencer.getReadableAudioLength();
		Log.i("ViewStretchSeekbar", "ViewStretchSeekbar initTrackMenuSampleRateChanger() set maxValueSeekBar " + 1000);		
		seekBar.setMax(1000);
		// With a maximum of 48000 the factor is 48, so step 1000 means 48000 and step 500 means
		// 24000.
		valueFactor = (float) recordingOptions.getMaxSampleRate() / 1000; 
		
		
		Log.i("ViewStretchSeekbar", "ViewStretchSeekbar initTrackMenuSampleRateChanger() valueFaktor " + valueFactor);
		
		float playRateNow = audioEffects.getPlaybackRate(index);
		Log.i("ViewStretchSeekbar", "ViewStretchSeekbar initTrackMenuSampleRateChanger() playRateNow " + playRateNow);					
		// Reverse mapping for the thumb; a current rate above the maximum would give a step past
		// 1000, so it is capped there.
		int progressHelp =(int) (playRateNow / valueFactor);
		if(progressHelp >= 1000){
			progressHelp = 1000;
		}
		Log.i("ViewStretchSeekbar", "ViewStretchSeekbar initTrackMenuSampleRateChanger() setProgress " + progressHelp);		
		seekBar.setProgress(progressHelp);

		seekBar.setOnSeekBarChangeListener
		(new SeekBar.OnSeekBarChangeListener(){
			
			// Position owned by the listener, written on the UI thread and read by the worker when
			// it runs, so a worker uses the latest move.
			int progressX;
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	
	    		progressX = progress;
	    		// Raises low positions to the minimum rate's step: with a minimum of 8000 and
	    		// factor 48 the bound is 166.67, so any step up to it becomes 166.
	    		if(progressX <= (recordingOptions.getMinSampleRate() / valueFactor)){
	    			progressX = (int) (recordingOptions.getMinSampleRate() / valueFactor);
	    		}		
	    		{
                    if(!sequencer.isProgressBlock()){
                        Runnable myRunnable = new Runnable(){
                            
                            int  index = sequencer.getTrackMenuOpen();
                            
                            public void run() {						            
                                    // Checked again on the worker, as the flag may have been set
                                    // since the UI-thread check; -1 means no track menu is open.
                                    if(!sequencer.isProgressBlock() && sequencer.getTrackMenuOpen() != -1){									
                                        Log.i("ViewStretchSeekbar", "ViewStretchSeekbar initTrackMenuSampleRateChanger().onProgressChanged() valueFaktor " + valueFactor);
                                        Log.i("ViewStretchSeekbar", "ViewStretchSeekbar initTrackMenuSampleRateChanger().onProgressChanged() progX " + progressX);
                                        Log.i("ViewStretchSeekbar", "ViewStretchSeekbar initTrackMenuSampleRateChanger().onProgressChanged() recordingOptions.getMinSampleRate() " + recordingOptions.getMinSampleRate());
                                        // The truncating conversion can land just under the
                                        // minimum: step 166 × 48 gives 7968, which the clamp below
                                        // raises to 8000.
                                        playRateNew = (int) (progressX * valueFactor);                                    
                                        Log.i("ViewStretchSeekbar", "ViewStretchSeekbar initTrackMenuSampleRateChanger().onProgressChanged() playrateNew " + playRateNew);
                                        Log.i("ViewStretchSeekbar", "ViewStretchSeekbar initTrackMenuSampleRateChanger().onProgressChanged() --> track.setPlayRate()  " + playRateNew);
                                        // Keeps the rate inside the settings' range whatever
                                        // rounding the conversion produced.
                                        if(playRateNew >= recordingOptions.getMaxSampleRate()){
                                            playRateNew = recordingOptions.getMaxSampleRate();
                                        }
                                        if(playRateNew <= recordingOptions.getMinSampleRate()){
                                            playRateNew = recordingOptions.getMinSampleRate();
                                        }
        
                                        // Set only after the rate is computed and just before it
                                        // is sent, so further progress events start no worker
                                        // while the flag stays set.
                                        sequencer.setProgressBlock(true);
                                        audioEffects.setPlayRate(sequencer.getTrackMenuOpen(), playRateNew);
                                    } 
                                }
                        };
                        Thread thread = new Thread(myRunnable);
                        thread.start();
                    }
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
