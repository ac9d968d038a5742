package com.fenvatec.release.beta;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import unnamed.SharedFiles;
import unnamed.TrackInfo;
import unnamed.TrackQueue;
import unnamed.TrackItem;
import unnamed.FileUploadTask;
import unnamed.PlaybackListener;
import unnamed.PurchaseParseException;
import unnamed.PurchaseData;
import unnamed.BaseActivity;
import unnamed.PlayBillingHelper;
import unnamed.FileManager;
import unnamed.ManagedAlertDialog;
import unnamed.LoopEngine;
import unnamed.PlaybackStatus;
import unnamed.UserStatus;
import unnamed.InterstitialAdController;
import unnamed.PlayerCallbacks;
import unnamed.MergeListener;
import unnamed.OnLayoutListener;
import unnamed.AllButtonsListener;
import unnamed.ActionBarHelper;

@TargetApi(16)
@SuppressLint("ResourceAsColor")
/**
 * Main UI Activity for the application
 * 
 */
public class FullscreenActivity extends BaseActivity implements PlaybackListener,
		MoPubInterstitial.InterstitialAdListener, PlayerCallbacks, MergeListener, OnLayoutListener, AllButtonsListener {

	public static Context appContext;
	public static final String beatsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Beats" + File.separator;
	protected ActionBarHelper actionController;
	private LoopEngine trackManager;
	private PlaybackStatus adScheduler;
	private UserStatus preferences;
	ViewTreeObserver layoutObserver;
	PendingIntent alarmIntent;

	public static int trackCount = 6;

	public static int canvasWidth;
	protected int titleHeight;
	public static int normalButtonHeight;
	private int lastScrollEnd;
	private Handler handler;

	// beats instance variables
	private ArrayAdapter<String> beatAdapter;
	public static String currentBeatName;
	private Runnable closeBeatMenuRunnable;
	public static Bitmap[] trackBitmaps;
	public static Bitmap[] finalBitmaps;

	// menu instance variables
	protected boolean menuOpen;
	private int selectedTrack;
	private int firstTrackIndex;
	private MediaPlayer mediaPlayer;
	private ArrayList<TrackItem> serverTracks;
	private TrackQueue serverTrackAdapter;
	private TrackInfo downloadTask;
	protected TrackItem currentItem;

	// time of the last back press
	private long endTime;

	// ads instance variables
	private AdView bannerAd;
	private MoPubView bannerView;
	private MoPubInterstitial interstitialAd;
	private InterstitialAdController adController;

	// in-app-billing instance variables
	private PlayBillingHelper billingHelper;

	// layout instance variables
	private RelativeLayout motherLayout;
	protected RelativeLayout overlayLayout;
	protected LinearLayout backsideMenuLayout;
	protected RelativeLayout beatsOnlineLayout;

	// title and menu views
	private TextView durationView;
	private TextView deleteButton;
	private TextView menuItemTwo;
	private TextView menuItemThree;
	private SeekBar seekBar;
	private View.OnClickListener menuItemTwoClickListener;
	private View.OnClickListener menuItemThreeClickListener;
	private View.OnClickListener deleteButtonClickListener;

	// temp data instance variable
	DecelerateInterpolator decelerateInterpolator;
	public ImageView[] trackImages;
	private boolean[] animatingTracks;
	private FrameLayout[] positionOverlays;

	private Runnable autoStopRunnable;
	// flow control members
	private boolean intentActivityStarted;

	public static boolean beatsLoaded = false;

	public static Typeface typefaceBold;
	public static Typeface typefaceLight;
	public static AlarmManager alarmManager;

	private FileManager broadcastReceiver;

	View.OnDragListener dragListener;

	private void initList() {

		Log.i("FullscreenActivity", "FullscreenActivity initList()");

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(true);

		// start playback as soon as the stream is prepared
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i("FullscreenActivity", "FullscreenActivity mMediaPlayer.OnPreparedListener)");
				togglePlayback();
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i("FullscreenActivity", "FullscreenActivity mMediaPlayer.OnCompletionListener");
				
			}
		});
		// Set up list view.
		serverTracks = new ArrayList<TrackItem>();
		final ListView listView = (ListView) beatsOnlineLayout.findViewById(R.id.server_track_list_view);
		serverTrackAdapter = new TrackQueue(appContext, serverTracks);
		listView.setAdapter(serverTrackAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long l) {
				Log.i("FullscreenActivity", "FullscreenActivity listView.onItemClick() " + index);
				currentItem = serverTracks.get(index);
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				} else {
					mediaPlayer.reset();
				}
				try {
					mediaPlayer.setDataSource(currentItem.getStreamUrl() + "?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");
					mediaPlayer.prepareAsync();
					mediaPlayer.setLooping(true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		listView.setLongClickable(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastItemInScreen = firstVisibleItem + visibleItemCount;
				if (lastItemInScreen == totalItemCount) {
					if (FullscreenActivity.this.lastScrollEnd == lastItemInScreen) {
						// It is exactly the same, so no record
					} else {
						Log.i("FullscreenActivity", "FullscreenActivity End of List reached!");
						FullscreenActivity.this.lastScrollEnd = lastItemInScreen;
						downloadTask.loadMore();
					}
				}
			}
		});
	}

	public void startDownloadList() {
		Log.i("FullscreenActivity", "FullscreenActivity startDownloadList()");
		downloadTask = new TrackInfo(this);
		downloadTask.setListener(this);
		downloadTask.execute("");
	}

	private void togglePlayback() {

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}

	@Override
	public void notifyOfLoadComplete(List<TrackItem> tracks) {
		Log.i("FullscreenActivity", "FullscreenActivity notifyOfLoadComplete()");
		if (tracks != null) {
			serverTracks.addAll(tracks);
			serverTrackAdapter.notifyDataSetChanged();
		}
	}

	private void closeSoundcloudMenu() {
		Log.i("FullscreenActivity", "FullscreenActivitycloseSoundcloudMenu()"	+ adScheduler.getActiveTrackIndex());

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}

			mediaPlayer.release();
		}
		// for clickable items, reset the appearance to normal
		deleteButton.setTextColor(colorFor(R.color.white));
		deleteButton.setOnClickListener(deleteButtonClickListener);

		menuItemTwo.setTextColor(colorFor(R.color.white));
		menuItemTwo.setOnClickListener(menuItemTwoClickListener);

		menuItemThree.setTextColor(colorFor(R.color.white));
		menuItemThree.setOnClickListener(menuItemThreeClickListener);

		// reset the title line / text
		setTitleText(null, true);

		// close the beat menu with a delay of 500ms
		handler.postDelayed(closeBeatMenuRunnable, 500);
	}

	private void animateSoundcloudMenuClose() {

		Log.i("FullscreenActivity", "FullscreenActivity animateSoundcloudMenuClose() ");

		adScheduler.setTrackPosition(-1);
		motherLayout.removeView(beatsOnlineLayout);
		beatsOnlineLayout = null;

		if (adScheduler.getActiveTrackIndex() != -1) {
			resetTitleMenu();
			Runnable reopen = new Runnable() {
				@Override
				public void run() {
					FullscreenActivity.this.initBeatMenu(adScheduler.getActiveTrackIndex());
				}
			};
			handler.postDelayed(reopen, 200);
		} else {
			setTitleBeatMenu();
		}

		closeSoundcloudMenu();

	}
	
	private void setTitleText(final String message, final boolean keep) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				|| getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
		}

		((Activity) appContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					durationView.setText(getResources().getString(R.string.title));
					if (adScheduler.getTrackMenuOpen() != -1) {
						durationView.setText(getResources().getString(R.string.title_track_menu) + " " + (adScheduler.getTrackMenuOpen() + 1));
					} else if (adScheduler.getActiveTrackIndex() != -1) {
						durationView.setText(getResources().getString(R.string.title_your_beats));
					}
				} else {
					if (message == null) {
						durationView.setText(getResources().getString(R.string.title));
						if (adScheduler.getTrackMenuOpen() != -1) {
							durationView.setText(getResources().getString(R.string.title_track_menu) + " " + (adScheduler.getTrackMenuOpen() + 1));
						} else if (adScheduler.getActiveTrackIndex() != -1) {
							durationView.setText(getResources().getString(R.string.title_your_beats));
						}
					} else if (keep) {
						durationView.setText(message);
					} else {
						handler.removeCallbacks(autoStopRunnable);
						handler.postDelayed(autoStopRunnable, 6000);
						durationView.setText(message);
					}
				}
			}
		});
	}

	@Override
	public void notifyOfTempoIsSet(int progress) {

		if (progress == 5) {
			//update the SeekBar
			if (adScheduler.getLastPlayedTrack() != -1) {
				seekBar.setProgress(adScheduler.getLastPlayedTrack());
			} else {
				seekBar.setProgress(1000);
			}
		}
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int i;

				// beats per minute, rounded to two decimals
				double bpm = Math.round(60.0f / (adScheduler.getReadableAudioLength() / 1000000f) * 100.0f) / 100.0;
				Log.i("FullscreenActivity", "FullscreenActivity  notifyOfTempoIsSet() BPM " + bpm);
				setTitleText(getResources().getString(R.string.message_tempo_set) + " " + String.format("%.2f", bpm) + " BPM", false);
				for (i = 0; i < trackCount; i++) {
					final int index = i;
					if (animatingTracks[index]) {
						Log.i("FullscreenActivity", "FullscreenActivity  notifyOfTempoIsSet() CLEAR ANIMATION ");
						positionOverlays[index].clearAnimation();
					}
				}
			}
		});
	}

	public void saveProject() {

		Log.i("FullscreenActivity", "FullscreenActivity  saveProject() ");

		Log.i("FullscreenActivity", "FullscreenActivity saveProject() .... <intentActvity> is set to = " + intentActivityStarted);
		trackManager.releaseAudioRecord();
		// give the recorder a moment to be released
		try {
			Thread.sleep(50);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("FullscreenActivity", "FullscreenActivity Thread.sleep() failed");
		}

		adScheduler.setActivityStatus(51);
		Intent saveIntent = new Intent(appContext, SaveFileSelectorActivity.class);
		intentActivityStarted = true;

		// show an ad..
		boolean registered = preferences.isFullVersion();
		boolean noAds = preferences.isRemoveAds();
		if (!registered && !noAds && isWifiConnected() && !preferences.isFirstrun()) {
			loadInterstitialAd();
		}

		startActivityForResult(saveIntent, 1);
	}

	public void loadProject() {

		Log.i("FullscreenActivity", "FullscreenActivity  loadProject() ");
		adScheduler.setGlobalAudioLength(0, 0, false);

		Log.i("FullscreenActivity", "FullscreenActivity loadProject() .... <intentActvity> is set to = " + intentActivityStarted);

		Intent loadIntent = new Intent(appContext, LoadFileSelectorActivity.class);
		adScheduler.setActivityStatus(62);
		// show an ad..
		boolean registered = preferences.isFullVersion();
		boolean noAds = preferences.isRemoveAds();
		if (!registered && !noAds && isWifiConnected() && !preferences.isFirstrun()) {
			loadInterstitialAd();
		}

		intentActivityStarted = true;
		startActivityForResult(loadIntent, 2);

	}

	@Override
	public void onBackPressed() {

		Log.i("FullscreenActivity", "FullscreenActivityonBackPressed() is called ");

		if (adScheduler.getTrackMenuOpen() != -1) {
			Log.i("FullscreenActivity", "FullscreenActivity onBackPressed(): CASE 1");
			animateTrackMenuClose();

		} else if (adScheduler.getActiveTrackIndex() != -1 && adScheduler.getTrackPosition() == -1) {
			Log.i("FullscreenActivity", "FullscreenActivity onBackPressed(): CASE 2");
			animateBeatMenuClose();

		} else if (adScheduler.getTrackPosition() != -1) {
			Log.i("FullscreenActivity", "FullscreenActivity onBackPressed(): CASE 3");
			animateSoundcloudMenuClose();

		} else if (adScheduler.isRecordingEnabled()) {
			Log.i("FullscreenActivity", "FullscreenActivity GlobalTempoMenuOpen()  --- close GlobalTempoMenu");
			animateBacksideMenuClose();

		} else {
			// leave only on a second back press within 1.5 seconds
			if (SystemClock.uptimeMillis() - endTime <= 1500 && endTime != 0) {
				Log.i("FullscreenActivity", "FullscreenActivity onBackPressed\n");
				adScheduler.setActivityStatus(71);
				super.onBackPressed();
			} else {
				endTime = SystemClock.uptimeMillis();
				showToast(getResources().getString(R.string.dialog_doublecheck_backpressed));
			}
		}
	}

	@Override
	public void onPause() {

		Log.i("FullscreenActivity", "FullscreenActivity onPause() is called ");

		if (adScheduler.getActivityStatus() != 777 && adScheduler.getTrackMenuOpen() != -1) {
			animateTrackMenuClose();
		}
		
		if (adScheduler.getActivityStatus() != 61) {
			Log.i("FullscreenActivity", "FullscreenActivity onPause() stopAllPlaying ActivityStatus: " + adScheduler.getActivityStatus());
			if (preferences.isPermissionsMustHave()) {
				trackManager.stopAllPlaying();
			}
		}

		if (bannerAd != null) {
			Log.i("FullscreenActivity", "FullscreenActivity onPause() try to pause() adview ");
			bannerAd.b();
		}
		if (bannerView != null) {
			Log.i("FullscreenActivity", "FullscreenActivity onPause() try to pause() moPubView ");
			bannerView.destroy();
			bannerView = null;
		}

		Log.i("FullscreenActivity", "FullscreenActivity onPause() try to removeCallbacksAndMessages from runOnUiHandler");
		handler.removeCallbacksAndMessages(null);

		if (adScheduler.getTrackMenuOpen() != -1) {
			animateTrackMenuClose();
		}

		super.onPause();
		Log.i("FullscreenActivity", "FullscreenActivity onPause()is OK ");
	}

	@Override
	public void onDestroy() {

		Log.i("FullscreenActivity", "FullscreenActivity onDestroy() ");
		preferences.setFirstrun(false);

		if (adController != null) {
			adController = null;
		}
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		if (bannerView != null) {
			bannerView.destroy();
		}
		if (broadcastReceiver != null) {
			try {
				this.unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				Log.e("FullscreenActivity", "FullscreenActivity ERROR " + e.getMessage());
			}
		}

		appContext = null;

		super.onDestroy();

	}
	
	class FileByModifiedTime implements Comparable {
        public File file;
        public long lastModified;

        public FileByModifiedTime(File file){
           this.file = file;
           this.lastModified = file.lastModified();
        }

        @Override
        public int compareTo(Object o) {
           long u = ((FileByModifiedTime) o).lastModified;
           return (lastModified < u ? -1 : (lastModified == u ? 0 : 1));
        }
     }

	public class HeightAnimation extends Animation {
		private int targetHeight;
		private View targetView;

		public HeightAnimation(View v, int duration, int targetHeight) {
			this.targetHeight = targetHeight;
			setDuration(duration);
			targetView = v;
		}

		@Override
		protected void applyTransformation(float normalProgress, Transformation t) {
			super.applyTransformation(normalProgress, t);

			final float inverseProgress = 1.0f - normalProgress;
			targetView.getLayoutParams().height = (int) (targetHeight * inverseProgress);
			targetView.invalidate();
			targetView.requestLayout();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {

		Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() is called ...requestCode: " + requestCode);

		// Pass on the activity result to the helper for handling
		if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, intent)) {
			Log.i("FullscreenActivity", "FullscreenActivity onActivityResult ............. Return from InApp billing");
		} else {
			// not handled, so handle it ourselves
			Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() mIabHelper was not in Use!");
			if (requestCode == 10001) {
				intent.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
				intent.getStringExtra("INAPP_DATA_SIGNATURE");

				if (resultCode == Activity.RESULT_OK) {
					try {
						preferences.setPremiumFeature1(true);
						PurchaseData purchase = new PurchaseData(purchaseData);
						Log.i("FullscreenActivity", "FullscreenActivity onActivityResult ............. Returned from InApp billing SKU: " + purchase.getString("productId"));
					} catch (PurchaseParseException e) {
						// unreadable purchase data is ignored
					}
				}
			}
			if (resultCode == RESULT_OK && requestCode == 1) {
				Log.i("FullscreenActivity",	"FullscreenActivity  onActivityResult() saveTracks pathAndNameOfDB_inclFileExt= " + preferences.getDbPath() );
				adScheduler.setProgressBlock(true);
				trackManager.saveTracks(true);

				// re-init the client track recorder
				trackManager.initRecorderOnResume();

				// preload and show another ad
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						boolean registered = preferences.isFullVersion();
						boolean noAds = preferences.isRemoveAds();
						if (!registered && !noAds && isWifiConnected() && !preferences.isFirstrun()) {
							showInterstitialAd(false);
						}
					}
				}, 1000);

			}
			// LOAD FILE SELECTION RETURNED
			else if (resultCode == RESULT_OK && requestCode == 2) {
				Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() loadTracks pathAndNameOfDB_inclFileExt= " + preferences.getDbPath());
				adScheduler.setProgressBlock(true);
				// drop the current track images
				for (int i = 0; i < trackCount; i++) {
					if (trackBitmaps[i] != null) {
						if (!trackBitmaps[i].isRecycled()) {
							trackBitmaps[i] = null;
						}
					}
				}
				trackManager.loadTracks(true);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						boolean registered = preferences.isFullVersion();
						boolean noAds = preferences.isRemoveAds();
						if (!registered && !noAds && isWifiConnected() && !preferences.isFirstrun()) {
							showInterstitialAd(false);
						}

					}
				}, 3000);
			} else if (resultCode == RESULT_OK && requestCode == 3) {
				Log.i("FullscreenActivity", "FullscreenActivity onActivityResult() Share Prozess Tokenshareing returned ...requestCode: " + requestCode);
			}

			else if (requestCode == 4) {
				Log.i("FullscreenActivity", "FullscreenActivity onActivityResult() TokenSharing with SoundcloudApp returned ...requestCode: " + requestCode);

				// check if the result is ok
				if (resultCode == RESULT_OK) {
					Log.i("FullscreenActivity", "FullscreenActivity onActivityResult() TokenSharing with SoundcloudApp returned ...resultCode: " + resultCode);
					if (!isOnline()) {
						ManagedAlertDialog alert = new ManagedAlertDialog(appContext);
						alert.setTitle("Sorry!");
						alert.setMessage("There seems to be NO internet ");
						alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.show();

					} else {
						File file = SharedFiles.getFile();

						final FileUploadTask task = new FileUploadTask(this, SharedFiles.getDirectory());
						task.setCallback(this);
						task.execute(file);
					}
				}

			} else if (requestCode == 5) {
				Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() import Beats returned ");
				adScheduler.setProgressBlock(false);
				if (beatAdapter != null) {
					beatAdapter.notifyDataSetChanged();
				}
				Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() initBeatMenu ");
				if (handler == null) {
					onCreate(null);
				} else {
					animateBeatMenuClose();
					boolean registered = preferences.isFullVersion();
					boolean noAds = preferences.isRemoveAds();
					if (!registered && !noAds && isWifiConnected() && !preferences.isFirstrun()) {
						loadInterstitialAd();
					}
				}
			} else if (requestCode == 6) {
				Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() Indigo Pads installer returned ");
				adScheduler.setProgressBlock(false);
			}

			else if (requestCode == 7) {
				handler.postDelayed(new Runnable() {
					public void run() {
						if (intent != null) {
							final String beatString = intent.getStringExtra("NEW_BEAT_FILE");
							long tempo = intent.getLongExtra("INTENT_TEMPO", 0);
							getIntent().removeExtra("NEW_BEAT_FILE");
							getIntent().removeExtra("INTENT_TEMPO");
							Log.i("FullscreenActivity", "FullscreenActivity onResume() intent.getFileString() " + beatString);
							Log.i("FullscreenActivity", "FullscreenActivity onResume() intent.getFileString() " + tempo);
							if (beatString != null) {
								Log.i("FullscreenActivity", "FullscreenActivity  onResume() Indigo Pads returned ");
								boolean hasEmptyTrack = false;
								// check out if one of the tracks is empty
								for (int i = 0; i < trackCount; i++) {
									if (adScheduler.getTrackStatus(i) == 0) {
										selectedTrack = i;
										hasEmptyTrack = true;
										Log.i("FullscreenActivity", "FullscreenActivity  onResume() empty Tracks = " + i);
										break;
									}
								}
								Log.i("FullscreenActivity", "FullscreenActivity onResume() hasEmptyTrack " + hasEmptyTrack);
								if (hasEmptyTrack) {
									// ask the user whether to put the new beat on the empty track
									ManagedAlertDialog alert = new ManagedAlertDialog(appContext);
									alert.setTitle(getResources().getString(R.string.dialog_title_use_beat_from_beatMachine));
									alert.setMessage(getResources().getString(R.string.dialog_message_use_beat_from_beatMachine));
									alert.setCancelable(false);
									alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources()	.getString(R.string.dialog_button_use_beat_from_beatMachine_yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											trackManager.startNewBeat(beatString, selectedTrack);
											dialog.dismiss();
										}
									});
									alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()	.getString(R.string.dialog_button_use_beat_from_beatMachine_no), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									alert.show();

								} else {
									showToast("New Beat is stored!");
								}
							}
						}
					}
				}, 4000);

			}

		}
		adScheduler.setMetronomeOn(false);
		adScheduler.setProgressBlock(false);
	}

}
