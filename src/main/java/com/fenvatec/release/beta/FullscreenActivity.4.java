package com.fenvatec.release.beta;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;

import unnamed.HelpDialog;
import unnamed.PlaybackListener;
import unnamed.BaseActivity;
import unnamed.DelayHelper;
import unnamed.LoopEngine;
import unnamed.PlaybackStatus;
import unnamed.UserStatus;
import unnamed.InterstitialAdController;
import unnamed.PlayerCallbacks;
import unnamed.MergeListener;
import unnamed.OnLayoutListener;
import unnamed.AllButtonsListener;
import unnamed.ActionBarHelper;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FullscreenActivity extends BaseActivity implements PlaybackListener, MoPubInterstitial.InterstitialAdListener,
		PlayerCallbacks, MergeListener, OnLayoutListener, AllButtonsListener {
	public static AlarmManager alarmManager;
	PendingIntent pendingIntent;
	DecelerateInterpolator decelerateInterpolator;
	private LoopEngine trackManager;
	public static Context appContext;
	// Typefaces:
	public  static Typeface typefaceLight;
	public  static Typeface typefaceBold;
	
	public static int canvasWidth;
	
	// Number of tracks:
	public static int trackCount = 6;
	
	// Directories to save files to:
	public final static String beatsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Beats" + File.separator;
    public final static String soundsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Sounds" + File.separator;
    public static String currentBeatName;
    protected int actionBarHeight;
    public  static String pendingFilePath = null;
    private View.OnClickListener deleteClickListener;
	View.OnLongClickListener dragListener;
	View.OnDragListener trackDragListener;
    public static Bitmap [] trackBitmaps;
    public static Bitmap [] finalBitmaps;
    
	// Arrays of Views for the Array of track
    private TextView [] deleteButtons;
	private ViewMoveTrackPosition [] moveButtons;
	public ImageView [] trackImages;
    
    private ViewSequenzerLayout [] sequenzerLayouts;
    private TextView [] buttonViews;
    
    private int openedTrackIndex;
    private final int adTimeoutMs;
    File currentFile;
        
    // Other auxilliary variables
    private int selectedTrack;
    private int layoutHeight;
    protected int titleHeight;
    private ViewCutAudioTrack audioTrackView;
    private ViewBouncerButtons bouncerButtonsView;
    
    public static int normalButtonHeight;
    public static boolean beatsLoaded = false;   
    // Layouts 
    private RelativeLayout motherLayout;
    private RelativeLayout footerLayout;
    protected RelativeLayout overlayLayout;
    protected LinearLayout backsideMenuLayout;
	// Array of layouts that are the columns for showing and hiding a selected function
    private LinearLayout [] columnLayouts;
    
    // TextViews on Bottom Menu
    private TextView deleteButton;
    private TextView menuItemTwo;
    private TextView menuItemThree;
    private TextView beatsButton;
	private TextView backButton;
	
	// Listeners of the TextViews on Bottom Menu
	private View.OnClickListener deleteMenuClickListener;
	private View.OnClickListener menuItemTwoClickListener;
	private View.OnClickListener menuItemThreeClickListener;
	private View.OnClickListener beatsClickListener;
	
	// Beat Menu
	private ArrayAdapter<String> beatAdapter;
    private ListView beatListView;
    // Other member variables:
	private PlaybackStatus adScheduler;
    private DelayHelper loopPointHandler;
    private InterstitialAdController interstitialAdController;
    private UserStatus preferences;
    
	private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private AlertDialog.Builder alertBuilder;
    private Handler handler;
    ViewTreeObserver layoutObserver;
    protected ActionBarHelper actionController;
    private boolean beatMenuOpen;


    /******************************************************* INNER CLASSES  ********************************************************************/
    // Class that wraps a file and provides a timeStamp attribute
    class FileByModifiedTime implements Comparable {
        public long lastModified;
        public File file;
        public FileByModifiedTime(File f){
           file = f;
           // The timestamp is read once here, so later changes to the file do not reorder an
           // existing sort.
           lastModified = f.lastModified();
        }
        
           @Override
           public int compareTo(Object o) {
              // Sorts oldest first. Comparing instead of subtracting avoids overflow when a long
              // difference is narrowed to int. Passing any other type throws ClassCastException.
              long u = ((FileByModifiedTime) o).lastModified;
              return (lastModified<u ? -1 :(lastModified==u ? 0: 1 )); 
           }
        }
    
    
    
    /**
     * Carries a track index so the stream request can be posted as a Runnable.
     */
    class TrackStreamRunnable implements Runnable {
		int trackIndex;
		TrackStreamRunnable(int trackIndex){
			this.trackIndex = trackIndex;
		}
		@Override
		public void run() {
			Log.i("FullscreenActivity", "FullscreenActivity: RunnableWithParameterCalcBitmap()  setTrackStreamArrayValue: " + trackIndex);
			trackManager.sendTrackStreamArray(trackIndex);
		}
		
	}

	class DeleteTempFilesRunnable implements Runnable {
		int trackIndex;
		DeleteTempFilesRunnable(int trackIndex){
			this.trackIndex = trackIndex;
		}

		@Override
		public void run() {
			try {
				// Builds the per-track temp path, for example "$temp-2.wav" in the app's external
				// files directory for track 2.
				String filePath = appContext.getExternalFilesDir(null) + File.separator + "$temp";
				String fullPath = filePath + "-" +trackIndex + ".wav";
				File deletableTempFile = new File(fullPath);
				// Returns false when the file is already gone. That is only logged, as is any
				// exception, so the runnable never throws.
				boolean deleted = deletableTempFile.delete();
				Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() deleted $temp-" + trackIndex + ".wav deleted: " + deleted);
			} catch (Exception e){
				Log.e("FullscreenActivity", "FullscreenActivity deleteTempFiles ERROR while deleting $temp-" +trackIndex + ".wav File " + e);
			}
		}

	}
	/**
	 * Collapses a view's height over the given duration. The target view must already have layout
	 * params, because getLayoutParams() is written to without a check.
	 */
	public class HeightAnimation extends Animation {
	    private View targetView;
	    private int targetHeight;

	    public HeightAnimation(View targetView, int durationMillis, int targetHeight) {
	        this.targetHeight = targetHeight;
	        setDuration(durationMillis);
	        this.targetView = targetView;
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
	        super.applyTransformation(interpolatedTime, transformation);
	        // Height falls linearly from targetHeight to 0 as interpolatedTime runs from 0 to 1.
	        // For example, 800 px at 0.25 gives 600, and at 1.0 gives 0.
	        int newHeight = (int) (targetHeight * (1 - interpolatedTime));
	        targetView.getLayoutParams().height = newHeight;
	        targetView.invalidate();
	        // Changing the layout params alone does not resize the view, so requestLayout() is
	        // needed every frame for the shrink to show.
	        targetView.requestLayout();
	        
	    }

	}
	
	
	
    private void flipButtonFunctionViews2() {
    	// Shows and hides the track specific views according to the global mode.
    	
    	int mode = adScheduler.getGlobalMode();
    	Log.i("FullscreenActivity","FullscreenActivity flipButtonFunctionViews() " + mode);
    	
    	// Bottom-menu highlighting changes only when no track is in the menu, being edited or
    	// active. All three must be -1.
    	if (adScheduler.getMenuTrack() == -1 && adScheduler.getEditedTrack() == -1 && adScheduler.getActiveTrack() == -1){
    		if (mode != 5) { setSequencerActive(false);	}
    		
    		// At most one bottom item is highlighted: mode 5 beats, 3 menuItemTwo, 1 delete and 2
    		// menuItemThree. Modes 0 and 4 highlight none.
    		if (mode == 5){
    			setSequencerActive(true);
    			// Menu TextViews
    			beatsButton.setActivated(true);
    			menuItemTwo.setActivated(false);
    			deleteButton.setActivated(false);
    			menuItemThree.setActivated(false);
        	} else if (mode == 4) {
        		beatsButton.setActivated(false);
    			menuItemTwo.setActivated(false);
    			deleteButton.setActivated(false);
    			menuItemThree.setActivated(false);
        	} else if (mode == 3) {
        		beatsButton.setActivated(false);
    			menuItemTwo.setActivated(true);
    			deleteButton.setActivated(false);
    			menuItemThree.setActivated(false);
        	} else if (mode == 1) {
        		beatsButton.setActivated(false);
    			menuItemTwo.setActivated(false);
    			deleteButton.setActivated(true);
    			menuItemThree.setActivated(false);	    			
        	} else if (mode == 2) {
        		beatsButton.setActivated(false);
    			menuItemTwo.setActivated(false);
    			deleteButton.setActivated(false);
    			menuItemThree.setActivated(true);
        	} else if (mode == 0) {
        		beatsButton.setActivated(false);
    			menuItemTwo.setActivated(false);
    			deleteButton.setActivated(false);
    			menuItemThree.setActivated(false);
        	}
    	}
    	
    	for (int i = 0; i < trackCount; i++) {
    		// Tracks with a nonzero state get the mode's controls. Tracks in state 0 only ever act
    		// as drop targets, in mode 3.
    		if (adScheduler.getTrackState(i) != 0){
		    	if (mode == 5) {
		    		// Sequenzerlayouts:
		    		sequenzerLayouts[i].setVisibility(View.VISIBLE);
		    		// CollumnLayouts:
		    		columnLayouts[i].setVisibility(View.INVISIBLE);
		    		//Buttons:
		    		buttonViews[i].setVisibility(View.INVISIBLE);
		    		// Listeners are detached from hidden controls together with hiding them.
		    		buttonViews[i].setOnClickListener(null);
		    		//Delete Button:
		    		deleteButtons[i].setVisibility(View.INVISIBLE);
		    		deleteButtons[i].setOnClickListener(null);
		    		//Move Buttons:
		    		moveButtons[i].setVisibility(View.INVISIBLE);
		    	} else if (mode == 0) {
		    		// CollumnLayouts:
		    		columnLayouts[i].setVisibility(View.VISIBLE);
		    		// Sequenzerlayouts:
		    		sequenzerLayouts[i].setVisibility(View.INVISIBLE);
		    		//Buttons:
		    		buttonViews[i].setVisibility(View.INVISIBLE);
		    		buttonViews[i].setOnClickListener(null);
		    		//Delete Button:
		    		deleteButtons[i].setVisibility(View.INVISIBLE);
		    		deleteButtons[i].setOnClickListener(null);
		    		//Move Buttons:
		    		moveButtons[i].setVisibility(View.INVISIBLE);
		    	} else if ((mode == 3) && (adScheduler.getTrackState(i) != 1 && !adScheduler.isTrackLocked(i))) {
		    		// Only unlocked tracks not in state 1 can be dragged. A long click starts the
		    		// drag and the drag listener accepts drops.
		    		buttonViews[i].setVisibility(View.VISIBLE);
		    		buttonViews[i].setAlpha(255);
		    		buttonViews[i].setOnLongClickListener(dragListener);
		    		buttonViews[i].setOnDragListener(trackDragListener);
		    		
		    		sequenzerLayouts[i].setVisibility(View.INVISIBLE);
		        	columnLayouts[i].setVisibility(View.INVISIBLE);
		    		//Delete Button:
		    		deleteButtons[i].setVisibility(View.INVISIBLE);
		    		deleteButtons[i].setOnClickListener(null);
		    		//Move Buttons:
		    		moveButtons[i].setVisibility(View.INVISIBLE);
		    	} else if ((mode == 1) && (adScheduler.getTrackState(i) != 1 && !adScheduler.isTrackLocked(i))) {
		    		columnLayouts[i].setVisibility(View.INVISIBLE);
		    		sequenzerLayouts[i].setVisibility(View.INVISIBLE);
		    		//Buttons:
		    		buttonViews[i].setVisibility(View.INVISIBLE);
		    		buttonViews[i].setOnClickListener(null);
		    		// Buttons to delete track:
		    		deleteButtons[i].setVisibility(View.VISIBLE);
		    		deleteButtons[i].setOnClickListener(deleteClickListener);
		    		// Move buttons:
		    		moveButtons[i].setVisibility(View.INVISIBLE);
		    	} else if ((mode == 2) && (adScheduler.getTrackState(i) != 1  && !adScheduler.isTrackLocked(i))){
		    		columnLayouts[i].setVisibility(View.INVISIBLE);
		    		sequenzerLayouts[i].setVisibility(View.INVISIBLE);
		    		//Buttons:
		    		buttonViews[i].setVisibility(View.INVISIBLE);
		    		buttonViews[i].setOnClickListener(null);
		    		// Buttons to delete track:
		    		deleteButtons[i].setVisibility(View.INVISIBLE);
		    		deleteButtons[i].setOnClickListener(null);
		    		// Move buttons:
		    		moveButtons[i].setVisibility(View.VISIBLE);
		    	} else {
		    		// Reached in mode 4, and in modes 1 to 3 for tracks in state 1 or locked
		    		// tracks. Their views keep whatever visibility they had.
		    		Log.e("FullscreenActivity","FullscreenActivity flipButtonFunctionViews() ERROR status: " + mode);
		    	}
    	} else {
    		// While merging, an unlocked empty track shows its button only as a drop target. It
    		// gets no long-click listener, so it cannot be dragged itself.
    		if ((mode == 3) && (adScheduler.getTrackState(i) == 0 && !adScheduler.isTrackLocked(i))) {
    			Log.i("FullscreenActivity","FullscreenActivity flipButtonFunctionViews() is MERGING  Tracks right now ");
    			buttonViews[i].setVisibility(View.VISIBLE);
        		buttonViews[i].setOnDragListener(trackDragListener);
        		
        		deleteButtons[i].setVisibility(View.INVISIBLE);
        		deleteButtons[i].setOnClickListener(null);
        		moveButtons[i].setVisibility(View.INVISIBLE);
    		} else {
    			// CollumnLayouts:
        		columnLayouts[i].setVisibility(View.INVISIBLE);
        		// Sequenzerlayouts:
        		sequenzerLayouts[i].setVisibility(View.INVISIBLE);
        		//Buttons:
        		buttonViews[i].setVisibility(View.INVISIBLE);
        		//Delete Button:
        		deleteButtons[i].setVisibility(View.INVISIBLE);
        		//Move Buttons:
        		moveButtons[i].setVisibility(View.INVISIBLE);
    		}
    	}
    	}
    	
    }
    
    // Method for track menu
    private void animateTrackMenuOpen2(final int trackIndex) {
        Log.i("FullscreenActivity", "FullscreenActivity animateTrackMenuOpen() (layoutHeight-titleHeight)= " + (layoutHeight-titleHeight));
        
        runOnUiThread(new Runnable() {
        	
		@Override
		public void run() {
	    	FullscreenActivity.this.setSequencerActive(false);
	    	adScheduler.setMenuTransition(true);
	    	adScheduler.setTrackMenuTransition(true);
	    	adScheduler.setMenuTrack(trackIndex);
	    	
	    	Runnable addLayoutRunnable = new Runnable(){

				@Override
				public void run() {
					Log.i("FullscreenActivity", "FullscreenActivity animateTrackMenuOpen() motherlayout children before adding: " + motherLayout.getChildCount());
			        LayoutInflater layoutInflater= LayoutInflater.from(appContext);
			        footerLayout = (RelativeLayout) layoutInflater.inflate(R.layout.activity_fullscreen_track_menu, null);
			        motherLayout.addView(footerLayout);
			        // The menu track set earlier from trackIndex is overwritten here with
			        // selectedTrack, and the delayed steps below also read selectedTrack.
			        adScheduler.setMenuTrack(selectedTrack);
			        Log.i("FullscreenActivity", "FullscreenActivity animateTrackMenuOpen() motherlayout children after adding: " + motherLayout.getChildCount());
				}};
				// footerLayout is inflated and attached here, after the state changes above, so
				// the track menu's views exist before openTrackMenu() runs.
				handler.postDelayed(addLayoutRunnable, 10); 	
    	Runnable openTrackMenuRunnable = new Runnable(){

		@Override
		public void run() {
			openTrackMenu(selectedTrack);
			if (preferences.isTrackMenuHelpPending()) {
				int orientation = getResources().getConfiguration().orientation;
				int dialogID = 0;
				// 1 is Configuration.ORIENTATION_PORTRAIT, so portrait gets the vertical help
				// image and any other orientation gets the landscape one.
				if (orientation == 1) {
					dialogID = R.drawable.help_6_vertical;
				} else {
					dialogID = R.drawable.help_6;
				}
				final HelpDialog helpDialog1 = new HelpDialog(appContext, dialogID);
				
				LinearLayout dialogAlertLayout = (LinearLayout) helpDialog1.findViewById(R.id.dialogLayout);
				dialogAlertLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						helpDialog1.close();
						Runnable showDialog5 = new Runnable(){

							@Override
							public void run() {
								// The next dialog is posted 100 ms after the previous one closes.
								// appContext is checked again because the activity may have gone
								// away in the meantime.
								if (appContext != null) {
									int dialogID = 0;
									int orientation = getResources().getConfiguration().orientation;
									if (orientation == 1) {
										dialogID = R.drawable.help_7_vertical;
									} else {
										dialogID = R.drawable.help_7;
									}
									final HelpDialog helpDialog2 = new HelpDialog(appContext, dialogID);
									
									LinearLayout dialogAlertLayout2 = (LinearLayout) helpDialog2.findViewById(R.id.dialogLayout);
									dialogAlertLayout2.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											helpDialog2.close();
											Runnable showDialog5 = new Runnable(){
												
												@Override
												public void run() {
													if (appContext != null) {
														int dialogID = 0;
														int orientation = getResources().getConfiguration().orientation;
														if (orientation == 1) {
															dialogID = R.drawable.help_11_vertical;
														} else {
															dialogID = R.drawable.help_11;
														}
														final HelpDialog helpDialog3 = new HelpDialog(appContext, dialogID);
														
														LinearLayout dialogAlertLayout3 = (LinearLayout) helpDialog3.findViewById(R.id.dialogLayout);
														dialogAlertLayout3.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(View v) {
																helpDialog3.close();
																// The flag is cleared only when the last of the
																// three dialogs is tapped. Leaving earlier means the
																// whole sequence shows again the next time the menu
																// opens.
																preferences.setTrackMenuHelpPending(false);
															}
														});		
													}
												}};
												handler.postDelayed(showDialog5, 100);
										}
									});		
								}
							}};
							handler.postDelayed(showDialog5, 100);
					}
				});		
			}
				}};
				// Runs 10 ms after the layout inflation posted above. openTrackMenu() looks its
				// views up in footerLayout, so this delay must stay longer than that one.
				handler.postDelayed(openTrackMenuRunnable, 20); 
    }});
        
    }
    
    /**
     * Must run after footerLayout has been inflated and added, because its child views are looked
     * up here without a null check.
     */
    private void openTrackMenu(int trackIndex) {
    	Log.i("FullscreenActivity", "FullscreenActivity openTrackMenu() normalButtonHeight = " + normalButtonHeight);
        loopPointHandler.logTime("openTrackMenu", 0);
        
        // Init the trackButtonLayout
        audioTrackView = (ViewCutAudioTrack) footerLayout.findViewById(R.id.layoutCutAudioTrack);
        bouncerButtonsView = (ViewBouncerButtons) footerLayout.findViewById(R.id.viewBouncerButtons);
        // Set the titleBar
        this.setTitleText("SETTINGS " + (trackIndex + 1), false);
            // Create Bitmap if it wasn't done yet
        	if (trackBitmaps[trackIndex] == null || finalBitmaps[trackIndex] == null) {
        		Log.i("FullscreenActivity", "FullscreenActivity openTrackMenu() Bitmap was not created yet--> setTrackStreamArrayValue" );
        		// Stream data is requested if either bitmap of this track is missing, not only
        		// when both are.
        		trackManager.sendTrackStreamArray(trackIndex);
        	}
        
        // Reset the global mode
        if (adScheduler.getGlobalMode() == 1 || adScheduler.getGlobalMode() == 3) {
        	// Modes 1 and 3 expose per-track delete buttons and drag targets. Dropping back to 0
        	// and refreshing hides them while the track menu is open.
        	adScheduler.setGlobalMode(0);
        	flipButtonFunctionViews2();
        }
        
        this.backButton.setText(R.string.title_options_back);
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	animateTrackMenuClose();
            }
        });
        
        // DELETE BUTTON
        this.deleteButton.setOnClickListener(new OnClickListener() {
			  public void onClick(View v) {
				  resetAlertDialogBuilder2();
					alertBuilder.setTitle(getResources().getString(R.string.really_delete))
					.setCancelable(true)
					.setMessage("Track " + (adScheduler.getMenuTrack()))
					.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	dialog.dismiss();
						}})
					.setPositiveButton(getResources().getString(R.string.delete),new DialogInterface.OnClickListener() {
					    // The track is read from adScheduler when the button is pressed, not
					    // captured when the menu opened.
					    public void onClick(DialogInterface dialog,int id) {
					    		//The track to be deleted is currentTrack 
					    		trackManager.resetTrack(adScheduler.getMenuTrack());
					    		dialog.dismiss();
							}
					});
				  	alertBuilder.create().show();
				  }
			});
        
        // The other bottom items are greyed out and lose their listeners while the track menu is
        // open. closeBackSideMenu() restores them.
        this.menuItemThree.setTextColor(FullscreenActivity.this.colorFor(R.color.s3_grey_6a));
        this.menuItemThree.setActivated(false);
        this.menuItemThree.setOnClickListener(null);
        
        this.beatsButton.setTextColor(FullscreenActivity.this.colorFor(R.color.s3_grey_6a));
        this.beatsButton.setActivated(false);
        this.beatsButton.setOnClickListener(null);
        this.menuItemTwo.setTextColor(FullscreenActivity.this.colorFor(R.color.s3_grey_6a));
        this.menuItemTwo.setActivated(false);
        this.menuItemTwo.setOnClickListener(null);
        loopPointHandler.logTime("openTrackMenu1", 0);
        
        boolean purchaseAppFully = preferences.isFullVersion();
        boolean removeAds = preferences.isAdsRemoved();
        Log.i("FullscreenActivity", "FullscreenActivity openTrackMenu() fullVersion: " + purchaseAppFully);
        Log.i("FullscreenActivity", "FullscreenActivity openTrackMenu() remove_Ads:  " + removeAds);
        // The banner is skipped only when the user has both the full version and ad removal.
        // Either one missing shows it.
        if (!purchaseAppFully || !removeAds){
        	this.showBannerAd2();
        }
        // Set member var to track under editing
        this.openedTrackIndex = trackIndex;
       
        loopPointHandler.logTime("openTrackMenu2", 0);
        updateTrackView(trackIndex, false, true, -1);
        // Clears the transition flags set at the start of animateTrackMenuOpen2(), so both ends
        // must stay paired.
        adScheduler.setMenuTransition(false);
     	adScheduler.setTrackMenuTransition(false);
     	loopPointHandler.logTime("openTrackMenu3-end", 0);
    }
    
    @Override
	public void onCloseTrackMenu() {
		// First close the Track-Menu...
		animateTrackMenuClose();
	}
    
	private void animateTrackMenuClose() {
        Log.i("FullscreenActivity", "FullscreenActivity animateTrackMenuClose() ");
		Log.i("FullscreenActivity","FullscreenActivity animateTrackMenuClose() GlobalMode was " + adScheduler.getGlobalMode());
        
        // Mode 5 means the sequencer view is the active mode, so closing the menu turns it back
        // on. In other modes it stays off.
        if (adScheduler.getGlobalMode() == 5) {
			setSequencerActive(true);
		}
        
        // footerLayout is nulled after removal, so any later openTrackMenu() needs a fresh
        // inflation first.
        motherLayout.removeView(footerLayout);
        footerLayout = null;
        closeTrackMenu();
    }
    
    private boolean closeTrackMenu() {
    	selectedTrack = adScheduler.getMenuTrack();
        Log.i("FullscreenActivity", "FullscreenActivity closeTrackMenu() " + selectedTrack);
        boolean returnBool = false;
        // Nothing is reset when no track menu is open (-1). The return value tells the caller
        // whether a close actually happened.
        if (selectedTrack != -1) {
        	this.resetTitleMenu2();
        	// Set left title text:
            this.setTitleText(null, false);
            this.backButton.setTextColor(colorFor(R.color.white));
            this.backButton.setText(R.string.title_left);
            this.backButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	// Toggle drawer:
                	drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            	     if (drawerLayout.isDrawerOpen(navigationView)) {
            	    	 drawerLayout.closeDrawer(navigationView);
            	     }
            	     else {
            	         // Closing the drawer is always allowed, but opening it is refused while
            	         // adScheduler blocks the drawer.
            	         if (!adScheduler.isDrawerBlocked()){
            	        	 drawerLayout.openDrawer(navigationView);
            	         }
            	     }
                }
            });
            // Both the menu track and the edited track go back to -1, the "none" value that
            // flipButtonFunctionViews2() checks.
            adScheduler.setMenuTrack(-1);
            adScheduler.setEditedTrack(-1);
            adScheduler.setTrackMenuTransition(false);
            this.setTitleText(null, false);
            trackManager.updateTracks();
            returnBool = true;
        }
        return returnBool;
    } 
    
    private void animateBacksideMenuClose() {
    	Log.i("FullscreenActivity", "FullscreenActivity animateBacksideMenuClose() ");
    	// Collapse starts from the full area below the title bar. The float is cast back to int
    	// for HeightAnimation.
    	float returnPosition = layoutHeight-titleHeight;
	    HeightAnimation replaceHeightAnimation = new HeightAnimation(backsideMenuLayout, 250, (int) returnPosition);
	    backsideMenuLayout.startAnimation(replaceHeightAnimation);	
	    Runnable returnToTrackMenu = new Runnable () {
	    	@Override
	    	public void run() {
	    		// This removes whichever view is at index 0 of motherLayout, not a named view, so
	    		// it depends on the order in which children were added.
	    		motherLayout.removeViewAt(0);
	    		closeBackSideMenu();
	    	}
	    	
	    };
	    // The delay equals the 250 ms animation duration so child 0 is removed only after the
	    // shrink has played out.
	    handler.postDelayed(returnToTrackMenu, 250);
    }
    
    /**
     * Undoes what openTrackMenu() did to the bottom menu by putting back the white text and the
     * stored listeners.
     */
    private void closeBackSideMenu() {
    	// Give Bottom - Menu buttons their colors and listeners:
        
        Log.d("FullscreenActivity", "FullscreenActivity closeBackSideMenu  " );
    	adScheduler.setBacksideMenuOpen(false);
        deleteButton.setTextColor(FullscreenActivity.this.colorFor(R.color.white));
        deleteButton.setOnClickListener(deleteMenuClickListener);
        menuItemTwo.setTextColor(FullscreenActivity.this.colorFor(R.color.white));
        menuItemTwo.setOnClickListener(menuItemTwoClickListener);
        menuItemThree.setTextColor(FullscreenActivity.this.colorFor(R.color.white));
        menuItemThree.setOnClickListener(menuItemThreeClickListener);
        beatsButton.setTextColor(FullscreenActivity.this.colorFor(R.color.white));
        beatsButton.setOnClickListener(beatsClickListener);
        
    }
    
    /**
     * Uses the same 10 ms / 20 ms ordering as the track menu, so overlayLayout exists before
     * initBeatMenu2() runs.
     */
    private void animateBeatMenuOpen(boolean togglePlay){
    	Log.i("FullscreenActivity", "FullscreenActivity animateBeatMenuOpen() (layoutHeight-titleHeight)= " + (layoutHeight-titleHeight));
    	// The togglePlay argument is stored as the beatMenuOpen flag.
    	this.beatMenuOpen = togglePlay;
    	adScheduler.setMenuTransition(true);
        adScheduler.setBeatTrack(selectedTrack);
        setSequencerActive(false);
    	Runnable addLayoutRunnable = new Runnable(){

			@Override
			public void run() {
				Log.i("FullscreenActivity", "FullscreenActivity animateBeatMenuOpen() motherlayout children before adding: " + motherLayout.getChildCount());
		        LayoutInflater layoutInflater= LayoutInflater.from(appContext);
		        overlayLayout = (RelativeLayout) layoutInflater.inflate(R.layout.activity_fullscreen_beat_menu, null);
		        motherLayout.addView(overlayLayout);
		        Log.i("FullscreenActivity", "FullscreenActivity animateBeatMenuOpen() motherlayout children after adding: " + motherLayout.getChildCount());
			}};
			handler.postDelayed(addLayoutRunnable, 10); 
	    	Runnable initBeatmenuRunnable = new Runnable(){

			@Override
			public void run() {
				initBeatMenu2(selectedTrack);
				if (preferences.isBeatMenuHelpPending()) {
					int dialogID = 0;
					int orientation = getResources().getConfiguration().orientation;
					if (orientation == 1) {
						dialogID = R.drawable.help_14_vertical;
					} else {
						dialogID = R.drawable.help_14;
					}
					
					final HelpDialog helpDialog4 = new HelpDialog(appContext, dialogID);
					
					LinearLayout dialogAlertLayout4 = (LinearLayout) helpDialog4.findViewById(R.id.dialogLayout);
					dialogAlertLayout4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							helpDialog4.close();
							Runnable showDialog5 = new Runnable(){

								@Override
								public void run() {
									if (appContext != null) {
										int dialogID = 0;
										int orientation = getResources().getConfiguration().orientation;
										if (orientation == 1) {
											dialogID = R.drawable.help_13_vertical;
										} else {
											dialogID = R.drawable.help_13;
										}
										final HelpDialog helpDialog5 = new HelpDialog(appContext, dialogID);
										
										LinearLayout dialogAlertLayout5 = (LinearLayout) helpDialog5.findViewById(R.id.dialogLayout);
										dialogAlertLayout5.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												helpDialog5.close();
												// As with the track menu, the help flag is cleared
												// only after the second dialog is dismissed.
												preferences.setBeatMenuHelpPending(false);
											}
										});		
									}
								}};
								handler.postDelayed(showDialog5, 100);
						}
					});			
				}
			}};
			handler.postDelayed(initBeatmenuRunnable, 20); 
        // The title change is posted 10 ms out as well, so it lands alongside the overlay
        // inflation rather than before it.
        setTitleBeatMenu2();
    }
    
    
    private void setTitleBeatMenu2() {
    	Log.i("FullscreenActivity", "FullscreenActivity setTitleBeatMenu() ");
    	Runnable setTitleBeatmenuRunnable = new Runnable(){

			@Override
			public void run() {
				// Set the title bar
		        FullscreenActivity.this.setTitleText(getResources().getString(R.string.title_your_beats), true);
		        // Set left menu button
		        FullscreenActivity.this.backButton.setText(R.string.title_options_back);
		        FullscreenActivity.this.backButton.setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
		            	// The list and adapter may not exist yet if the menu is closed before
		            	// initBeatMenu2() has run, hence the null checks.
		            	if (beatListView != null)
		            	beatListView.clearChoices();
		            	if (beatAdapter != null)
		            	beatAdapter.notifyDataSetChanged();
		            	animateBeatMenuClose2();	
		            }
		        });
		     // Hide Bottom Menu buttons
		        FullscreenActivity.this.menuItemTwo.setVisibility(View.GONE);
		        // The bottom items are set to GONE, so they take no space while the beat menu is
		        // open.
		        FullscreenActivity.this.menuItemThree.setVisibility(View.GONE);
		        FullscreenActivity.this.deleteButton.setVisibility(View.GONE);
		        FullscreenActivity.this.beatsButton.setVisibility(View.GONE);
			}};
			handler.postDelayed(setTitleBeatmenuRunnable, 10); 
        
    }
    
    
}
