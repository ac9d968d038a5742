package com.fenvatec.release.beta;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;
import unnamed.PlaybackListener;
import unnamed.BaseActivity;
import unnamed.DelayHelper;
import unnamed.LoopEngine;
import unnamed.ValueHolder;
import unnamed.PlaybackStatus;
import unnamed.InterstitialAdController;
import unnamed.PlayerCallbacks;
import unnamed.MergeListener;
import unnamed.OnLayoutListener;
import unnamed.AllButtonsListener;
import unnamed.ActionBarHelper;

@SuppressLint("ResourceAsColor")
@TargetApi(16)
public class FullscreenActivity extends BaseActivity implements PlaybackListener, MoPubInterstitial.InterstitialAdListener, PlayerCallbacks, MergeListener, OnLayoutListener, AllButtonsListener
{
	private static final String TAG = "FullscreenActivity";

	private PlaybackStatus adScheduler;
	private InterstitialAdController interstitialAdController;

	public static Bitmap finalBitmaps[];
	public static Bitmap trackBitmaps[];
	private TextView buttonTexts[];
	public ImageView trackImages[];
	protected ActionBarHelper actionController;
	protected LinearLayout backsideMenuLayout;
	public static int canvasWidth, titleHeight;
	ViewTreeObserver layoutObserver;
	protected int normalButtonHeight;
	public static int trackCount = 6;

	private TextView[] deleteButtons;
	private FrameLayout[] positionOverlays;
	private ViewSequenzerLayout[] baseLayouts;
	private ViewBouncerButtons bouncerButtonsView;
	private ViewCutAudioTrack audioTrackView;
	private DelayHelper loopPointHandler;
	private Handler handler;
	private ValueHolder<Integer> loopRangeSlider;
	private LoopEngine trackManager;

	public static AlarmManager alarmManager;
	public static Typeface typefaceRegular;
	public static Typeface typefaceLight;
	public static Typeface typefaceRegular2;
	public static Context appContext;
	public static String currentBeatName;
	public static boolean beatsLoaded = false;

	private boolean hasPermission;
	private int countInTrackIndex;
	private int selectedTrack;
	private long lastTickTime;
	private int countInStep;

	File beatFile;
	DecelerateInterpolator decelerateInterpolator;
	OvershootInterpolator overshootInterpolator;

	/**
	 * Both paths are fixed when the class loads, from the external storage root, and end with a
	 * separator.
	 */
	public static final String beatsDirectory = Environment.getExternalStorageDirectory() + 
			File.separator + "Beats" + File.separator;
	public static final String soundsDirectory = Environment.getExternalStorageDirectory() + 
			File.separator + "Sounds" + File.separator;
	public static String pendingFilePath = null;

	class CalcBitmapRunnable implements Runnable
	{
		int trackNum;

		CalcBitmapRunnable(int trackNum)
		{
			this.trackNum = trackNum;
		}

		@Override
		public void run()
		{
			Log.i(TAG,
					"FullscreenActivity: RunnableWithParameterCalcBitmap()  setTrackStreamArrayValue: " + trackNum);
			FullscreenActivity.this.trackManager.sendTrackStreamArray(trackNum);
		}
	}

	class DeleteTempFileRunnable implements Runnable
	{
		int trackNum;

		DeleteTempFileRunnable(int trackNum)
		{
			this.trackNum = trackNum;
		}

		@Override
		public void run()
		{
			try {
				// The temp file is named "$temp-<track>.wav" in the app's external files
				// directory, e.g. "$temp-3.wav" for track 3. A missing file only logs false, and
				// exceptions are logged rather than rethrown.
				String tempDir = FullscreenActivity.appContext.getExternalFilesDir(null) + File.separator + "$temp";
				StringBuilder builder = new StringBuilder();
				builder.append(tempDir).append("-").append(trackNum).append(".wav");
				String tempPath = builder.toString();
				boolean delete = new File(tempPath).delete();
				Log.i(TAG,
						"FullscreenActivity deleteTempFiles() deleted $temp-" + trackNum + ".wav deleted: " + delete);
			} catch (Exception e) {
				Log.e(TAG,
						"FullscreenActivity deleteTempFiles ERROR while deleting $temp-" + trackNum + ".wav File " + e);
			}
		}
	}

