package com.fenvatec.release.beta;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;
import unnamed.ActionBarHelper;
import unnamed.AllButtonsListener;
import unnamed.BaseActivity;
import unnamed.BitmapOperations;
import unnamed.FileNameUtils;
import unnamed.InterstitialAdController;
import unnamed.LoopEngine;
import unnamed.ManagedAlertDialog;
import unnamed.MergeListener;
import unnamed.OnLayoutListener;
import unnamed.PlaybackListener;
import unnamed.PlaybackStatus;
import unnamed.PlayerCallbacks;
import unnamed.SaveAndShareBeatHandler;
import unnamed.UserStatus;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FullscreenActivity extends BaseActivity  implements PlaybackListener, MoPubInterstitial.InterstitialAdListener, PlayerCallbacks, MergeListener, OnLayoutListener, AllButtonsListener {

	public static Context		appContext;
	public static int trackCount = 6;
	/**
	 * Built once when the class loads, from the external storage root at that moment.
	 */
	public static final String beatsFolder = Environment.getExternalStorageDirectory()+File.separator+"Beats"+File.separator;
	public static final String soundsFolder = Environment.getExternalStorageDirectory()+File.separator+"Sounds"+File.separator;
	public static Bitmap[] 	bitmapOriginals;
	public static Bitmap[] 	bitmapFinals;
	public static int menuCanvasWidth;

	// declaring fonts
	public static Typeface typefaceRegular;
	public static Typeface typefaceRegular2;
	public static Typeface typefaceBold;
	public static Typeface typefaceLight;
	public static AlarmManager alarmManager;
	public static int normalButtonHeight;
	public static String currentBeatName = null;
	public static boolean beatsLoaded = false;
	/**
	 * Indexed by track number, like positionOverlayArray.
	 */
	private boolean animatingTracks[];
	public static int sdkVersion = android.os.Build.VERSION.SDK_INT;

	protected ActionBarHelper actionbarController;
	private TextView[] textSequenzerArray;
	private int beatListPosition;
	private FrameLayout[] positionOverlayArray;
	private UserStatus preferences;
	protected LinearLayout backLayout;
	protected RelativeLayout overlayLayout;
	protected int topPaddingHeight;
	private boolean hasPermission;
	public static String pendingFilePath;
	private PlaybackStatus adStateController;
	private LoopEngine trackManager;
	private Handler handler;
	private boolean		isPaused;
	private final int		MENU_CANVAS_FULLSCREEN_WIDTH;
	private boolean 	isMuted;
	private int 	activeVolumeTrack;
	String		currentBeatTitle;
	private MoPubInterstitial interstitialAd;
	private InterstitialAdController interstitialAdController;
    private ListView beatList;
	private ViewCutAudioTrack audioTrackView;
	private String[] beatFileNames;
	PendingIntent pendingIntent;
	public ImageView[] trackImages;
	private ViewMoveTrackPosition[] moveButtons;
	File tempFile;

	/**
	 * Creates and starts loading a new interstitial, with this activity receiving its callbacks.
	 */
	private void loadMoPubInterstitialAd2() {
		Log.i("FullscreenActivity", "FullscreenActivity loadMoPubInterstitialAd() ");
		Log.i("FullscreenActivity", "FullscreenActivity loadMoPubInterstitialAd() MoPub interstitial.load()...  ");	
		interstitialAd = new MoPubInterstitial(this, "5e2471d62e804939909c6a25e4587e54");
		interstitialAd.setInterstitialAdListener(this);
		interstitialAd.load();
	}

	/**
	 * Shows the interstitial, first recording the ad as watched when stateChangeSequencer is set.
	 */
	private void showMoPubInterstitialAd2(boolean stateChangeSequencer) {
		Log.i("FullscreenActivity", "FullscreenActivity showMoPubInterstitialAd() ... stateChangeSequencer "+stateChangeSequencer);
		if(stateChangeSequencer){
			preferences.setWatchedAdForSeq(true);
			// Stored as minutes since the epoch, which stays far below the int range (about 28
			// million minutes in the 2020s).
			long timestamp = System.currentTimeMillis() / 1000 / 60;
			preferences.setAdForSeqWatchedDate((int) timestamp);
			adStateController.setGlobalMode(5);
			this.flipButtonFunctionViews2();
		}
		if(interstitialAd != null && interstitialAd.isReady()) {
			Log.i("FullscreenActivity", "FullscreenActivity showMoPubInterstitialAd() show() ");
			isPaused = false;
			interstitialAd.show();
		} else {
			Log.e("FullscreenActivity", "FullscreenActivity showMoPubInterstitialAd() show() but was not ready!!! ");
			// When the ad is not ready yet, isPaused marks a pending show, and
			// onInterstitialLoaded shows it as soon as loading finishes.
			isPaused = true;
		}
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
		Log.i("FullscreenActivity", "FullscreenActivity loadMoPubInterstitialAd() MoPub onInterstitialLoaded OK  ");
		// Pairs with the not-ready branch of showMoPubInterstitialAd2. A load that arrives without
		// a pending request is kept and not shown.
		if(isPaused && (interstitialAd != null) && interstitialAd.isReady()) {
			Log.i("FullscreenActivity", "FullscreenActivity showMoPubInterstitialAd() show() ");
			isPaused = false;
			interstitialAd.show();
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
		Log.e("MoPub", "Interstitial load failed: " + moPubErrorCode);
	}
	@Override
	public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
   		Log.i("FullscreenActivity", "FullscreenActivity showMoPubInterstitialAd() is shown! ");
	}
	@Override
	public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {}
	@Override
	public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial){}

	/**
	 * Starts a track's position sweep partway through the loop, from block startPos to the loop
	 * end.
	 */
	class PreliminaryAnimationRunnable implements Runnable {
		int nr, startPos;
		int taskId;

		PreliminaryAnimationRunnable(int noStream, int taskId, int startPositionTrack) {this.nr = noStream; this.taskId = taskId; this.startPos = startPositionTrack;}
		public void run() {
			Log.i("FullscreenActivity", "FullscreenActivity positionAnimationPreliminary() nr: "+ nr);
			// A taskId of -1 skips the animation entirely.
			if(taskId!=-1 && (adStateController.getTrackStatus(nr) == 2 || adStateController.getTrackStatus(nr) == 5)) {
				// Resets a still-running sweep before the new one starts, so two animations never
				// overlap on one overlay.
				if (animatingTracks[nr]==true && positionOverlayArray[nr].getAnimation() != null) {
					try {
						positionOverlayArray[nr].getAnimation().reset();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("FullscreenActivity", "FullscreenActivity "+nr+" ERROR positionOverlayArray[nr].getAnimation().cancel(); failed with Exception !");
					}
				}
				animatingTracks[nr] = true;

				int streamLoopBlockCount = trackManager.getTrackEndBlock(nr) - trackManager.getTrackStartBlock(nr);
				int relativeStartPosition = startPos - trackManager.getTrackStartBlock(nr);
				// Fraction of the loop still ahead of startPos. With blocks 10 to 26 (16 blocks)
				// and startPos 14, the relative start is 4 and the fraction is (16-4)/16 = 0.75.
				// The overlay then slides from 0.25 of the parent width to its right edge in 0.75
				// of the track length.
				float relativePosition = (float)(streamLoopBlockCount-relativeStartPosition)/streamLoopBlockCount;

	 	    	// A negative relative start means startPos lies before the track's first block.
	 	    	// That case is only logged.
	 	    	if(relativeStartPosition>=0) {
				 	final int animationDuration = (int) Math.abs(trackManager.getTrackLength(nr)*relativePosition);

					TranslateAnimation animLoopPoint = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1-relativePosition, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
					animLoopPoint.setInterpolator(new LinearInterpolator());
					animLoopPoint.setDuration(animationDuration);
					positionOverlayArray[nr].setAlpha(255);
					positionOverlayArray[nr].startAnimation(animLoopPoint);
				} else {
					Log.e("FullscreenActivity", "FullscreenActivity ERROR positionAnimationPreliminary() startPos: "+relativeStartPosition);
				}
			}
		}
	}

