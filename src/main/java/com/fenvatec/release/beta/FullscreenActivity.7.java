package com.fenvatec.release.beta;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;
import unnamed.PlaybackListener;
import unnamed.BaseActivity;
import unnamed.PlayBillingHelper;
import unnamed.FileManager;
import unnamed.SystemUiHider;
import unnamed.ManagedAlertDialog;
import unnamed.LoopEngine;
import unnamed.AppSettings;
import unnamed.PlaybackStatus;
import unnamed.UserStatus;
import unnamed.InterstitialAdController;
import unnamed.PlayerCallbacks;
import unnamed.MergeListener;
import unnamed.OnLayoutListener;
import unnamed.AllButtonsListener;
import unnamed.ActionBarHelper;

@SuppressLint("ResourceAsColor")
@TargetApi(16)

public class FullscreenActivity extends BaseActivity
implements PlaybackListener, MoPubInterstitial.InterstitialAdListener, PlayerCallbacks, MergeListener,
OnLayoutListener, AllButtonsListener {

    private PlaybackStatus adScheduler;
    private FileManager broadcastReceiver;
	private HeadsetButtonReceiver headsetReceiver;
    private UserStatus preferences;
	private AppSettings preferenceStore;
	private PlayBillingHelper billingHelper;
	// Handler for async Data Operations
	private Handler handler;
	
	private ViewSequenzerLayout[] sequenzerLayouts;
	private LinearLayout[] rowLayouts;

	private InterstitialAdController interstitialAdController;
	// The TrackManager
	private LoopEngine trackManager;
	// Variables available or needed at runtime
	public static int trackCount = 6;
	private int firstTrackIndex;

	protected int dragSourceTrack;
	protected int actionBarHeight;
	public static int canvasWidth;
	public static int normalButtonHeight;
	private boolean appResumed;
	private int projectNameRetries;

	// App Context
	public static Context appContext;
	private AdView bannerAd;

	private boolean intentActivityStarted;

	ViewTreeObserver layoutObserver;

	private TextView[] recordButtons;
	private TextView[] buttonTexts;
	private FrameLayout[] positionOverlays;
	public ImageView[] trackImages;
	private View.OnTouchListener middleAreaTouchListener;
	protected ActionBarHelper actionController;

	/**
	 * Built once when the class loads from the external storage root, for example "<root>/Beats/".
	 */
	public static final String beatsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Beats" + File.separator;
	public static final String soundsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Sounds" + File.separator;

	// The Intent Pending Notifier
	PendingIntent pendingIntent;
	private boolean externalFileDirAvailable;
	// The Alarm Manager to schedule pending intents
   	public static AlarmManager alarmManager;
   	// Image for Beatmenu
   	public static Bitmap[] finalBitmaps;
   	private Runnable autoStopRunnable;
   	// Typefaces
   	public static Typeface typefaceRegular;
   	public static Typeface typefaceBold;
   	public static String pendingFilePath = null;

	File legacyVersionFile;
	/**
	 * Holds one track index so each posted runnable requests the stream for its own track.
	 */
	class TrackStreamRunnable implements Runnable {
		int position;
		TrackStreamRunnable (int nr){
			position = nr;
		}
		@Override
		public void run() {
	        Log.i("FullscreenActivity", "FullscreenActivity: RunnableWithParameterCalcBitmap()  setTrackStreamArrayValue: "+position);
	        
	        trackManager.sendTrackStreamArray(position);
		}
	}
	
	/**
	 * Deletes the temp WAVE of one track from the app's external files directory. Position 2 gives
	 * "$temp-2.wav". Failures are logged and never thrown to the handler.
	 */
	class DeleteTempFilesRunnable implements Runnable {
		int position;
		DeleteTempFilesRunnable (int nr) {
			position = nr;
		}
		
		@Override
		public void run() {
			try {
				String path = appContext.getExternalFilesDir(null) + File.separator + "$temp";
			    String fname = path + "-" + position + ".wav";
			    File file = new File(fname);
			    boolean result = file.delete();
			    Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() deleted $temp-" + position + ".wav deleted: " + result);
			} catch (Exception e){
			    Log.e("FullscreenActivity", "FullscreenActivity deleteTempFiles ERROR while deleting $temp-" + position + ".wav File " + e);
			}
		}	
	}
	
	// Orders files by their last modified time
	class FileByModifiedTime implements Comparable<Object> {

	 public File file;
	 public long lastModified;
	 
	 public FileByModifiedTime(File packageName) {
		 file = packageName;
		 lastModified = packageName.lastModified();
	 }
	 
	 @Override
	 public int compareTo(Object o) {
		 // Throws ClassCastException if compared with anything other than a FileByModifiedTime.
		 long lastModified2 = ((FileByModifiedTime)o).lastModified;
		 return (this.lastModified < lastModified2) ? -1
	      : (this.lastModified == lastModified2) ? 0 : 1;
	 }
	}

	@Override
	public void notifyOfAllButtonChange() {
        Log.i("FullscreenActivity", "FullscreenActivity notifyOfAllButtonChange()");
		// Redraws every track through the single-track path, then flips the button views once at
		// the end.
		for( int i = 0; i < trackCount ; i++){
			this.onVolumeChanged(i);
		}
		flipButtonFunctionViews2();
	}

	@Override
	protected void onStop() {
		Log.i("FullscreenActivity", "FullscreenActivity onStop() is called ");
		// The pending auto-stop message is removed first so that it cannot fire after the activity
		// has stopped.
		handler.removeCallbacks(autoStopRunnable);
		// Reset Title
		setTitleText(null, true);
		// Empty Observer
		layoutObserver = null;
		// Activity is no longer resumed
		appResumed = false;
		Log.i("FullscreenActivity", "FullscreenActivity onStop() .... <intentActvity> was = " + intentActivityStarted);
		// Full teardown happens only when the stop was not caused by launching an activity of our
		// own. That case keeps receivers, recorder and billing alive for the return.
		if (!intentActivityStarted) {
			adScheduler.setPlaying (true);	
			Log.i("FullscreenActivity", "FullscreenActivity onStop() projectName = " + preferences.getProjectName2());
				Log.i("FullscreenActivity", "FullscreenActivityonStop() P");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() U");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() T");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() ");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() T");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() O");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() ");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() G");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() R");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() A");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() V");
				Log.i("FullscreenActivity", "FullscreenActivityonStop() E");
			if (bannerAd != null){
				bannerAd.c();
			}
            resetAlertDialogBuilder2();
	        try {
	        	unregisterReceiver(broadcastReceiver);
				unregisterReceiver(headsetReceiver);
	        } catch (Exception e) {
				e.printStackTrace();
	            Log.e("FullscreenActivity", "FullscreenActivity Thread.sleep() failed");
	        }

			preferenceStore.release();
			// Destroy Recording Class
			trackManager.destroyAll3();
			// Save status to preferences
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("zombie", false).commit();
			Log.i("FullscreenActivity", "FullscreenActivity onStop() put:....PREF <zombie> = false");
			// Kill Alarm Manager Pending Intent
			alarmManager.cancel(pendingIntent);
			// Set App Status to not Crashed
			preferences.setActivityWasCrashed(false);
			preferences.setFirstrun(false);
			
			// Nulled after dispose so that a later stop does not dispose the same helper again.
			if (billingHelper != null) {
				billingHelper.dispose();
				billingHelper = null;
			}
		}

		// Force Garbage Collection
		Log.i("FullscreenActivity", "FullscreenActivity onStop() GC !");
		// super.onStop() is called last, after the teardown above.
		System.gc();
		super.onStop();
	}
	
	/**
	 * nrr -1 deletes every track's temp WAVE plus the DB and its journal. Any other value deletes
	 * only that track's WAVE, and an index outside 0..trackCount-1 deletes nothing. The WAVE
	 * deletes are posted to the handler, so they run after the DB files are already gone.
	 */
	public void deleteTempFiles2( int nrr) {
		Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() nrr " + nrr);
		// Delete Single WAVE Tracks
		for (int i=0; i < trackCount; i++) {
			if (i == nrr || nrr == -1 ) {
			    DeleteTempFilesRunnable ttt = new DeleteTempFilesRunnable(i);
			    handler.post(ttt);
			}
		}
		// Delete DB File
		if (nrr==-1) {
			// SQLite keeps a "-journal" file beside the database, so both are removed together.
			// File.delete() returns false for a file that is not there and does not throw.
			try{
				Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() DELETE DB ");
				String path = appContext.getExternalFilesDir(null) + File.separator + "$temp.db3";
				File file = new File(path);
				file.delete();  
				Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() deleted $temp.db3");
				String path2 = appContext.getExternalFilesDir(null) + File.separator + "$temp.db3-journal";
				File file2 = new File(path2);
				file2.delete();
				Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() deleted $temp.db3-journal");
			} catch (Exception e) {
				Log.e("FullscreenActivity", "FullscreenActivity deleteTempFiles() ERROR while deleting $temp.db Files " + e);
			}
		}
	}

	@Override
	public void onResume() {
		Log.i("FullscreenActivity", "FullscreenActivity onResume() is called!");
		adScheduler.setProgressBlock(true);
		int thisAGT = adScheduler.getActivityStatus ();
		Log.i("FullscreenActivity", "FullscreenActivity onResume() Resumed Activity After " + thisAGT);
		if (adScheduler.getTrackLoopIndex() != -1) {
		}
		// Check if activity was closed or inactive
		if (thisAGT > 1 ) {
			Log.i("FullscreenActivity", "FullscreenActivity onResume() Resumed Activity After " + thisAGT);
		}

		adScheduler.setActivityStatus(1);
		
	    // Full initialization runs only once per stop/resume cycle. onStop clears appResumed, so a
	    // repeated onResume without a stop skips to the common tail below.
	    if (!appResumed) {
			appResumed = true;
			
	    	boolean permissionsMustHave = preferences.isPermissionsMustHave();
	    	
			// intentActivityStarted marks a return from an activity this one launched. In that
			// case onStop skipped the teardown, so only a dead recorder is rebuilt here instead of
			// reloading the whole project.
			if (!intentActivityStarted) {
	    		Log.i("FullscreenActivity", "onResume() ....1 -- App was left alone -- Init Children and load Project");
				adScheduler.setPlaying(false);
				adScheduler.setProgressBlock(true);	
				adScheduler.setMetronomeOn(true);
				// Get last saved Project
				if (preferences.getProjectName2() == null) {
					Log.i("FullscreenActivity", "onResume() ....3 ************** projectName == null ??????????????????????");
					setProjectNameFirstTime2();
				}
				Log.i("FullscreenActivity", "onResume() ....3  projectName " + preferences.getProjectName2());
				initChildren2();
				Log.i("FullscreenActivity", "onResume() setCanvas " + canvasWidth + " " + normalButtonHeight);
					trackManager.setCanvasSize(canvasWidth, normalButtonHeight);
				// rowLayouts must already be filled by initChildren2(). When the measured row
				// height differs from the cached normalButtonHeight, the layout is redone.
				if(normalButtonHeight != rowLayouts[0].getHeight() ){
					Log.e("FullscreenActivity", "onResume() normalButtonHeight != b1_layout.getHeight() " + normalButtonHeight + " " + rowLayouts[0].getHeight());
					firstLayout2();
				}
				if (permissionsMustHave){
					Log.i("FullscreenActivity", "FullscreenActivity onResume() :::: initRecorderOnResume ");
					trackManager.initRecorderOnResume2();
				}
				// The auto-stop message fires 3000 ms after the project has been set up.
				handler.postDelayed(autoStopRunnable, 3000);
	            // Saved tracks are loaded only when this is not the first run and
	            // permissionsMustHave is set.
	            if (!preferences.isFirstrun()){
	            	if (permissionsMustHave) {
						trackManager.loadTracks2(false);
	            	}
	            }
	    		// Mark the session as running
	            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("zombie", true).commit();
				Log.i("FullscreenActivity", "FullscreenActivity onResume() Put:....PREF <zombie> = true");
				adScheduler.setProgressBlock(false);
				adScheduler.setMetronomeOn(false);
			} else {
	    		Log.i("FullscreenActivity", "FullscreenActivity onResume() .... <intentActvity> was started: " + intentActivityStarted);
	    		Log.i("FullscreenActivity", "FullscreenActivity onResume() .... initRecorderOnResume ");
				if (!trackManager.isRecorderAlive() && permissionsMustHave){
		            trackManager.initRecorderOnResume2();									
				}
			}
			// Cleared so that the next onStop does the full teardown unless another activity is
			// launched first.
			intentActivityStarted = false;
			Log.i("FullscreenActivity", "FullscreenActivity onResume() .... <intentActvity> is set to = " + intentActivityStarted);
		} 
		// These resets run on every onResume, including the ones that skipped initialization.
		adScheduler.setProgressBlock(false);
		adScheduler.setMetronomeOn(false);
		adScheduler.setTrackLoopIndex(-1);
		resetAlertDialogBuilder2();
		super.onResume();

	}

	private void setProjectNameFirstTime2() {
		Log.i("FullscreenActivity", "setProjectNameFirstTime()");
		// Initialize Configuration with empty value
		preferences.setProjectName2(null);
		externalFileDirAvailable = false;

		// Check if external files directory is available else notify user
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (appContext.getExternalFilesDir(null) != null){
				externalFileDirAvailable = true;
			} else {
				externalFileDirAvailable = false;
			}
		}
		if (externalFileDirAvailable == false) {
			ManagedAlertDialog builder = new ManagedAlertDialog(appContext);

	        builder.setTitle("SORRY !");
            builder.setMessage("There was an ERROR with this device! getExternalFilesDir() FAILED!");
	        builder.setCancelable(false);

	        builder.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) {
                	    arg0.dismiss();
                	}
            	});

			builder.show();
			Log.e("FullscreenActivity", "FullscreenActivity ERROR getExternalFilesDir() - FAILED");
			// Retry a limited number of times
			if (projectNameRetries < 10 ) {
				handler.postDelayed( new Runnable() {
					@Override
					public void run() {
						projectNameRetries++;
						setProjectNameFirstTime2();
					}
				}, 2000);							
			}
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		Log.i("FullscreenActivity", "FullscreenActivity onPostCreate() is called");
		super.onPostCreate(savedInstanceState);
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
		Log.i("FullscreenActivity", "FullscreenActivity onWindowFocusChanged() is called");
        super.onWindowFocusChanged(hasFocus);
        // The system bars can come back while focus is away, so they are hidden again each time
        // focus returns.
        if(hasFocus)
        {
            // hide the navigation bar
    		flipButtonFunctionViews2();
            SystemUiHider.hideSystemUi(appContext);
        }    
    }
    
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		Log.i("FullscreenActivity", "FullscreenActivityonRestoreInstanceState() is called");
 		super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent.
        adScheduler.setTrackMenuOpen(savedInstanceState.getInt("TrackMenuWasOpen"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("FullscreenActivity", "FullscreenActivity onSaveInstanceState() is called");
        super.onSaveInstanceState(outState);
        outState.putInt("gameExitedClean", 1);
         // Remember if Track Menu was open
        outState.putInt("TrackMenuWasOpen", adScheduler.getTrackMenuOpen());
	}

	/**
	 * Called when the status of a track has changed; updates the track's buttons
	 */
	@Override
	public void onVolumeChanged(int trackNumber) {
        // TrackStatus changes with user interaction on View - Update Button TextStatus
        Log.i("FullscreenActivity", "FullscreenActivity notifyOfButtonChange() nr "+trackNumber + " TrackStatus: " + adScheduler.getTrackStatus(trackNumber));
        // Extract value for final inner class compiler
        firstTrackIndex = trackNumber;
    	runOnUiThread(new Runnable() {
		public void run() {
            int trackStatus = adScheduler.getTrackStatus(firstTrackIndex);
            try {

			// Each track owns two entries in buttonTexts: index i for the main button and i +
			// trackCount for its second button. With trackCount 6, track 2 uses entries 2 and 8,
			// so the array needs at least 2 * trackCount entries.
			if (trackStatus == 0) {
					// Empty Row Activity
				buttonTexts[firstTrackIndex].setHovered(false);
				buttonTexts[firstTrackIndex].setActivated(false);
				buttonTexts[firstTrackIndex].setText(R.string.empty);
				buttonTexts[firstTrackIndex].setTextColor(colorFor(R.color.white));
				buttonTexts[firstTrackIndex+trackCount].setActivated(false);
				buttonTexts[firstTrackIndex+trackCount].setHovered(false);
					// Change Text
					recordButtons[firstTrackIndex].setVisibility(View.GONE);
					buttonTexts[firstTrackIndex+trackCount].setText(R.string.menu0);
					buttonTexts[firstTrackIndex+trackCount].setText(R.string.open_track_load);
					// Remove Display Repeat Message
					handler.removeCallbacks(autoStopRunnable);
					// Set Display Screen
					setTitleText(null, true);
					// clear animation
					Log.i("FullscreenActivity", "FullscreenActivity notifyOfButtonChange() CLEAR ANIMATION ");
					positionOverlays[firstTrackIndex].clearAnimation();
				} else if (trackStatus == 1) {
					buttonTexts[firstTrackIndex].setHovered(true);
					buttonTexts[firstTrackIndex].setActivated(false);
					buttonTexts[firstTrackIndex].setPressed(false);
					buttonTexts[firstTrackIndex].setTextColor(colorFor(R.color.white));
					buttonTexts[firstTrackIndex+trackCount].setActivated(false);
					buttonTexts[firstTrackIndex+trackCount].setHovered(true);
					// Remove Display Repeat Message
					handler.removeCallbacks(autoStopRunnable);
					// Set Display Screen
					setTitleText(getResources().getString(R.string.message_rec_started), true);
					// Change Text
					flipButtonFunctionViews2();
					recordButtons[firstTrackIndex].setVisibility(View.VISIBLE);
					recordButtons[firstTrackIndex].setOnTouchListener(middleAreaTouchListener);
				} else if (trackStatus == 3) {
					buttonTexts[firstTrackIndex].setActivated(false);
					buttonTexts[firstTrackIndex].setHovered(false);
					buttonTexts[firstTrackIndex].setText(R.string.playing);
					buttonTexts[firstTrackIndex].setTextColor(colorFor(R.color.white));
					// clear animation
					Log.i("FullscreenActivity", "FullscreenActivity notifyOfButtonChange() CLEAR ANIMATION ");
					positionOverlays[firstTrackIndex].clearAnimation();
					buttonTexts[firstTrackIndex+trackCount].setActivated(false);
					// Change Text
					updateVolumeLights2( firstTrackIndex, 3);
					buttonTexts[firstTrackIndex+trackCount].setText(R.string.open_track_menu);
					sequenzerLayouts[firstTrackIndex].updateSelection();
				} else if (trackStatus == 2) {
					buttonTexts[firstTrackIndex].setActivated(true);
					buttonTexts[firstTrackIndex].setHovered(false);
					buttonTexts[firstTrackIndex].setText(R.string.playing);
					buttonTexts[firstTrackIndex].setTextColor(colorFor(R.color.white));
					buttonTexts[firstTrackIndex+trackCount].setActivated(true);
					buttonTexts[firstTrackIndex+trackCount].setHovered(false);
					// Change Text
					recordButtons[firstTrackIndex].setVisibility(View.GONE);
					updateVolumeLights2( firstTrackIndex, 2);
					buttonTexts[firstTrackIndex+trackCount].setText(R.string.open_track_menu);
				} else if (trackStatus == 5) {
					buttonTexts[firstTrackIndex].setActivated(true);
					buttonTexts[firstTrackIndex].setHovered(false);
					buttonTexts[firstTrackIndex].setTextColor(colorFor(R.color.white));
					buttonTexts[firstTrackIndex+trackCount].setActivated(true);
					buttonTexts[firstTrackIndex+trackCount].setHovered(false);
				} else if (trackStatus == 6) {
					buttonTexts[firstTrackIndex].setActivated(false);
					buttonTexts[firstTrackIndex].setHovered(false);
					buttonTexts[firstTrackIndex].setTextColor(colorFor(R.color.white));
					buttonTexts[firstTrackIndex+trackCount].setActivated(false);
					buttonTexts[firstTrackIndex+trackCount].setHovered(false);
				} else if (trackStatus == 7) {
					buttonTexts[firstTrackIndex].setText(R.string.startcount);
					buttonTexts[firstTrackIndex].setActivated( false);
					buttonTexts[firstTrackIndex].setHovered( false);
					buttonTexts[firstTrackIndex+trackCount].setActivated( false);
					buttonTexts[firstTrackIndex+trackCount].setHovered( false);
				} else if (trackStatus == 8) {
					buttonTexts[firstTrackIndex].setActivated( false);
					buttonTexts[firstTrackIndex].setHovered( false);
					// Status 8 is reset to 0 in the model here without redrawing, so the
					// empty-track look appears only on the next change for this track.
					adScheduler.setTrackStatus( firstTrackIndex, 0);
					buttonTexts[firstTrackIndex+trackCount].setActivated( false);
					buttonTexts[firstTrackIndex+trackCount].setHovered( false);
					// Remove Display Repeat Message
					handler.removeCallbacks(autoStopRunnable);
					// Set Display Screen
					setTitleText(getResources().getString(R.string.stopcount), false);
				}
            } catch (Exception e) {
            	Log.e("FullscreenActivity", "FullscreenActivity: ButtonChange failed");
                e.getLocalizedMessage();
            }
		}
    	});
	}

		
	/**
	 * Called when the tracks have been loaded; refreshes the track images
	 */
	@Override
	public void onEnabledChanged(final boolean loadWasCalledByUser) {
		Log.i("FullscreenActivity", "FullscreenActivity: notifyOfTracksLoaded() loadWasCalledByUser "+loadWasCalledByUser);
		for (int i = 0; i < trackCount; i++) {
			// Update Volume Lights for all non-empty tracks
			if (adScheduler.getTrackStatus(i) != 0){
				updateVolumeLights2( i, -1);
			}
		}
        // Saving is delayed by 500 ms and happens only for loads the user asked for. Loads on
        // resume are not written back.
        if(loadWasCalledByUser){
        	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
		        	trackManager.saveTracks2(false);
				}
        	}, 500);
        }
        trackManager.startByStatus2(true);
    	runOnUiThread(new Runnable() {
    		public void run() {
				for (int i = 0; i < trackCount; i++) {
					// Display Beatmenu
					if (adScheduler.getTrackStatus(i) != 0){
								// Try Refresh Image from local buffer if present
						if (finalBitmaps[i] != null){
				            Log.i("FullscreenActivity", "FullscreenActivity notifyOfTracksLoaded() set bitmapFinal for Track: "+i);
							trackImages[i].setImageBitmap(finalBitmaps[i]);
							// Refresh Track View
							trackImages[i].invalidate();
				        } else {
				            Log.i("FullscreenActivity", "FullscreenActivity: notifyOfTracksLoaded() bitmapFinal["+i+"] == null ----> START upDateFinalTrackStream Runnable" );
						    TrackStreamRunnable ttt = new TrackStreamRunnable(i);
						    handler.post(ttt);
					    }
					}
				}
			}
    	});
    }
	
	@Override
	public void onIndexChanged(int position) {}
	
	/**
	 * 	This method is called when the array 'trackStream' is filled and we update the image accordingly
	 */
	@Override
	public void onRateChanged(int position){
        Log.i("FullscreenActivity", "FullscreenActivity notifyOfTrackStreamArrayValue "+position);
        Log.i("FullscreenActivity", "FullscreenActivity notifyOfTrackStreamArrayValue Runnable  bitmapFinal["+position+"] updateFinalStreamDisplay() ");
	    // Rebuilds the image for this track on the handler rather than in the callback.
	    BeatMenuTask ttt = new BeatMenuTask(position,0);
	    handler.post(ttt);
	}

	public class HeightAnimation extends Animation {
	    private int targetHeight;
	    private View targetView;
	
	    public HeightAnimation(View v, int duration, int targetHeight) {
	    	this.targetHeight = targetHeight;
	        this.setDuration(duration);
	        targetView = v;
	    }
	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        super.applyTransformation(interpolatedTime, t);
	        // Shrinks the view from targetHeight down to 0 over the duration. For example,
	        // targetHeight 300 at interpolatedTime 0.25 gives 225, and the end gives 0.
	        // requestLayout() is what makes the new height take effect.
	        targetView.getLayoutParams().height = (int) (targetHeight * (1- interpolatedTime));
	        targetView.invalidate();
	        targetView.requestLayout();
	    }
	}
}