	// Orders files by their last modification time
	class DatedFile implements Comparable
	{
		public File file;
		public long lastModified;

		public DatedFile(File file)
		{
			this.file = file;
			lastModified = file.lastModified();
		}

		@Override
		public int compareTo(Object o)
		{
			long otherModified = ((DatedFile) o).lastModified;
			// Explicit comparisons avoid the overflow that subtracting two long values and casting
			// to int could cause. Files sort oldest first, and any object that is not a DatedFile
			// throws ClassCastException.
			return lastModified < otherModified ? -1 : lastModified == otherModified ? 0 : 1;
		}
	}

	// Shrinks the view's height from its start height down to zero
	public class CollapseAnimation extends Animation
	{
		private int startHeight;
		private View view;

		public CollapseAnimation(View view, int duration, int startHeight)
		{
			this.startHeight = startHeight;
			setDuration(duration);
			this.view = view;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation)
		{
			super.applyTransformation(interpolatedTime, transformation);
			// Height falls linearly to 0: a start height of 200 at time 0.25 gives 150.
			// requestLayout is needed for the changed layout height to take effect.
			view.getLayoutParams().height = (int) (startHeight * (1.0F - interpolatedTime));
			view.invalidate();
			view.requestLayout();
		}
	}

	@Override
	 public void onSelectionChanged(int num, boolean isRecorded)
	{
		Log.i(TAG,"FullscreenActivity: notifyOfTrackRecorded() " + num );

		 runOnUiThread(new Runnable ()
		 {  
			 public void run() 
			 {  	adScheduler.setTrackLooped(num, false); 
				 updateVolumeLights2(num, 2);
				 updateTrackStates();
				 
				 try
				 {
                     if(adScheduler.countActiveTracks()==1)
                     {
                     	// With exactly one active track the tempo comes from that track's length.
                     	// The length is divided by 1,000,000, 60 is divided by the result, and the
                     	// value is rounded to two decimals. For example, 500000 gives 0.5 and
                     	// 120.00 BPM, and 1500000 gives 40.00 BPM.
                     	double Tempo = (double) Math.round(
                         (60.0f / (
                         adScheduler.getReadableAudioLength()/1000000.0f))*100.0f)/100.0;
                     	
                         setTitleText("Tempo: " + String.format("%.2f", Tempo)+" BPM",false);
                     }
                     else
                     {
                    	 // When isRecorded is false the record-OK message is shown; when it is
                    	 // true the track-loaded message is shown.
                    	 if(!isRecorded)
         				{ Log.i(TAG,"FullscreenActivity: notifyOfTrackRecorded() Recorded " );
         					setTitleText(getResources().getString(R.string.message_rec_ok), false);
         				}
         				else 
         				{ Log.i(TAG,"FullscreenActivity: notifyOfTrackRecorded() Loaded " );
                     	setTitleText(getResources().getString(R.string.message_track_load_ok), false);
         				}
                     }
				 }
				 catch (Exception e)
				 {
					 Log.e(TAG,"FullscreenActivityERROR: notifyOfTrackRecorded() ");
				 }
             
			 }  
		 }); 
		 
		 // This runs on the calling thread and may finish before the posted UI block above has
		 // run.
		 trackManager.sendTrackStreamArray(num);
		
		 // The 50 ms sleep blocks the calling thread, not the UI thread. If the sleep throws, the
		 // error is logged and releaseAudioRecord2 still runs.
		 if(adScheduler.getActivityStatus() >= 60)
		 {
			 try {Thread.sleep(50);} 
			 catch (Exception e)
			 {e.printStackTrace();
			 	Log.e(TAG,"FullscreenActivity Thread.sleep() failed"); }


			 trackManager.releaseAudioRecord2();
		 }
		  
	}
	
	
	   @Override  
	    public void onLevelChanged(int trackNum) 
	   {
		 	 // Only the progress block is cleared; trackNum is not used.
		 	 adScheduler.setProgressBlock(false);
		  
	    } 

	   
	   @Override
	   public void onSettingsChanged(boolean success, int type, int trackNum, int start, int cro, int animateBounce,
			   int peekedCellValue, int index)
	   {
			Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange nrr: " + trackNum + ", case: "+ type + " OK: " + success);
			loopPointHandler.logDelay("notifyOfLoopPointChange", 0L);
			int Current=-1;

			if(type == 0)
			{
				Log.i(TAG,"FullscreenActivitynotifyOfLoopPointChange position update--> ");
				Current = adScheduler.peekTrackSequencerCell(trackNum, adScheduler.getTrackSequencerIndex(trackNum));
				runOnUiThread(new PreliminaryAnimationRunnable(trackNum, Current, index));
			}
			
			// Type 0 is checked by its own if, so it also reaches this test. For type 1, success
			// and failure both sync the slider while a track menu is open, but only success
			// restarts the position animation.
			if(type == 1) 
			{
				if(success)
				{
					if(adScheduler.getTrackMenuOpen() != -1)
					{
						loopRangeSlider.setSelectedMinValue(start);
						loopRangeSlider.setSelectedMaxValue(cro);
						loopRangeSlider.invalidate();
					}
					
					Current = adScheduler.peekTrackSequencerCell(trackNum, adScheduler.getTrackSequencerIndex(trackNum));
					runOnUiThread(new PreliminaryAnimationRunnable(trackNum, Current, index)); 
				}
				else
					if(adScheduler.getTrackMenuOpen() != -1)
					{
						loopRangeSlider.setSelectedMinValue(start);
						loopRangeSlider.setSelectedMaxValue(cro);
						loopRangeSlider.invalidate();
					}
				
			}
			
			else if(type == 2) 
			{
				if(success)
				{
					Current = adScheduler.peekTrackSequencerCell(trackNum, adScheduler.getTrackSequencerIndex(trackNum));
					runOnUiThread(new PreliminaryAnimationRunnable(trackNum, Current, index));
					
					if(adScheduler.getTrackMenuOpen() != -1)
					{
						// Each view is null-checked before posting, but getTrackMenuOpen is read
						// again when the runnable runs. That value can differ from the one checked
						// here.
						if(bouncerButtonsView != null)
						runOnUiThread(new Runnable ()
            			{  
            				public void run() 
            				{
            					bouncerButtonsView.updateBouncerButtons2(adScheduler.getTrackMenuOpen());
            				}  
            			}); 
						
						if(audioTrackView != null)
            			runOnUiThread(new Runnable ()
            			{  
            				public void run() 
            				{
            					audioTrackView.updateAreaView2(adScheduler.getTrackMenuOpen());
            				}  
            			}); 
				 
						
					setTitleText("SampleRate: " + trackManager.getTrackBeats(adScheduler.getTrackMenuOpen()) , false);
					}
				}
			}
			
			else if(type == 3)
			{
				if(success) 
				{
					Current = adScheduler.peekTrackSequencerCell(trackNum, adScheduler.getTrackSequencerIndex(trackNum));
					runOnUiThread(new PreliminaryAnimationRunnable(trackNum, Current, index));
					
					if(adScheduler.getTrackMenuOpen() != -1)
					{
						if(audioTrackView != null)
            			 runOnUiThread(new Runnable ()
            			{  
            				public void run() 
            				{
            					audioTrackView.updateAreaView2(adScheduler.getTrackMenuOpen());
            				}  
            			}); 
            			 
						if(bouncerButtonsView != null)
            			 runOnUiThread(new Runnable ()
            			{  
            				public void run() 
            				{
            					bouncerButtonsView.updateBouncerButtons2(adScheduler.getTrackMenuOpen());
            				}  
            			}); 
            			 
            			Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange() getBounceFaktor..");

						int faktor = trackManager.getTrackProgress(adScheduler.getTrackMenuOpen());

						// A factor of 1 means the bouncer was reset. Any other value is shown as a
						// fraction, e.g. 4 gives "Bounce to 1/4".
						if(faktor != 1)
						setTitleText("Bounce to 1/"+faktor, false);
						else
						setTitleText("Bouncer reset", false);

						Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange() getBounceFaktor "+faktor);
						
					}
				}
				
				else
				{ 
					runOnUiThread(new Runnable ()
        			{  
        				public void run() 
        				{  
        					if(adScheduler.getTrackMenuOpen() != -1)
        					{
        						if(audioTrackView != null)
        						audioTrackView.updateAreaView2(adScheduler.getTrackMenuOpen());
        						if(bouncerButtonsView != null)
        						bouncerButtonsView.updateBouncerButtons2(adScheduler.getTrackMenuOpen());
        					}
	            		}  
	            	});
					
				}
			}
			else if(type == 4)
			{
				if(success)
				{
					if(adScheduler.getTrackMenuOpen() != -1)
					{
						if(audioTrackView != null)
						runOnUiThread(new Runnable ()
						{
							public void run()
							{
								audioTrackView.updateAreaView2(adScheduler.getTrackMenuOpen());
							}
						});
						if(bouncerButtonsView != null)
						runOnUiThread(new Runnable ()
						{
							public void run()
							{
								bouncerButtonsView.updateBouncerButtons2(adScheduler.getTrackMenuOpen());
							}
						});
					}
				}
				else if(adScheduler.getTrackMenuOpen() != -1 && audioTrackView != null)
				{
					runOnUiThread(new Runnable ()
					{
						public void run()
						{
							audioTrackView.updateAreaView2(adScheduler.getTrackMenuOpen());
						}
					});
				}
			}
			else if(type == 5)
			{
				Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange() testCase == 5 --> ");
				handler.post(new BeatMenuTask(trackNum, type));
			}
			else if(type == 6)
			{ 
				if(success && audioTrackView != null)
				{
					runOnUiThread(new Runnable ()
					{
						public void run()
						{
							audioTrackView.updateAreaView2(adScheduler.getTrackMenuOpen());
						}
					});
				}
				 
			}
			else if(type == 7)
			{
				 if(success && adScheduler.getTrackMenuOpen() != -1)
				 setTitleText("High-Pass-Freq: " + trackManager.getTrackPosition(adScheduler.getTrackMenuOpen()) ,false);
			}
			else if(type == 8)
			{
				 if(success && adScheduler.getTrackMenuOpen() != -1)
				 setTitleText("Low-Pass-Freq: " + trackManager.getHighPass(adScheduler.getTrackMenuOpen()) ,false);
			}
			else if(type == 9)
			{
				 if(success && adScheduler.getTrackMenuOpen() != -1)
				 setTitleText("Gain: " + ((int) (trackManager.getGain(adScheduler.getTrackMenuOpen())*100.0f)/100.0f) ,false);
			}
			else if(type == 10)
			{
				 if(success && adScheduler.getTrackMenuOpen() != -1)
				 setTitleText("Smooth Edges: " + ((double)((int)(trackManager.getPitch(adScheduler.getTrackMenuOpen()) * 100.0)/100.0f)) ,false);
			}
			
			
			 else if (type == 11)
	         {
	           
				 if(success)
	             {   
					 Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange() testCase == 11 --> start grey PositionAnimationPreliminary!");
					 Current = adScheduler.peekTrackSequencerCell(trackNum, adScheduler.getTrackSequencerIndex(trackNum));
					 runOnUiThread(new PreliminaryAnimationRunnable(trackNum, Current, index));
				 } 
				 
	         }
			
			 // Every successful change except types 0 and 5 reposts BeatMenuTask, but only for a
			 // track that has a bitmap. Type 5 already posts the task unconditionally above, so
			 // skipping it here avoids a second post.
			 if(success && trackBitmaps[trackNum] != null && type != 0 && type != 5)
			 handler.post(new BeatMenuTask(trackNum, type));
				 
			Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange() OK"); 
			
			// The progress block is cleared on every path, whatever the type and whether or not
			// the change succeeded.
			adScheduler.setProgressBlock(false);

     }

	
	@Override
	public void onPositionChanged(int trackNum, int current, int index)
	{
		Log.i(TAG,"FullscreenActivity notifyOfSequenzerNowChanged() "+trackNum+" "+current+" "+index);
		// A current of -1 means the track has no running position, so its overlay animation is
		// cleared instead of started.
		if(current != -1)
		{ 
			runOnUiThread(new PreliminaryAnimationRunnable(trackNum, current, index));
		}
		else 
		{
			Log.i(TAG,"FullscreenActivity notifyOfSequenzerNowChanged() CLEAR ANIMATION ");
			positionOverlays[trackNum].clearAnimation();
		}
		 
		 // hasPermission is set true on each position change and reset to false by onModeChanged.
		 hasPermission = true;
		 if(adScheduler.getTrackMenuOpen() == trackNum)
			 runOnUiThread(new SequencerButtonRunnable(trackNum));
		
		 if(adScheduler.getTrackStatus(trackNum) == 2)
			 baseLayouts[trackNum].updateSelection();
	}

	
	@Override
	public void onModeChanged(int num, boolean exists, boolean selected, int returnResult)
	{
		hasPermission = false;
		
		// A beat select is started only for a track that neither exists nor is selected, outside
		// mode 5, with a result other than -1.
		if(!exists && !selected && adScheduler.getGlobalMode() != 5 && returnResult != -1)
		   runOnUiThread(new BeatSelectTask(num, returnResult));
		
		if(adScheduler.getGlobalMode() == 5)
	        baseLayouts[num].updateSelection();
		
	}
	
	
	@Override
	  public void onCountIn(int rating, int countInType)
	{
		// These values are kept in fields and read by the posted runnable. A later call made
		// before it runs overwrites them, so the runnable acts on the newest values.
		countInTrackIndex = rating;
		countInStep = countInType;
			 runOnUiThread(new Runnable ()
			 {  
				 public void run() 
				 {
					// Step 5 ends the count-in by turning the metronome off and handing the track
					// and the current uptime to handleCall. Steps 2, 3, 4 and 99 display 3, 2, 1
					// and 0; any other step changes nothing.
					if(countInStep == 5)
					{ 
					 lastTickTime = SystemClock.uptimeMillis();
					 selectedTrack = countInTrackIndex;
					 adScheduler.setMetronomeOn(false);
					 
					 trackManager.handleCall(selectedTrack, lastTickTime);
					 
					}
					else if(countInStep == 2)
					{
						Log.i(TAG,"FullscreenActivity: notifyOfCountIn count= " + countInStep);
						buttonTexts[countInTrackIndex].setText("3");
					}
					else if(countInStep == 3)
					{
						Log.i(TAG,"FullscreenActivity: notifyOfCountIn count= " + countInStep + " ");
						buttonTexts[countInTrackIndex].setText("2");
					}
					else if(countInStep == 4)
					{
						buttonTexts[countInTrackIndex].setText("1");
					}
					else if(countInStep == 99) 
					{
						buttonTexts[countInTrackIndex].setText("0");
					}
				 }

			 });
			 

	}