/**
 * Starts a full-width position sweep lasting one track length, from the left edge of the row.
 */
class BeatSelectTask implements Runnable {
	int noStream;
	int taskId;

	BeatSelectTask(int noStream, int taskId) {
		this.noStream = noStream;
		this.taskId = taskId;
	}
	public void run() {
		Log.i("FullscreenActivity", "FullscreenActivity positionAnimation() nr: "+ noStream);
		if(adStateController.getTrackStatus(noStream) == 2 || adStateController.getTrackStatus(noStream) == 5 || adStateController.getTrackStatus(noStream) == 6) {
			animatingTracks[noStream] = true;

			// Parent width in pixels, so the overlay sweeps the whole row once per track length.
			float tX = ((View) positionOverlayArray[noStream].getParent()).getWidth();

			TranslateAnimation animLoopPoint = new TranslateAnimation(0f, tX, 0f, 0f);

	    	if(noStream!=-1) {
				animLoopPoint.setDuration(trackManager.getTrackLength(noStream));
				animLoopPoint.setInterpolator(new LinearInterpolator());
				positionOverlayArray[noStream].setX(0);
				positionOverlayArray[noStream].setAlpha(255);
				positionOverlayArray[noStream].startAnimation(animLoopPoint);
			}
		}
	}
}

	/**
	 * Marks the current sequencer step as selected and clears the previous one, or all of them
	 * when muted.
	 */
	class SequencerButtonRunnable implements Runnable {
		int noSequenz;

		SequencerButtonRunnable(int noSequenz) {
			this.noSequenz = noSequenz;
		}
		public void run() {
			int countSequenzerButtons = adStateController.getTrackSequencerButtonCount(noSequenz);
			int newSequenzerIndex = adStateController.getTrackSequencerIndex(noSequenz);
			if(textSequenzerArray!=null) {
				Log.i("FullscreenActivity", "FullscreenActivity seq " + newSequenzerIndex + " setSelected TRUE");
				textSequenzerArray[newSequenzerIndex].setSelected(true);
				// Buttons are deselected only when hasPermission is false. Muted clears every
				// button, unmuted clears only the previous one.
				if(hasPermission==false) {
					if(isMuted==false ) {
						// Wraps around at the start: with 8 buttons and new index 0, the button
						// deselected is 7.
						int formerSequenzerIndex = newSequenzerIndex - 1;
						if (formerSequenzerIndex == -1) {
							formerSequenzerIndex = countSequenzerButtons -1;
						}
						Log.i("FullscreenActivity", "FullscreenActivity seq " + formerSequenzerIndex + " setSelected FALSE");
						textSequenzerArray[formerSequenzerIndex].setSelected(false);;
					} else {
						Log.i("FullscreenActivity", "FullscreenActivity RunnableWithParameterSequenzer() updateAllSequenzerButtons: " + isMuted);
						for (int noSequenz2 = 0; noSequenz2 < countSequenzerButtons; noSequenz2++) {
							Log.i("FullscreenActivity", "FullscreenActivity seq " + newSequenzerIndex + " setSelected FALSE");
							textSequenzerArray[noSequenz2].setSelected(false);
						}
					}
				}
			}
		}
	}

