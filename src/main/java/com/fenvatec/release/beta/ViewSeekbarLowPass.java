/*
 * Shows a labelled slider for the low-pass value of the track whose options menu is open, mapping
 * 1000 slider steps onto an integer range up to 18000. Construction inflates the shared seekbar
 * layout and, outside the layout editor, places the thumb from the track's current value. Each
 * progress change stores the position. While the shared progress-block flag is clear, it starts a
 * worker thread that re-checks the flag, sets it, scales and floor-clamps the stored position and
 * sends it to the open track.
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

public class ViewSeekbarLowPass extends LinearLayout {

	private static int sdkVersion = Build.VERSION.SDK_INT;
	private SeekBar seekBar;
	/**
	 * All integers: the factor is 18000 / 1000 = 18, minLowPass is the smallest value ever sent,
	 * and progressValue is shared with the worker threads.
	 */
	private int 						minLowPass, 
										lowPassNew,
										maxLowPass,
										maxValueFactor,
										progressValue;
											
	private Context 					context;
	private static 	final LoopEngine 	audioEffects 	= LoopEngine.getInstance();
	private 		PlaybackStatus sequencer 		= PlaybackStatus.getInstance();
	private 		AppSettings recordingOptions	= AppSettings.getInstance();
	private 		LoopCalculator 		trackSettings	= LoopCalculator.getInstance();
	
	public ViewSeekbarLowPass(Context context) {
		super(context);
		
		this.context = context;
		initLayout();
	}	

	public ViewSeekbarLowPass(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initLayout();
	}
	
	private void initLayout(){
	    
	    Log.i("ViewlowPassSeekbar", "ViewlowPassSeekbar initLayout() nrr " + sequencer.getTrackMenuOpen());
	    inflate(getContext(), R.layout.view_track_options_seekbar, this);			    
	    if (!isInEditMode()) {
            initSeekbar(sequencer.getTrackMenuOpen());
        }
	}
	
    private void initSeekbar(int nr){
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        TextView label = (TextView) findViewById(R.id.description);
        label.setText(R.string.lowPass);
        label.setTypeface(FullscreenActivity.typefaceRegular);
        Log.i("ViewlowPassSeekbar", "ViewlowPassSeekbar onProgressChanged() set maxValueSeekBar " + 1000);
        
        seekBar.setMax(1000);
                
        maxLowPass = 18000;
        minLowPass = 180;
        Log.i("ViewlowPassSeekbar", "ViewlowPassSeekbar onProgressChanged() maxValuelowPass " + maxLowPass);
        maxValueFactor = maxLowPass / 1000;
        Log.i("ViewlowPassSeekbar", "ViewlowPassSeekbar onProgressChanged() maxValueFaktor " + maxValueFactor);
        
        float lowPassNow = audioEffects.getLowPass(nr);
        Log.i("ViewlowPassSeekbar", "ViewlowPassSeekbar onProgressChanged() lowPassNow " + lowPassNow);
        // Initial step: a current value of 9000 gives 9000 / 18 = step 500; a value above 18000
        // gives a step past the maximum, which setProgress clamps to 1000.
        int progressHelp =(int) (lowPassNow / maxValueFactor);
        Log.i("ViewlowPassSeekbar", "ViewlowPassSeekbar onProgressChanged() setProgress " + progressHelp);
        seekBar.setProgress(progressHelp);

        seekBar.setOnSeekBarChangeListener
        (new SeekBar.OnSeekBarChangeListener(){
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	
			    Log.i("ViewlowPassSeekbar", "ViewlowPassSeekbar onProgressChanged() " + progress);
			    
			    progressValue = progress;
			    Log.i("ViewlowPassSeekbar", "ViewlowPassSeekbar onProgressChanged() progress " + progress);
	    		
			    if(!sequencer.isProgressBlock()){
                    Runnable myRunnable = new Runnable(){
			            public void run() {						            
			                // Checked again on the worker because the flag may have been set since
			                // the UI-thread check; -1 means no track menu is open.
			                if(!sequencer.isProgressBlock() && sequencer.getTrackMenuOpen() != -1){									
			                    // Set before the value is applied, so later progress events skip
			                    // starting a worker while it stays set.
			                    sequencer.setProgressBlock(true);
			                    
			                    // Uses the newest stored position when the worker runs: step 500
			                    // gives 9000, and step 1000 gives 18000.
			                    lowPassNew = progressValue * maxValueFactor;
			                    
			                    // Floor clamp: step 5 gives 90, which is raised to 180; from step
			                    // 10 upward (10 × 18 = 180) the value passes through unchanged.
			                    if(lowPassNew < minLowPass){
			                        lowPassNew = minLowPass;
			                    }
			                    Log.i("ViewlowPassSeekbar", "ViewlowPassSeekbar onProgressChanged() lowPassNew " + lowPassNew);
			                    audioEffects.setLowPass(sequencer.getTrackMenuOpen(), lowPassNew);								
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