	@Override
	public void onTimeChanged(int trackNum)
	{
		Log.i(TAG,"FullscreenActivity notifyOfTrackDeleted() "+ trackNum);

		// The track number goes through adScheduler and is read back inside the runnable. A second
		// call made before it runs changes which track gets reset.
		adScheduler.setPageIndex(trackNum);

		 runOnUiThread(new Runnable ()
		{  
			 public void run() 
			 {  
				 final int num = adScheduler.getPageIndex();

				 resetBitmaps2(num);
 
				 adScheduler.resetTrackSequencer(num);
				
			// The track menu is closed only when it belongs to the deleted track.
			if(adScheduler.getTrackMenuOpen() == adScheduler.getPageIndex())
				 animateTrackMenuClose2();

				 trackImages[num].setImageBitmap(finalBitmaps[num]);
				 trackImages[num].invalidate();
					
				  // Button texts from index trackCount onward belong to the second row. With 6
				  // tracks, track 2 uses index 8, while the count-in writes the first trackCount
				  // entries.
				  buttonTexts[trackCount+num].setActivated(false);
				 deleteButtons[num].setVisibility(View.INVISIBLE);
				 onVolumeChanged(num);
				
				 deleteTempFiles2(num);

				 // Once every track is idle, the tempo is reset and global mode 1 falls back to 0.
				 if(adScheduler.isAllTracksIdle())
				 {
					  Log.i(TAG,"FullscreenActivity notifyOfTrackDeleted() AllEmpty = true");
					  Log.i(TAG,"FullscreenActivity notifyOfTrackDeleted() resetTempo ");
					  trackManager.resetTempo2();
					  setTitleText(getResources().getString(R.string.message_tempo_reset), false);
					  
					  if(adScheduler.getGlobalMode() == 1)
					  {
						  Log.i(TAG, "FullscreenActivity notifyOfTrackDeleted() reset globalMode " );
						  adScheduler.setGlobalMode(0);
                          flipButtonFunctionViews2();
					  }
				 }
				 
				 Log.i(TAG,"FullscreenActivity notifyOfTrackDeleted() CLEAR ANIMATION ");
				 positionOverlays[num].clearAnimation();
			 } 
		 }); 

	}
	