/**
 * beatnames and beatdates are parallel arrays, and beatdates must be at least as long as
 * beatnames.
 */
public class BeatListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] beatnames;
	private final String[] beatdates;

	public BeatListAdapter(Context context, String[] beatnames, String[] beatdates) {
		super(context, R.layout.layout_list_item_beats, beatnames);
		this.context = context;
		this.beatnames = beatnames;
		this.beatdates = beatdates;
	}

	@Override
	public View getView(final int thisPosition, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.layout_list_item_beats, parent, false);
		TextView beatName = (TextView) rowView.findViewById(R.id.name);
		beatName.setText(beatnames[thisPosition]);
		// Rows store their position in tags. The click handlers read it back from the tag, not
		// from the captured variable.
		beatName.setTag(Integer.valueOf(thisPosition));
		beatName.setTypeface(typefaceRegular);
		applyBeatColor(rowView, thisPosition);
		
		rowView.setTag(Integer.valueOf(thisPosition));
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				int position = (Integer)v.getTag();
				Log.i("FullscreenActivity", "FullscreenActivity beatList.onItemClick() position "+position);
				beatList.setItemChecked(position, true);
				activeVolumeTrack = position;
				Log.i("FullscreenActivity", "FullscreenActivity beatList.onItemClick() actualPosition "+ activeVolumeTrack);
				onBeatSelect3(position);
			}
		});
		
		rowView.setOnLongClickListener(new View.OnLongClickListener() {
				public ManagedAlertDialog dialog;

                public boolean onLongClick(View v) {
        		activeVolumeTrack = (Integer)v.getTag();
    			Log.i("FullscreenActivity", "FullscreenActivity onBeatLongClick() actualPosition "+ activeVolumeTrack);
				final String beatName = beatFileNames[activeVolumeTrack];
				String filePathBeatName = FullscreenActivity.beatsFolder+beatName;
				// Stored in a field, so the delete confirmation removes the file of the most
				// recent long press, not necessarily the row the dialog was built for.
				tempFile = new File(filePathBeatName);
				
				dialog = new ManagedAlertDialog(context, R.style.CustomOverlayDialogTheme);
				dialog.setCancelable(true);
				dialog.show();
				dialog.setContentView(R.layout.dialog_fullscreen_pattern_options);
				FrameLayout delete = (FrameLayout)dialog.findViewById(R.id.delete);
				TextView deletetext = (TextView)dialog.findViewById(R.id.deletetext);
				deletetext.setTypeface(typefaceLight);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String beatName = beatFileNames[activeVolumeTrack];
						ManagedAlertDialog deleteDialog = new ManagedAlertDialog(context);
						deleteDialog.setTitle(getResources().getString(R.string.really_delete));
						deleteDialog.setMessage(getResources().getString(R.string.delete_file)+ beatName + "?");
						deleteDialog.setCancelable(true);
						deleteDialog.setCanceledOnTouchOutside(true);
						deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								boolean result = tempFile.delete();
								Log.i("FullscreenActivity",  "FullscreenActivity beatList.onClick() deleteBeat --> ");
								if (result) {
						        	Log.i("FullscreenActivity",  "FullscreenActivity beatList.onClick() deleteBeat --> OK");
									// Keeps the scroll position before the list is rebuilt, so the
									// list does not jump back to the top after a delete.
									beatListPosition = beatList.getFirstVisiblePosition();
									initBeatMenu2(adStateController.getActiveTrackIndex());
									showToast("File deleted");
						        } else {
						        	Log.e("FullscreenActivity",  "FullscreenActivity beatList.onClick() deleteBeat --> ERROR");
						        }
								arg0.dismiss();
							}
						});
						deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						deleteDialog.show();
					}
				});
				
				FrameLayout rename = (FrameLayout)dialog.findViewById(R.id.name);
				TextView nametext1 = (TextView)dialog.findViewById(R.id.nametext);
				String oldFileName = FileNameUtils.cutFileEnding2(beatFileNames[activeVolumeTrack]);
				rename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						renameBeat2(activeVolumeTrack);
					}
				});

				FrameLayout share = (FrameLayout)dialog.findViewById(R.id.share);
				TextView sharetext = (TextView)dialog.findViewById(R.id.sharetext);
				sharetext.setTypeface(typefaceLight);
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("FullscreenActivity", "FullscreenActivity share()");
						String fileName = beatFileNames[activeVolumeTrack];
						beatList.setItemChecked(activeVolumeTrack, true);
						new SaveAndShareBeatHandler(context, 5, fileName).start();
					}
				});

				FrameLayout lock = (FrameLayout)dialog.findViewById(R.id.lock);
				TextView locktext = (TextView)dialog.findViewById(R.id.locktext);
				locktext.setTypeface(typefaceLight);
				lock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("FullscreenActivity", "FullscreenActivity lock()");
						showToast("Lock function is coming!");
					}
				});
				
				FrameLayout back = (FrameLayout)dialog.findViewById(R.id.bg);
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("FullscreenActivity", "FullscreenActivity dismiss dialog");
						dialog.dismiss();
					}
				});
				
				TextView backtext = (TextView)dialog.findViewById(R.id.back);
				backtext.setTypeface(typefaceLight);
				beatList.setItemChecked(activeVolumeTrack, true);
				// Returning false leaves the long press unconsumed, so the row's click listener
				// can also fire when the finger lifts and select the beat.
				return false;
				}
			});
		
		TextView beatDate = (TextView) rowView.findViewById(R.id.date);
		beatDate.setTypeface(typefaceRegular);
		beatDate.setText(beatdates[thisPosition]);
		Button okButton = (Button) rowView.findViewById(R.id.okLoad);
		okButton.setTag(thisPosition);
		okButton.setTypeface(typefaceBold);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				int position2 = (Integer) v.getTag();
				// Reloads only when a different beat is chosen. The menu closes 250 ms later in
				// either case.
				if(activeVolumeTrack != position2) {
					Log.i("FullscreenActivity", "FullscreenActivity loadButton--> START onBeatSelect()");
					Log.i("FullscreenActivity", "FullscreenActivity loadButton--> START onBeatSelect() actualPosition "+ activeVolumeTrack);
					Log.i("FullscreenActivity", "FullscreenActivity loadButton--> START onBeatSelect() position "+ position2);
					beatList.setItemChecked(position2, true);
					activeVolumeTrack = position2;
					onBeatSelect3(position2);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						animateBeatMenuClose2();
					}}, 250);
			}
		});		
		return rowView;
	}
}

