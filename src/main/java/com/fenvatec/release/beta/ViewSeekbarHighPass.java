/*
 * Shows a labelled slider for the high-pass value of the track whose options menu is open,
 * converting between slider steps and the engine's integer values. Setup inflates the shared
 * seekbar layout, sets the range and places the thumb from the track's current value. Each
 * progress change stores the position. While the shared progress-block flag is clear, it starts a
 * worker thread that re-checks the flag, sets it, scales the stored position and sends the result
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

import unnamed.DelayHelper;
import unnamed.PlaybackStatus;
import unnamed.LoopEngine;

public class ViewSeekbarHighPass extends LinearLayout {

	private static int sdkVersion = Build.VERSION.SDK_INT;
	DelayHelper logger = DelayHelper.getInstance();
	private SeekBar seekBar;
	/**
	 * All integers: the factor is 4000 / 1000 = 4, and progressValue is shared between the
	 * listener and the worker threads it starts.
	 */
	private int 						maxHighPass, 
										highPassNew,
										maxValueFactor,
										progressValue;
									
	private Context 					context;
	private static 	final LoopEngine 	audioEffects 	= LoopEngine.getInstance();
	private 		PlaybackStatus sequencer 		= PlaybackStatus.getInstance();
	
	public ViewSeekbarHighPass(Context context) {
		super(context);
		
		this.context = context;
		initLayout();
	}	

	public ViewSeekbarHighPass(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	    initLayout();
	}
	
	private void initLayout(){
	    Log.i("ViewSeekbarHighPass", "ViewSeekbarHighPass initLayout() nrr " + sequencer.getTrackMenuOpen());
	    inflate(getContext(), R.layout.view_track_options_seekbar, this);			    
        initSeekbar(sequencer.getTrackMenuOpen());
	}
	
    private void initSeekbar(int nr){
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        TextView label = (TextView) findViewById(R.id.description);
        label.setText(R.string.highPass);
        label.setTypeface(FullscreenActivity.typefaceRegular);
        Log.i("ViewSeekbarHighPass", "ViewSeekbarHighPass onProgressChanged() set maxValueSeekBar " + 1000);
        
        seekBar.setMax(1000);
                
        maxHighPass = 4000;
        Log.i("ViewSeekbarHighPass", "ViewSeekbarHighPass onProgressChanged() maxValuehighPass " + maxHighPass);
        maxValueFactor = maxHighPass / 1000;
        Log.i("ViewSeekbarHighPass", "ViewSeekbarHighPass onProgressChanged() maxValueFaktor " + maxValueFactor);
        
        float highPassNow = audioEffects.getHighPass(nr);
        Log.i("ViewSeekbarHighPass", "ViewSeekbarHighPass onProgressChanged() highPassNow " + highPassNow);
        // Initial step from the current value: 2000 / 4 gives step 500, and the cast truncates any
        // fraction.
        int progressHelp =(int) (highPassNow / maxValueFactor);
        Log.i("ViewSeekbarHighPass", "ViewSeekbarHighPass onProgressChanged() setProgress " + progressHelp);
        seekBar.setProgress(progressHelp);

        seekBar.setOnSeekBarChangeListener
        (new SeekBar.OnSeekBarChangeListener(){
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	
			    Log.i("ViewSeekbarHighPass", "ViewSeekbarHighPass onProgressChanged() " + progress);
			    progressValue = progress;
			    Log.i("ViewSeekbarHighPass", "ViewSeekbarHighPass onProgressChanged() progress " + progress);
	    		
			    if(!sequencer.isProgressBlock()){
			        logger.resetDelay("progress", 0);
                    Runnable myRunnable = new Runnable(){
			            public void run() {						            
			                // Checked again on the worker, since the flag may have been set after
			                // the UI-thread check; -1 means no track menu is open.
			                if(!sequencer.isProgressBlock() && sequencer.getTrackMenuOpen() != -1){									
			                    // Setting the flag first stops further progress events from
			                    // starting workers while it stays set.
			                    sequencer.setProgressBlock(true);
			                    
			                    // Reads the newest stored position when the worker runs: step 250
			                    // gives 1000, and step 1000 gives the 4000 maximum.
			                    highPassNew = progressValue * maxValueFactor;
			                    
			                    // Small values snap to zero: step 12 gives 48 and becomes 0, while
			                    // step 13 gives 52 and is kept.
			                    if(highPassNew <= 50){
			                        highPassNew = 0;
			                    }

			                    Log.i("ViewSeekbarHighPass", "ViewSeekbarHighPass onProgressChanged() highPassNew " + highPassNew);
			                    audioEffects.setHighPass(sequencer.getTrackMenuOpen(), highPassNew);								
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