	@Override
	public void onPause2()
	{
 			 runOnUiThread(new Runnable ()
 			 {  
 				 public void run() 
 				 {  
 					 int activeTrack = adScheduler.getSelectedTrack();
 					 adScheduler.setProgressBlock(false);
 					 lastTickTime  = SystemClock.uptimeMillis();
 					 trackManager.handleCall(activeTrack, lastTickTime);
 					 // The selected track's recording is stopped through handleCall with the
 					 // current uptime, and the progress block is released.
 					 showToast("SORRY RECORDING MUST STOP NOW! DEVICE IS RUNNING OUT OF MEMORY!");
 					 
 				 }

 			 });
			
	}
	
	
	@Override
	public void onTrackLoaded(boolean mLoop, String mName, int mNum, int mRate, boolean mStop)
	{
		Log.i(TAG,"FullscreenActivity notifyOfMergeComplete() " + mName);
		Log.i(TAG,"FullscreenActivity notifyOfMergeComplete() startBeat: " + mRate);
		 runOnUiThread(new Runnable ()
		 {
			 String name = mName;
			 int track = mNum;
			 int start = mRate;
			 // A load with mStop set leaves the track at mNum untouched.
			 boolean reset = !mStop;
			 
			 public void run()
			 {
			
				setTitleText(null,true);

				// When the progress block is set, the whole load is skipped.
				if(!adScheduler.isProgressBlock())
				{
					Log.i(TAG,"FullscreenActivity FROM UI THREAD ------------------------------>  "+mRate);
					
					// mRate is used as a track index here. It is reset and set to full volume
					// before the new beat starts.
					trackManager.resetTrack(start);
					if(reset) trackManager.resetTrack(track);
					
                    trackManager.setVolume(start, 1.0f);
                    trackManager.startNewBeat(mName, start); 
                    trackManager.destroyMergeHandler2();
				}

			 }

		 });
		 
		 // When this is called off the UI thread, runOnUiThread only posts the block above. This
		 // line can then clear the block before the check at 644 runs.
		 adScheduler.setProgressBlock(false);
	}

    
}