/**
 * Rebuilds the displayed bitmap of track n: bounce stretch, bpm stretch, then loop points.
 */
class BeatMenuTask implements Runnable {
	int n;
	int taskId;

	BeatMenuTask(int no, int taskId) {
		this.n = no;
		this.taskId = taskId;
	}
	
	public void run() {
		// Every step below touches views or view bitmaps, so the work is posted to the UI thread,
		// whichever thread runs this task.
		FullscreenActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			Log.i("FullscreenActivity", "FullscreenActivity Runnable RunnableUpdateFinalStreamDisplayAll() .run **** ***** * *** ***** * ***** "+n);

			// Nothing is redrawn unless the track has both an original bitmap and loaded data.
			if (bitmapOriginals[n] != null && trackManager.hasTrack(n)) {

				// if stream has original, start calculating
				if (bitmapOriginals[n] != null) {
					Log.i("FullscreenActivity", "FullscreenActivity Runnable update Original Bitmap " + n);
					if (audioTrackView != null) {
						audioTrackView.updateOriginalBitmap2(n);
					}
				}

				int menuCanvasWidth = bitmapOriginals[n].getWidth();
				// Falls back to the shared canvas width when the original bitmap reports width 0.
				if(menuCanvasWidth==0) {
					Log.e("FullscreenActivity", "FullscreenActivity Runnable menuCanvasWidth == 0");
					menuCanvasWidth = FullscreenActivity.menuCanvasWidth;
				}

				// Starts the pipeline from the original. The next steps stretch it, then draw the
				// loop points on top.
				bitmapFinals[n] = bitmapOriginals[n];
				int trackProgress = trackManager.getTrackProgress(n);

					Log.i("FullscreenActivity", "FullscreenActivity Runnable Stretch Bitmap for Bouncer " + trackProgress);

				bitmapFinals[n] = BitmapOperations.stretchByBounce(bitmapFinals[n], trackProgress, menuCanvasWidth, normalButtonHeight);

				int thisLoopPointInBlocks = trackManager.getTrackOffset(n);
				int loopSegmentCount = trackManager.getTrackLoopCount(n);
				int originalDrawnBpm = trackManager.getTrackBpm(n);
				// Stretch factor from the drawn bpm and the loop count. For example, 120 bpm over
				// 4 loops gives 30.0.
				double faktor = (double)originalDrawnBpm / (double)loopSegmentCount;
					Log.i("FullscreenActivity", "FullscreenActivity Runnable Stretch Bitmap stretchFaktor "+ faktor);

					Log.i("FullscreenActivity", "FullscreenActivity Runnable Stretch Bitmap playRate should be "+(int) (trackManager.getTrackBeats(n)/faktor));
				bitmapFinals[n] = BitmapOperations.stretchByFactor(bitmapFinals[n], faktor, menuCanvasWidth, normalButtonHeight);

				final long thisStreamLength = trackManager.getTrackLength(n);
 				final long timing = adStateController.getTrackTiming(n);

				moveButtons[n].updateHandlePosition2(menuCanvasWidth, normalButtonHeight, (int)timing,(int)thisStreamLength);
					Log.i("FullscreenActivity", "FullscreenActivity Runnable Update Bitmap with TimingPosition timing "+timing);
				bitmapFinals[n] = BitmapOperations.drawLoopPoints(bitmapFinals[n], thisStreamLength, timing, menuCanvasWidth, normalButtonHeight);

				// Only the final step's result is checked. A null result leaves the previous image
				// on screen.
				if (bitmapFinals[n] == null) {
					Log.e("FullscreenActivity", "FullscreenActivity Runnable ERROR bitmapFinal[no] == null");
				} else {
					trackImages[n].setImageBitmap(bitmapFinals[n]);
					trackImages[n].invalidate();
				}

			}
		}
		});
	}
}

class TrackStreamRunnable implements Runnable {
	int no;

	TrackStreamRunnable(int no) {
		this.no = no;
	}

	public void run() {
		Log.i("FullscreenActivity", "FullscreenActivity: RunnableWithParameterCalcBitmap()  setTrackStreamArrayValue: " + no);
		trackManager.sendTrackStreamArray(no);
	}
}

class DeleteTempFilesRunnable implements Runnable {
	int i;

	DeleteTempFilesRunnable(int i) {
		this.i = i;
	}
  	public void run() {
  		try {
  			// Temp files are named "$temp-<i>.wav" in the app's external files directory. A
  			// missing file just makes delete() return false.
  			String tempFilePath = appContext.getExternalFilesDir(null)+File.separator+"$temp"+"-"+i+".wav";
  			File tempFile = new File(tempFilePath);
  			boolean deleted = tempFile.delete();
  			Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() deleted $temp-"+i+".wav deleted: "+deleted);
  		} catch(Exception e) {
  			Log.e("FullscreenActivity", "FullscreenActivity deleteTempFiles ERROR while deleting $temp-"+i+".wav File "+e);
  		}
  	}
}



	public class HeightAnimation extends Animation {

	    private int targetHeight;
	    private View mView;

	    public HeightAnimation(View v, int duration, int targetHeight) {
	        this.targetHeight = targetHeight;  
	        setDuration(duration);
	        mView = v;
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        super.applyTransformation(interpolatedTime, t);

	        // Height falls from targetHeight at the start to 0 at the end. For example, 200 px at
	        // interpolatedTime 0.25 gives 150 px.
	        mView.getLayoutParams().height = (int) (targetHeight * (1-interpolatedTime));
	        mView.invalidate();
	        // The changed layout height only takes effect after the parent lays the view out
	        // again.
	        mView.requestLayout();
	    }
	    

	}

/**
 * Wraps a file so a list of files can be sorted by modification time.
 */
class FileByModifiedTime implements Comparable {
    public File file;
    public long lastModified;

    public FileByModifiedTime(File file) {
        this.file = file;
        // The modification time is read once here, so sorting uses this snapshot. A missing file
        // yields 0 and sorts first.
        this.lastModified = file.lastModified();
    }

    @Override
    public int compareTo(Object arg0) {
        FileByModifiedTime m = (FileByModifiedTime) arg0;
        // Compares explicitly instead of subtracting, because the difference of two long
        // timestamps cast to int could overflow and flip the sign. The natural order is oldest
        // first.
        long diff = (lastModified < m.lastModified) ? -1 :
                ((lastModified == m.lastModified) ? 0 : 1);
        return (int) diff;
    }
}

}
