package com.fenvatec.release.beta;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mopub.mobileads.MoPubInterstitial;
import java.io.File;
import java.util.HashMap;
import unnamed.AllButtonsListener;
import unnamed.BaseActivity;
import unnamed.InterstitialAdController;
import unnamed.LoopEngine;
import unnamed.ManagedAlertDialog;
import unnamed.MergeListener;
import unnamed.OnLayoutListener;
import unnamed.PlaybackListener;
import unnamed.PlaybackStatus;
import unnamed.PlayerCallbacks;
import unnamed.UserStatus;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import unnamed.CrashReporter;
import unnamed.LoopCalculator;
import unnamed.DelayHelper;
import unnamed.CountExecutor;
import unnamed.PlayBillingHelper;
import unnamed.FileManager;
import unnamed.LoopDatabaseHelper;
import unnamed.LoopDatabase;
import unnamed.AppSettings;
import unnamed.SoundFileInstaller;
import unnamed.DebugLog;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import unnamed.HelpDialog;
import unnamed.SystemUiHider;
import android.app.AlertDialog;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import unnamed.FileNameUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SeekBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import unnamed.SharedFiles;
import unnamed.TrackInfo;
import unnamed.TrackQueue;
import unnamed.TrackItem;
import unnamed.FileUploadTask;
import unnamed.PurchaseParseException;
import unnamed.PurchaseData;
import unnamed.ValueHolder;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;
import com.synero.ActivityImport;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import java.util.Random;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import com.mopub.mobileads.MoPubErrorCode;
import unnamed.BitmapOperations;
import unnamed.SaveAndShareBeatHandler;
import unnamed.TrackInfoListener;
import unnamed.FileUploadCallback;

/**
 * The class is at once the activity and the listener for the engine, the count-in executor, the
 * merge, layout and button callbacks, the online track loader and the uploader. Many callback
 * bodies wrap their view work in runOnUiThread, so those bodies behave the same whichever thread
 * makes the call.
 */
@SuppressLint("ResourceAsColor")
@TargetApi(16)
public class FullscreenActivity extends BaseActivity implements PlaybackListener, MoPubInterstitial.InterstitialAdListener, PlayerCallbacks, MergeListener, OnLayoutListener, AllButtonsListener, TrackInfoListener, FileUploadCallback {

    /**
     * Set to this activity in onCreate and cleared in onDestroy. Dialogs, toasts, the inflaters
     * and colorFor() on newer platforms use it as their context, and several delayed help-dialog
     * runnables check it for null so that they do nothing once the activity is gone.
     */
    public static Context appContext;
    /**
     * Per-track source waveform bitmaps. BeatMenuTask only redraws a row when its entry here is
     * non-null, and openTrackMenu() asks the engine to rebuild a track's stream when either this
     * entry or the matching finalBitmaps entry is missing.
     */
    public static Bitmap[] trackBitmaps;
    public static Bitmap[] previewBitmaps;
    /**
     * Two thirds of the screen width, set in firstLayout(). It is the bitmap width handed to the
     * engine and the full-scale distance of a volume drag, so with a 1080 px wide screen it is 720
     * and a 72 px drag adds 0.1 to the volume.
     */
    public static int canvasWidth;
    public static Typeface typefaceRegular;
    public static Typeface typefaceBold;
    public static Typeface typefaceLight;
    public static AlarmManager alarmManager;
    public static int globalState;
    /**
     * Number of track rows. Every per-track array is sized from it, and the view ids 10000+i,
     * 11000+i, 12000+i, 13000+i and 14000+i as well as the volume-cell ids rely on track indices
     * staying in 0..trackCount-1.
     */
    public static int trackCount = 6;
    /**
     * Both folder paths end in a separator, so a bare file name can be appended directly, as
     * onBeatSelect() and renameBeat() do.
     */
    public static final String beatsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Beats" + File.separator;
    public static final String soundsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Sounds" + File.separator;
    public static String currentFileName = null;
    public static boolean initialized = false;

    private final int adTimeoutMs = 12000;
    private LinearLayout[] rowLayouts;
    protected AdRequest adRequest;
    protected RelativeLayout overlayLayout;
    /**
     * Reused by the main button listener as a one-shot flag: set when a recording button is
     * released after a long hold, it triggers a second engine call and is cleared straight away.
     */
    protected boolean menuOpen;
    /**
     * The merge handle of each row, with ids 12000+i. The long-click and drag listeners find the
     * row under a touch or drag by comparing view ids against this array.
     */
    private TextView[] buttonViews;
    private MoPubInterstitial interstitialAd;
    private LoopEngine trackManager;
    private PlaybackStatus playbackStatus;
    /**
     * Track index whose handle was long-pressed to start a drag; set before startDrag and read
     * when the drop arrives, so it stays valid for the whole drag.
     */
    protected int dragSourceTrack;
    /**
     * In the drag listener this holds the index of the row the drag last entered, which the drop
     * then uses as the merge or copy target.
     */
    protected int actionBarHeight;
    private Handler handler;
    /**
     * Removed when a drag starts and posted again 3 s after it ends, so it does not run while rows
     * are scaled during a drag.
     */
    private Runnable redrawTask;
    private long lastTickTime;
    private DrawerLayout drawerLayout;
    /**
     * Sized for five entries per track but only the first two banks are filled: index i is the
     * main record/play button of row i and index trackCount+i is the same row's menu button.
     */
    private TextView[] buttonTexts;
    /**
     * Time of the last press per track, compared on release with the system long-press timeout to
     * tell a hold from a tap.
     */
    private long[] lastChangeTimes;
    private UserStatus preferences;
    private NavigationView navigationView;
    ViewTreeObserver layoutObserver;
    PendingIntent pendingIntent;
    String currentBeatTitle = ".db3";
    /**
     * Index of the track most recently touched or chosen; -1 means none. Many listeners and
     * callbacks overwrite it, so any delayed work that needs a track should capture its own copy.
     */
    private int selectedTrack = -1;
    /**
     * Uptime of the last back press that only showed the exit toast; 0 until the first such press.
     */
    private long endTime = 0L;
    /**
     * The record overlay of each row, with ids 14000+i; middleAreaTouchListener turns the id back
     * into a track index by subtracting 14000.
     */
    private TextView[] recordButtons = new TextView[trackCount];
    /**
     * Timing handles with ids 11000+i, shown only in the timing mode; BeatMenuTask moves each
     * handle to the track's current timing.
     */
    private ViewMoveTrackPosition[] moveButtons = new ViewMoveTrackPosition[trackCount];
    private int pendingTrack = 0;
    File tempFile = null;
    private int pressedIndex = 6;
    /**
     * A factor of 150 makes the deceleration almost immediate, which is used for the quick
     * scale-up of a drag target; the overshoot one springs rows back to normal size.
     */
    DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(150.0F);
    OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2.0F);
    private double scaleFactorX = 1.0;
    private double endPosition = 1.0;
    private LinearLayout[] columnLayouts = new LinearLayout[trackCount];
    /**
     * Holds the beat-list position that was last tapped, long-pressed or loaded, or -1 after the
     * beat menu closes; the long-press dialog and the load button both read it.
     */
    private int activeVolumeTrack = -1;
    private final int maxTrackCount = 2000;
    private final int clickDelayMs = 250;
    private final int displayWidth = 50;
    private final int fifthOffset = 10;
    private final int minSelectionSize = 2;
    private final int seventhOffset = 1500;
    public static Typeface typefaceRegular2;
    public static int normalButtonHeight;
    /**
     * Image view in each row that shows finalBitmaps for that track.
     */
    public ImageView[] trackImages;

    /**
     * The bitmaps actually displayed: BeatMenuTask builds each one from trackBitmaps by stretching
     * for the bounce factor and the loop area and drawing loop points on it.
     */
    public static Bitmap[] finalBitmaps;

    public static boolean beatsLoaded = false;
    private LoopCalculator loopCalculator;
    private CountExecutor countExecutor;
    private PlayBillingHelper billingHelper;

    private Runnable closeBeatMenuRunnable;
    private Runnable autoStopRunnable;

    /**
     * Written by prepareStorage() and setProjectNameFirstTime(); true only when
     * getExternalFilesDir(null) returned a directory.
     */
    private boolean externalFileDirAvailable;

    /**
     * Guards the one-time setup in onResume(). It is cleared in onStop() and after a permission
     * grant, so the next onResume() runs the full initialisation again.
     */
    private boolean appResumed;

	public static int sdkVersion = Build.VERSION.SDK_INT;

	protected LinearLayout backsideMenuLayout;
	private LinearLayout buttonRow;
	private LinearLayout seekLayout;

	// Screen size vars
	private int layoutWidth;
	/**
	 * Screen size in pixels as measured by firstLayout(); the title height, row height, canvas
	 * width and sync button position are all derived from these two.
	 */
	private int layoutHeight;

	// Layout elements
	private TextView durationView;
	/**
	 * Delete buttons with ids 10000+i, shown only in the delete mode; deleteClickListener maps a
	 * clicked id back to its track.
	 */
	private TextView[] deleteButtons;
	/**
	 * Per-row overlay that the playhead animations move across the row; its background colour also
	 * follows the play state in updateVolumeLights().
	 */
	private FrameLayout[] positionOverlays;

	private TextView backButton;
	private TextView deleteButton;
	private TextView beatsButton;
	private TextView menuItemTwo;
	private TextView menuItemThree;
	/**
	 * Sequencer strip of each row with ids 13000+i, shown only when the global mode is 5.
	 */
	private ViewSequenzerLayout[] sequenzerLayouts;

	/**
	 * Height of the title bar in pixels, computed in firstLayout() and used to size the title
	 * buttons and the sync button.
	 */
	protected int titleHeight;

	/**
	 * Six volume cells per row, 36 in all, stored at index row*6+cell and given the view id
	 * index+100; volumeForViewId() decodes that id and updateVolumeLights() colours the same
	 * indices.
	 */
	private TextView[] hintViews;
	private float[][] volumeLevels;
	/**
	 * Set true for a row once a playhead animation has been started on it; notifyOfTempoIsSet()
	 * clears the animations of those rows and PreliminaryAnimationRunnable resets a running one
	 * before starting anew.
	 */
	private boolean[] animatingTracks;
	private RelativeLayout bigMotherLayout;
	private RelativeLayout motherLayout;
    public static String currentBeatName;
    public  static String pendingFilePath = null;
    
    private int openedTrackIndex;
    File currentFile;
    /**
     * Both views live inside the inflated track menu and are looked up in openTrackMenu(); the
     * loop-point callbacks check them for null because they may arrive when no menu is open.
     */
    private ViewCutAudioTrack audioTrackView;
    private ViewBouncerButtons bouncerButtonsView;
    /**
     * The track-menu overlay inflated into motherLayout; it is null whenever the track menu is
     * closed.
     */
    private RelativeLayout footerLayout;
	
	// Beat Menu
	private ArrayAdapter<String> beatAdapter;
    private DelayHelper logger;
    private InterstitialAdController interstitialAdController;
    private AlertDialog.Builder alertBuilder;
    private boolean beatMenuOpen;
	protected RelativeLayout beatsOnlineLayout;
	private ListView beatListView;
	/**
	 * Parallel arrays filled by initBeatMenu(): entry i of each belongs to the same beat file,
	 * newest first.
	 */
	private String[] fileNameList;
	private String[] listStringDatesOfModification;
	/**
	 * First visible row of the beat list, saved before the list is rebuilt and restored afterwards
	 * so the user keeps their scroll position.
	 */
	private int beatListPosition;
	/**
	 * The item count at which the online list last asked for more results; the scroll listener
	 * only loads again when the end position differs from this value.
	 */
	private int lastScrollEnd;
	private MediaPlayer mediaPlayer;
	/**
	 * Backing list for the online beat adapter; notifyOfLoadComplete() appends each result batch
	 * to it.
	 */
	private ArrayList<TrackItem> serverTracks;
	private TrackQueue serverTrackAdapter;
	/**
	 * The loader started by startDownloadList(); the scroll listener calls loadMore on it, so the
	 * list must be started before the user can scroll.
	 */
	private TrackInfo downloadTask;
	protected TrackItem currentItem;

	// ads instance variables
	private AdView bannerAd;
	private MoPubView bannerView;
	private SeekBar seekBar;
	// flow control members
	private boolean intentActivityStarted;

	/**
	 * The two receivers registered in initChildren() and unregistered in onStop(); onDestroy tries
	 * the first again inside a try block because it may already have been unregistered.
	 */
	private FileManager headsetPlugReceiver;
	private HeadsetButtonReceiver headsetReceiver;
	private AppSettings preferenceStore;
	/**
	 * Counts retries of setProjectNameFirstTime(); at most ten retries are scheduled, two seconds
	 * apart.
	 */
	private int projectNameRetries;

	File legacyVersionFile;
	private static final String TAG = "FullscreenActivity";
	private ValueHolder<Integer> loopRangeSlider;

	/**
	 * Set true by notifyOfSequenzerNowChanged() and false by notifyOfSequenzerLED();
	 * SequencerButtonRunnable only clears earlier sequencer buttons while it is false.
	 */
	private boolean hasPermission;
	/**
	 * Copied from onCountStep()'s arguments before its runnable is posted and read inside that
	 * runnable, so a second count step that arrives before the first runnable runs overwrites what
	 * it sees.
	 */
	private int countInTrackIndex;
	private int countInStep;

	File beatFile;
	/**
	 * Container of the floating sync button; it and syncButton are created and removed together in
	 * showSequenzerSyncButton(), and both are null while no button is shown.
	 */
	private RelativeLayout bottomLayout;

	// The sequenzer sync button
	private TextView syncButton;

	File file;

	// The toast message
	private Toast toast;
    /**
     * Dialog that resetAlertDialogBuilder() cancels and dismisses before the shared builder is
     * reused.
     */
    private AlertDialog alertDialog;

    /**
     * Random non-negative number picked per load; an even value chooses the AdMob path and an odd
     * one the MoPub path, and showInterstitialAd2() reads the same parity so it shows from the
     * network that was loaded. Its initial value 0 selects AdMob.
     */
    private int adChoice;
	/**
	 * Sequencer step buttons that SequencerButtonRunnable selects and deselects; that runnable
	 * does nothing while this is null.
	 */
	private TextView[] textSequenzerArray;
	protected int topPaddingHeight;
	/**
	 * Set when a MoPub interstitial was asked to show before it was ready, so
	 * onInterstitialLoaded() shows it as soon as it loads.
	 */
	private boolean		isPaused;
	private boolean 	isMuted;
    /**
     * Delete buttons carry ids 10000..10000+trackCount-1, so the loop recovers the track index
     * from the clicked id; any other id leaves selectedTrack at -1.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
// assume no selection
            selectedTrack = -1;
            for (int i = 0; i < trackCount; i++) {
                if (v.getId() == (i + 10000)) {
                    selectedTrack = i;
                }
            }
            Log.i("FullscreenActivity", "FullscreenActivity globalDeleteClickListener Track: " + selectedTrack);
            // A track is reset only when one was found, its status is neither 0 nor 1, the engine
            // is not busy and no merge is running on that track.
            if (selectedTrack != -1 && playbackStatus.getTrackStatus(selectedTrack) != 1 && !playbackStatus.isBusy() && playbackStatus.getTrackStatus(selectedTrack) != 0 && !playbackStatus.isTrackMergeProgress(selectedTrack)) {
                trackManager.resetTrack(selectedTrack);
            }
        }
    };
    /**
     * Handles presses on each row's menu button. While a track menu is open any menu button only
     * closes it; otherwise an empty track (status 0) opens the beat list and any other track opens
     * its track menu.
     */
    private View.OnTouchListener mainTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The raw action is compared without masking, so only a first-pointer press matches
            // these constants.
            if ((event.getAction() == MotionEvent.ACTION_POINTER_DOWN) || (event.getAction() == MotionEvent.ACTION_DOWN)) {
                Log.i("FullscreenActivity", "FullscreenActivity menuClickListener ACTION_DOWN()");
                Log.i("FullscreenActivity", "FullscreenActivity menuClickListener onClick()");
                if (!playbackStatus.isProgressBlock()) {
                    // A value other than -1 is the index of the open track menu.
                    if (playbackStatus.getTrackMenuOpen() != -1) {
                        Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_PRESSED: CASE 1");
                        animateTrackMenuClose();
                    } else {
                        // Menu buttons carry the ids trackCount..2*trackCount-1, so this finds the
                        // row by comparing ids; if none matches, selectedTrack keeps its earlier
                        // value.
                        for (int i = 0; i < trackCount; i++) {
                            if (buttonTexts[trackCount + i].getId() == v.getId()) {
                                selectedTrack = i;
                            }
                        }
                        // Both menus open only when no loop index is held, the engine is not busy
                        // and the track is not in status 1.
                        if (playbackStatus.getTrackStatus(selectedTrack) == 0) {
                            if (playbackStatus.getTrackLoopIndex() == -1 && !playbackStatus.isBusy() && playbackStatus.getTrackStatus(selectedTrack) != 1) {
                                animateBeatMenuOpen(true);
                            }
                        } else {
                            if (playbackStatus.getTrackLoopIndex() == -1 && !playbackStatus.isBusy() && playbackStatus.getTrackStatus(selectedTrack) != 1) {
                                // Recording the loop index here makes further menu presses fail
                                // the -1 check until onResume() resets it.
                                playbackStatus.setTrackLoopIndex(selectedTrack);
                                animateTrackMenuOpen(selectedTrack);
                            }
                        }
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the view's own press handling still
            // runs.
            return false;
        }
    };
    /**
     * Handles the record overlay shown over a row while it records. A press sends the same engine
     * call as the main button with the press time, so the overlay acts as a second button for that
     * track.
     */
    private View.OnTouchListener middleAreaTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // Record overlays have ids 14000+i, so subtracting 14000 gives the row; this runs for
            // every event, not only presses.
            selectedTrack = v.getId() - 14000;
            Log.i("FullscreenActivity", "FullscreenActivity Middle Area ----------------> ACTION_DOWN" + selectedTrack);
            // Presses are ignored while the progress block is held.
            if (((action == MotionEvent.ACTION_POINTER_DOWN) || (action == MotionEvent.ACTION_DOWN)) && !playbackStatus.isProgressBlock()) {
                lastTickTime = SystemClock.uptimeMillis();
                trackManager.handleCall(selectedTrack, lastTickTime);
            }
            return false;
        }
    };
    /**
     * Each main button's id equals its track index (set in initUIElements), so the view id is used
     * directly as an index into buttonTexts and lastChangeTimes.
     */
    private View.OnTouchListener mainButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            selectedTrack = v.getId();
            // On a press the button is shown pressed, the time is stored for the hold test on
            // release, and, unless the progress block is held, the engine is told about the press.
            if ((action == MotionEvent.ACTION_POINTER_DOWN) || (action == MotionEvent.ACTION_DOWN)) {
                buttonTexts[selectedTrack].setPressed(true);
                buttonTexts[selectedTrack].setTextColor(colorFor(R.color.black1));
                lastTickTime = SystemClock.uptimeMillis();
                lastChangeTimes[selectedTrack] = lastTickTime;
                if (!playbackStatus.isProgressBlock()) {
                    Log.i("FullscreenActivity", "FullscreenActivity----------------> ACTION_DOWN" + selectedTrack);
                    // An empty track on an idle engine gets the recording label before the engine
                    // call, so the text changes on the same frame as the press.
                    if (playbackStatus.getTrackStatus(selectedTrack) == 0 && !playbackStatus.isBusy()) {
                        buttonTexts[selectedTrack].setText(R.string.recording);
                        buttonTexts[selectedTrack].setHovered(true);
                    }
                    trackManager.handleCall(selectedTrack, lastTickTime);
                }
            }
            // On release a recording track (status 1) that was held longer than the long-press
            // timeout gets a second engine call stamped with the release time. With a typical 500
            // ms timeout, a 1.2 s hold sends a call at press and another at release, while a 200
            // ms tap sends only the press call.
            if ((action == MotionEvent.ACTION_POINTER_UP) || (action == MotionEvent.ACTION_UP)) {
                buttonTexts[selectedTrack].setPressed(false);
                if (playbackStatus.getTrackStatus(selectedTrack) == 1) {
                    long longTapTest = (SystemClock.uptimeMillis() - lastChangeTimes[selectedTrack]);
                    if (longTapTest > (ViewConfiguration.getLongPressTimeout())) {
                        menuOpen = true;
                    }
                }
                if (menuOpen) {
                    Log.i("Activity", "----------------> onTouch UP longClickRecording:" + menuOpen);
                    trackManager.handleCall(selectedTrack, SystemClock.uptimeMillis());
                    menuOpen = false;
                }
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                buttonTexts[selectedTrack].setPressed(false);
            }
            // Consuming the event is needed so that the matching up and cancel events reach this
            // listener.
            return true;
        }
    };
    /***************************************************************/
// ON TOUCH LISTENER FOR VOLUME DIFFERENCES
    private View.OnTouchListener volumeTouchListener = new View.OnTouchListener() {
        // Both maps are keyed by pointer id, so several fingers can each drag a different row's
        // volume; pointerSliders holds the track and pointerVolumes the start volume of the
        // touched cell.
        private HashMap<Number, Number> pointerSliders = new HashMap<Number, Number>();
        private int pointerId;
        private HashMap<Number, Number> pointerVolumes = new HashMap<Number, Number>();
        float volume;
        // Set while an event is handled; a nested call during that time returns at once.
        private boolean busy;
        private float currentX;
        private float startX;
        private float lastX;
        // Track index written by volumeForViewId() as it scans; onTouch stores it per pointer
        // right after the call.
        private int sliderIndex = -1;

        // Slider views are numbered from 100 on, six per track; each one maps to a fixed start volume
        private float volumeForViewId(int viewId) {
            // Volume cells have ids 100+row*6+cell. Subtracting 100 and then 6 per row until the
            // remainder falls in 0..5 yields the row in sliderIndex and the cell in the remainder.
            int remaining = viewId - 100;
            float target = 1.0F;
            boolean found = false;
            // The six targets are the centres of six equal parts of 0..1, (2*cell+1)/12. For view
            // id 115 the remainder is 15, then 9, then 3 at row 2, giving target 0.583 and
            // sliderIndex 2.
            for (int i = 0; i < trackCount; i++) {
                sliderIndex = i;
                if (remaining == 0) {
                    target = (float) 0.084;
                    found = true;
                } else if (remaining == 1) {
                    target = (float) 0.25;
                    found = true;
                } else if (remaining == 2) {
                    target = (float) 0.417;
                    found = true;
                } else if (remaining == 3) {
                    target = (float) 0.583;
                    found = true;
                } else if (remaining == 4) {
                    target = (float) 0.75;
                    found = true;
                } else if (remaining == 5) {
                    target = (float) 0.917;
                    found = true;
                }
                if (found) {
                    break;
                }
                remaining -= 6;
            }
            Log.i("FullscreenActivity", "FullscreenActivity" + "volumesliderNr " + sliderIndex + " viewId " + viewId + " ---------------->  " + target);
            // For an id outside the 36 cells the loop ends with sliderIndex at the last row and
            // the target left at 1.0.
            return (target);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The busy flag makes any re-entrant call return true without doing anything; every
            // exit path below clears it again.
            if (busy) {
                return true;
            } else {
                busy = true;
                int action = event.getAction();
                // The pointer index is taken from the action bits; on a move those bits are zero,
                // so the move branch reads the first pointer.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                pointerId = event.getPointerId(pointerIndex);
                switch (action & MotionEvent.ACTION_MASK) {
                    // A move changes the volume only after the finger has travelled more than 10
                    // px from where it went down; smaller moves return false and change nothing.
                    case MotionEvent.ACTION_MOVE: {
                        if (pointerIndex >= event.getPointerCount()) {
                            busy = false;
                            return true;
                        }
                        currentX = event.getX(pointerIndex);
                        float l = 0;
                        l += Math.abs(currentX - startX);
                        lastX = currentX;
                        if (l > 10) {
                            if (pointerVolumes.containsKey(pointerId)) {
                                float k = (Float) pointerVolumes.get(pointerId);
                                Log.i("FullscreenActivity", "FullscreenActivity  " + "ACTION_MOVE --> currentX " + currentX + " widthOfVolumeSlider " + canvasWidth);
                                // New volume is the cell's start value plus the horizontal offset
                                // as a share of canvasWidth. A press on the 0.417 cell followed by
                                // a move to x = 144 with canvasWidth 720 gives 0.417 + 0.2 =
                                // 0.617; positions left of the view give a lower value.
                                volume = k + (currentX / canvasWidth);
                                int sliderNumber = (Integer) pointerSliders.get(pointerId);
                                // The lights are refreshed from the engine's stored volume before
                                // the new value is sent.
                                updateVolumeLights(sliderNumber, playbackStatus.getTrackStatus(sliderNumber));
                                if ((sliderNumber != -1) && (volume != -1)) {
                                    trackManager.setVolume(sliderNumber, volume);
                                }
                            }
                        } else {
                            busy = false;
                            return false;
                        }
                        break;
                    }
                    // A press stores the touched cell's start volume and the row under the pointer
                    // id, and records the start x that later moves are measured from.
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN: {
                        if (pointerIndex >= event.getPointerCount()) {
                            busy = false;
                            return true;
                        }
                        lastX = event.getX(pointerIndex);
                        float volume = volumeForViewId(view.getId());
                        pointerVolumes.put(pointerId, volume);
                        pointerSliders.put(pointerId, sliderIndex);
                        startX = lastX;
                        break;
                    }
                    // A lifted pointer drops both map entries, so a later move with the same
                    // pointer id changes nothing until that pointer presses again.
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP: {
                        pointerSliders.remove(pointerId);
                        pointerVolumes.remove(pointerId);
                        break;
                    }
                    // A cancel removes only the slider entry.
                    case MotionEvent.ACTION_CANCEL: {
                        pointerSliders.remove(pointerId);
                        break;
                    }
                    default:
                        break;
                }
                busy = false;
                return true;
            }
        }
    };
    /**
     * A long press on a row's merge handle starts a drag whose shadow is the whole row; the row
     * index is kept in dragSourceTrack for the drop.
     */
    View.OnLongClickListener dragLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            dragSourceTrack = -1;
            View dragSource = null;
            for (int i = 0; i < trackCount; i++) {
                if (buttonViews[i].getId() == view.getId()) {
                    dragSource = rowLayouts[i];
                    dragSourceTrack = i;
                }
            }
            Log.i("FullscreenActivity", "FullscreenActivity onLongClickDragListener " + dragSourceTrack);
            // No local state is passed with the drag; the drop target learns the source only from
            // dragSourceTrack.
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(dragSource);
            dragSource.startDrag(null, myShadow, null, 0);
            return true;
        }
    };
    View.OnDragListener dragListener = new View.OnDragListener() {
        // One flag per row that was scaled up on entering, so entering another row or dropping can
        // shrink exactly those rows back.
        boolean[] highlighted = new boolean[trackCount];

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    Log.d("FullscreenActivity", "FullscreenActivity Action is DragEvent.ACTION_DRAG_STARTED");
                    // The periodic redraw is suspended for the length of the drag and posted again
                    // on DRAG_ENDED.
                    handler.removeCallbacks(redrawTask);
                    break;
                }
                // Entering a handle scales its row to 110% and springs every other previously
                // entered row back to full size, so at most the current target stays enlarged.
                case DragEvent.ACTION_DRAG_ENTERED: {
                    View dragTargetLayout = null;
                    for (int i = 0; i < trackCount; i++) {
                        if (buttonViews[i].getId() == v.getId()) {
                            dragTargetLayout = rowLayouts[i];
                            actionBarHeight = i;
                        }
                    }
                    highlighted[actionBarHeight] = true;
                    Log.d("FullscreenActivity", "FullscreenActivity Action is DragEvent.ACTION_DRAG_ENTERED ---> " + actionBarHeight);
                    dragTargetLayout.animate().setInterpolator(decelerateInterpolator).scaleX(1.1f).scaleY(1.1f);
                    for (int i = 0; i < trackCount; i++) {
                        if (highlighted[i]) {
                            if (i != actionBarHeight) {
                                rowLayouts[i].animate().setInterpolator(overshootInterpolator).scaleX(1f).scaleY(1f);
                            }
                        }
                    }
                    break;
                }
                case DragEvent.ACTION_DRAG_LOCATION: {
                    Log.d("FullscreenActivity", "FullscreenActivity Action is DragEvent.ACTION_DRAG_LOCATION");
                    break;
                }
                case DragEvent.ACTION_DRAG_EXITED: {
                    Log.d("FullscreenActivity", "FullscreenActivity Action is DragEvent.ACTION_DRAG_EXITED");
                    break;
                }
                // On a drop every highlighted row is reset first. A dialog is then offered only
                // when source and target differ, the source is neither recording (status 1) nor
                // empty (status 0) and the target is not recording.
                case DragEvent.ACTION_DROP: {
                    Log.d("FullscreenActivity", "FullscreenActivity Action is DragEvent.ACTION_DROP");
                    for (int i = 0; i < trackCount; i++) {
                        if (highlighted[i]) {
                            rowLayouts[i].animate().setInterpolator(overshootInterpolator).scaleX(1f).scaleY(1f);
                        }
                    }
                    Log.i("FullscreenActivity", "FullscreenActivity onLongClickDragListener " + dragSourceTrack + " was Dropped on: " + actionBarHeight);
                    if (actionBarHeight != dragSourceTrack && playbackStatus.getTrackStatus(dragSourceTrack) != 1 && playbackStatus.getTrackStatus(dragSourceTrack) != 0 && playbackStatus.getTrackStatus(actionBarHeight) != 1) {
                        // Leaving merge mode before the dialog restores the normal row views while
                        // the user decides.
                        if (playbackStatus.getGlobalMode() == 3) {
                            playbackStatus.setGlobalMode(0);
                            flipButtonFunctionViews();
                        }
                        ManagedAlertDialog merge = new ManagedAlertDialog(appContext);
                        // An empty target means the source is copied there; any other target is
                        // merged with the source. Both paths call mergeTracks, and the title shows
                        // that work is running.
                        if (playbackStatus.getTrackStatus(actionBarHeight) == 0) {
                            merge.setTitle("Copy Track " + (dragSourceTrack + 1));
                        } else {
                            merge.setTitle("Merge Tracks " + (dragSourceTrack + 1) + " " + getResources().getString(R.string.and) + " " + (actionBarHeight + 1));
                        }
                        merge.setMessage(getResources().getString(R.string.this_will_take_some_time));
                        merge.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // The engine call happens only on the positive button, after the dialog is
                        // dismissed; cancel leaves both tracks as they were.
                        merge.setButton(DialogInterface.BUTTON_POSITIVE, (playbackStatus.getTrackStatus(actionBarHeight) == 0) ? "OK" : "MERGE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                trackManager.mergeTracks(dragSourceTrack, actionBarHeight);
                                setTitleText(getResources().getString(R.string.is_working), false);
                            }
                        });
                        merge.setCanceledOnTouchOutside(false);
                        merge.show();
                    }
                    break;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    Log.d("FullscreenActivity", "FullscreenActivity Action is DragEvent.ACTION_DRAG_ENDED");
                    // Posting the redraw 3 s after the drag ends gives the row scale animations
                    // time to settle.
                    handler.postDelayed(redrawTask, 3000L);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * The title-bar listeners below share one pattern: when the drawer is open a click only closes
     * it; otherwise the click switches the global mode, refreshes the row views and sets the
     * title.
     */
    private View.OnClickListener volumeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity menu6_Listener() Click show Volume 0");
            Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_move() globalMode was :" + playbackStatus.getGlobalMode());
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else {
                playbackStatus.setGlobalMode(0);
                flipButtonFunctionViews();
                setTitleText("Change Volume", false);
            }
        }
    };
    /**
     * Toggles the sequencer mode (5). Entering it may first offer a video ad that unlocks it,
     * depending on purchase state, a recent ad view, Wi-Fi and whether this is the first run.
     */
    private View.OnClickListener beatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity menu6_Listener() Click show SEQ 5");
            Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() globalMode was :" + playbackStatus.getGlobalMode());
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else if (playbackStatus.getGlobalMode() == 5) {
                playbackStatus.setGlobalMode(0);
                flipButtonFunctionViews();
                setTitleText("Change Volume", false);
            } else {
                // With no recorded tracks there is nothing to sequence, so only a message is
                // shown.
                if (playbackStatus.isAllTracksIdle()) {
                    setTitleText(getResources().getString(R.string.message_no_Tracks_recorded), false);
                } else {
                    boolean full_version = preferences.isFullVersion();
                    boolean remove_Ads = preferences.isRemoveAds();
                    boolean watched_Ad_for_seq = preferences.isWatchedAdForSeq();
                    // An ad view unlocks the sequencer for five minutes. The stored value is
                    // minutes since the epoch; if it was written at minute M, the unlock flag is
                    // cleared once the current minute reaches M+5. The day number is computed only
                    // for the log.
                    if (watched_Ad_for_seq) {
                        int watched = preferences.getAdForSeqWatchedDate();
                        long currentDay = System.currentTimeMillis() / 86400000L;
                        Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() currentDay: " + currentDay);
                        long minuteNow = System.currentTimeMillis() / 60000L;
                        Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() minuteNow: " + minuteNow);
                        Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() minOfVideoAd: " + watched);
                        if (minuteNow >= watched + 5) {
                            preferences.setWatchedAdForSeq(false);
                            watched_Ad_for_seq = false;
                        }
                    }
                    Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() fullVersion: " + full_version);
                    Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() remove_Ads:  " + remove_Ads);
                    Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() watched_Ad_for_seq:  " + watched_Ad_for_seq);
                    Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() FirstRun:  " + preferences.isFirstrun());
                    // The ad offer appears only for a user without full version or ad removal,
                    // without a valid unlock, on Wi-Fi and after the first run; loading starts
                    // before the dialog so the ad can be ready by the time the user taps.
                    if (!full_version && !remove_Ads && !watched_Ad_for_seq && isWifiConnected() && (!preferences.isFirstrun())) { // not the full version and no video ad watched in the past 5 minutes
// Lade Ad
                        loadInterstitialAd2();
                        ManagedAlertDialog unlockDialog = new ManagedAlertDialog(appContext);
                        unlockDialog.setTitle("Unlock Premium Functionality");
                        unlockDialog.setMessage("Watch video ad and unlock premium functionality --> Sequencer!");
                        unlockDialog.setButton(DialogInterface.BUTTON_POSITIVE, "WATCH AD", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passing true makes the show path record the unlock time and
                                // switch to mode 5 itself.
                                showInterstitialAd2(true);
                                dialog.dismiss();
                            }
                        });
                        unlockDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "LATER", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        unlockDialog.setCanceledOnTouchOutside(true);
                        unlockDialog.show();
                    } else { // FULL FREE VERSION WITHOUT ADS
                        // Any pending interstitial from either network is dropped before the mode
                        // switch.
                        if (interstitialAdController != null) {
                            interstitialAdController = null;
                            Log.e("FullscreenActivity", "FullscreenActivity " + "interstitial " + " " + remove_Ads);
                        }
                        if (interstitialAd != null && interstitialAd.isReady()) {
                            interstitialAd.destroy();
                            Log.e("FullscreenActivity", "FullscreenActivity " + "interstitial " + " " + remove_Ads);
                        }
                        // Mode 5 is set before flipButtonFunctionViews, which reads the global
                        // mode to switch the buttons.
                        playbackStatus.setGlobalMode(5);
                        setTitleText("Sequencer", false);
                        flipButtonFunctionViews();
                    }
                }
            }
        }
    };
    /**
     * Toggles the merge mode (3); in it each row shows a drag handle, and dropping one row onto
     * another offers a merge or copy.
     */
    private View.OnClickListener mergeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity menu4_Listener() Click MERGE 3");
            Log.i("FullscreenActivity", "FullscreenActivity MERGE() globalMode was :" + playbackStatus.getGlobalMode());
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else if (playbackStatus.getGlobalMode() == 3) {
                playbackStatus.setGlobalMode(0);
                flipButtonFunctionViews();
                setTitleText("Change Volume", false);
            } else {
                if (playbackStatus.isAllTracksIdle()) {
                    setTitleText(getResources().getString(R.string.message_no_Tracks_recorded), false);
                } else {
                    playbackStatus.setGlobalMode(3);
                    flipButtonFunctionViews();
                    setTitleText("Merge Tracks", false);
                }
            }
        }
    };
    /**
     * Toggles the timing mode (2), in which each non-empty row shows its timing handle.
     */
    private View.OnClickListener timingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_move() Click MOVE 2");
            Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_move() globalMode was :" + playbackStatus.getGlobalMode());
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else if (playbackStatus.getGlobalMode() == 2) {
                playbackStatus.setGlobalMode(0);
                flipButtonFunctionViews();
                setTitleText("Change Volume", false);
            } else {
                if (playbackStatus.isAllTracksIdle()) {
                    setTitleText(getResources().getString(R.string.message_no_Tracks_recorded), false);
                } else {
                    playbackStatus.setGlobalMode(2);
                    flipButtonFunctionViews();
                    setTitleText("Change Timing", false);
                }
            }
        }
    };
    /**
     * Enters the delete mode (1), or leaves it when clicked again; the delete buttons then appear
     * on rows that are neither recording nor locked.
     */
    private View.OnClickListener deleteModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_delete() Click DELETE 1");
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else if (playbackStatus.getGlobalMode() == 1) {
                playbackStatus.setGlobalMode(0);
                flipButtonFunctionViews();
                setTitleText("Change Volume", false);
            } else {
                if (playbackStatus.isAllTracksIdle()) {
                    setTitleText(getResources().getString(R.string.message_no_Tracks_recorded), false);
                } else {
                    // The mode is set before the runnable is posted and the views are flipped, so
                    // the flip already sees delete mode.
                    playbackStatus.setGlobalMode(1);
                    // returns to the previous mode after a few seconds if delete mode is still on
                    Runnable backToVolumeMode = new Runnable() {
                        @Override
                        public void run() {
                            if (playbackStatus.getGlobalMode() == 1) {
                                playbackStatus.setGlobalMode(playbackStatus.getPreviousGlobalMode());
                                flipButtonFunctionViews();
                                if (playbackStatus.getGlobalMode() == 2) {
                                    setTitleText("Change Timing", false);
                                } else if (playbackStatus.getGlobalMode() == 3) {
                                    setTitleText("Merge Tracks", false);
                                } else if (playbackStatus.getGlobalMode() == 5) {
                                    setTitleText("Sequenzer", false);
                                } else if (playbackStatus.getGlobalMode() == 0) {
                                    setTitleText("Change Volume", false);
                                }
                            }
                        }
                    };
                    // Callbacks are posted with this listener as the token, so removing by token
                    // first cancels a revert from an earlier click and only the newest one counts.
                    handler.removeCallbacksAndMessages(this);
                    // Three seconds later, if delete mode is still on, the previous mode is
                    // restored and its title shown; leaving delete mode earlier makes the runnable
                    // do nothing.
                    handler.postAtTime(backToVolumeMode, this, SystemClock.uptimeMillis() + 3000L);
                    flipButtonFunctionViews();
                    setTitleText("Delete Tracks", false);
                }
            }
        }
    };
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_more() Click ");
        }
    };

	/**
	 * Carries a track index into a posted task that asks the engine to rebuild that track's
	 * stream; the result comes back through notifyOfTrackStreamArrayValue(), which schedules the
	 * bitmap redraw.
	 */
	class TrackStreamRunnable implements Runnable {

		int trackIndex;

		TrackStreamRunnable(int index)
		{
			trackIndex = index;
		}

		@Override
		public void run() 
		{
			Log.i("FullscreenActivity", "FullscreenActivity: RunnableWithParameterCalcBitmap()  setTrackStreamArrayValue: " + trackIndex);
			trackManager.sendTrackStreamArray(trackIndex);
		}
	}

	/**
	 * Shrinks a view's height from the given height to zero over the given duration, relaying the
	 * view on every frame.
	 */
	public class HeightAnimation extends Animation
	{
		private int targetHeight; 
		private View targetView; 

		public HeightAnimation(View view, int duration, int targetHeight)
		{
			this.targetHeight = targetHeight;
			this.setDuration(duration);
			targetView = view;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			super.applyTransformation(interpolatedTime, t);
			// The height falls linearly with the interpolated time: for a target of 800 px, t =
			// 0.25 gives 600 px and t = 1 gives 0.
			targetView.getLayoutParams().height = (int) (targetHeight * (1 - interpolatedTime));
			targetView.invalidate();
			targetView.requestLayout();
		}
	}

	// Sort beats by modification date
	class FileByModifiedTime implements Comparable
	{
		/**
		 * Wraps a beat file with its modification time, read once in the constructor, so sorting
		 * compares fixed values even if a file changes during the sort.
		 */
		public File file;
		public long lastModified;

		public FileByModifiedTime(File file)
		{
			this.file = file;
			lastModified = file.lastModified();
		}

		/**
		 * Orders by modification time ascending; initBeatMenu() sorts with reverseOrder() to list
		 * the newest beat first.
		 */
		public int compareTo(Object other)
		{
			final long otherModified = ((FileByModifiedTime) other).lastModified;
			// Compares with explicit branches rather than by subtraction, which avoids overflow
			// when turning two long times into an int.
			return (lastModified < otherModified) ? -1 : ((lastModified == otherModified) ? 0 : 1);
		}
	}

	/**
	 * Deletes the temporary wave file of one track from the app's external files folder;
	 * deleteTempFiles() posts one of these per track to clear.
	 */
	class DeleteTempFilesRunnable implements Runnable {
		int trackIndex;

		// Keep the track index
		DeleteTempFilesRunnable(int idx) {
			this.trackIndex = idx;
		}

		@Override
		public void run() {
			try {
				// The name off the temp file
				String tempFileName = FullscreenActivity.appContext.getExternalFilesDir(null) + File.separator
						+ "$temp";
				// Gives names of the form $temp-<track>.wav, so track 2 maps to $temp-2.wav in
				// that folder.
				tempFileName += "-" + trackIndex + ".wav";

				// Delete it...
				File tempFile = new File(tempFileName);
				// File.delete reports failure through its return value, which is only logged; the
				// catch covers exceptions such as a missing external files folder.
				boolean status = tempFile.delete();

				// deleted
				Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() deleted $temp-" + trackIndex + ".wav" + " deleted: "
						+ status);
			} catch (Exception e) {
				Log.e("FullscreenActivity", "FullscreenActivity deleteTempFiles ERROR while deleting $temp-" + trackIndex + ".wav"
						+ " File " + e);
			}
		}
	}

    //////////////////////////////////////////////////////////////////////////////////////
    //
    //   INITIAL FUNCTIONS - INFLATE; INIT-UI, FIRST LAYOUT; etc.
    //



    //////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The ordering below matters: appContext is set before anything that builds dialogs, the
        // window feature is requested before setContentView, and the handler exists before
        // initUIElements() posts help dialogs on it.
        super.onCreate(savedInstanceState);

        Log.i("FullscreenActivity", "FullscreenActivity    %    *    o    @    !!");
        Log.i("FullscreenActivity", "FullscreenActivity   /  d  $  o  <  o  /  *  /  +");
        Log.i("FullscreenActivity", "FullscreenActivity  @    /    _    o    ?|    !");

        Log.i("FullscreenActivity", "FullscreenActivity onCreate() ");

        // CRASH REPORTING
        CrashReporter.init(this, new DebugLog());
        Log.i("FullscreenActivity", "FullscreenActivity onCreate() Crashlytics loaded ");


        //
        appContext = this;
        // Delete Cache Content
        File cacheDir = getCacheDir();
        // Every entry in the app's cache folder is deleted at each start, so nothing cached
        // survives a restart of this activity.
        File[] children = cacheDir.listFiles();
        Log.i("FullscreenActivity", "FullscreenActivity onCreate() cacheDir " + children.length);
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < children.length; i++) {
            Log.i("FullscreenActivity", "FullscreenActivity onCreate() cacheDir delete file ");
            children[i].delete();
        }

        // Raises the priority of the current thread, the UI thread here, to the platform's audio
        // level.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);


        // Setup FullScreen layout

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The platform only accepts window features before content is set, which is why this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        playbackStatus = PlaybackStatus.getInstance();
        // Marked as crashed until firstLayout() completes and clears the flag again, so a crash
        // during startup leaves it set.
        preferences = UserStatus.getInstance();

        // Default crash detect
        preferences.setWasCrashedOnStartup(true);


        // Layout and Content

        Log.i("FullscreenActivity", "FullscreenActivity onCreate() setContentView...");

        setContentView(R.layout.activity_fullscreen);

        Log.i("FullscreenActivity", "FullscreenActivity onCreate() get.PREF <activityWasCrashed> = " + preferences.isActivityWasCrashed());


        // Handler

        handler = new Handler();

        // Helper classes


        logger = DelayHelper.getInstance();

        // UI/UX


        Log.i("FullscreenActivity", "FullscreenActivity onCreate() initUIElements()...");

        // initUIElements() creates the rows and sets layoutObserver; the drawer setup below uses
        // backButton, which is also found there, so this call must come first.
        initUIElements();

        Log.i("FullscreenActivity", "FullscreenActivity onCreate() initUX_help()...");

        initButtonTypefaces();


        Log.i("FullscreenActivity", "FullscreenActivity onCreate() notifyOfAllButtonChange()...");

        setupDrawer();


        // Releases the progress block; the beat-menu and online-list close paths post it with a
        // 500 ms delay.
        closeBeatMenuRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i("FullscreenActivity", "FullscreenActivity  Runnable: releaseProgressBlock");
                playbackStatus.setProgressBlock(false);
            }
        };

        // Restores the default title; setTitleText() schedules it six seconds after a temporary
        // message.
        autoStopRunnable = new Runnable() {
            @Override
            public void run() {
                setTitleText(null, true);
            }
        };


        // Check if Layout was inflated

        if (layoutObserver.isAlive()) {
            // The listener posts firstLayout() on every layout pass while the row height is still
            // unknown. As normalButtonHeight is static, a new activity in the same process skips
            // this, and onResume() compares the row height instead.
            layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (normalButtonHeight <= 0) {
                        handler.post(new Runnable() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void run() {
                                // Posting defers the sizing until the current layout pass has
                                // finished.
                                firstLayout();
                            }
                        });
                    }
                }
            });
        }


        // PERMISSION

        // --------------------check Permission

        Log.i("FullscreenActivity", "FullscreenActivity onCreate() check Permissions...");

        // Here, thisActivity is the current activity
        if (ActivityCompat.checkSelfPermission(((Activity) this),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("FullscreenActivity", "FullscreenActivity onCreate() WRITE_EXTERNAL_STORAGE was not granted ");
            DebugLog.log(" onCreate() WRITE_EXTERNAL_STORAGE was not granted");
            // If either storage write or audio recording is missing, all three permissions are
            // requested with code 1 and setup continues in onRequestPermissionsResult(); storage
            // is only prepared here when both are already granted.
            ActivityCompat.requestPermissions((Activity) this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
        } else if (ActivityCompat.checkSelfPermission(((Activity) this),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("FullscreenActivity", "FullscreenActivity onCreate()  RECORD_AUDIO was not granted ");
            DebugLog.log(" onCreate() RECORD_AUDIO was not granted");
            ActivityCompat.requestPermissions((Activity) this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
        } else {// PERMISSION PASSED

            preferences.setPermissionsMustHave(true);

            // START APP
            Log.i("FullscreenActivity", "FullscreenActivity onCreate() loadFilesAndFolders()...");

            // Creates the beat folders and runs the first-run install when needed.
            prepareStorage();


        }


        Log.i("FullscreenActivity", "FullscreenActivity onCreate() ENDE ");

    }

    /**
     * Both orientations re-run firstLayout(), since row count and title height differ between
     * them; portrait also resets the title because setTitleText() ignores custom messages there.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.i("FullscreenActivity", "FullscreenActivityonConfigurationChanged() is called");

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            firstLayout();


        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            firstLayout();

            setTitleText(null, true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 1, used by onCreate, is handled, and an empty result array (an
            // interrupted request) does nothing.
            case 1: if (grantResults.length > 0) {

                Log.i("FullscreenActivity", "FullscreenActivity Permission " + permissions[0] + " was asked in onCreate() Result is: " + grantResults[0]);

                boolean allPermissionsGranted = true;
                int count = 0;
                // Every result is checked; a single denied permission makes the whole grant count
                // as denied.
                do {
                    if (grantResults[count] != PackageManager.PERMISSION_GRANTED) {
                        Log.i("FullscreenActivity", "FullscreenActivity Permission " + permissions[count] + " was asked in onCreate() Result is: " + grantResults[count]);
                        allPermissionsGranted = false;
                    }
                    count++;

                }
                while (count < grantResults.length);

                if (allPermissionsGranted) {
                    // permission was granted
                    preferences.setPermissionsMustHave(true);

                    // CALL SETUP
                    appResumed = false;
                    // With all three granted, storage is prepared and onResume() is called
                    // directly with appResumed cleared, so its first-time initialisation runs now.
                    prepareStorage();
                    onResume();

                } else {
                    // permission denied
                    preferences.setPermissionsMustHave(false);

                    // Without the permissions the app cannot continue, so the only button ends the
                    // process.
                    ManagedAlertDialog alertDialoge = new ManagedAlertDialog(appContext);
                    alertDialoge.setTitle("Sorry!");
                    alertDialoge.setMessage("Sorry! " +
                            "This App can not run without the permissions for sd-card and microphone! Please start again and give the permission! ");
                    alertDialoge.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.gc();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    alertDialoge.setCanceledOnTouchOutside(false);
                    alertDialoge.show();

                }


            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////
    //
    //   FILE IO - STORAGE - DIRECTORY
    //
    //////////////////////////////////////////////////////////////////////////////////////


    private void prepareStorage() {

        // Kept for the engine; taking the instance here creates it early in the startup path.
        loopCalculator = LoopCalculator.getInstance();



        // Test if External Storage is available for writing
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // An unmounted or read-only storage is only logged in detail; the folder creation
            // below still runs and fails quietly.
            Log.e("FullscreenActivity", " ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR");
            Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> NOT MOUNTED");
            Log.e("FullscreenActivity", " ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR");

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> READ ONLY ");
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
                Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> MEDIA_SHARED ");
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNKNOWN)) {
                Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> MEDIA_UNKNOWN ");
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
                Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> MEDIA_UNMOUNTED ");
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTABLE)) {
                Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> MEDIA_UNMOUNTABLE ");
            }
        }


        // BEATS
        File bf = new File(FullscreenActivity.beatsDirectory);
        Log.i("FullscreenActivity", "FullscreenActivity onCreate() BEATDIRECTORYPATH: " + beatsDirectory);
        // The results of mkdirs are not checked here; initBeatMenu() creates the beat folder again
        // and warns the user when it still fails.
        if (!bf.isDirectory()) {
            bf.mkdirs();
        }

        //SOUNDS
        File bf2 = new File(FullscreenActivity.soundsDirectory);
        Log.i("FullscreenActivity", "FullscreenActivity onCreate() SOUNDSDIRECTORYPATH: " + soundsDirectory);
        if (!bf2.isDirectory()) {
            bf2.mkdirs();
        }


        // APP SPECIFIC EXTERNAL.....
        externalFileDirAvailable = false;


        // Some devices return null here; the flag is used only for logging in this method.
        try {
            Log.i("FullscreenActivity", "FullscreenActivity setProjectNameFirstTime() try: to get Path to files folder: getExternalFilesDir(null)");
            if (appContext.getExternalFilesDir(null) != null) {
                externalFileDirAvailable = true;
            }
        } catch (Exception e) {
            Log.e("FullscreenActivity", " ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR");
            Log.e("FullscreenActivity", " ERROR - getExternalFilesDir(null) --> failed ");
            DebugLog.log(" onCreate() ERROR getExternalFilesDir(null) --> failed");
            Log.e("FullscreenActivity", " ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR");
        } finally {
            Log.i("FullscreenActivity", "FullscreenActivity setProjectNameFirstTime() finally: try to get Path to files folder:  ");
        }


        if (externalFileDirAvailable) {
            Log.i("FullscreenActivity", "FullscreenActivity externalFileDirIsOK " + externalFileDirAvailable);
        } else {
            Log.e("FullscreenActivity", "FullscreenActivity externalFileDirIsOK " + externalFileDirAvailable);
        }


        //first run check

        if (preferences.isFirstrun()) {
            // On a first run the bundled beats are copied and the installed version is stored for
            // later upgrade checks.
            Log.i("FullscreenActivity", "getSharedPreferences(): firstrun == TRUE");
            runFirstRun();
        }

    }

    /**
     * Runs only when the user status reports a first run. Records the installed versionCode, which
     * the version check in initChildren() needs to be non-zero before it upgrades anything.
     */
    private void runFirstRun() {
        Log.i("FullscreenActivity", "FIRSTRUN");


        // A billing helper is created on the first run only to create the user id;
        // checkProFeatures2() creates another when needed.
        billingHelper = new PlayBillingHelper(this);
        billingHelper.createUserId();


        PackageManager manager = this.getPackageManager();
        PackageInfo appInfo;
        try {
            appInfo = manager.getPackageInfo(this.getPackageName(), 0);
            preferences.setVersionCode(appInfo.versionCode);
            Log.i("FullscreenActivity", " first Installed Version " + appInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The block stops track presses while the bundled beats are copied and is released after
        // the copy call returns.
        playbackStatus.setProgressBlock(true);

        // copy Beats
        SoundFileInstaller soundFileInstaller = new SoundFileInstaller();
        soundFileInstaller.installBundledBeats(appContext);


        playbackStatus.setProgressBlock(false);
    }

    /**
     * Called from onResume() on a fresh start, not after a sub-activity. It attaches this activity
     * as listener to the engine and count-in executor, registers the headset receivers, prepares
     * the alarm intent and runs the version upgrade of both databases.
     */
    private void initChildren() {
        Log.i("FullscreenActivity", "FullscreenActivity initChildren() is called");


        // block Progress
        playbackStatus.setProgressBlock(true);

        // CLASSES
        preferenceStore = AppSettings.getInstance();

        // The engine and the count-in executor report back into this activity, so both listeners
        // are set before anything else can start playback.
        countExecutor = CountExecutor.getInstance();
        // userStatus in onCreate

        trackManager = LoopEngine.getInstance();

        // set Listeners
        trackManager.setListener(this);
        countExecutor.setListener(this);


        logger = DelayHelper.getInstance();

        // Cancels a dialog left from before and clears the shared builder.
        resetAlertDialogBuilder();

        // register Broadcastreceiver
        headsetPlugReceiver = new FileManager();
        // Registered here and unregistered in onStop(), so the pair repeats on every fresh start.
        registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // Headset control
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // The media button broadcast is ordered, and a high filter priority puts this receiver
        // ahead of lower-priority ones.
        headsetReceiver = new HeadsetButtonReceiver();
        // A higher priority receives the ordered media button broadcast before lower-priority
        // receivers.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(headsetReceiver, filter);


        // Alarm


        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // An intent for this activity class; onStop() cancels the alarm built on it.
        Intent intent = new Intent(this, this.getClass());

        // Uses request code 0 and FLAG_IMMUTABLE. A later request with an equal intent and the same code
        // yields the same PendingIntent.
        pendingIntent = PendingIntent.getActivity(this,
                0 // a arbitrary number
                , intent, PendingIntent.FLAG_IMMUTABLE);


        // Ad preference
        boolean adClickedOnce = preferences.isAdWasClickedOnce();

        // An ad click hides the banner for ten days. Day numbers count whole days since the epoch,
        // so a click on day D is cleared from day D+10 onward.
        if (adClickedOnce) {
            Log.i("FullscreenActivity", "FullscreenActivity initChildren() adWasClickedOnce " + adClickedOnce);
            int current_date = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
            int ad_clickTime = preferences.getAdWasClickedDate() + 10;
            if (current_date >= ad_clickTime) {
                preferences.setAdWasClickedOnce(false);
            }
        }


        // Version update
        PackageManager manager = this.getPackageManager();
        PackageInfo appInfo;

        // The upgrade only runs when a version was stored before (non-zero, see runFirstRun) and
        // is older than the installed one; the stored version is updated first, so an upgrade is
        // attempted once per version change.
        try {
            appInfo = manager.getPackageInfo(this.getPackageName(), 0);

            int currentVersion = preferences.getVersionCode();
            int latestVersion = appInfo.versionCode;
            if (currentVersion != 0 && currentVersion < latestVersion) {
                Log.i("FullscreenActivity", "Version Changed old version " + currentVersion + " new version " + latestVersion);
                preferences.setVersionCode(appInfo.versionCode);

                // UPDATE DATABASE
                try {
                    // If upgrading the temporary database throws, its file is deleted instead.
                    LoopDatabase tempDb = LoopDatabase.getInstance();
                    tempDb.onUpgrade(tempDb.getDatabase(), currentVersion, latestVersion);
                } catch (Exception e) {
                    Log.e("FullscreenActivity", "FullscreenActivity ERROR on DB-Update db_temp " + e);
                    LoopDatabase tempDb = LoopDatabase.getInstance();
                    tempDb.deleteDatabaseFile();
                }


                try {
                    // The second database gets the same upgrade; on failure its file is deleted
                    // and the upgrade is run once more on a fresh instance.
                    LoopDatabaseHelper dbUpdater = LoopDatabaseHelper.getInstance();
                    if (dbUpdater != null) dbUpdater.onUpgrade(dbUpdater.getDatabase(), currentVersion, latestVersion);
                } catch (Exception e) {
                    String dbPath = preferences.getDbPath();
                    File fileWithDbPath = new File(dbPath);
                    fileWithDbPath.delete();
                    LoopDatabaseHelper dbUpdater = LoopDatabaseHelper.getInstance();
                    dbUpdater.onUpgrade(dbUpdater.getDatabase(), currentVersion, latestVersion);

                }


                // After an upgrade the bundled beats are copied again under the progress block.
                playbackStatus.setProgressBlock(true);

                // copy Beats
                SoundFileInstaller soundFileInstaller = new SoundFileInstaller();
                soundFileInstaller.installBundledBeats(appContext);

                playbackStatus.setProgressBlock(false);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

	/**
	 * Builds the rows and title bar. It runs once from onCreate before sizes are known: rows start
	 * at 120 px and firstLayout() later sets the real heights.
	 */
	private void initUIElements() {
		Log.i("FullscreenActivity", "FullscreenActivity initUIElements() BUILD "+ sdkVersion);  
		// Hides the system bars; onWindowFocusChanged() repeats this whenever the window regains
		// focus.
		SystemUiHider.hideSystemUi(appContext);
		// While the first-use help is pending, three help images appear in turn, each 100 ms after
		// the previous one is tapped away; the last tap clears the flag so the chain never
		// repeats.
		if (preferences.isSymbolsExtraMain()) 
		{
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					if (appContext != null)
					{	  
						final int help2ResId;
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
						{
							help2ResId = R.drawable.help_2_vertical;    
						} 
						else 
						{
							help2ResId = R.drawable.help_2;
						}
						// Portrait and landscape each have their own image, chosen from the
						// orientation at the time the dialog opens.
						final HelpDialog help_2 = new HelpDialog(appContext, help2ResId);
						LinearLayout clickableLayout = (LinearLayout) help_2.findViewById(R.id.dialogLayout);
						clickableLayout.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								help_2.close();
								handler.postDelayed(new Runnable() 
								{
									@Override
									public void run() 
									{
										if (appContext != null)
										{	  
											final int resId;
											if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
											{
												resId = R.drawable.help_14_vertical;    
											}
											else
											{ 
												resId = R.drawable.help_14; 
											}
											final HelpDialog help_14 = new HelpDialog(appContext, resId);
											LinearLayout clickableLayout = (LinearLayout) help_14.findViewById(R.id.dialogLayout);
											clickableLayout.setOnClickListener(new View.OnClickListener() 
											{
												@Override
												public void onClick(View v) 
												{
													help_14.close();
													handler.postDelayed(new Runnable() 
													{
														@Override
														public void run() 
														{
															if (appContext != null)
															{
																final int resId;
																if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
																{
																	resId = R.drawable.help_3_vertical;    
																}
																else
																{ 
																	resId = R.drawable.help_3; 
																}
																final HelpDialog help_3 = new HelpDialog(appContext, resId);
																LinearLayout clickableLayout = (LinearLayout) help_3.findViewById(R.id.dialogLayout);
																clickableLayout.setOnClickListener(new View.OnClickListener() 
																{
																	@Override
																	public void onClick(View v) 
																	{
																		help_3.close();
																		preferences.setSymbolsExtraMain(false);
																	}
																});
															}
														}
													}, 100);
												}
											});
										}
									}
								}, 100);
							}
						});
					}
				}
			}, 200);
		}

		// The welcome image is shown on every start 200 ms after creation; each delayed help
		// runnable checks appContext first.
		handler.postDelayed(new Runnable() 
		{  

			@Override
			public void run() 
			{
				if (appContext!=null)
				{
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						new HelpDialog(appContext, R.drawable.help_1_welcome_vertical, 4500);
					} 
					else 
					{
						new HelpDialog(appContext, R.drawable.help_1_welcome, 4500);
					}  
				}
			}
		} , 200);

		// logs the density bucket of the current device
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			Log.i("FullscreenActivity", "FullscreenActivity initUIElements() LDPI");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			Log.i("FullscreenActivity", "FullscreenActivity initUIElements() MDPI");
			break;
		case DisplayMetrics.DENSITY_HIGH:
			Log.i("FullscreenActivity", "FullscreenActivity initUIElements() HDPI");
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			Log.i("FullscreenActivity", "FullscreenActivity initUIElements() XHDPI");
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			Log.i("FullscreenActivity", "FullscreenActivity initUIElements() XXHDPI");
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			Log.i("FullscreenActivity", "FullscreenActivity initUIElements() XXXHDPI");
			break;
		}

		// All fonts are loaded from assets before the rows are built, because the loop below
		// applies them to the new views.
		typefaceRegular = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
		typefaceRegular2 = Typeface.createFromAsset(getAssets(), "vloopersymbol_version04.ttf");
		typefaceBold = Typeface.createFromAsset(getAssets(), "vloopersymbol_zusatz04.ttf");
		typefaceLight = Typeface.createFromAsset(getAssets(), "font3933.ttf");

		// create references to layouts and elements

		motherLayout = (RelativeLayout) this.findViewById(R.id.mother_layout);

		// Views appearing in motherLayout slide in from 600 px to the right over 300 ms;
		// disappearing views have no animation, so removing an overlay is instant.
		Animator mTranslateX = ObjectAnimator.ofFloat(null, "translationX", 600f, 0f);
		// Resetting the translation at the end leaves the view in place even if the animation is
		// cancelled halfway.
		mTranslateX.addListener(new AnimatorListenerAdapter() 
		{
			 @Override
			 public void onAnimationEnd(Animator animation) 
			 {
				 ((View)((ObjectAnimator) animation).getTarget()).setTranslationX(0f);
			 }
		 });
		LayoutTransition mLayoutTransition = new LayoutTransition();
		mLayoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
		mLayoutTransition.setAnimator(LayoutTransition.APPEARING, mTranslateX);
		mLayoutTransition.setDuration(LayoutTransition.APPEARING, 300);
		mLayoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
		// Sets the enter and exit animations for this activity.
		overridePendingTransition(R.anim.fly_in, R.anim.fly_out);
		motherLayout.setLayoutTransition(mLayoutTransition);
		bigMotherLayout =(RelativeLayout) this.findViewById(R.id.big_mother_layout_bg);

		buttonRow = (LinearLayout) this.findViewById(R.id.tableRowButtons);

		seekLayout = (LinearLayout) this.findViewById(R.id.title_layout);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		trackImages = new ImageView[trackCount];
		// Only the first 2*trackCount entries are used: main buttons at 0..5 and menu buttons at
		// 6..11.
		buttonTexts = new TextView[trackCount*5];
		positionOverlays = new FrameLayout[trackCount];
		hintViews = new TextView[trackCount*6];
		deleteButtons = new TextView[trackCount];	
		rowLayouts = new LinearLayout[trackCount];

		rowLayouts = new LinearLayout[trackCount];
		volumeLevels = new float[trackCount][2];
		lastChangeTimes = new long[trackCount];
		animatingTracks = new boolean[trackCount];

		trackBitmaps = new Bitmap[trackCount];
		finalBitmaps = new Bitmap[trackCount];

		buttonViews = new TextView[trackCount];
		sequenzerLayouts = new ViewSequenzerLayout[trackCount];

		// Each pass inflates one row, appends it to the button column and gives its child views
		// the per-track ids that the listeners decode later.
		for (int i = 0 ; i < (trackCount) ; i++)
		{
			// The Inflater inflates a whole row view from XML
			View inflateView = inflater.inflate(R.layout.layout_button_shiny_new, null, false);
			buttonRow.addView(inflateView);
			inflateView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

			// Fixed starting height; firstLayout() replaces it with the computed row height.
			inflateView.getLayoutParams().height = 120;

			rowLayouts[i] = (LinearLayout) inflateView;
			deleteButtons[i] = (TextView) rowLayouts[i].findViewById(R.id.deleteThisTrack);
			deleteButtons[i].setId((10000+i));

			recordButtons[i] = (TextView) rowLayouts[i].findViewById(R.id.recordThisTrack);
			recordButtons[i].setId((14000+i));
			recordButtons[i].setTypeface(typefaceRegular);
			recordButtons[i].setOnTouchListener(middleAreaTouchListener);

			moveButtons[i] = (ViewMoveTrackPosition) rowLayouts[i].findViewById(R.id.movePosition);
			moveButtons[i].setId((11000+i));
			moveButtons[i].setNumber(i);

			buttonViews[i] = (TextView) rowLayouts[i].findViewById(R.id.mergeThisTrack);
			buttonViews[i].setId((12000+i));

			sequenzerLayouts[i] = (ViewSequenzerLayout) rowLayouts[i].findViewById(R.id.sequenzer_shiny);
			sequenzerLayouts[i].setId((13000+i));
			sequenzerLayouts[i].setNumber(i);

			columnLayouts[i] = (LinearLayout) rowLayouts[i].findViewById(R.id.volume_layout);
			// The menu button's id is trackCount+i, which mainTouchListener matches against
			// buttonTexts[trackCount+i].
			buttonTexts[(trackCount+i)] = (TextView) rowLayouts[i].findViewById(R.id.button_open_menu);			
			buttonTexts[(trackCount+i)].setOnTouchListener(mainTouchListener);
			buttonTexts[(trackCount+i)].setId(trackCount+i);
			positionOverlays[i] = (FrameLayout) rowLayouts[i].findViewById(R.id.positionOverlay);

			buttonTexts[i] = (TextView) rowLayouts[i].findViewById(R.id.button_main);
			buttonTexts[i].setOnTouchListener(mainButtonTouchListener);
			buttonTexts[i].setSoundEffectsEnabled(false);
			// The main button's id is the track index itself, which mainButtonTouchListener uses
			// directly as an array index.
			buttonTexts[i].setId(i);

			trackImages[i] = (ImageView) rowLayouts[i].findViewById(R.id.imageWAV_shiny_new);
		}

		// Fills the six volume cells of each row. The index i*trackCount+j equals the i*6+j used
		// by updateVolumeLights() and volumeForViewId() only because trackCount is 6.
		for (int i = 0; i < trackCount; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				Log.i("FullscreenActivity", "FullscreenActivityinitUIElements() volumeArray " + (i * trackCount+j));   
				if (j == 0)
				{
					hintViews[(i * trackCount + j)] = (TextView) rowLayouts[i].findViewById(R.id.volume_1);
				}
				else if (j == 1)
				{
					hintViews[(i * trackCount + j)] = (TextView) rowLayouts[i].findViewById(R.id.volume_2);
				}
				else if (j == 2)
				{
					hintViews[(i * trackCount + j)] = (TextView) rowLayouts[i].findViewById(R.id.volume_3);
				}
				else if (j == 3)
				{
					hintViews[(i * trackCount + j)] = (TextView) rowLayouts[i].findViewById(R.id.volume_4);
				}
				else if (j == 4)
				{
					hintViews[(i * trackCount + j)] = (TextView) rowLayouts[i].findViewById(R.id.volume_5);
				}
				else if (j == 5)
				{
					hintViews[(i * trackCount + j)] = (TextView) rowLayouts[i].findViewById(R.id.volume_6);
				}
				hintViews[i * trackCount + j].setOnTouchListener(volumeTouchListener);
				// Ids start at 100, so row 1, cell 3 gets index 9 and id 109.
				hintViews[i * trackCount + j].setId( (i * trackCount) + j + 100);
			}
		}

		// create title elements
		durationView = (TextView) seekLayout.findViewById(R.id.title);
		durationView.setTypeface(typefaceRegular);
		deleteButton = (TextView) this.findViewById(R.id.titleright_2); 
		deleteButton.setTypeface(typefaceLight);	
		deleteButton.setOnClickListener(deleteModeClickListener);
		deleteButton.setSoundEffectsEnabled(false);
		beatsButton = (TextView) this.findViewById(R.id.titleright_6); 
		beatsButton.setTextColor(colorFor(R.color.white));
		beatsButton.setTypeface(typefaceLight);	
		beatsButton.setOnClickListener(beatsClickListener);
		beatsButton.setSoundEffectsEnabled(false);
		menuItemThree = (TextView) this.findViewById(R.id.titleright_3); 
		menuItemThree.setTypeface(typefaceLight);
		menuItemThree.setOnClickListener(timingClickListener);
		menuItemThree.setSoundEffectsEnabled(false);
		menuItemTwo = (TextView) this.findViewById(R.id.titleright_4); 
		menuItemTwo.setTextColor(colorFor(R.color.white));
		menuItemTwo.setTypeface(typefaceLight);	
		menuItemTwo.setOnClickListener(mergeClickListener);
		menuItemTwo.setSoundEffectsEnabled(false);
		backButton = (TextView) this.findViewById(R.id.titleleft); 	
		backButton.setTextColor(colorFor(R.color.white));
		backButton.setTypeface(typefaceLight);

		// Observer used by onCreate to run firstLayout() once views are measured; firstLayout()
		// and onStop() set it to null afterwards.
		layoutObserver = durationView.getViewTreeObserver();
	}

	// ------------------------------------------------------------

	@SuppressLint("NewApi")
	private void firstLayout() {
		// Sizes the rows, title and canvas from the screen. Needs initUIElements() to have run and
		// trackManager, playbackStatus and preferences to be set.
		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() is called");
		// Sizes depend on the orientation: landscape fits four rows under a title of 12% of the
		// screen height, portrait fits six rows under a 50 dp title.
		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() BUILD "+ sdkVersion);

		Display display=getWindowManager().getDefaultDisplay();
		DisplayMetrics realMetrics = new DisplayMetrics();

		// Each source is tried in turn until a non-zero height appears, and an exception only
		// leaves the last values in place.
		try {
			if (Build.VERSION.SDK_INT < 17)
				// getRealMetrics is not available below API 17, so the size is read into a Point
			{
				Point size = new Point();
				display.getSize(size);
				layoutWidth = size.x;
				layoutHeight= size.y;
			}
			else
			{
				// From API 17 the real metrics include the system bars; if they report zero height
				// the usable size from getSize is taken instead.
				display.getRealMetrics(realMetrics);
				layoutWidth = realMetrics.widthPixels;
				layoutHeight = realMetrics.heightPixels;
				if (layoutHeight == 0)
				{
					Point size = new Point();
					display.getSize(size);
					layoutWidth = size.x;
					layoutHeight= size.y;
				}

			}
			// The deprecated width and height getters are the last platform fallback.
			if (layoutHeight == 0)
			{
				layoutWidth = display.getWidth();
				layoutHeight = display.getHeight();
			}
		} 
		catch (Exception e) 
		{
			Log.e("FullscreenActivity", "FullscreenActivity firstLayout() ERROR " + e);
		}


		// If the display gave no height, the measured size of the root layout and title bar is
		// used.
		if (layoutHeight == 0) 
		{
			Log.i("FullscreenActivity", "FullscreenActivity firstLayout() layoutHeight was NOT collected " + layoutHeight);
			Log.i("FullscreenActivity", "FullscreenActivity firstLayout() ---------------------> go with big_mother_layout " + layoutHeight);
			layoutHeight = bigMotherLayout.getHeight();
			layoutWidth = bigMotherLayout.getWidth();
			titleHeight = seekLayout.getHeight();

			Log.i("FullscreenActivity", "FullscreenActivity firstLayout() ---------------------> layoutHeight " + layoutHeight);
			Log.i("FullscreenActivity", "FullscreenActivity firstLayout() ---------------------> layoutWidth  " + layoutWidth);
			Log.i("FullscreenActivity", "FullscreenActivity firstLayout() ---------------------> titleHeight  " + titleHeight);
		}

		// Layout is known, distribute screen space to the elements on the layout

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// Landscape mode
			titleHeight = Math.round(layoutHeight * 0.12f);
			// Example for a 1080 px high landscape screen: title round(129.6) = 130, and
			// (1080-130)/4 is integer division, so rows get 237 px.
			normalButtonHeight = Math.round((layoutHeight-titleHeight)/4);
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Portrait mode
			titleHeight =  (int) (50 * appContext.getResources().getDisplayMetrics().density + 0.5f);
			// Example for portrait with density 3 and height 2340: title 150 px and rows
			// (2340-150)/6 = 365 px.
			normalButtonHeight = Math.round((layoutHeight-titleHeight)/6);
		}

		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() normalButtonHeight: " + normalButtonHeight);

		// Every track row gets the computed height, including rows that may be off screen.
		for (int i = 0; i < trackCount ; i++)
		{
			rowLayouts[i].getLayoutParams().height = normalButtonHeight;
			rowLayouts[i].invalidate();
		}

		// the rest left over by the rows (four in landscape, six in portrait) is added to the title height, at most 4 pixels
		int layoutHeightRest = layoutHeight-titleHeight-(normalButtonHeight*(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 6 : 4));
		// In the landscape example the rest is 1080 - 130 - 4*237 = 2 px, so the title grows to
		// 132.
		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() heigth pixelRest: " + layoutHeightRest);

		// A rest larger than 4 px is capped, so at most 4 px are added to the title and any
		// further pixels stay unused.
		if (layoutHeightRest>4)
		{
			layoutHeightRest=4;
		}
		titleHeight += layoutHeightRest;
		seekLayout = (LinearLayout) this.findViewById(R.id.title_layout);
		seekLayout.getLayoutParams().height = titleHeight;
		seekLayout.invalidate();

		// The title buttons take fixed fractions of the title height, so a 132 px title gives a
		// 132 px back button and 116 and 110 px menu items.
		backButton.getLayoutParams().width = titleHeight;
		deleteButton.getLayoutParams().width =  (int) (titleHeight *0.88);
		menuItemTwo.getLayoutParams().width = (int) (titleHeight *0.84);
		beatsButton.getLayoutParams().width = (int) (titleHeight *0.88);
		menuItemThree.getLayoutParams().width = (int) (titleHeight *0.84);

		seekLayout.invalidate();

		// Two thirds of the width: 1080 px gives 720, and 1000 gives round(666.67) = 667.
		canvasWidth = Math.round((float)layoutWidth*8/12);
		Log.i("FullscreenActivity", "firstLayout() setCanvas " + canvasWidth + " " + normalButtonHeight);
		// The engine receives the size its track bitmaps should have; BeatMenuTask then stretches
		// bitmaps to these same sizes.
		trackManager.setCanvasSize(canvasWidth, normalButtonHeight);

		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() setCanvas widthOfVolumeSlider: " + canvasWidth + " normalButtonHeight: " + normalButtonHeight);

		// Setting the observer to null here stops any later layout pass from looking it up again
		// through this field.
		layoutObserver = null;

		deleteButton.setTextColor(colorFor(R.color.white));

		// Each non-empty row either shows its cached bitmap or queues a request to rebuild the
		// track's stream, whose answer triggers the redraw.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				Log.i("FullscreenActivity", "FullscreenActivity firstLayout() Runnable start ");
				for (int i = 0; i < trackCount; i++)
				{
					if (playbackStatus.getTrackStatus(i) != 0)
					{
						if (finalBitmaps[i] != null)
						{
							trackImages[i].setImageBitmap(finalBitmaps[i]);
							trackImages[i].invalidate();
						}
						else
						{
							Log.i("FullscreenActivity", "FullscreenActivity firstLayout() bitmapFinal[" + i + "] == null! START CalcBitmap Runnable");
							
							TrackStreamRunnable runnable = new TrackStreamRunnable(i);
							handler.post(runnable);
						}
					}
				}
				Log.i("FullscreenActivity", "FullscreenActivity firstLayout() Runnable OK ");
			}
		});
		// Reaching the end of the first layout means startup did not crash, so the flag set in
		// onCreate is cleared.
		preferences.setWasCrashedOnStartup(false);
		
		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() OK! ");
	}

	/**
	 * Both button banks get the light font and no click sound; initUIElements() must have filled
	 * buttonTexts first.
	 */
	private void initButtonTypefaces() {
		for (int i = 0 ; i < trackCount ; i++ ) {
			buttonTexts[i].setSoundEffectsEnabled(false);
			buttonTexts[(trackCount+i)].setSoundEffectsEnabled(false);
			buttonTexts[(trackCount+i)].setTypeface(typefaceLight);
			buttonTexts[i].setTypeface(typefaceLight);
		}
	}
	
	
	
    /**
     * Makes the views shown on each row and the highlighted title button match the global mode.
     * Modes: 0 volume cells, 1 delete buttons, 2 timing handles, 3 merge handles, 5 sequencer
     * strips; 4 only clears the highlights.
     */
    private void flipButtonFunctionViews() {
    	// Shows and hides the track specific views according to the global mode.
    	
    	int mode = playbackStatus.getGlobalMode();
    	Log.i("FullscreenActivity","FullscreenActivity flipButtonFunctionViews() " + mode);
    	
    	// The title bar is only touched while no track menu is open and no track is being edited
    	// or active, so the menus keep their own title bar state.
    	if (playbackStatus.getTrackMenuOpen() == -1 && playbackStatus.getEditedTrack() == -1 && playbackStatus.getActiveTrack() == -1){
    		// Every mode other than 5 removes the sync button and stops the sequencer.
    		if (mode != 5) { showSequenzerSyncButton(false); playbackStatus.setSequencerActive(false);	}
    		
    		if (mode == 5){
    			showSequenzerSyncButton(true);
    			playbackStatus.setSequencerActive(true);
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
    	
    	// Rows with a track (status not 0) show the views of the current mode; empty rows hide
    	// everything except, in merge mode, a drop target.
    	for (int i = 0; i < trackCount; i++) {
    		if (playbackStatus.getTrackStatus(i) != 0){
		    	// Modes 5 and 0 apply to every non-empty row, even recording or locked ones.
		    	if (mode == 5) {
		    		// Sequenzerlayouts:
		    		sequenzerLayouts[i].setVisibility(View.VISIBLE);
		    		// CollumnLayouts:
		    		columnLayouts[i].setVisibility(View.INVISIBLE);
		    		//Buttons:
		    		buttonViews[i].setVisibility(View.INVISIBLE);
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
		    	} else if ((mode == 3) && (playbackStatus.getTrackStatus(i) != 1 && !playbackStatus.isTrackLocked(i))) {
		    		// In merge mode a row that is neither recording nor locked shows its handle
		    		// with both a long-click to start a drag and a drag listener to accept one.
		    		buttonViews[i].setVisibility(View.VISIBLE);
		    		buttonViews[i].setAlpha(255);
		    		buttonViews[i].setOnLongClickListener(dragLongClickListener);
		    		buttonViews[i].setOnDragListener(dragListener);
		    		
		    		sequenzerLayouts[i].setVisibility(View.INVISIBLE);
		        	columnLayouts[i].setVisibility(View.INVISIBLE);
		    		//Delete Button:
		    		deleteButtons[i].setVisibility(View.INVISIBLE);
		    		deleteButtons[i].setOnClickListener(null);
		    		//Move Buttons:
		    		moveButtons[i].setVisibility(View.INVISIBLE);
		    	} else if ((mode == 1) && (playbackStatus.getTrackStatus(i) != 1 && !playbackStatus.isTrackLocked(i))) {
		    		// Delete mode shows the delete button with its listener on rows that are
		    		// neither recording nor locked.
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
		    	} else if ((mode == 2) && (playbackStatus.getTrackStatus(i) != 1  && !playbackStatus.isTrackLocked(i))){
		    		// Timing mode shows only the timing handle on rows that are neither recording
		    		// nor locked.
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
		    		// Reached for modes 1, 2 and 3 on a recording or locked row, and for mode 4,
		    		// leaving that row's views unchanged.
		    		Log.e("FullscreenActivity","FullscreenActivity flipButtonFunctionViews() ERROR status: " + mode);
		    	}
    	} else {
    		// An empty row in merge mode shows its handle with a drag listener but no long click,
    		// so it can receive a drag as a copy target but cannot start one.
    		if ((mode == 3) && (playbackStatus.getTrackStatus(i) == 0 && !playbackStatus.isTrackLocked(i))) {
    			Log.i("FullscreenActivity","FullscreenActivity flipButtonFunctionViews() is MERGING  Tracks right now ");
    			buttonViews[i].setVisibility(View.VISIBLE);
        		buttonViews[i].setOnDragListener(dragListener);
        		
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
    private void animateTrackMenuOpen(final int trackIndex) {
        // Opens the track menu for one track in steps: flags are set at once, the menu layout is
        // added 10 ms later and filled 20 ms later, so the layout exists before openTrackMenu()
        // reads it.
        Log.i("FullscreenActivity", "FullscreenActivity animateTrackMenuOpen() (layoutHeight-titleHeight)= " + (layoutHeight-titleHeight));
        
        runOnUiThread(new Runnable() {
        	
		@Override
		public void run() {
	    	// The sync button and sequencer are switched off while a track menu is open;
	    	// animateTrackMenuClose() restores them in mode 5.
	    	FullscreenActivity.this.showSequenzerSyncButton(false);
	    	playbackStatus.setSequencerActive(false);
	    	playbackStatus.setMenuTransition(true);
	    	playbackStatus.setTrackMenuTransition(true);
	    	playbackStatus.setTrackMenuOpen(trackIndex);
	    	
	    	// The track menu is inflated into motherLayout, which animates its appearance through
	    	// the layout transition set up in initUIElements().
	    	Runnable addLayoutRunnable = new Runnable(){

				@Override
				public void run() {
					Log.i("FullscreenActivity", "FullscreenActivity animateTrackMenuOpen() motherlayout children before adding: " + motherLayout.getChildCount());
			        LayoutInflater layoutInflater= LayoutInflater.from(appContext);
			        footerLayout = (RelativeLayout) layoutInflater.inflate(R.layout.activity_fullscreen_track_menu, null);
			        motherLayout.addView(footerLayout);
			        // The delayed steps read trackIndex, not selectedTrack, which any touch may change
			        // before they run.
			        playbackStatus.setTrackMenuOpen(trackIndex);
			        Log.i("FullscreenActivity", "FullscreenActivity animateTrackMenuOpen() motherlayout children after adding: " + motherLayout.getChildCount());
				}};
				// The 10 ms and 20 ms delays set the order: inflation runs before the menu is
				// filled, which needs footerLayout.
				handler.postDelayed(addLayoutRunnable, 10); 	
    	Runnable openTrackMenuRunnable = new Runnable(){

		@Override
		public void run() {
			openTrackMenu(trackIndex);
			// On first use three help images follow each other, and the last tap clears the flag.
			// Orientation 1 is portrait.
			if (preferences.isTrackMenuHelpPending()) {
				int orientation = getResources().getConfiguration().orientation;
				int dialogID = 0;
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
				handler.postDelayed(openTrackMenuRunnable, 20); 
    }});
        
    }
    
    /**
     * Fills the opened track menu: looks up its views, sets the title, turns the title-bar items
     * into menu actions, maybe shows a banner and queues the waveform redraw. It clears the
     * transition flags that animateTrackMenuOpen() set.
     */
    private void openTrackMenu(int trackIndex) {
    	Log.i("FullscreenActivity", "FullscreenActivity openTrackMenu() normalButtonHeight = " + normalButtonHeight);
        // Timing marks for the steps of opening the menu.
        logger.logDelay("openTrackMenu", 0);
        
        // Init the trackButtonLayout
        audioTrackView = (ViewCutAudioTrack) footerLayout.findViewById(R.id.layoutCutAudioTrack);
        // Both views are taken from the overlay just inflated; callbacks test them for null
        // because they are only set while a track menu exists.
        bouncerButtonsView = (ViewBouncerButtons) footerLayout.findViewById(R.id.viewBouncerButtons);
        // Set the titleBar
        this.setTitleText("SETTINGS " + (trackIndex + 1), false);
            // Create Bitmap if it wasn't done yet
        	if (trackBitmaps[trackIndex] == null || finalBitmaps[trackIndex] == null) {
        		Log.i("FullscreenActivity", "FullscreenActivity openTrackMenu() Bitmap was not created yet--> setTrackStreamArrayValue" );
        		// A missing bitmap means the stream must be rebuilt first; the engine answers
        		// through notifyOfTrackStreamArrayValue().
        		trackManager.sendTrackStreamArray(trackIndex);
        	}
        
        // Reset the global mode
        if (playbackStatus.getGlobalMode() == 1 || playbackStatus.getGlobalMode() == 3) {
        	// Delete and merge mode are left when a track menu opens, so their row buttons are not
        	// shown under the menu.
        	playbackStatus.setGlobalMode(0);
        	flipButtonFunctionViews();
        }
        
        // While the menu is open the back button closes it instead of toggling the drawer.
        this.backButton.setText(R.string.title_options_back);
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	animateTrackMenuClose();
            }
        });
        
        // DELETE BUTTON
        this.deleteButton.setOnClickListener(new OnClickListener() {
			  // Reuses the shared dialog builder, so it is reset before each use to drop buttons
			  // from an earlier dialog.
			  public void onClick(View v) {
				  resetAlertDialogBuilder();
					alertBuilder.setTitle(getResources().getString(R.string.really_delete))
					.setCancelable(true)
					.setMessage("Track " + (playbackStatus.getTrackMenuOpen()))
					.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	dialog.dismiss();
						}})
					.setPositiveButton(getResources().getString(R.string.delete),new DialogInterface.OnClickListener() {
					    // The track is read from playbackStatus when the button is pressed, not
					    // captured when the menu opened.
					    public void onClick(DialogInterface dialog,int id) {
					    		//The track to be deleted is currentTrack 
					    		trackManager.resetTrack(playbackStatus.getTrackMenuOpen());
					    		dialog.dismiss();
							}
					});
				  	// Only the positive button resets the track, and it reads the open track when
				  	// pressed.
				  	alertBuilder.create().show();
				  }
			});
        
        // The other title items are greyed out and lose their listeners; closeTrackMenu() gives
        // them back through resetTitleMenu().
        this.menuItemThree.setTextColor(FullscreenActivity.this.colorFor(R.color.s3_grey_6a));
        this.menuItemThree.setActivated(false);
        this.menuItemThree.setOnClickListener(null);
        
        this.beatsButton.setTextColor(FullscreenActivity.this.colorFor(R.color.s3_grey_6a));
        this.beatsButton.setActivated(false);
        this.beatsButton.setOnClickListener(null);
        this.menuItemTwo.setTextColor(FullscreenActivity.this.colorFor(R.color.s3_grey_6a));
        this.menuItemTwo.setActivated(false);
        this.menuItemTwo.setOnClickListener(null);
        logger.logDelay("openTrackMenu1", 0);
        
        boolean purchaseAppFully = preferences.isFullVersion();
        boolean removeAds = preferences.isRemoveAds();
        Log.i("FullscreenActivity", "FullscreenActivity openTrackMenu() fullVersion: " + purchaseAppFully);
        Log.i("FullscreenActivity", "FullscreenActivity openTrackMenu() remove_Ads:  " + removeAds);
        // The banner is shown unless both the full version and ad removal are set.
        if (!purchaseAppFully || !removeAds){
        	this.showBannerAd2();
        }
        // Set member var to track under editing
        this.openedTrackIndex = trackIndex;
       
        logger.logDelay("openTrackMenu2", 0);
        // The animate and redraw arguments are not read by updateTrackView(); only the track and
        // type -1 are passed on.
        updateTrackView(trackIndex, false, true, -1);
        // Clears the transition flags set at the start of animateTrackMenuOpen(), so both ends
        // must stay paired.
        playbackStatus.setMenuTransition(false);
     	playbackStatus.setTrackMenuTransition(false);
     	logger.logDelay("openTrackMenu3-end", 0);
    }

    /**
     * Redraws the track's waveform in the open track menu and its row: BeatMenuTask rebuilds both
     * from the track's stream. Only the track and the type are read.
     */
    private void updateTrackView(int trackIndex, boolean animate, boolean redraw, int type) {
        // Posting lets the menu finish its current work before the bitmaps are rebuilt.
        handler.post(new BeatMenuTask(trackIndex, type));
    }
    
    /**
     * Called from outside this class through one of the listener interfaces; it closes the open
     * track menu like the back button does.
     */
    @Override
	public void onCloseTrackMenu() {
		// First close the Track-Menu...
		animateTrackMenuClose();
	}
    
	/**
	 * Removes the track-menu overlay at once and restores the title bar; in sequencer mode the
	 * sync button comes back first.
	 */
	private void animateTrackMenuClose() {
        Log.i("FullscreenActivity", "FullscreenActivity animateTrackMenuClose() ");
		Log.i("FullscreenActivity","FullscreenActivity animateTrackMenuClose() GlobalMode was " + playbackStatus.getGlobalMode());
        
        if (playbackStatus.getGlobalMode() == 5) {
			showSequenzerSyncButton(true);
			playbackStatus.setSequencerActive(true);
		}
        
        // footerLayout is set to null so later code can tell no menu is shown.
        motherLayout.removeView(footerLayout);
        footerLayout = null;
        closeTrackMenu();
    }
    
    /**
     * Returns true only when a track menu was open, after restoring the title bar, clearing the
     * open and edited track indexes and asking the engine to update its tracks.
     */
    private boolean closeTrackMenu() {
    	// The open menu index is read before it is cleared below.
    	selectedTrack = playbackStatus.getTrackMenuOpen();
        Log.i("FullscreenActivity", "FullscreenActivity closeTrackMenu() " + selectedTrack);
        boolean returnBool = false;
        if (selectedTrack != -1) {
        	// Gives the title items their normal listeners and refreshes the row views.
        	this.resetTitleMenu();
        	// Set left title text:
            this.setTitleText(null, false);
            this.backButton.setTextColor(colorFor(R.color.white));
            this.backButton.setText(R.string.title_left);
            // Unlocks the drawer so that a click can open it; onDrawerClosed() locks it again.
            this.backButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	// Toggle drawer:
                	drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            	     if (drawerLayout.isDrawerOpen(navigationView)) {
            	    	 drawerLayout.closeDrawer(navigationView);
            	     }
            	     else {
            	         // Closing the drawer is always allowed, but opening it is refused while
            	         // playbackStatus blocks the drawer.
            	         if (!playbackStatus.isDrawerBlocked()){
            	        	 drawerLayout.openDrawer(navigationView);
            	         }
            	     }
                }
            });
            // Both the menu track and the edited track go back to -1, the "none" value that
            // flipButtonFunctionViews() checks.
            playbackStatus.setTrackMenuOpen(-1);
            playbackStatus.setEditedTrack(-1);
            playbackStatus.setTrackMenuTransition(false);
            this.setTitleText(null, false);
            // The engine refreshes its tracks after the menu state is cleared.
            trackManager.updateTracks();
            returnBool = true;
        }
        return returnBool;
    } 
    
    /**
     * Shrinks the backside menu to zero over 250 ms and, once it is done, removes it and restores
     * the title bar.
     */
    private void animateBacksideMenuClose() {
    	Log.i("FullscreenActivity", "FullscreenActivity animateBacksideMenuClose() ");
    	float returnPosition = layoutHeight-titleHeight;
	    // The target height is the screen height without the title, so the menu starts at full
	    // height and shrinks to nothing.
	    HeightAnimation replaceHeightAnimation = new HeightAnimation(backsideMenuLayout, 250, (int) returnPosition);
	    backsideMenuLayout.startAnimation(replaceHeightAnimation);	
	    Runnable returnToTrackMenu = new Runnable () {
	    	@Override
	    	public void run() {
	    		// The backside menu is expected to be motherLayout's first child; this removes
	    		// whatever view is at index 0.
	    		motherLayout.removeViewAt(0);
	    		closeBackSideMenu();
	    	}
	    	
	    };
	    handler.postDelayed(returnToTrackMenu, 250);
    }
    
    /**
     * Restores colours and listeners of the four title items and records that the backside menu is
     * closed.
     */
    private void closeBackSideMenu() {
    	// Give Bottom - Menu buttons their colors and listeners:
        
        Log.d("FullscreenActivity", "FullscreenActivity closeBackSideMenu  " );
    	playbackStatus.setBacksideMenuOpen(false);
        deleteButton.setTextColor(FullscreenActivity.this.colorFor(R.color.white));
        deleteButton.setOnClickListener(deleteModeClickListener);
        menuItemTwo.setTextColor(FullscreenActivity.this.colorFor(R.color.white));
        menuItemTwo.setOnClickListener(mergeClickListener);
        menuItemThree.setTextColor(FullscreenActivity.this.colorFor(R.color.white));
        menuItemThree.setOnClickListener(timingClickListener);
        beatsButton.setTextColor(FullscreenActivity.this.colorFor(R.color.white));
        beatsButton.setOnClickListener(beatsClickListener);
        
    }
    
    /**
     * Opens the beat list for selectedTrack in steps: the layout is added 10 ms later, filled 20
     * ms later, and the title bar is changed in another 10 ms runnable.
     */
    private void animateBeatMenuOpen(boolean togglePlay){
    	Log.i("FullscreenActivity", "FullscreenActivity animateBeatMenuOpen() (layoutHeight-titleHeight)= " + (layoutHeight-titleHeight));
    	this.beatMenuOpen = togglePlay;
    	playbackStatus.setMenuTransition(true);
        // The active track index is what initBeatMenu(), onBeatSelect() and onBackPressed() read
        // to know the beat list is open and which track it loads into.
        playbackStatus.setActiveTrackIndex0_15(selectedTrack);
        showSequenzerSyncButton(false);
        playbackStatus.setSequencerActive(false);
    	// Inflating and filling are split, so the list view exists when initBeatMenu() looks it
    	// up.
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
				initBeatMenu(playbackStatus.getActiveTrackIndex0_15());
				// On first use two help images follow, and the second tap clears the flag.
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
        // The title change is itself delayed, so it runs after the layout has been added.
        setTitleBeatMenu();
    }
    
    
    /**
     * Changes the title bar for the beat list after 10 ms: a fixed title, a back button that
     * closes the list, and the four title items hidden until resetTitleMenu() shows them again.
     */
    private void setTitleBeatMenu() {
    	Log.i("FullscreenActivity", "FullscreenActivity setTitleBeatMenu() ");
    	Runnable setTitleBeatmenuRunnable = new Runnable(){

			@Override
			public void run() {
				// Set the title bar
		        FullscreenActivity.this.setTitleText(getResources().getString(R.string.title_your_beats), true);
		        // Set left menu button
		        FullscreenActivity.this.backButton.setText(R.string.title_options_back);
		        // Both null checks allow the back button to work before the list has been built.
		        FullscreenActivity.this.backButton.setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
		            	if (beatListView != null)
		            	beatListView.clearChoices();
		            	if (beatAdapter != null)
		            	beatAdapter.notifyDataSetChanged();
		            	animateBeatMenuClose();	
		            }
		        });
		     // Hide Bottom Menu buttons
		        FullscreenActivity.this.menuItemTwo.setVisibility(View.GONE);
		        FullscreenActivity.this.menuItemThree.setVisibility(View.GONE);
		        FullscreenActivity.this.deleteButton.setVisibility(View.GONE);
		        FullscreenActivity.this.beatsButton.setVisibility(View.GONE);
			}};
			handler.postDelayed(setTitleBeatmenuRunnable, 10); 
        
    }

	/**
	 * Rebuilds the beat list from the beat folder, newest first, and wires the more-beats and
	 * drum-pad entries. The UI is blocked while it runs and unblocked at the end.
	 */
	private void initBeatMenu(int active)
	{
		playbackStatus.setUiBlocked(true);
		playbackStatus.setActiveTrackIndex0_15(active);
		Log.i("FullscreenActivity", "FullscreenActivity initBeatMenu()" + active);
		// Delete and merge mode are left before the list appears.
		if (playbackStatus.getGlobalMode() == 1 || playbackStatus.getGlobalMode() == 3)
		{
			playbackStatus.setGlobalMode(0);
			flipButtonFunctionViews();
		}
		// OPEN beatlist -----------------------------------------
		// Copy beat name to List
		final File beatsFolder = new File(beatsDirectory);
		// If the folder is missing it is created; if creating fails too, an error dialog offers to
		// send a report, and the list is still built, empty.
		if (!beatsFolder.isDirectory())
		{
			DebugLog.write(" initBeatMenu() ERROR beatsFolder != Directory");
			beatsFolder.mkdirs();
			if (!beatsFolder.isDirectory())
			{
				final ManagedAlertDialog alertDialog = new ManagedAlertDialog(FullscreenActivity.appContext);
				alertDialog.setTitle("SORRY!");
				alertDialog.setMessage("There was an ERROR with this device! Unable to create a Folder on the following location: " + beatsDirectory);
				alertDialog.setCancelable(true);
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.setButton(-1, "SEND ERROR REPORT", new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int which)
					{
						dialog.dismiss();
						CrashReporter.addMessage("There was an ERROR with this device! Unable to create a Folder on the following location: " + beatsDirectory);
						CrashReporter.send(FullscreenActivity.appContext);
						dialog.dismiss();
					}
				});
				alertDialog.setButton(-2, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int which)
					{
						dialog.dismiss();
					}
				});
				alertDialog.show();
			}
		}
		// zaehle nur die files, keine folder erstmal
		File[] listOfFiles = beatsFolder.listFiles();
		// the folder may still be missing or unreadable
		if (listOfFiles == null)
		{
			// listFiles returns null for a missing or unreadable folder, which would otherwise
			// fail below.
			listOfFiles = new File[0];
		}

		// Counts only visible regular files: with one folder, one hidden file and one visible file
		// the count goes from 3 to 1.
		int lengthOfCount = listOfFiles.length;

		// Sorting the wrapped files by their stored times puts the newest beat first.
		final FileByModifiedTime[] allFiles = new FileByModifiedTime[listOfFiles.length];
		for (int i = 0; i < listOfFiles.length; i++)
		{
			allFiles[i] = new FileByModifiedTime(listOfFiles[i]);
		}

		// Sort the files by last modified timestamp, newest first
		Arrays.sort(allFiles, Collections.reverseOrder());

		// Subdirectories and other non-files are not listed.
		for (int i = 0; i < listOfFiles.length; i++)
		{
			if (!listOfFiles[i].isFile())
			{
				lengthOfCount--;
			}
		}
		// Hidden files are also removed from the count.
		for (int i = 0; i < listOfFiles.length; i++)
			if (listOfFiles[i].isHidden() && listOfFiles[i].isFile())
				lengthOfCount--;
		if (lengthOfCount != listOfFiles.length)
		{
			// A fresh array of the reduced size is made only when something was dropped; otherwise
			// the old array is overwritten in sorted order below, since then every entry is a
			// visible file.
			listOfFiles = new File[lengthOfCount];
		}
		// now put into the list
		int plist = 0;
		// Copies the visible files in sorted order, so position 0 is the newest beat.
		for (int j = 0; j < allFiles.length; j++)
		{
			if (allFiles[j].file.isFile())
			{
				if (!allFiles[j].file.isHidden())
				{
					// NOT Hidden
					listOfFiles[plist] = allFiles[j].file;
					plist++;

				}// end if not Hidden
			}
		}
		// copy to string list
		fileNameList = new String[listOfFiles.length];
		listStringDatesOfModification = new String[listOfFiles.length];
		// Dates are formatted as day.month.year; applyBeatColor() reads the first two characters
		// as the day of the month.
		final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		for (int i = 0; i < listOfFiles.length; i++)
		{
			final String file = listOfFiles[i].getName();
			fileNameList[i] = file;
			listStringDatesOfModification[i] = new String(formatter.format(listOfFiles[i].lastModified()));
		}

		// Fill our beat list
		beatAdapter = new BeatListAdapter(this, fileNameList, listStringDatesOfModification);
		// The adapter and view are created anew on every rebuild, and the saved scroll position is
		// restored afterwards.
		beatListView = (ListView) findViewById(R.id.listViewBeats);
		beatListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		beatListView.setAdapter(beatAdapter);
		// restore list position, if saved
		Log.i("FullscreenActivity", "FullscreenActivity beatList.setSelection() " + beatListPosition);
		beatListView.setSelection(beatListPosition);
		// enable more beats button
		final TextView morebeats = (TextView) findViewById(R.id.moreBeats);
		morebeats.setTypeface(typefaceRegular2);
		// Opens the online list; if the active track is in status 2 when it opens, that track is
		// set back to 0 and stopped after one second.
		morebeats.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				beatListView.clearChoices();
				beatAdapter.notifyDataSetChanged();
				if (playbackStatus.getActiveTrackIndex0_15() != -1)
				{
					if (playbackStatus.getTrackStatus(playbackStatus.getActiveTrackIndex0_15()) == 2)
					{
						final Runnable r = new Runnable()
						{
							// The track is captured when the runnable is created, so a later
							// change of the active track does not change which track is stopped.
							int trackIndex = playbackStatus.getActiveTrackIndex0_15();

							public void run()
							{
								playbackStatus.setTrackStatus(trackIndex, 0);
								trackManager.stopTrack(trackIndex);
							}
						};
						handler.postDelayed(r, 1000);
					}
				}
				animateSoundcloudMenuOpen();
			}
		});
		// open drum pads
		final RelativeLayout open_drumpads = (RelativeLayout) findViewById(R.id.open_drumpads);
		// Clears the selection and starts the drum-pad app, as the drawer entry of the same id
		// does.
		open_drumpads.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				beatListView.clearChoices();
				beatAdapter.notifyDataSetChanged();
				startDrumPads();
			}
		});
		// unblock
		playbackStatus.setUiBlocked(false);

	}

	/**
	 * Asks for a new name for a beat and renames the file stored in tempFile, which the long-press
	 * dialog set to the chosen beat. The name is checked and given a wave ending before the
	 * rename.
	 */
	private void renameBeat(int beatIndex)
	{
		Log.i("FullscreenActivity", "FullscreenActivity renameBeat() ");
		// set title of alertdialog
		alertBuilder.setTitle("Rename");
		// create edittext
		final EditText nameInput = new EditText(appContext);
		// filter each entered character
		nameInput.setFilters(new InputFilter[]{ new InputFilter()
		{
			// Each inserted chunk is replaced by a single '_' when any of its characters is not a
			// letter, digit, '_' or '-'. Typing a space gives '_', and pasting "a b" also gives
			// one '_'.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// only letters, digits, '_' and '-' allowed
				for (int k = start; k < end; k++)
				{
					if (!Character.isLetterOrDigit(source.charAt(k)))
					{
						if (source.charAt(k) == '_' || source.charAt(k) == '-')
						{
						} else
						{
							Log.i("FullscreenActivity", "FullscreenActivity renameBeat() put '_' " + k);
							return ("_");
						}
					}
				}
				// Returning null keeps the input unchanged.
				return null;
			}
		} });
		// The field starts with the current name without its ending.
		nameInput.setText(FileNameUtils.cutFileEnding(fileNameList[beatIndex]));
		alertBuilder.setView(nameInput);
		// on OK ..
		alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// get the entered name
				String value = nameInput.getEditableText().toString();
				// check the entered name
				int x = FileNameUtils.checkFileName(value);
				// -2 means the name is refused and nothing is renamed; -1 means a free name is
				// generated from "Beat" in the beat folder instead.
				if (x == -2)
				{
					showToast("Sorry! Name is blocked!");
				} else
				{
					if (x == -1)
					{
						// fall back to a free "Beat" name
						value = FileNameUtils.findFreeName("Beat", beatsDirectory);
					}
					// Any ending the user typed is removed before the wave ending is added, so the
					// file always gets exactly that one ending.
					value = FileNameUtils.cutFileEnding(value);
					value = FileNameUtils.addWavEnding(value);
					final String path = beatsDirectory + value;
					final File beatFile = new File(path);
					// On failure the list is still rebuilt, so it keeps showing the old name.
					boolean success = tempFile.renameTo(beatFile);
					if (!success)
					{
						Log.e("FullscreenActivity", "FullscreenActivity renameBeat() ERROR ");
					} else
					{
						Log.i("FullscreenActivity", "FullscreenActivity renameBeat() OK ");
					}
					// The scroll position is kept so the rebuilt list stays at the same place.
					beatListPosition = beatListView.getFirstVisiblePosition();
					initBeatMenu(playbackStatus.getActiveTrackIndex0_15());
				}
			}
		});
		alertBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int id)
			{
				dialog.cancel();
			}
		}).show();

	}
	/**
	 * Colours the icon of a beat row by the day of month of its date, and marks beats dated today
	 * with a '+'. A date string starting with 07 gives day 7.
	 */
	private void applyBeatColor(View v, int trackIndex)
	{
		// Buttonwerte setzen
		final int day = new Integer(listStringDatesOfModification[trackIndex].substring(0, 2).toString());
		// The icon lives in the row view passed in, so this must run after the row is inflated.
		final TextView buttonbg = (TextView) v.findViewById(R.id.icon);
		final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		// Today is formatted with the same pattern, so equal strings mean the beat was changed
		// today.
		final String time = formatter.format(new Date());

		if (listStringDatesOfModification[trackIndex].equals(time))
		{
			buttonbg.setText("+");
		}
		// Each day 1 to 31 has its own colour, with days 1 and 2 sharing one; any other value
		// leaves the background unchanged.
		if (day == 1)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_yellow_1));
		} else if (day == 2)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_yellow_1));
		} else if (day == 3)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_yellow_2));
		} else if (day == 4)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_yellow_3));
		} else if (day == 5)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_green_1));
		} else if (day == 6)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_green_2));
		} else if (day == 7)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_green_1_transparent));
		} else if (day == 8)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_blue_1));
		} else if (day == 9)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_blue_1_transparent_2));
		} else if (day == 10)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_blue_2));
		} else if (day == 11)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_brown_0));
		} else if (day == 12)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_brown_1));
		} else if (day == 13)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_brown_2));
		} else if (day == 14)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_brown_3));
		} else if (day == 15)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_brown_4));
		} else if (day == 16)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_brown_1_hi));
		} else if (day == 17)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_brown_2_hi));
		} else if (day == 18)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_brown_3_hi));
		} else if (day == 19)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_brown_4_hi));
		} else if (day == 20)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_red_1));
		} else if (day == 21)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_red_2));
		} else if (day == 22)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_red_3));
		} else if (day == 23)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.n_title_Background));
		} else if (day == 24)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.lightblue));
		} else if (day == 25)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.red));
		} else if (day == 26)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_red_rec));
		} else if (day == 27)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s2_bg));
		} else if (day == 28)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_turquoise_2));
		} else if (day == 29)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s4_dark_turquise));
		} else if (day == 30)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.s3_turquoise_1));
		} else if (day == 31)
		{
			buttonbg.setBackgroundColor(colorFor(R.color.brightgreen));
		}
	}
	/**
	 * Loads the beat at the given list position into the active track, unless the file cannot be
	 * read, is not a regular file or the progress block is held.
	 */
	private void onBeatSelect(int beatIndex)
	{

		final String selectedItemText = fileNameList[beatIndex];

		final String selectedItemPath = beatsDirectory + selectedItemText;
		// The scroll position is saved here so a later rebuild can restore it.
		beatListPosition = beatListView.getFirstVisiblePosition();

		// tempFile now names the selected beat; renameBeat() and the delete dialog also act on
		// this field.
		tempFile = new File(selectedItemPath);

		Log.i("FullscreenActivity", "FullscreenActivity onBeatSelect() -- selectedItemText: " + selectedItemText + " selectedItemPath: " + selectedItemPath + " itemLocation: " + tempFile);

		// Check if we can read the selected file
		if (!tempFile.canRead())
		{
			Log.e("FullscreenActivity", "FullscreenActivity onBeatSelect() -- Access denied ");
		} else if (tempFile.isFile())
		{
			// load the beat into the active track
			if (!playbackStatus.isProgressBlock())
			{
				if(!playbackStatus.isProgressBlock())
				{
					// Passes the full path and the track index the beat list was opened for.
					trackManager.startNewBeat(selectedItemPath, playbackStatus.getActiveTrackIndex0_15());
				}
			}
		} else
		{
			Log.e("FullscreenActivity", "FullscreenActivity onBeatSelect() -- itemLocation.isFile() == false ");
		}

	}

	/**
	 * Returns the title bar to its normal state: back toggles the drawer, and all four items are
	 * visible with their mode listeners; the row views are then refreshed.
	 */
	private void resetTitleMenu()
	{
		Log.i("FullscreenActivity", "FullscreenActivity resetTitleMenu() ");
		backButton.setText(R.string.title_left);
		// Here the drawer is only opened when the engine is not busy, whereas the listener from
		// closeTrackMenu() checks the drawer block instead.
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				if (drawerLayout.isDrawerOpen(navigationView))
				{
					drawerLayout.closeDrawer(navigationView);
				} else
				{
					if (!playbackStatus.isBusy())
					{
						drawerLayout.openDrawer(navigationView);
					}
				}
			}
		});
		menuItemTwo.setVisibility(View.VISIBLE);
		menuItemThree.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		beatsButton.setVisibility(View.VISIBLE);
		deleteButton.setTextColor(colorFor(R.color.white));
		deleteButton.setOnClickListener(deleteModeClickListener);
		menuItemThree.setTextColor(colorFor(R.color.white));
		menuItemThree.setOnClickListener(timingClickListener);
		menuItemTwo.setTextColor(colorFor(R.color.white));
		menuItemTwo.setOnClickListener(mergeClickListener);
		beatsButton.setTextColor(colorFor(R.color.white));
		beatsButton.setOnClickListener(beatsClickListener);
		flipButtonFunctionViews();
	}

	/**
	 * Leaves the beat list state: clears the active track, restores three title items, resets the
	 * title and row views, and releases the progress block 500 ms later.
	 */
	private void closeBeatMenu()
	{
		Log.i("FullscreenActivity", "FullscreenActivity closeBeatMenu()" + playbackStatus.getActiveTrackIndex0_15());
		playbackStatus.setActiveTrackIndex0_15(-1);
		deleteButton.setTextColor(colorFor(R.color.white));
		deleteButton.setOnClickListener(deleteModeClickListener);
		menuItemTwo.setTextColor(colorFor(R.color.white));
		menuItemTwo.setOnClickListener(mergeClickListener);
		menuItemThree.setTextColor(colorFor(R.color.white));
		menuItemThree.setOnClickListener(timingClickListener);
		flipButtonFunctionViews();
		setTitleText(null,true);
		// No beat row is selected any more.
		activeVolumeTrack = -1;
		handler.postDelayed(closeBeatMenuRunnable, 500);

	}

	/**
	 * Removes the beat-list overlay at once, restores the sync button in sequencer mode and runs
	 * both resets, so every title item and listener is back.
	 */
	private void animateBeatMenuClose()
	{
		Log.i("FullscreenActivity", "FullscreenActivity animateBeatMenuClose() ");
		Log.i("FullscreenActivity", "FullscreenActivity animateBeatMenuClose() GlobalMode was " + playbackStatus.getGlobalMode());
		if (playbackStatus.getGlobalMode() == 5)
		{
			showSequenzerSyncButton(true);
		}
		motherLayout.removeView(overlayLayout);
		overlayLayout = null;
		closeBeatMenu();
		resetTitleMenu();
	}

	/**
	 * Opens the online beat list in two steps posted with the same 10 ms delay; messages with the
	 * same time run in the order they were posted, so the layout is inflated before it is filled.
	 */
	private void animateSoundcloudMenuOpen()
	{
		Log.i("FullscreenActivity", "FullscreenActivity animateSoundcloudMenuOpen() (layoutHeight-titleHeight)= " + (layoutHeight - titleHeight));
		playbackStatus.setUiBlocked(true);
		// A track position other than -1 marks the online list as open; onBackPressed() and the
		// back button check it.
		playbackStatus.setTrackPosition(selectedTrack);
		final Runnable soundCloudRunnable = new Runnable()
		{
			public void run()
			{
				Log.i("FullscreenActivity", "FullscreenActivity animateSoundcloudMenuOpen() motherlayout children before adding: " + motherLayout.getChildCount());
				final LayoutInflater inflater = LayoutInflater.from(FullscreenActivity.appContext);
				beatsOnlineLayout = (RelativeLayout) inflater.inflate(R.layout.activity_fullscreen_get_beats_online_list, null);
				motherLayout.addView(beatsOnlineLayout);
				Log.i("FullscreenActivity", "FullscreenActivity animateSoundcloudMenuOpen() motherlayout children after adding: " + motherLayout.getChildCount());
			}
		};
		handler.postDelayed(soundCloudRunnable, 10);
		final Runnable r2 = new Runnable()
		{
			@Override
			public void run()
			{
				initSoundcloudMenu(selectedTrack);
			}
		};
		// Fills the list; it reads beatsOnlineLayout, which the runnable posted just before sets.
		handler.postDelayed(r2, 10);
		setTitleSoundcloudMenu();
	}

	/**
	 * Changes the title bar for the online list after 10 ms; back only closes it while the list is
	 * marked as open.
	 */
	private void setTitleSoundcloudMenu()
	{
		Log.i("FullscreenActivity", "FullscreenActivity setTitleSoundcloudMenu() ");
		final Runnable r2 = new Runnable()
		{
			public void run()
			{
				setTitleText(getResources().getString(R.string.title_global_beats), true);
				backButton.setText(R.string.title_options_back);
				backButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (playbackStatus.getTrackPosition() != -1)
						{
							animateSoundcloudMenuClose();
						}
					}
				});
				menuItemTwo.setVisibility(View.GONE);
				menuItemThree.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}
		};
		handler.postDelayed(r2, 10);
	}

	/**
	 * Builds the player and list, then starts loading the first results; the track argument is not
	 * used.
	 */
	private void initSoundcloudMenu(int track)
	{
		initList();
		startDownloadList();
		Log.i("FullscreenActivity", "FullscreenActivity initSoundcloudMenu() -- setup Complete OK");
	}

	/**
	 * Sets up a looping music-stream player and the list of online tracks. Tapping an item streams
	 * it, and scrolling to the end asks for the next batch of results.
	 */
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
				// Playback starts as soon as a stream is prepared; togglePlayback() starts it
				// because the player is not playing at that moment.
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
		lastScrollEnd = 0;
		final ListView listView = (ListView) beatsOnlineLayout.findViewById(R.id.server_track_list_view);
		serverTrackAdapter = new TrackQueue(appContext, serverTracks);
		listView.setAdapter(serverTrackAdapter);
		// Each tap stops or resets the player before a new source is set, as setDataSource is only
		// accepted on a reset player.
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
					// Preparing asynchronously keeps the UI thread free; the prepared listener
					// starts playback.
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
				// The end is reached when the last visible position equals the item count: with 20
				// items, 15 first visible and 5 visible gives 20, so one batch is requested and 20
				// is stored.
				int lastItemInScreen = firstVisibleItem + visibleItemCount;
				if (lastItemInScreen == totalItemCount) {
					// The same end position seen again while scrolling does not request another
					// batch; only a larger list at the bottom does.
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

	/**
	 * Starts the loader with this activity as listener, so results arrive in
	 * notifyOfLoadComplete().
	 */
	public void startDownloadList() {
		Log.i("FullscreenActivity", "FullscreenActivity startDownloadList()");
		downloadTask = new TrackInfo(this);
		downloadTask.setListener(this);
		downloadTask.execute("");
	}

	/**
	 * Toggles between pause and start, so a call on a prepared, stopped player starts it.
	 */
	private void togglePlayback() {

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}

	/**
	 * Appends each batch and refreshes the adapter; a null batch is ignored.
	 */
	@Override
	public void notifyOfLoadComplete(List<TrackItem> tracks) {
		Log.i("FullscreenActivity", "FullscreenActivity notifyOfLoadComplete()");
		if (tracks != null) {
			serverTracks.addAll(tracks);
			serverTrackAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reports the upload outcome started from onActivityResult() with request code 4.
	 */
	@Override
	public void notifyOfUploadComplete(boolean success, String permalinkUrl) {
		Log.i("FullscreenActivity", "FullscreenActivity notifyOfUploadComplete() " + success + " " + permalinkUrl);
		showToast(success ? "Your beat is shared on SoundCloud!" : "Sorry! The upload to SoundCloud failed!");
	}

	/**
	 * Releases the player, restores three title items and the title, and releases the progress
	 * block 500 ms later.
	 */
	private void closeSoundcloudMenu() {
		Log.i("FullscreenActivity", "FullscreenActivitycloseSoundcloudMenu()"	+ playbackStatus.getActiveTrackIndex0_15());

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}

			// A released player cannot be used again; initList() creates a new one when the list
			// opens next time.
			mediaPlayer.release();
		}
		// for clickable items, reset the appearance to normal
		deleteButton.setTextColor(colorFor(R.color.white));
		deleteButton.setOnClickListener(deleteModeClickListener);

		menuItemTwo.setTextColor(colorFor(R.color.white));
		menuItemTwo.setOnClickListener(mergeClickListener);

		menuItemThree.setTextColor(colorFor(R.color.white));
		menuItemThree.setOnClickListener(timingClickListener);

		// reset the title line / text
		setTitleText(null, true);

		// close the beat menu with a delay of 500ms
		handler.postDelayed(closeBeatMenuRunnable, 500);
	}

	/**
	 * Closes the online list. If the beat list is active, the title bar is reset and the beat list
	 * rebuilt after 200 ms; otherwise its title bar is set up again. The player is released in
	 * both cases.
	 */
	private void animateSoundcloudMenuClose() {

		Log.i("FullscreenActivity", "FullscreenActivity animateSoundcloudMenuClose() ");

		// Clearing the position first marks the list as closed before any further calls.
		playbackStatus.setTrackPosition(-1);
		motherLayout.removeView(beatsOnlineLayout);
		beatsOnlineLayout = null;

		if (playbackStatus.getActiveTrackIndex0_15() != -1) {
			resetTitleMenu();
			Runnable reopen = new Runnable() {
				@Override
				public void run() {
					FullscreenActivity.this.initBeatMenu(playbackStatus.getActiveTrackIndex0_15());
				}
			};
			handler.postDelayed(reopen, 200);
		} else {
			setTitleBeatMenu();
		}

		closeSoundcloudMenu();

	}
	
	/**
	 * Sets the title text on the UI thread. In portrait the message is ignored and the title shows
	 * the default, track-menu or beat-list name. In landscape null shows that default, keep shows
	 * the message until changed, and otherwise the message is replaced by the default six seconds
	 * later.
	 */
	private void setTitleText(final String message, final boolean keep) {
		// This check has no effect, since its body is empty.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				|| getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
		}

		((Activity) appContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The portrait path reads only the open menu state, so messages never show in
				// portrait.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					durationView.setText(getResources().getString(R.string.title));
					if (playbackStatus.getTrackMenuOpen() != -1) {
						durationView.setText(getResources().getString(R.string.title_track_menu) + " " + (playbackStatus.getTrackMenuOpen() + 1));
					} else if (playbackStatus.getActiveTrackIndex0_15() != -1) {
						durationView.setText(getResources().getString(R.string.title_your_beats));
					}
				} else {
					if (message == null) {
						durationView.setText(getResources().getString(R.string.title));
						if (playbackStatus.getTrackMenuOpen() != -1) {
							durationView.setText(getResources().getString(R.string.title_track_menu) + " " + (playbackStatus.getTrackMenuOpen() + 1));
						} else if (playbackStatus.getActiveTrackIndex0_15() != -1) {
							durationView.setText(getResources().getString(R.string.title_your_beats));
						}
					} else if (keep) {
						durationView.setText(message);
					} else {
						// Only the newest message's timer runs: a message at 0 s and another at 4
						// s give one reset at 10 s.
						handler.removeCallbacks(autoStopRunnable);
						handler.postDelayed(autoStopRunnable, 6000);
						durationView.setText(message);
					}
				}
			}
		});
	}

	/**
	 * Engine callback after a tempo change. For progress 5 the seek bar moves to the last played
	 * track or to 1000, then the title shows the tempo and running playhead animations are
	 * cleared.
	 */
	@Override
	public void notifyOfTempoIsSet(int progress) {

		if (progress == 5) {
			//update the SeekBar
			if (playbackStatus.getLastPlayedTrack() != -1) {
				seekBar.setProgress(playbackStatus.getLastPlayedTrack());
			} else {
				seekBar.setProgress(1000);
			}
		}
		// The tempo text and animation changes run on the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int i;

				// beats per minute, rounded to two decimals
				double bpm = Math.round(60.0f / (playbackStatus.getReadableAudioLength() / 1000000f) * 100.0f) / 100.0;
				// The length is read as microseconds per beat: 500000 gives 0.5 s and 60/0.5 =
				// 120.00 BPM; the result is rounded to two decimals.
				Log.i("FullscreenActivity", "FullscreenActivity  notifyOfTempoIsSet() BPM " + bpm);
				setTitleText(getResources().getString(R.string.message_tempo_set) + " " + String.format("%.2f", bpm) + " BPM", false);
				// Animations are cleared only on rows that had one started, so the next position
				// callback starts a fresh one in time.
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

	/**
	 * Releases the recorder, opens the save screen with request code 1 and, for users with ads,
	 * preloads an interstitial that onActivityResult() shows after a successful save.
	 */
	public void saveProject() {

		Log.i("FullscreenActivity", "FullscreenActivity  saveProject() ");

		Log.i("FullscreenActivity", "FullscreenActivity saveProject() .... <intentActvity> is set to = " + intentActivityStarted);
		// The recorder is released and the thread sleeps 50 ms before the save screen starts.
		trackManager.releaseAudioRecord();
		// give the recorder a moment to be released
		try {
			Thread.sleep(50);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("FullscreenActivity", "FullscreenActivity Thread.sleep() failed");
		}

		// Status 51 is below 60, so a recording callback during save does not release the recorder
		// again.
		playbackStatus.setActivityStatus(51);
		Intent saveIntent = new Intent(appContext, SaveFileSelectorActivity.class);
		// Setting this flag tells onStop() and onResume() that a sub-activity of this app is
		// running, so the engine and receivers are kept.
		intentActivityStarted = true;

		// show an ad..
		boolean registered = preferences.isFullVersion();
		boolean noAds = preferences.isRemoveAds();
		// Ads need no full version, no ad removal, Wi-Fi and not the first run; the same rule is
		// used before every interstitial.
		if (!registered && !noAds && isWifiConnected() && !preferences.isFirstrun()) {
			loadInterstitialAd2();
		}

		startActivityForResult(saveIntent, 1);
	}

	/**
	 * Opens the load screen with request code 2, after setting the global audio length to zero,
	 * and preloads an ad under the same rule as saving.
	 */
	public void loadProject() {

		Log.i("FullscreenActivity", "FullscreenActivity  loadProject() ");
		playbackStatus.setGlobalAudioLength(0, 0, false);

		Log.i("FullscreenActivity", "FullscreenActivity loadProject() .... <intentActvity> is set to = " + intentActivityStarted);

		Intent loadIntent = new Intent(appContext, LoadFileSelectorActivity.class);
		// Status 62 is at least 60, so a recording callback during load releases the recorder.
		playbackStatus.setActivityStatus(62);
		// show an ad..
		boolean registered = preferences.isFullVersion();
		boolean noAds = preferences.isRemoveAds();
		if (!registered && !noAds && isWifiConnected() && !preferences.isFirstrun()) {
			loadInterstitialAd2();
		}

		// The flag is set before the start, so the onStop() that follows already sees it.
		intentActivityStarted = true;
		startActivityForResult(loadIntent, 2);

	}

	/**
	 * Closes the top-most layer first: the track menu, then the beat list (when the online list is
	 * not open), then the online list, then the backside menu. Only with none of these does back
	 * aim to leave.
	 */
	@Override
	public void onBackPressed() {

		Log.i("FullscreenActivity", "FullscreenActivityonBackPressed() is called ");

		if (playbackStatus.getTrackMenuOpen() != -1) {
			Log.i("FullscreenActivity", "FullscreenActivity onBackPressed(): CASE 1");
			animateTrackMenuClose();

		} else if (playbackStatus.getActiveTrackIndex0_15() != -1 && playbackStatus.getTrackPosition() == -1) {
			// Only reached when no online list is shown above the beat list.
			Log.i("FullscreenActivity", "FullscreenActivity onBackPressed(): CASE 2");
			animateBeatMenuClose();

		} else if (playbackStatus.getTrackPosition() != -1) {
			Log.i("FullscreenActivity", "FullscreenActivity onBackPressed(): CASE 3");
			animateSoundcloudMenuClose();

		} else if (playbackStatus.getRecordEnabled()) {
			Log.i("FullscreenActivity", "FullscreenActivity GlobalTempoMenuOpen()  --- close GlobalTempoMenu");
			animateBacksideMenuClose();

		} else {
			// leave only on a second back press within 1.5 seconds
			if (SystemClock.uptimeMillis() - endTime <= 1500 && endTime != 0) {
				// Leaves on a second press within 1.5 s of the first: a press at 10000 ms followed
				// by one at 11200 ms exits, while one at 12000 ms only shows the toast again and
				// restarts the window.
				Log.i("FullscreenActivity", "FullscreenActivity onBackPressed\n");
				// Status 71 is stored before the normal back handling finishes the activity.
				playbackStatus.setActivityStatus(71);
				super.onBackPressed();
			} else {
				endTime = SystemClock.uptimeMillis();
				showToast(getResources().getString(R.string.dialog_doublecheck_backpressed));
			}
		}
	}

	/**
	 * On pause, the track menu is closed unless status is 777 (set when the drum-pad app is
	 * launched), playback stops unless status is 61 and permissions were granted, banners are
	 * handled and all pending posts are dropped.
	 */
	@Override
	public void onPause() {

		Log.i("FullscreenActivity", "FullscreenActivity onPause() is called ");

		if (playbackStatus.getActivityStatus() != 777 && playbackStatus.getTrackMenuOpen() != -1) {
			animateTrackMenuClose();
		}
		
		// The engine only exists when permissions were granted, so stopping is skipped otherwise.
		if (playbackStatus.getActivityStatus() != 61) {
			Log.i("FullscreenActivity", "FullscreenActivity onPause() stopAllPlaying ActivityStatus: " + playbackStatus.getActivityStatus());
			if (preferences.isPermissionsMustHave()) {
				trackManager.stopAllPlaying();
			}
		}

		if (bannerAd != null) {
			Log.i("FullscreenActivity", "FullscreenActivity onPause() try to pause() adview ");
			bannerAd.b();
		}
		// The MoPub banner is destroyed and its field cleared, so a later pause or destroy does
		// not touch it again.
		if (bannerView != null) {
			Log.i("FullscreenActivity", "FullscreenActivity onPause() try to pause() moPubView ");
			bannerView.destroy();
			bannerView = null;
		}

		Log.i("FullscreenActivity", "FullscreenActivity onPause() try to removeCallbacksAndMessages from runOnUiHandler");
		// Passing null removes every pending runnable and message, including help chains, delayed
		// menu steps and the title reset.
		handler.removeCallbacksAndMessages(null);

		// This second check closes the track menu whatever the status, so a menu left open by the
		// 777 case is closed here too.
		if (playbackStatus.getTrackMenuOpen() != -1) {
			animateTrackMenuClose();
		}

		super.onPause();
		Log.i("FullscreenActivity", "FullscreenActivity onPause()is OK ");
	}

	/**
	 * Clears the first-run flag, destroys the ad objects, unregisters the headset plug receiver
	 * and clears appContext, so delayed help runnables that check it stop doing work.
	 */
	@Override
	public void onDestroy() {

		Log.i("FullscreenActivity", "FullscreenActivity onDestroy() ");
		preferences.setFirstrun(false);

		if (interstitialAdController != null) {
			interstitialAdController = null;
		}
		// destroy is called on the interstitial whether or not it ever loaded.
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		if (bannerView != null) {
			bannerView.destroy();
		}
		if (headsetPlugReceiver != null) {
			// The receiver may already be unregistered by onStop(); the try block absorbs the
			// exception the platform throws in that case.
			try {
				this.unregisterReceiver(headsetPlugReceiver);
			} catch (Exception e) {
				Log.e("FullscreenActivity", "FullscreenActivity ERROR " + e.getMessage());
			}
		}

		appContext = null;

		super.onDestroy();

	}

	/**
	 * The billing helper sees each result first. Otherwise the request code decides: 10001
	 * purchase, 1 save, 2 load, 4 share upload, 5 import, 6 store, 7 drum-pad app. The final lines
	 * clear busy and the progress block for every result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {

		Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() is called ...requestCode: " + requestCode);

		// Pass on the activity result to the helper for handling
		if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, intent)) {
			// A result handled by the billing helper skips the code-specific handling below.
			Log.i("FullscreenActivity", "FullscreenActivity onActivityResult ............. Return from InApp billing");
		} else {
			// not handled, so handle it ourselves
			Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() mIabHelper was not in Use!");
			// The premium flag is set as soon as a purchase returns OK, before the purchase data
			// is parsed; unreadable data leaves the flag set.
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
			// After a save the engine writes the tracks and re-creates the recorder; an
			// interstitial is shown one second later under the usual ad rule.
			if (resultCode == RESULT_OK && requestCode == 1) {
				Log.i("FullscreenActivity",	"FullscreenActivity  onActivityResult() saveTracks pathAndNameOfDB_inclFileExt= " + preferences.getDbPath() );
				playbackStatus.setProgressBlock(true);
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
							showInterstitialAd2(false);
						}
					}
				}, 1000);

			}
			// LOAD FILE SELECTION RETURNED
			else if (resultCode == RESULT_OK && requestCode == 2) {
				Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() loadTracks pathAndNameOfDB_inclFileExt= " + preferences.getDbPath());
				// Held while loading; the two lines at the end of this method release it again.
				playbackStatus.setProgressBlock(true);
				// drop the current track images
				for (int i = 0; i < trackCount; i++) {
					// Clearing references to bitmaps that are not recycled lets BeatMenuTask skip
					// those rows until new bitmaps exist.
					if (trackBitmaps[i] != null) {
						if (!trackBitmaps[i].isRecycled()) {
							trackBitmaps[i] = null;
						}
					}
				}
				// true marks a load chosen by the user; notifyOfTracksLoaded() then saves once
				// more.
				trackManager.loadTracks(true);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						boolean registered = preferences.isFullVersion();
						boolean noAds = preferences.isRemoveAds();
						if (!registered && !noAds && isWifiConnected() && !preferences.isFirstrun()) {
							showInterstitialAd2(false);
						}

					}
				}, 3000);
			} else if (resultCode == RESULT_OK && requestCode == 3) {
				Log.i("FullscreenActivity", "FullscreenActivity onActivityResult() Share Prozess Tokenshareing returned ...requestCode: " + requestCode);
			}

			else if (requestCode == 4) {
				// A returned share intent uploads the shared file with this activity as callback;
				// without a connection only a dialog appears.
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

						// The result arrives in notifyOfUploadComplete().
						final FileUploadTask task = new FileUploadTask(this, SharedFiles.getDirectory());
						task.setCallback(this);
						task.execute(file);
					}
				}

			} else if (requestCode == 5) {
				// After an import the progress block is released and the beat list is closed; if
				// the handler is gone, onCreate is run again with no saved state.
				Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() import Beats returned ");
				playbackStatus.setProgressBlock(false);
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
						loadInterstitialAd2();
					}
				}
			} else if (requestCode == 6) {
				Log.i("FullscreenActivity", "FullscreenActivity  onActivityResult() Indigo Pads installer returned ");
				playbackStatus.setProgressBlock(false);
			}

			else if (requestCode == 7) {
				// The drum-pad result is handled four seconds later, reading the returned intent
				// captured by the runnable.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (intent != null) {
							final String beatString = intent.getStringExtra("NEW_BEAT_FILE");
							long tempo = intent.getLongExtra("INTENT_TEMPO", 0);
							// The extras are removed from this activity's own intent, not from the
							// returned one, which is what was read above.
							getIntent().removeExtra("NEW_BEAT_FILE");
							getIntent().removeExtra("INTENT_TEMPO");
							Log.i("FullscreenActivity", "FullscreenActivity onResume() intent.getFileString() " + beatString);
							Log.i("FullscreenActivity", "FullscreenActivity onResume() intent.getFileString() " + tempo);
							if (beatString != null) {
								Log.i("FullscreenActivity", "FullscreenActivity  onResume() Indigo Pads returned ");
								boolean hasEmptyTrack = false;
								// check out if one of the tracks is empty
								for (int i = 0; i < trackCount; i++) {
									// The lowest-numbered empty track (status 0) is chosen;
									// selectedTrack is set to it for the dialog button.
									if (playbackStatus.getTrackStatus(i) == 0) {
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
											// The beat is loaded only on the positive button; with
											// no empty track only a toast confirms that the beat
											// was stored.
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
		// These run for every result, including ones handled by the billing helper.
		playbackStatus.setBusy(false);
		playbackStatus.setProgressBlock(false);
	}

	/**
	 * Refreshes every row's buttons, then the row views once at the end, as each
	 * notifyOfButtonChange() only posts its own update.
	 */
	@Override
	public void notifyOfAllButtonChange() {
        Log.i("FullscreenActivity", "FullscreenActivity notifyOfAllButtonChange()");
		for( int i = 0; i < trackCount ; i++){
			this.notifyOfButtonChange(i);
		}
		flipButtonFunctionViews();
	}

	/**
	 * When no sub-activity of this app was started, the activity is treated as left: receivers are
	 * unregistered, the engine destroyed, the session flag cleared and the alarm cancelled.
	 * Otherwise only the title and resume flag are reset.
	 */
	@Override
	protected void onStop() {
		Log.i("FullscreenActivity", "FullscreenActivity onStop() is called ");
		// The pending title reset is removed and the title reset at once, since the activity will
		// not be visible to see a timed change.
		handler.removeCallbacks(autoStopRunnable);
		// Reset Title
		setTitleText(null, true);
		// Empty Observer
		layoutObserver = null;
		// Activity is no longer resumed
		appResumed = false;
		Log.i("FullscreenActivity", "FullscreenActivity onStop() .... <intentActvity> was = " + intentActivityStarted);
		// intentActivityStarted is set before every sub-activity start in this class, so leaving
		// for save, load, import or the drum-pad app keeps the engine running.
		if (!intentActivityStarted) {
			playbackStatus.setPlaying (true);	
			Log.i("FullscreenActivity", "FullscreenActivity onStop() projectName = " + preferences.getProjectName());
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
            resetAlertDialogBuilder();
	        // Unregistering throws if a receiver was not registered; one try covers both, so a
	        // failure on the first skips the second.
	        try {
	        	unregisterReceiver(headsetPlugReceiver);
				unregisterReceiver(headsetReceiver);
	        } catch (Exception e) {
				e.printStackTrace();
	            Log.e("FullscreenActivity", "FullscreenActivity Thread.sleep() failed");
	        }

			// The settings store is released before the engine is destroyed.
			preferenceStore.release();
			// Destroy Recording Class
			trackManager.destroyAll();
			// Save status to preferences
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("zombie", false).commit();
			// The session flag is written true in onResume() and false here, so a true value left
			// on disk means the last session did not reach this point.
			Log.i("FullscreenActivity", "FullscreenActivity onStop() put:....PREF <zombie> = false");
			// Kill Alarm Manager Pending Intent
			alarmManager.cancel(pendingIntent);
			// Set App Status to not Crashed
			preferences.setActivityWasCrashed(false);
			preferences.setFirstrun(false);
			
			// The billing helper is disposed and dropped; checkProFeatures2() creates a new one on
			// demand.
			if (billingHelper != null) {
				billingHelper.dispose();
				billingHelper = null;
			}
		}

		// Force Garbage Collection
		Log.i("FullscreenActivity", "FullscreenActivity onStop() GC !");
		// Collection runs whichever branch was taken.
		System.gc();
		super.onStop();
	}
	
	/**
	 * nrr selects one track's temporary file, or all tracks plus the temporary database and its
	 * journal when it is -1. Each wave deletion is posted as its own task.
	 */
	public void deleteTempFiles( int nrr) {
		Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() nrr " + nrr);
		// Delete Single WAVE Tracks
		for (int i=0; i < trackCount; i++) {
			if (i == nrr || nrr == -1 ) {
			    // Each runnable carries its own index, so the posted deletions do not depend on
			    // the loop variable.
			    DeleteTempFilesRunnable ttt = new DeleteTempFilesRunnable(i);
			    handler.post(ttt);
			}
		}
		// Delete DB File
		if (nrr==-1) {
			try{
				Log.i("FullscreenActivity", "FullscreenActivity deleteTempFiles() DELETE DB ");
				// Both database files sit next to the wave files in the external files folder; the
				// journal is removed too, so no half-written state is left.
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

	/**
	 * Sets status 1 after reading the previous status. The first resume since a stop either
	 * performs the full setup (fresh start) or only re-creates the recorder (return from a
	 * sub-activity); both paths end with busy and progress block cleared and the loop index reset.
	 */
	@Override
	public void onResume() {
		Log.i("FullscreenActivity", "FullscreenActivity onResume() is called!");
		playbackStatus.setProgressBlock(true);
		int thisAGT = playbackStatus.getActivityStatus ();
		Log.i("FullscreenActivity", "FullscreenActivity onResume() Resumed Activity After " + thisAGT);
		// This check has no effect, since its body is empty.
		if (playbackStatus.getTrackLoopIndex() != -1) {
		}
		// Check if activity was closed or inactive
		if (thisAGT > 1 ) {
			Log.i("FullscreenActivity", "FullscreenActivity onResume() Resumed Activity After " + thisAGT);
		}

		playbackStatus.setActivityStatus(1);
		
	    // appResumed makes the setup run once per start; onStop() and a permission grant clear it.
	    if (!appResumed) {
			appResumed = true;
			
	    	boolean permissionsMustHave = preferences.isPermissionsMustHave();
	    	
			if (!intentActivityStarted) {
	    		Log.i("FullscreenActivity", "onResume() ....1 -- App was left alone -- Init Children and load Project");
				// Playback off and busy on while tracks load, so touches during setup are ignored.
				playbackStatus.setPlaying(false);
				playbackStatus.setProgressBlock(true);	
				playbackStatus.setBusy(true);
				// Get last saved Project
				if (preferences.getProjectName() == null) {
					Log.i("FullscreenActivity", "onResume() ....3 ************** projectName == null ??????????????????????");
					// A missing project name triggers the external-folder check, with retries if
					// it fails.
					setProjectNameFirstTime();
				}
				Log.i("FullscreenActivity", "onResume() ....3  projectName " + preferences.getProjectName());
				// initChildren() sets trackManager, so it must run before any engine call below.
				initChildren();
				Log.i("FullscreenActivity", "onResume() setCanvas " + canvasWidth + " " + normalButtonHeight);
					// Before the first layout pass these sizes are still 0, and firstLayout()
					// sends the real ones once measured.
					trackManager.setCanvasSize(canvasWidth, normalButtonHeight);
				// rowLayouts must already be filled by initChildren(). When the measured row
				// height differs from the cached normalButtonHeight, the layout is redone.
				if(normalButtonHeight != rowLayouts[0].getHeight() ){
					// The rows come from initUIElements() in onCreate. A row height different from
					// the cached one, as after a change in another instance, runs the layout
					// again.
					Log.e("FullscreenActivity", "onResume() normalButtonHeight != b1_layout.getHeight() " + normalButtonHeight + " " + rowLayouts[0].getHeight());
					firstLayout();
				}
				if (permissionsMustHave){
					Log.i("FullscreenActivity", "FullscreenActivity onResume() :::: initRecorderOnResume ");
					trackManager.initRecorderOnResume();
				}
				// The title resets to its default three seconds after resuming.
				handler.postDelayed(autoStopRunnable, 3000);
	            // Tracks load only after the first run and with permissions granted; the engine
	            // answers with notifyOfTracksLoaded().
	            if (!preferences.isFirstrun()){
	            	if (permissionsMustHave) {
						trackManager.loadTracks(false);
	            	}
	            }
	    		// Mark the session as running
	            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("zombie", true).commit();
				Log.i("FullscreenActivity", "FullscreenActivity onResume() Put:....PREF <zombie> = true");
				playbackStatus.setProgressBlock(false);
				playbackStatus.setBusy(false);
			} else {
	    		Log.i("FullscreenActivity", "FullscreenActivity onResume() .... <intentActvity> was started: " + intentActivityStarted);
	    		Log.i("FullscreenActivity", "FullscreenActivity onResume() .... initRecorderOnResume ");
				// Returning from a sub-activity only re-creates the recorder when it is gone and
				// permissions are granted.
				if (!trackManager.isRecorderAlive() && permissionsMustHave){
		            trackManager.initRecorderOnResume();									
				}
			}
			// The flag is cleared so the next stop without a sub-activity runs the full teardown.
			intentActivityStarted = false;
			Log.i("FullscreenActivity", "FullscreenActivity onResume() .... <intentActvity> is set to = " + intentActivityStarted);
		} 
		playbackStatus.setProgressBlock(false);
		playbackStatus.setBusy(false);
		// -1 lets the menu button open a track menu again (see mainTouchListener).
		playbackStatus.setTrackLoopIndex(-1);
		// Any dialog left from before the pause is cancelled.
		resetAlertDialogBuilder();
		super.onResume();

	}

	/**
	 * Clears the project name and checks that the external files folder exists. On failure an
	 * error dialog appears and the check repeats every two seconds, at most ten more times,
	 * showing a new dialog each time.
	 */
	private void setProjectNameFirstTime() {
		Log.i("FullscreenActivity", "setProjectNameFirstTime()");
		// Initialize Configuration with empty value
		preferences.setProjectName(null);
		externalFileDirAvailable = false;

		// Check if external files directory is available else notify user
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// The folder is only checked while storage is mounted; otherwise the flag stays false.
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
				// The counter is raised inside the runnable before the retry, so counts 0 to 9
				// schedule a retry and the eleventh failure stops.
				handler.postDelayed( new Runnable() {
					@Override
					public void run() {
						projectNameRetries++;
						setProjectNameFirstTime();
					}
				}, 2000);							
			}
		}
	}
	
	/**
	 * Only logs and calls the platform method.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		Log.i("FullscreenActivity", "FullscreenActivity onPostCreate() is called");
		super.onPostCreate(savedInstanceState);
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
		Log.i("FullscreenActivity", "FullscreenActivity onWindowFocusChanged() is called");
        super.onWindowFocusChanged(hasFocus);
        // Refreshes the row views and hides the system bars each time the window regains focus.
        if(hasFocus)
        {
            // hide the navigation bar
    		flipButtonFunctionViews();
            SystemUiHider.hideSystemUi(appContext);
        }    
    }
    
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		Log.i("FullscreenActivity", "FullscreenActivityonRestoreInstanceState() is called");
 		// Restores which track menu was open; onSaveInstanceState() writes the key, and a missing
 		// key gives -1.
 		super.onRestoreInstanceState(savedInstanceState);
        // An absent key gives -1: no track menu open.
        playbackStatus.setTrackMenuOpen(savedInstanceState.getInt("TrackMenuWasOpen", -1));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("FullscreenActivity", "FullscreenActivity onSaveInstanceState() is called");
        super.onSaveInstanceState(outState);
        // The exit marker is written but not read anywhere in this class.
        outState.putInt("gameExitedClean", 1);
         // Remember if Track Menu was open
        outState.putInt("TrackMenuWasOpen", playbackStatus.getTrackMenuOpen());
	}

	/**
	 * Called when the status of a track has changed; updates the track's buttons
	 */
	@Override
	public void notifyOfButtonChange(int trackNumber) {
        // TrackStatus changes with user interaction on View - Update Button TextStatus
        Log.i("FullscreenActivity", "FullscreenActivity notifyOfButtonChange() nr "+trackNumber + " TrackStatus: " + playbackStatus.getTrackStatus(trackNumber));
        // Extract value for final inner class compiler
        final int firstTrackIndex = trackNumber;
    	// The update runs on the UI thread and reads the status when it runs, not when the
    	// callback was made.
    	runOnUiThread(new Runnable() {
		public void run() {
            int trackStatus = playbackStatus.getTrackStatus(firstTrackIndex);
            try {

			// Status 0 is shown as an empty row: record overlay hidden, load label on the menu
			// button, title and playhead reset.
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
					// The second text replaces the first at once, so the menu button ends up with
					// the load label.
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
					// Status 1 marks both buttons hovered, shows the recording message without a
					// timeout and re-flips the row views, which hides the per-mode buttons of a
					// recording row.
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
					flipButtonFunctionViews();
					// The record overlay is shown with its listener, so the middle of the row
					// answers presses during recording.
					recordButtons[firstTrackIndex].setVisibility(View.VISIBLE);
					recordButtons[firstTrackIndex].setOnTouchListener(middleAreaTouchListener);
				} else if (trackStatus == 3) {
					// Status 3 shows the playing label with the grey volume cells and stops the
					// playhead.
					buttonTexts[firstTrackIndex].setActivated(false);
					buttonTexts[firstTrackIndex].setHovered(false);
					buttonTexts[firstTrackIndex].setText(R.string.playing);
					buttonTexts[firstTrackIndex].setTextColor(colorFor(R.color.white));
					// clear animation
					Log.i("FullscreenActivity", "FullscreenActivity notifyOfButtonChange() CLEAR ANIMATION ");
					positionOverlays[firstTrackIndex].clearAnimation();
					buttonTexts[firstTrackIndex+trackCount].setActivated(false);
					// Change Text
					updateVolumeLights( firstTrackIndex, 3);
					buttonTexts[firstTrackIndex+trackCount].setText(R.string.open_track_menu);
					// The sequencer strip is redrawn so it matches the new state.
					sequenzerLayouts[firstTrackIndex].updateSelection();
				} else if (trackStatus == 2) {
					// Status 2 shows both buttons activated, the playing label and the coloured
					// volume cells.
					buttonTexts[firstTrackIndex].setActivated(true);
					buttonTexts[firstTrackIndex].setHovered(false);
					buttonTexts[firstTrackIndex].setText(R.string.playing);
					buttonTexts[firstTrackIndex].setTextColor(colorFor(R.color.white));
					buttonTexts[firstTrackIndex+trackCount].setActivated(true);
					buttonTexts[firstTrackIndex+trackCount].setHovered(false);
					// Change Text
					recordButtons[firstTrackIndex].setVisibility(View.GONE);
					updateVolumeLights( firstTrackIndex, 2);
					buttonTexts[firstTrackIndex+trackCount].setText(R.string.open_track_menu);
				} else if (trackStatus == 5) {
					// Status 5 activates both buttons without changing the label.
					buttonTexts[firstTrackIndex].setActivated(true);
					buttonTexts[firstTrackIndex].setHovered(false);
					buttonTexts[firstTrackIndex].setTextColor(colorFor(R.color.white));
					buttonTexts[firstTrackIndex+trackCount].setActivated(true);
					buttonTexts[firstTrackIndex+trackCount].setHovered(false);
				} else if (trackStatus == 6) {
					// Status 6 clears both button states and leaves the label as it was.
					buttonTexts[firstTrackIndex].setActivated(false);
					buttonTexts[firstTrackIndex].setHovered(false);
					buttonTexts[firstTrackIndex].setTextColor(colorFor(R.color.white));
					buttonTexts[firstTrackIndex+trackCount].setActivated(false);
					buttonTexts[firstTrackIndex+trackCount].setHovered(false);
				} else if (trackStatus == 7) {
					// Status 7 shows the count-in start label; onCountStep() then counts down on
					// the same button.
					buttonTexts[firstTrackIndex].setText(R.string.startcount);
					buttonTexts[firstTrackIndex].setActivated( false);
					buttonTexts[firstTrackIndex].setHovered( false);
					buttonTexts[firstTrackIndex+trackCount].setActivated( false);
					buttonTexts[firstTrackIndex+trackCount].setHovered( false);
				} else if (trackStatus == 8) {
					// Status 8 is turned back into 0 in the shared status, and the count-stop
					// message is shown for the usual six seconds.
					buttonTexts[firstTrackIndex].setActivated( false);
					buttonTexts[firstTrackIndex].setHovered( false);
					playbackStatus.setTrackStatus( firstTrackIndex, 0);
					buttonTexts[firstTrackIndex+trackCount].setActivated( false);
					buttonTexts[firstTrackIndex+trackCount].setHovered( false);
					// Remove Display Repeat Message
					handler.removeCallbacks(autoStopRunnable);
					// Set Display Screen
					setTitleText(getResources().getString(R.string.stopcount), false);
				}
            } catch (Exception e) {
            	// Any exception in the view updates is logged and the rest of the update is
            	// skipped.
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
	public void notifyOfTracksLoaded(final boolean loadWasCalledByUser) {
		// After a load, rows with a track get their volume lights, a user-chosen load is saved
		// again after 500 ms, the engine starts the tracks by status and each row shows or
		// requests its bitmap.
		Log.i("FullscreenActivity", "FullscreenActivity: notifyOfTracksLoaded() loadWasCalledByUser "+loadWasCalledByUser);
		for (int i = 0; i < trackCount; i++) {
			// Update Volume Lights for all non-empty tracks
			if (playbackStatus.getTrackStatus(i) != 0){
				// Passing -1 takes the grey branch of updateVolumeLights().
				updateVolumeLights( i, -1);
			}
		}
        if(loadWasCalledByUser){
        	// The delay lets the loaded state settle before it is written back.
        	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
		        	trackManager.saveTracks(false);
				}
        	}, 500);
        }
        trackManager.startByStatus(true);
    	// The bitmap updates run on the UI thread after the engine has started playback.
    	runOnUiThread(new Runnable() {
    		public void run() {
				for (int i = 0; i < trackCount; i++) {
					// Display Beatmenu
					if (playbackStatus.getTrackStatus(i) != 0){
								// Try Refresh Image from local buffer if present
						if (finalBitmaps[i] != null){
				            Log.i("FullscreenActivity", "FullscreenActivity notifyOfTracksLoaded() set bitmapFinal for Track: "+i);
							trackImages[i].setImageBitmap(finalBitmaps[i]);
							// Refresh Track View
							trackImages[i].invalidate();
				        } else {
				            Log.i("FullscreenActivity", "FullscreenActivity: notifyOfTracksLoaded() bitmapFinal["+i+"] == null ----> START upDateFinalTrackStream Runnable" );
						    // A missing bitmap means the stream must be rebuilt; the engine's
						    // answer triggers the redraw.
						    TrackStreamRunnable ttt = new TrackStreamRunnable(i);
						    handler.post(ttt);
					    }
					}
				}
			}
    	});
    }
	
	/**
	 * Required by the listener interface; undo state changes need no view update here.
	 */
	@Override
	public void notifyOfUndoStatusChanged(int position) {}
	
	/**
	 * 	This method is called when the array 'trackStream' is filled and we update the image accordingly
	 */
	@Override
	public void notifyOfTrackStreamArrayValue(int position){
        Log.i("FullscreenActivity", "FullscreenActivity notifyOfTrackStreamArrayValue "+position);
        Log.i("FullscreenActivity", "FullscreenActivity notifyOfTrackStreamArrayValue Runnable  bitmapFinal["+position+"] updateFinalStreamDisplay() ");
	    // Type 0 only redraws the row bitmap; posting keeps the work off the calling stack.
	    BeatMenuTask ttt = new BeatMenuTask(position,0);
	    handler.post(ttt);
	}

	/**
	 * Called when a track finished recording or loading. It turns off looping for that track,
	 * refreshes lights and buttons, shows the tempo if this is the only active track, requests the
	 * waveform and, while a sub-activity status is set, releases the recorder.
	 */
	@Override
	 public void notifyOfTrackRecorded(int num, boolean isRecorded)
	{
		Log.i(TAG,"FullscreenActivity: notifyOfTrackRecorded() " + num );

		 runOnUiThread(new Runnable ()
		 {  
			 public void run() 
			 {  	playbackStatus.setTrackLooped(num, false); 
				 // Status 2 paints the coloured volume cells.
				 updateVolumeLights(num, 2);
				 notifyOfAllButtonChange();
				 
				 try
				 {
                     // With exactly one active track the new recording defined the tempo, so it is
                     // shown in BPM, by the same formula as notifyOfTempoIsSet().
                     if(playbackStatus.countActiveTracks()==1)
                     {
                     	double Tempo = (double) Math.round(
                         (60.0f / (
                         playbackStatus.getReadableAudioLength()/1000000.0f))*100.0f)/100.0;
                     	
                         setTitleText("Tempo: " + String.format("%.2f", Tempo)+" BPM",false);
                     }
                     else
                     {
                    	 // isRecorded false is reported as a finished recording and true as a
                    	 // loaded track, as the two messages show.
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
		 
		 // Requested on the calling thread right after the UI update is posted.
		 trackManager.sendTrackStreamArray(num);
		
		 // The 50 ms sleep blocks the calling thread, not the UI thread. If the sleep throws, the
		 // error is logged and releaseAudioRecord still runs.
		 if(playbackStatus.getActivityStatus() >= 60)
		 {
			 try {Thread.sleep(50);} 
			 catch (Exception e)
			 {e.printStackTrace();
			 	Log.e(TAG,"FullscreenActivity Thread.sleep() failed"); }


			 // The statuses set in this class that reach 60 are 62, 64, 66, 71 and 777; 51 (save)
			 // and 1 (resumed) do not trigger the release.
			 trackManager.releaseAudioRecord();
		 }
		  
	}
	
	
	   @Override  
	    public void notifyOfPlayingAgainComplete(int trackNum) 
	   {
		 	 // Replaying finished, so presses are accepted again.
		 	 playbackStatus.setProgressBlock(false);
		  
	    } 

	   
	   /**
	    * Handles the engine's report of a track edit. type selects what changed: 0 playhead, 1
	    * loop range, 2 playback rate, 3 bounce, 4 area, 5 bitmap, 6 area only, 7 to 10 filter and
	    * tone values, 11 playhead. The progress block is always released at the end.
	    */
	   @Override
	   public void notifyOfLoopPointChange(boolean success, int type, int trackNum, int start, int cro, int animateBounce,
			   int peekedCellValue, int index)
	   {
			Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange nrr: " + trackNum + ", case: "+ type + " OK: " + success);
			logger.logDelay("notifyOfLoopPointChange", 0L);
			// The sequencer cell value at the track's current index becomes the task id of the
			// playhead animation, and the index argument becomes its start position.
			int Current=-1;

			if(type == 0)
			{
				Log.i(TAG,"FullscreenActivitynotifyOfLoopPointChange position update--> ");
				Current = playbackStatus.peekTrackSequencerCell(trackNum, playbackStatus.getTrackSequencerIndex(trackNum));
				// PreliminaryAnimationRunnable takes (track, taskId, startPosition), so here the
				// cell value is passed as task id and index as start position.
				runOnUiThread(new PreliminaryAnimationRunnable(trackNum, Current, index));
			}
			
			if(type == 1) 
			{
				// The loop range slider follows the engine's values whether the change succeeded
				// or not, so it snaps back to the real range on failure.
				if(success)
				{
					if(playbackStatus.getTrackMenuOpen() != -1)
					{
						loopRangeSlider.setSelectedMinValue(start);
						loopRangeSlider.setSelectedMaxValue(cro);
						loopRangeSlider.invalidate();
					}
					
					Current = playbackStatus.peekTrackSequencerCell(trackNum, playbackStatus.getTrackSequencerIndex(trackNum));
					runOnUiThread(new PreliminaryAnimationRunnable(trackNum, Current, index)); 
				}
				else
					if(playbackStatus.getTrackMenuOpen() != -1)
					{
						loopRangeSlider.setSelectedMinValue(start);
						loopRangeSlider.setSelectedMaxValue(cro);
						loopRangeSlider.invalidate();
					}
				
			}
			
			else if(type == 2) 
			{
				// A rate change restarts the playhead and, with a track menu open, refreshes both
				// menu views and shows the new playback rate.
				if(success)
				{
					Current = playbackStatus.peekTrackSequencerCell(trackNum, playbackStatus.getTrackSequencerIndex(trackNum));
					runOnUiThread(new PreliminaryAnimationRunnable(trackNum, Current, index));
					
					if(playbackStatus.getTrackMenuOpen() != -1)
					{
						if(bouncerButtonsView != null)
						runOnUiThread(new Runnable ()
            			{  
            				public void run() 
            				{
            					bouncerButtonsView.updateBouncerButtons(playbackStatus.getTrackMenuOpen());
            				}  
            			}); 
						
						if(audioTrackView != null)
            			runOnUiThread(new Runnable ()
            			{  
            				public void run() 
            				{
            					audioTrackView.updateAreaView(playbackStatus.getTrackMenuOpen());
            				}  
            			}); 
				 
						
					setTitleText("SampleRate: " + trackManager.getPlaybackRate(playbackStatus.getTrackMenuOpen()) , false);
					}
				}
			}
			
			else if(type == 3)
			{
				// A successful bounce restarts the playhead, refreshes the menu and shows the
				// factor: 4 gives "Bounce to 1/4", and 1 the reset message.
				if(success) 
				{
					Current = playbackStatus.peekTrackSequencerCell(trackNum, playbackStatus.getTrackSequencerIndex(trackNum));
					runOnUiThread(new PreliminaryAnimationRunnable(trackNum, Current, index));
					
					if(playbackStatus.getTrackMenuOpen() != -1)
					{
						if(audioTrackView != null)
            			 runOnUiThread(new Runnable ()
            			{  
            				public void run() 
            				{
            					audioTrackView.updateAreaView(playbackStatus.getTrackMenuOpen());
            				}  
            			}); 
            			 
						if(bouncerButtonsView != null)
            			 runOnUiThread(new Runnable ()
            			{  
            				public void run() 
            				{
            					bouncerButtonsView.updateBouncerButtons(playbackStatus.getTrackMenuOpen());
            				}  
            			}); 
            			 
            			Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange() getBounceFaktor..");

						int faktor = trackManager.getBounceFactor(playbackStatus.getTrackMenuOpen());

						if(faktor != 1)
						setTitleText("Bounce to 1/"+faktor, false);
						else
						setTitleText("Bouncer reset", false);

						Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange() getBounceFaktor "+faktor);
						
					}
				}
				
				else
				{ 
					// A failed bounce still refreshes the menu views, so they show the engine's
					// unchanged state.
					runOnUiThread(new Runnable ()
        			{  
        				public void run() 
        				{  
        					if(playbackStatus.getTrackMenuOpen() != -1)
        					{
        						if(audioTrackView != null)
        						audioTrackView.updateAreaView(playbackStatus.getTrackMenuOpen());
        						if(bouncerButtonsView != null)
        						bouncerButtonsView.updateBouncerButtons(playbackStatus.getTrackMenuOpen());
        					}
	            		}  
	            	});
					
				}
			}
			else if(type == 4)
			{
				// Area changes only refresh the menu views; on failure only the area view is
				// refreshed.
				if(success)
				{
					if(playbackStatus.getTrackMenuOpen() != -1)
					{
						if(audioTrackView != null)
						runOnUiThread(new Runnable ()
						{
							public void run()
							{
								audioTrackView.updateAreaView(playbackStatus.getTrackMenuOpen());
							}
						});
						if(bouncerButtonsView != null)
						runOnUiThread(new Runnable ()
						{
							public void run()
							{
								bouncerButtonsView.updateBouncerButtons(playbackStatus.getTrackMenuOpen());
							}
						});
					}
				}
				else if(playbackStatus.getTrackMenuOpen() != -1 && audioTrackView != null)
				{
					runOnUiThread(new Runnable ()
					{
						public void run()
						{
							audioTrackView.updateAreaView(playbackStatus.getTrackMenuOpen());
						}
					});
				}
			}
			else if(type == 5)
			{
				Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange() testCase == 5 --> ");
				// Type 5 always redraws the bitmap; the general redraw at the end skips it so it
				// is not drawn twice.
				handler.post(new BeatMenuTask(trackNum, type));
			}
			else if(type == 6)
			{ 
				// Type 6 refreshes only the area view, and only on success.
				if(success && audioTrackView != null)
				{
					runOnUiThread(new Runnable ()
					{
						public void run()
						{
							audioTrackView.updateAreaView(playbackStatus.getTrackMenuOpen());
						}
					});
				}
				 
			}
			else if(type == 7)
			{
				 if(success && playbackStatus.getTrackMenuOpen() != -1)
				 setTitleText("High-Pass-Freq: " + trackManager.getHighPass(playbackStatus.getTrackMenuOpen()) ,false);
			}
			else if(type == 8)
			{
				 if(success && playbackStatus.getTrackMenuOpen() != -1)
				 setTitleText("Low-Pass-Freq: " + trackManager.getLowPass(playbackStatus.getTrackMenuOpen()) ,false);
			}
			else if(type == 9)
			{
				 // The value is cut, not rounded, to two decimals: a gain of 0.756 becomes 75 and
				 // shows as 0.75.
				 if(success && playbackStatus.getTrackMenuOpen() != -1)
				 setTitleText("Gain: " + ((int) (trackManager.getGain(playbackStatus.getTrackMenuOpen())*100.0f)/100.0f) ,false);
			}
			else if(type == 10)
			{
				 // The pitch value is shown cut to two decimals in the same way.
				 if(success && playbackStatus.getTrackMenuOpen() != -1)
				 setTitleText("Smooth Edges: " + ((double)((int)(trackManager.getPitch(playbackStatus.getTrackMenuOpen()) * 100.0)/100.0f)) ,false);
			}
			
			
			 else if (type == 11)
	         {
	           
				 // Type 11 only restarts the playhead on success.
				 if(success)
	             {   
					 Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange() testCase == 11 --> start grey PositionAnimationPreliminary!");
					 Current = playbackStatus.peekTrackSequencerCell(trackNum, playbackStatus.getTrackSequencerIndex(trackNum));
					 runOnUiThread(new PreliminaryAnimationRunnable(trackNum, Current, index));
				 } 
				 
	         }
			
			 // After any successful change except types 0 and 5 the row bitmap is rebuilt, but
			 // only when a source bitmap exists.
			 if(success && trackBitmaps[trackNum] != null && type != 0 && type != 5)
			 handler.post(new BeatMenuTask(trackNum, type));
				 
			Log.i(TAG,"FullscreenActivity notifyOfLoopPointChange() OK"); 
			
			// Released on every path, including failed changes.
			playbackStatus.setProgressBlock(false);

     }

	
	/**
	 * A new sequencer position either restarts the playhead from it or, for -1, stops the row's
	 * playhead. With this track's menu open its step buttons move along, and a playing track
	 * (status 2) redraws its strip.
	 */
	@Override
	public void notifyOfSequenzerNowChanged(int trackNum, int current, int index)
	{
		Log.i(TAG,"FullscreenActivity notifyOfSequenzerNowChanged() "+trackNum+" "+current+" "+index);
		// current is passed as the task id, so the animation's -1 check matches this branch.
		if(current != -1)
		{ 
			runOnUiThread(new PreliminaryAnimationRunnable(trackNum, current, index));
		}
		else 
		{
			Log.i(TAG,"FullscreenActivity notifyOfSequenzerNowChanged() CLEAR ANIMATION ");
			positionOverlays[trackNum].clearAnimation();
		}
		 
		 // hasPermission is set true on each position change and reset to false by notifyOfSequenzerLED.
		 hasPermission = true;
		 // The step buttons exist only in the open track menu, so only that track updates them.
		 if(playbackStatus.getTrackMenuOpen() == trackNum)
			 runOnUiThread(new SequencerButtonRunnable(trackNum));
		
		 if(playbackStatus.getTrackStatus(trackNum) == 2)
			 sequenzerLayouts[trackNum].updateSelection();
	}

	
	/**
	 * The engine reports a sequencer cell. A full-row playhead runs only for a cell that neither
	 * exists nor is selected, outside sequencer mode and with a result other than -1; in sequencer
	 * mode the strip is redrawn instead.
	 */
	@Override
	public void notifyOfSequenzerLED(int num, boolean exists, boolean selected, int returnResult)
	{
		// Cleared before anything else, so the step-button runnable may deselect earlier buttons.
		hasPermission = false;
		
		// returnResult is passed to BeatSelectTask as its task id.
		if(!exists && !selected && playbackStatus.getGlobalMode() != 5 && returnResult != -1)
		   runOnUiThread(new BeatSelectTask(num, returnResult));
		
		if(playbackStatus.getGlobalMode() == 5)
	        sequenzerLayouts[num].updateSelection();
		
	}
	
	
	/**
	 * Count-in steps 2, 3 and 4 show 3, 2 and 1 on the track's main button and 99 shows 0. Step 5
	 * clears busy and sends the track's engine call, as a press on the main button would.
	 */
	@Override
	  public void onCountStep(int rating, int countInType)
	{
		countInTrackIndex = rating;
		countInStep = countInType;
			 runOnUiThread(new Runnable ()
			 {  
				 public void run() 
				 {
					// Both values are read from fields inside the runnable, so they hold the most
					// recent step when it runs.
					if(countInStep == 5)
					{ 
					 lastTickTime = SystemClock.uptimeMillis();
					 selectedTrack = countInTrackIndex;
					 // Busy is cleared first, since the engine call that follows depends on it.
					 playbackStatus.setBusy(false);
					 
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

	/**
	 * Cleans up after the engine deleted a track: frees its bitmaps, resets its sequencer, closes
	 * its menu if open, refreshes its row and deletes its temporary file. When every track is
	 * idle, the tempo resets and delete mode ends.
	 */
	@Override
	public void notifyOfTrackDeleted(int trackNum)
	{
		Log.i(TAG,"FullscreenActivity notifyOfTrackDeleted() "+ trackNum);

		// The runnable keeps its own track number, so a second call made before it runs does not
		// change which track gets reset.
		playbackStatus.setPageIndex(trackNum);

		 // All view changes run on the UI thread, where the runnable reads the track from the
		 // method argument.
		 runOnUiThread(new Runnable ()
		{  
			 public void run() 
			 {  
				 final int num = trackNum;

				 // Bitmaps are recycled and set to null, so setting the image below clears the row
				 // picture.
				 resetBitmaps(num);
 
				 playbackStatus.resetTrackSequencer(num);
				
			// Only the menu of the deleted track is closed; another open menu stays.
			if(playbackStatus.getTrackMenuOpen() == num)
				 animateTrackMenuClose();

				 trackImages[num].setImageBitmap(finalBitmaps[num]);
				 trackImages[num].invalidate();
					
				  buttonTexts[trackCount+num].setActivated(false);
				 deleteButtons[num].setVisibility(View.INVISIBLE);
				 // The row is redrawn from its new status.
				 notifyOfButtonChange(num);
				
				 // Only this track's temporary wave file is deleted, not the temporary database.
				 deleteTempFiles(num);

				 // With no track left the tempo is reset and the title says so; delete mode is
				 // also left, as nothing remains to delete.
				 if(playbackStatus.isAllTracksIdle())
				 {
					  Log.i(TAG,"FullscreenActivity notifyOfTrackDeleted() AllEmpty = true");
					  Log.i(TAG,"FullscreenActivity notifyOfTrackDeleted() resetTempo ");
					  trackManager.resetTempo();
					  setTitleText(getResources().getString(R.string.message_tempo_reset), false);
					  
					  if(playbackStatus.getGlobalMode() == 1)
					  {
						  Log.i(TAG, "FullscreenActivity notifyOfTrackDeleted() reset globalMode " );
						  playbackStatus.setGlobalMode(0);
                          flipButtonFunctionViews();
					  }
				 }
				 
				 Log.i(TAG,"FullscreenActivity notifyOfTrackDeleted() CLEAR ANIMATION ");
				 // Stops any running playhead on the row.
				 positionOverlays[num].clearAnimation();
			 } 
		 }); 

	}
	
	/**
	 * The engine ran short of memory while recording: the progress block is released and the
	 * selected track gets the same engine call as a second press, with a toast explaining it.
	 */
	@Override
	public void notifyOfRecordTimeOut()
	{
 			 runOnUiThread(new Runnable ()
 			 {  
 				 public void run() 
 				 {  
 					 // The track comes from the shared status, not from selectedTrack, which other
 					 // touches may have changed.
 					 int activeTrack = playbackStatus.getSelectedTrack();
 					 playbackStatus.setProgressBlock(false);
 					 lastTickTime  = SystemClock.uptimeMillis();
 					 trackManager.handleCall(activeTrack, lastTickTime);
 					 showToast("SORRY RECORDING MUST STOP NOW! DEVICE IS RUNNING OUT OF MEMORY!");
 					 
 				 }

 			 });
			
	}
	
	
	/**
	 * Called when a merge finished. On the UI thread, unless the progress block is held, the
	 * target track (mRate) is reset, the source (mNum) too unless mStop is set, and the merged
	 * file mName is loaded into the target at full volume.
	 */
	@Override
	public void notifyOfMergeComplete(boolean mLoop, String mName, int mNum, int mRate, boolean mStop)
	{
		Log.i(TAG,"FullscreenActivity notifyOfMergeComplete() " + mName);
		Log.i(TAG,"FullscreenActivity notifyOfMergeComplete() startBeat: " + mRate);
		 runOnUiThread(new Runnable ()
		 {
			 // The values are copied into fields when the runnable is created.
			 String name = mName;
			 int track = mNum;
			 int start = mRate;
			 boolean reset = !mStop;
			 
			 public void run()
			 {
			
				setTitleText(null,true);

				if(!playbackStatus.isProgressBlock())
				{
					Log.i(TAG,"FullscreenActivity FROM UI THREAD ------------------------------>  "+mRate);
					
					trackManager.resetTrack(start);
					// With mStop false the source track is reset too, so only the merged result
					// remains.
					if(reset) trackManager.resetTrack(track);
					
                    // The target starts at full volume before the merged file is loaded into it.
                    trackManager.setVolume(start, 1.0f);
                    trackManager.startNewBeat(mName, start); 
                    // The merge handler is released after the new beat starts.
                    trackManager.destroyMergeHandler();
				}

			 }

		 });
		 
		 // The block is released right after posting, not after the runnable has run.
		 playbackStatus.setProgressBlock(false);
	}

	/**
	 * Looks up the drum-pad app's package; a missing package ends in the catch and returns false.
	 * appContext must be set.
	 */
	private static boolean isDrumPadsInstalled() {
		// Return false in general
		boolean isInstalled = false;

		Log.i("FullscreenActivity", "FullscreenActivity isDrumPadsInstalled() ");

		try {
			// Try if there is a result
			PackageInfo info = FullscreenActivity.appContext.getPackageManager().getPackageInfo(
					"com.engineering.indigo.indigodrummachine",
					PackageManager.GET_META_DATA);

			Log.i("FullscreenActivity", "FullscreenActivity isDrumPadsInstalled() true");

			// A non-null info means the package exists.
			if (info != null) {
				// The app is installed
				isInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("FullscreenActivity", "FullscreenActivity isDrumPadsInstalled() Not installed");
		}

		return isInstalled;
	}

	/**
	 * backButton, playbackStatus and preferences are used here and inside the listeners, so they must
	 * exist before this runs. The drawer stays locked closed; only the back button unlocks it, and
	 * onDrawerClosed locks it again, so a swipe never opens the menu.
	 */
	public void setupDrawer() {
		// Everything below needs the layout from setContentView and backButton from
		// initUIElements().
		this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		// Locking closed means the drawer ignores swipes; only the back button's click unlocks it.
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// Register the drawer listener
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			// Reacts when the drawer starts settling: the back button is deactivated if the drawer
			// is open and activated otherwise, and in sequencer mode the sync button is hidden.
			public void onDrawerStateChanged(int newStatus) {
				/*
				 * Deactivate or activate the backbutton
				 */
				if (newStatus == DrawerLayout.STATE_SETTLING) {
					// Is the menu open
					if (drawerLayout.isDrawerOpen(navigationView)) {
						backButton.setActivated(false);
					} else {
						backButton.setActivated(true);

						// Can we handle the sequencer sync ?
						if (playbackStatus.getGlobalMode() == 5) {
							// Hide sync button
							showSequenzerSyncButton(false);
						}
					}
				}
			}

			public void onDrawerSlide(View view, float slideOffset) {
			}

			// While the drawer is open the progress block stops presses on the rows.
			public void onDrawerOpened(View view) {
				// We use the adscheduler to block the progressbars
				playbackStatus.setProgressBlock(true);
			}

			// On close the block is released, the drawer is locked again, the sync button returns
			// in sequencer mode and the pending first-use help may run.
			public void onDrawerClosed(View view) {
				// Tell the ad scheduler
				playbackStatus.setProgressBlock(false);

				// We lock the drawer
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

				// Can we handle the sequencer sync ?
				if (playbackStatus.getGlobalMode() == 5) {
					// Show sync button
					showSequenzerSyncButton(true);
				}

				// check the global help
				if (preferences.isSymbolsExtraMain()) {
					// First help
					int helpResource = R.drawable.help_2;
					// The help chain here shows the same three images as the one in
					// initUIElements(), and the last tap clears the same flag.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						helpResource = R.drawable.help_2_vertical;
					}

					// Create a helpdialog
					final HelpDialog helpDialog = new HelpDialog(appContext, helpResource);

					// Get the context layout
					final LinearLayout contentLayout = (LinearLayout) helpDialog.findViewById(R.id.dialogLayout);

					// Close on click and show the next help
					contentLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Close the help dialog
							helpDialog.close();
							handler.postDelayed(new Runnable() {
								public void run() {
									// Help 14
									int helpResource = R.drawable.help_14;
									if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
										helpResource = R.drawable.help_14_vertical;
									}

									// Create a helpdialog
									final HelpDialog helpDialog = new HelpDialog(appContext, helpResource);

									// Get the context layout
									final LinearLayout contentLayout = (LinearLayout) helpDialog
											.findViewById(R.id.dialogLayout);

									// Close on click and show the next help
									contentLayout.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// Close the help dialog
											helpDialog.close();
											handler.postDelayed(new Runnable() {
												public void run() {
													// Help 3
													int helpResource = R.drawable.help_3;
													if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
														helpResource = R.drawable.help_3_vertical;
													}

													// Create a helpdialog
													final HelpDialog helpDialog = new HelpDialog(appContext,
															helpResource);

													// Get the context layout
													final LinearLayout contentLayout = (LinearLayout) helpDialog
															.findViewById(R.id.dialogLayout);

													// Close on click
													contentLayout.setOnClickListener(new View.OnClickListener() {
														public void onClick(View v) {
															// Close the help
															// dialog
															helpDialog.close();

															// Do not show the
															// help again
															preferences.setSymbolsExtraMain(false);
														}
													});
												}
											}, 100L);
										}
									});
								}
							}, 100L);
						}
					});
				}
			}
		});

		// the navigation view
		this.navigationView = (NavigationView) this.drawerLayout.findViewById(R.id.drawer_navigation_view);

		/*
		 * The backbutton opens and closes the menu
		 */
		backButton.setOnClickListener(new View.OnClickListener() {
			// A click unlocks the drawer and then closes it when open, or opens it only when the
			// engine is not busy.
			public void onClick(View v) {
				// Unlock the drawer
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

				// Check if our menu layout is already open
				if (drawerLayout.isDrawerOpen(navigationView)) {
					// Same physical button pressed while opened.
					drawerLayout.closeDrawer(navigationView);
				} else if (!playbackStatus.isBusy()) {
					// Open the menu if the metronome is off
					drawerLayout.openDrawer(navigationView);
				}
			}
		});

		// Set the on click listeners
		RelativeLayout open_drumpads = (RelativeLayout) this.drawerLayout.findViewById(R.id.open_drumpads);
		// Each drawer entry closes the drawer before it acts.
		open_drumpads.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// And start the drum pads app
				startDrumPads();
			}
		});

		// Set the on click listeners
		RelativeLayout scissors = (RelativeLayout) this.drawerLayout.findViewById(R.id.open_mp3_cutter);
		// Import runs as a sub-activity with request code 5 and status 62, and the flag keeps
		// onStop() from tearing down the engine.
		scissors.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// Create the intent for the import activity
				Intent intent = new Intent(appContext, ActivityImport.class);

				// The pending activiy
				playbackStatus.setActivityStatus(62);

				// Yes, we want to call safely
				intentActivityStarted = true;

				// Fire an activity...
				startActivityForResult(intent, 5);
			}
		});

		// And save session
		LinearLayout save_session = (LinearLayout) this.drawerLayout.findViewById(R.id.save_session);
		// Saving goes through saveProject(), which starts its own sub-activity.
		save_session.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// Save the project
				saveProject();
			}
		});

		// And load session
		LinearLayout load_session = (LinearLayout) this.drawerLayout.findViewById(R.id.load_session);
		// When any track is not idle the user confirms first, since loading replaces the current
		// tracks.
		load_session.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);
				Log.i("FullscreenActivity", "FullscreenActivity DRAWER LOAD is pressed");

				// All tracks must be idle
				if (!playbackStatus.isAllTracksIdle()) {
					// One or more tracks are playing or recording, we must ask
					// the user
					ManagedAlertDialog quitDialog = new ManagedAlertDialog(FullscreenActivity.appContext);
					quitDialog.setTitle(getResources().getString(R.string.load_project));
					quitDialog.setMessage(getResources().getString(R.string.dialog_really_load));
					quitDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The user wants it really, so load
									// the project
									loadProject();
									dialog.dismiss();
								}
							});

					quitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					quitDialog.show();
				} else {
					// Everything is done, so we can load the project
					loadProject();
				}

				// And close the menu
				drawerLayout.closeDrawer(navigationView);
			}
		});

		// The pro button
		LinearLayout pro = (LinearLayout) this.drawerLayout.findViewById(R.id.remove_ads);
		// 0 is passed to the purchase start as the item number.
		pro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// Check the pro properties
				checkProFeatures2(0);
			}
		});

		// The review button
		LinearLayout review = (LinearLayout) this.drawerLayout.findViewById(R.id.give_stars);
		review.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// Opens the store search; if no app handles that intent the same screen opens in a
				// browser. Both paths set the flag and status 64 before starting.
				try {
					Log.i("FullscreenActivity", "FullscreenActivity search: market://search?q=PAKETNAME");

					// Yes, we want to call safely
					intentActivityStarted = true;

					// The pending activiy
					playbackStatus.setActivityStatus(64);

					// Create the intent to surf the web
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://search?q=com.fenvatec.release.beta")));
				} catch (ActivityNotFoundException anfe) {
					Log.i("FullscreenActivity", "FullscreenActivity search: http://play.google.com/store/apps/developer?id=Sample+Developer");

					// Yes, we want to call safely
					intentActivityStarted = true;

					// The pending activiy
					playbackStatus.setActivityStatus(64);

					// Create the intent to surf the web
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/developer?id=Example+Developer")));
				}
			}
		});

		// The feedback button
		LinearLayout send = (LinearLayout) this.drawerLayout.findViewById(R.id.feedback);
		// Builds a device report and sends it by e-mail from the report helper.
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// Build the report
				CrashReporter.buildDeviceReport();

				// Send the report
				CrashReporter.sendEmailReport(appContext);
			}
		});

		// The help button
		LinearLayout help = (LinearLayout) this.drawerLayout.findViewById(R.id.help);
		// Help opens in a chooser with status 66; intentActivityStarted is not set here, so
		// onStop() runs its full teardown when the browser opens.
		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// Create the intent to view the help page
				Intent intent = new Intent(Intent.ACTION_VIEW);

				// Show browser
				intent.setData(Uri.parse("http://www.studio.example/help/"));

				// The pending activiy
				playbackStatus.setActivityStatus(66);

				// create the chooser and start it
				startActivity(Intent.createChooser(intent, "Open WebHelp"));
			}
		});

		// The exit button
		LinearLayout exit_button = (LinearLayout) this.drawerLayout.findViewById(R.id.exit);
		// Ends the process at once after closing the drawer, without the normal lifecycle
		// callbacks.
		exit_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// Dump and collect unwanted memory
				System.gc();

				// stop all the running threads
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	/**
	 * Starts the drum-pad app with request code 7. With at least one active track the user chooses
	 * whether to pass the current tempo; if the app is missing the store page is offered with
	 * request code 6.
	 */
	public void startDrumPads() {
		Log.i("FullscreenActivity", "FullscreenActivity startDrumPads() is called ");

		// check if the drum pads app is installed
		boolean drumPadsInstalled = isDrumPadsInstalled();
		Log.i("FullscreenActivity", "FullscreenActivity startDrumPads() drumPadsInstalled " + drumPadsInstalled);

		// start
		if (drumPadsInstalled) {
			// The tempo is only offered when at least one track exists to take it from.
			Log.i("FullscreenActivity",
					"FullscreenActivity startDrumPads() getNumberOfExisting() "
							+ playbackStatus.countActiveTracks());
			// are there active tracks
			if (playbackStatus.countActiveTracks() >= 1) {
				// send the tempo dialog
				Log.i("FullscreenActivity", "FullscreenActivity startDrumPads() Send the Tempo Dialog ? ");

				// Ask whether to use the tempo
				ManagedAlertDialog myTempoDialog = new ManagedAlertDialog(FullscreenActivity.appContext);
				myTempoDialog
						.setTitle(getResources().getString(R.string.dialog_title_use_tempo_for_new_activity));
				myTempoDialog
						.setMessage(getResources().getString(R.string.dialog_message_use_tempo_for_new_activity));
				myTempoDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getResources().getString(R.string.dialog_button_use_tempo_for_new_activity_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								// Get a beat intent and start the activity
								Intent newTrackIntent = new Intent();
								ComponentName comp170 = new ComponentName("com.engineering.indigo.indigodrummachine", "com.engineering.indigo.indigodrummachine.ActivityMain");
								// The tempo extra is the readable audio length divided by 1000.
								Log.i("FullscreenActivity", "FullscreenActivity startDrumPads() tempo " + (playbackStatus.getReadableAudioLength() / 1000L));

								newTrackIntent.putExtra("STARTED_FROM_INDIGO_APP", true);
								newTrackIntent.putExtra("INTENT_TEMPO", (playbackStatus.getReadableAudioLength() / 1000L));
								newTrackIntent.setComponent(comp170);
								// The intent targets a fixed component in the other app's package
								// and is started as a new task.
								newTrackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								newTrackIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
								newTrackIntent.setAction(Intent.ACTION_VIEW);
								launchDrumPads(newTrackIntent);
							}
						});
				// The negative button starts the same app without the tempo extra.
				myTempoDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						getResources().getString(R.string.dialog_button_use_beat_from_beatMachine_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Get a beat intent and start the activity
								Intent newTrackIntent = new Intent();
								ComponentName comp170 = new ComponentName("com.engineering.indigo.indigodrummachine", "com.engineering.indigo.indigodrummachine.ActivityMain");
								newTrackIntent.putExtra("STARTED_FROM_INDIGO_APP", true);
								newTrackIntent.setComponent(comp170);
								newTrackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								newTrackIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
								newTrackIntent.setAction(Intent.ACTION_VIEW);
								launchDrumPads(newTrackIntent);
							}
						});

				/*
				* Show it
				*/
				myTempoDialog.show();

			} else {
				// Get a beat intent and start the activity
				Intent newTrackIntent = new Intent();
				// Without active tracks the app starts directly, without a dialog.
				ComponentName comp170 = new ComponentName("com.engineering.indigo.indigodrummachine", "com.engineering.indigo.indigodrummachine.ActivityMain");
				newTrackIntent.setComponent(comp170);
				newTrackIntent.putExtra("STARTED_FROM_INDIGO_APP", true);
				newTrackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newTrackIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
				newTrackIntent.setAction(Intent.ACTION_VIEW);
				launchDrumPads(newTrackIntent);
			}
		} else {
			// The drum pads app is not installed
			((Activity) appContext).runOnUiThread(new Runnable() {
				public void run() {
					// Ask whether to open the play store
					ManagedAlertDialog myConfirmDialog = new ManagedAlertDialog(FullscreenActivity.appContext);
					myConfirmDialog.setTitle(getResources().getString(R.string.dialog_title_open_playstore));
					myConfirmDialog.setMessage(getResources().getString(R.string.dialog_message_open_playstore));
					// The store page returns through onActivityResult() with request code 6, which
					// releases the progress block.
					myConfirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_button_open_playstore_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Close all dialogs
							dialog.dismiss();

							// The new intent to go to the play store
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.engineering.indigo.indigodrummachine"));

							// Fire the a sub-activity
							((Activity) appContext).startActivityForResult(intent, 6);
						}
					});
					myConfirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_button_use_beat_from_beatMachine_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Close all dialogs
							dialog.dismiss();
						}
					});
					myConfirmDialog.show();
				}
			});
		}
	}

	/**
	 * Status 777 is set before the start, so onPause() keeps an open track menu; the result comes
	 * back with request code 7.
	 */
	private void launchDrumPads(final Intent intent) {
		Log.i("FullscreenActivity", "FullscreenActivity startDrumPads() start drumPads...");

		// Start the activity on the UI thread
		((Activity) appContext).runOnUiThread(new Runnable() {
			public void run() {
				// The pending activiy
				playbackStatus.setActivityStatus(777);

				// Fire the a sub-activity
				((Activity) appContext).startActivityForResult(intent, 7);
			}
		});
	}

	/**
	 * Removes any existing sync button first, then builds a new one when asked, so two calls with
	 * true leave exactly one button.
	 */
	private void showSequenzerSyncButton(boolean onOrOff) {
		// Remove the button if it already exists
		Log.i("FullscreenActivity", "FullscreenActivity showSequenzerSyncButton() show " + onOrOff);

		// syncButton and bottomLayout are kept in step, so a null in either means no button is
		// shown.
		if ((syncButton == null) || (bottomLayout == null)) {
			Log.e("FullscreenActivity", "FullscreenActivity SequenzerSyncButton() View was null ");
		} else {
			Log.i("FullscreenActivity", "FullscreenActivity SequenzerSyncButton() remove Button View");
			syncButton.setVisibility(View.GONE);
			bottomLayout.removeView(syncButton);
			syncButton = null;
			((FrameLayout) findViewById(R.id.big_mother_layout)).removeView(bottomLayout);
			bottomLayout = null;
		}

		// Has we to add a new button ?
		if (onOrOff) {
			Log.i("FullscreenActivity", "FullscreenActivity showSequenzerSyncButton() show NEW Button");

			// Create a layout paramater
			FrameLayout.LayoutParams bottomRightParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);

			// Create the button layout
			bottomLayout = new RelativeLayout(appContext);
			// The button is a square of 0.7 times titleHeight. With titleHeight 100 and
			// layoutWidth 400 it is 70 px wide, with left margin 60 - 35 = 25 and top margin
			// 50, which centres it on the point 15% of layoutWidth from the left.
			int right_label_width = (int) (0.7f * titleHeight);
			// The button is placed in big_mother_layout with left and top margins computed from
			// titleHeight and layoutWidth, so firstLayout() must have run.
			bottomRightParams.gravity = Gravity.CENTER_VERTICAL;
			bottomRightParams.setMargins((int) (0.15f * layoutWidth) - (right_label_width / 2), titleHeight / 2, 0, 0);
			bottomLayout.setLayoutParams(bottomRightParams);

			// Add it to the layout
			((FrameLayout) findViewById(R.id.big_mother_layout)).addView(bottomLayout);

			// Create a layout paramater
			RelativeLayout.LayoutParams rlpLeft = new RelativeLayout.LayoutParams(right_label_width, right_label_width);
			// The text is centred inside a square container of the same size.
			rlpLeft.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlpLeft.addRule(RelativeLayout.ALIGN_BASELINE);

			syncButton = new TextView(appContext);
			syncButton.setTypeface(typefaceLight);
			syncButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			syncButton.setText(R.string.title_options_back);
			syncButton.setLayoutParams(rlpLeft);
			syncButton.setGravity(Gravity.CENTER);
			syncButton.setBackgroundResource(R.drawable.drawable_round_button_flying);
			syncButton.setActivated(false);
			// A click moves every non-empty track's sequencer index back using the track's length
			// and redraws its strip, so all sequencers restart together.
			syncButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Log.i("FullscreenActivity", "FullscreenActivity SequenzerSyncButton Click() ");

					// Sync all sequencers
					for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
						if (playbackStatus.getTrackStatus(trackIndex) != 0) {
							// Update the sequencer position
							playbackStatus.resetTrackSequencerIndex(trackIndex, trackManager.getTrackLength(trackIndex));

							// Redraw the layout
							sequenzerLayouts[trackIndex].updateSelection();
						}
					}
				}
			});

			// Add the button
			bottomLayout.addView(syncButton);
		}
	}

	/**
	 * Reuses the existing toast when there is one; if the toast is null or its view is unavailable
	 * the exception leads to a new toast.
	 */
	public void showToast(String text) {
		Log.i("FullscreenActivity", "FullscreenActivityshowToast()");

		try {
			// Throws if there is no toast yet
			toast.getView().isShown();

			// Set the new message
			toast.setText(text);

			// set position
			toast.setGravity(Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			// Create a new toast
			toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
		}

		// Really show the toast
		try {
			// Any exception from showing is ignored, for example when appContext is already gone.
			toast.show();
		} catch (Exception e) {
		}
	}

    /**
     * Lights one more of a row's six cells for each full 0.2 of the track's volume. Status 2 uses
     * red for the playhead overlay and bright blue cells; any other value uses grey and dark blue.
     */
    private void updateVolumeLights(final int itemIndex, final int isPlaying) {
        float volume;
        // The volume comes from the engine, not from the touch, so the lights show what the engine
        // holds.
        volume = trackManager.getVolume(itemIndex);

        Log.i("FullscreenActivity", "FullscreenActivity "+"updateVolumeLights() " + "is " +
                "called for track " + itemIndex + " with volume " + volume + " isPlaying " +
                    isPlaying);
        // Example in the status-2 branch: a volume of 0.5 lights cells 0 to 2, 0.95 lights five,
        // and 1.0 or more lights all six.
        if (isPlaying == 2)
            {
            positionOverlays[itemIndex].setBackgroundColor(colorFor(R.color.s_red));
            // A negative volume leaves all six cells dark.
            if (volume < 0) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            } else if (volume < 0.20f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            } else if (volume < 0.40f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            } else if (volume < 0.60f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            } else if (volume < 0.80f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            } else if (volume < 1.00f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark_dark));
            }  else if (volume >= 1.00f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_3));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_3));
            }
        } else //grey
            {
            // The other branch uses the same thresholds with darker colours.
            positionOverlays[itemIndex].setBackgroundColor(colorFor(R.color.s3_grey_8));
            if (volume < 0) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume < 0.20f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume < 0.40f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume < 0.60f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume < 0.80f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color.black1));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume < 1.00f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color.black1));
            } else if (volume >= 1.00f) {
                hintViews[itemIndex * 6 + 0].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 1].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 2].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 3].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 4].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
                hintViews[itemIndex * 6 + 5].setBackgroundColor(colorFor(R.color .s3_blue_2_dark));
            }
        }
    }

    /**
     * Below Android M the deprecated resource getter is used; from M on the compatibility helper
     * takes appContext, so it must not be null.
     */
    @SuppressLint("NewApi")
    private int colorFor(int resNb) {
        return sdkVersion < Build.VERSION_CODES.M? getResources().getColor(resNb)
            :ContextCompat.getColor(appContext, resNb);
    }


    /**
     * Returning true without adding items leaves the options menu empty.
     */
    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        Log.i("FullscreenActivity", "onCreateOptionsMenu()");
        return true;
    }

    /**
     * Starts the in-app purchase of item which. Debuggable builds and offline devices get a dialog
     * instead. Results come back through onActivityResult(), where the billing helper gets them
     * first.
     */
    @SuppressWarnings("deprecation")
    public void checkProFeatures2(final int which) {
        Log.i("FullscreenActivity", "FullscreenActivity checkProFeatures() items " + which);
        boolean isDebuggable = false;
        // The debuggable flag of this app's own package decides the first branch.
        int applicationFlags = getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;

        if (applicationFlags != 0)
            isDebuggable = true;
        if (isDebuggable) {
            Log.i("FullscreenActivity", "FullscreenActivity checkProFeatures() isDebuggable!");
            final ManagedAlertDialog alertBuilder = new ManagedAlertDialog(appContext);

            alertBuilder.setTitle("Sorry!");
            alertBuilder.setMessage("this is not posible when Debuggable!");
            alertBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            alertBuilder.setCanceledOnTouchOutside(false);
            alertBuilder.show();
        } else if (isOnline()) {
            Log.i("FullscreenActivity", "FullscreenActivity checkProFeatures() is Online!");
            // The helper is created only when none exists yet; onStop() disposes it.
            if (billingHelper == null)
                billingHelper= new PlayBillingHelper(this);

            // The licence key is prepared before the purchase starts.
            billingHelper.createLicenceKey2();

            billingHelper.startPurchase(which);
        } else {
            Log.i("FullscreenActivity", "FullscreenActivity checkProFeatures() is NOT Online!");
            //can not access internet
            final ManagedAlertDialog alertBuilder = new ManagedAlertDialog(appContext);
            alertBuilder.setTitle("Sorry!");
            alertBuilder.setMessage("There seems to be no " + "Internet Connection!");
            alertBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface
                    .OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            alertBuilder.show();
        }
    }

    /**
     * True only when an active network exists and is connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context
            .CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * True only for a connected Wi-Fi network; the ad rules use this check rather than any
     * connection.
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context
            .CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null && netInfo.isConnected()) { return true; }
        return false;
    }

    /**
     * Creates the shared themed builder on first use, cancels any tracked dialog and clears title,
     * message, items and both buttons, so the next dialog starts from an empty builder.
     */
    private void resetAlertDialogBuilder() {
        Log.i("FullscreenActivity", "FullscreenActivity resetAlertDialogBuilder()");
        if (alertBuilder == null) {
            Log.i("FullscreenActivity", "FullscreenActivity " +
                "resetAlertDialogBuilder() alertDialogBuilder was null");
            alertBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar));
        }

        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog.dismiss();
            alertDialog = null;
            Log.i("FullscreenActivity", "FullscreenActivity " +
                "resetAlertDialogBuilder() listdialog was shown");
        }

        // The cleared values include both buttons, so a later dialog cannot fire an earlier
        // dialog's handler.
        alertBuilder.setTitle(null).
            setMessage(null).
            setItems(null, null).
            setNegativeButton(null, null).
            setPositiveButton(null, null).
            setCancelable(true);
        Log.i("FullscreenActivity", "FullscreenActivity resetAlertDialogBuilder() END");
    }

    /**
     * Recycles both bitmaps of one track and clears the references, so later code sees null rather
     * than a recycled bitmap.
     */
    private void resetBitmaps(int itemNumber) {
        Log.i("FullscreenActivity", "FullscreenActivity resetBitmaps() " + itemNumber);
        if (trackBitmaps[itemNumber] != null)
            trackBitmaps[itemNumber].recycle();
        if (finalBitmaps[itemNumber] != null)
            finalBitmaps[itemNumber].recycle();

        trackBitmaps[itemNumber] = null;
        finalBitmaps[itemNumber] = null;
    }

    //ADS-----------------------------------------------------------------------------------------

    private void loadInterstitialAd2() {
        // Picks one of the two interstitial networks at random and loads from it; adChoice keeps
        // the choice for showInterstitialAd2().
        Log.i("FullscreenActivity", "FullscreenActivity loadInterstitialAd() ... ");
        adChoice = java.lang.Math.abs(new java.util.Random().nextInt());
        // Parity decides the network: 7 loads MoPub, 8 loads AdMob.
        if ((adChoice % 2) == 0)
            loadAdMobInterstitialAd2();
        else
            loadMoPubInterstitialAd2();
    }

    private void showInterstitialAd2(final boolean isFromPlayCount) {
        Log.i("FullscreenActivity", "FullscreenActivity showInterstitialAd() ... ");
        // Shows from the network picked by the last load.
        if ((adChoice % 2) == 0)
            showAdMobInterstitialAd2(isFromPlayCount);
        else
            showMoPubInterstitialAd2(isFromPlayCount);
    }

    private void showBannerAd2() {
        Log.i("FullscreenActivity", "FullscreenActivity showBannerAd() ... ");
        final Random randomGenerator = new Random();
        // Banners always come from AdMob; the random generator is not used.
        showAdMobBannerAd2();
    }

    /**
     * With Wi-Fi connected an AdMob interstitial controller is created; otherwise no ad loads and
     * the sequencer mode is entered at once.
     */
    private void loadAdMobInterstitialAd2() {
        Log.i("FullscreenActivity", "FullscreenActivity loadAdMobInterstitialAd() ... ");
        ConnectivityManager connectionManager =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo.isConnected()) interstitialAdController = new InterstitialAdController();
        else {
            playbackStatus.setGlobalMode(5);
            flipButtonFunctionViews();
        }
    }

    /**
     * With Wi-Fi, the unlock minute is stored, the controller shows its ad if ready, and a call
     * from the sequencer switches to mode 5. Without Wi-Fi nothing happens.
     */
    private void showAdMobInterstitialAd2(boolean isFromPlayCount) {
        Log.i("FullscreenActivity", "FullscreenActivity showAdMobInterstitialAd() ... ");
        ConnectivityManager connectionManager =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo.isConnected()) {
            // This flag and the minute below start the five-minute unlock that beatsClickListener
            // checks.
            preferences.setWatchedAdForSeq(true);
            long currentMin = System.currentTimeMillis() / (60 * 1000);
            //set as int of current minute
            preferences.setAdForSeqWatchedDate((int) currentMin);
            // Minutes since the epoch are cast to int above; this check only logs when the count
            // no longer fits.
            if (currentMin > Integer.MAX_VALUE) {
                Log.e("FullscreenActivity", "FullscreenActivity" +
                    " showAdMobInterstitialAd() ...currentMin " + currentMin);
                Log.e("FullscreenActivity", "FullscreenActivity" +
                    " showAdMobInterstitialAd() ...Integer.MAX_VALUE " + Integer.MAX_VALUE);
            }

            if (interstitialAdController != null) interstitialAdController.showIfReady(true);

            // Only a call from the sequencer offer switches the mode.
            if (isFromPlayCount) { playbackStatus.setGlobalMode(5); flipButtonFunctionViews(); }
        }
    }

    /**
     * Shows the AdMob banner in the track menu 250 ms later, unless an ad was clicked in the last
     * ten days.
     */
    private void showAdMobBannerAd2() {
        Log.i("FullscreenActivity", "FullscreenActivity Runnable" + " showAdMobBannerAd()");
        if (!preferences.isAdWasClickedOnce()) {
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Log.i("FullscreenActivity", "FullscreenActivity Runnable" +
                                " initAdView()");
                            // The banner view may be missing from the current layout, so the null
                            // check skips the whole setup.
                            bannerAd = (AdView) findViewById(R.id.adViewLayout);
                            if (bannerAd != null) {
                                bannerAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        Log.e("FullscreenActivity", "onAdClosed");
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        Log.e("FullscreenActivity", "FullscreenActivity" +
                                            " onAdFailedToLoad: ");
                                    }

                                    @Override
                                    public void onAdLeftApplication() {
                                        Log.i("FullscreenActivity", "FullscreenActivity" +
                                            " BannerAd onAdLeftApplication()  show() ");
                                        // The first click that leaves the app stores the current
                                        // day number; initChildren() clears the click flag ten
                                        // days later.
                                        if (!preferences.isAdWasClickedOnce()) {
                                            preferences.setAdWasClickedOnce(true);
                                            //set as int of current day
                                            int dateNow = (int) (System.currentTimeMillis() / (60 * 60 * 24 * 1000));
                                            preferences.setAdWasClickedDate(dateNow);
                                            Log.i(
                                                "FullscreenActivity", "FullscreenActivity" +
                                                    " BannerAd onAdLeftApplication()  dateNow " +
                                                    dateNow);
                                        }
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        Log.d("FullscreenActivity", "onAdOpened");
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        Log.d("FullscreenActivity", "onAdLoaded");
                                        // The banner becomes visible only once an ad has loaded.
                                        bannerAd.setVisibility(View.VISIBLE);
                                    }
                                });

                                adRequest = new AdRequest.Builder()
                                    .setAdSize(AdRequest.AD_SIZE_BANNER)
                                    .addTestDevice(
                                        "7D9AEDDE87B8534ED43E2F3EF9979F23")
                                    .addTestDevice(
                                        "3B24A61C17CC1315B4B8C806F5DFEDBE")
                                    .addTestDevice(
                                        "C155B5DD43E01915AF051151A89EC6A5")
                                    .build();
                                bannerAd.a(adRequest);
                            }
                        }
                    });
                }
            }, 250);
        }
    }

	/**
	 * Creates a new MoPub interstitial with this activity as listener and starts loading it; a
	 * previous instance is only destroyed by the paths that check it.
	 */
	private void loadMoPubInterstitialAd2() {
		Log.i("FullscreenActivity", "FullscreenActivity loadMoPubInterstitialAd() ");
		Log.i("FullscreenActivity", "FullscreenActivity loadMoPubInterstitialAd() MoPub interstitial.load()...  ");	
		interstitialAd = new MoPubInterstitial(this, "5e2471d62e804939909c6a25e4587e54");
		interstitialAd.setInterstitialAdListener(this);
		interstitialAd.load();
	}

	/**
	 * When called from the sequencer offer, the unlock is recorded and mode 5 entered first,
	 * whether or not the ad is ready. If it is not ready, isPaused makes onInterstitialLoaded()
	 * show it later.
	 */
	private void showMoPubInterstitialAd2(boolean stateChangeSequencer) {
		Log.i("FullscreenActivity", "FullscreenActivity showMoPubInterstitialAd() ... stateChangeSequencer "+stateChangeSequencer);
		if(stateChangeSequencer){
			preferences.setWatchedAdForSeq(true);
			long timestamp = System.currentTimeMillis() / 1000 / 60;
			preferences.setAdForSeqWatchedDate((int) timestamp);
			playbackStatus.setGlobalMode(5);
			this.flipButtonFunctionViews();
		}
		if(interstitialAd != null && interstitialAd.isReady()) {
			Log.i("FullscreenActivity", "FullscreenActivity showMoPubInterstitialAd() show() ");
			isPaused = false;
			interstitialAd.show();
		} else {
			Log.e("FullscreenActivity", "FullscreenActivity showMoPubInterstitialAd() show() but was not ready!!! ");
			isPaused = true;
		}
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
		Log.i("FullscreenActivity", "FullscreenActivity loadMoPubInterstitialAd() MoPub onInterstitialLoaded OK  ");
		// Shows the ad only when an earlier show request is pending and the loaded ad is ready.
		if(isPaused && (interstitialAd != null) && interstitialAd.isReady()) {
			Log.i("FullscreenActivity", "FullscreenActivity showMoPubInterstitialAd() show() ");
			isPaused = false;
			interstitialAd.show();
		}
	}

	/**
	 * A failed load is only logged; a pending show request stays until the next load.
	 */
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
	 * Moves a row's playhead from its current loop position to the right edge over the time left
	 * in the loop. It runs only for a task id other than -1 and a track in status 2 or 5.
	 */
	class PreliminaryAnimationRunnable implements Runnable {
		int nr, startPos;
		int taskId;

		/**
		 * Argument order is track, task id, start position; callers pass the sequencer cell as the
		 * task id.
		 */
		PreliminaryAnimationRunnable(int noStream, int taskId, int startPositionTrack) {this.nr = noStream; this.taskId = taskId; this.startPos = startPositionTrack;}
		public void run() {
			Log.i("FullscreenActivity", "FullscreenActivity positionAnimationPreliminary() nr: "+ nr);
			if(taskId!=-1 && (playbackStatus.getTrackStatus(nr) == 2 || playbackStatus.getTrackStatus(nr) == 5)) {
				// A running playhead is reset first, so the new one starts from the new position.
				if (animatingTracks[nr]==true && positionOverlays[nr].getAnimation() != null) {
					try {
						positionOverlays[nr].getAnimation().reset();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("FullscreenActivity", "FullscreenActivity "+nr+" ERROR positionOverlayArray[nr].getAnimation().cancel(); failed with Exception !");
					}
				}
				animatingTracks[nr] = true;

				// Positions are measured within the loop: with loop left 100, right 500 and start
				// 200 the loop is 400 long and the start is 100 into it.
				int streamLoopBlockCount = trackManager.getLoopRight(nr) - trackManager.getLoopLeft(nr);
				int relativeStartPosition = startPos - trackManager.getLoopLeft(nr);
				// Share of the loop still ahead: (400 - 100) / 400 = 0.75 in that example.
				float relativePosition = (float)(streamLoopBlockCount-relativeStartPosition)/streamLoopBlockCount;

	 	    	// A start left of the loop start is only logged, and no animation starts.
	 	    	if(relativeStartPosition>=0) {
				 	// The duration is that share of the track length: 0.75 of a 4000 ms track
				 	// gives 3000 ms.
				 	final int animationDuration = (int) Math.abs(trackManager.getTrackLength(nr)*relativePosition);

					// The playhead starts at 1 - 0.75 = 0.25 of the parent width and moves to 1.0,
					// horizontally only, at constant speed.
					TranslateAnimation animLoopPoint = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1-relativePosition, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
					animLoopPoint.setInterpolator(new LinearInterpolator());
					animLoopPoint.setDuration(animationDuration);
					positionOverlays[nr].setAlpha(255);
					positionOverlays[nr].startAnimation(animLoopPoint);
				} else {
					Log.e("FullscreenActivity", "FullscreenActivity ERROR positionAnimationPreliminary() startPos: "+relativeStartPosition);
				}
			}
		}
	}

/**
 * Sweeps a row's playhead across the full row width over one track length, for tracks in status 2,
 * 5 or 6.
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
		if(playbackStatus.getTrackStatus(noStream) == 2 || playbackStatus.getTrackStatus(noStream) == 5 || playbackStatus.getTrackStatus(noStream) == 6) {
			animatingTracks[noStream] = true;

			// The sweep distance is the parent's current width, so the row must already be laid
			// out.
			float tX = ((View) positionOverlays[noStream].getParent()).getWidth();

			TranslateAnimation animLoopPoint = new TranslateAnimation(0f, tX, 0f, 0f);

	    	if(noStream!=-1) {
				// One full sweep lasts exactly one track length, at constant speed.
				animLoopPoint.setDuration(trackManager.getTrackLength(noStream));
				animLoopPoint.setInterpolator(new LinearInterpolator());
				positionOverlays[noStream].setX(0);
				positionOverlays[noStream].setAlpha(255);
				positionOverlays[noStream].startAnimation(animLoopPoint);
			}
		}
	}
}

	/**
	 * Selects the current sequencer step button of the open track menu and, unless hasPermission
	 * is set, deselects the previous one, or all of them while muted.
	 */
	class SequencerButtonRunnable implements Runnable {
		int noSequenz;

		SequencerButtonRunnable(int noSequenz) {
			this.noSequenz = noSequenz;
		}
		public void run() {
			int countSequenzerButtons = playbackStatus.getTrackSequencerButtonCount(noSequenz);
			int newSequenzerIndex = playbackStatus.getTrackSequencerIndex(noSequenz);
			if(textSequenzerArray!=null) {
				Log.i("FullscreenActivity", "FullscreenActivity seq " + newSequenzerIndex + " setSelected TRUE");
				// The current step is selected first, before any deselecting below.
				textSequenzerArray[newSequenzerIndex].setSelected(true);
				if(hasPermission==false) {
					if(isMuted==false ) {
						// The previous step wraps around: with 8 buttons and current index 0,
						// button 7 is deselected.
						int formerSequenzerIndex = newSequenzerIndex - 1;
						if (formerSequenzerIndex == -1) {
							formerSequenzerIndex = countSequenzerButtons -1;
						}
						Log.i("FullscreenActivity", "FullscreenActivity seq " + formerSequenzerIndex + " setSelected FALSE");
						textSequenzerArray[formerSequenzerIndex].setSelected(false);;
					} else {
						Log.i("FullscreenActivity", "FullscreenActivity RunnableWithParameterSequenzer() updateAllSequenzerButtons: " + isMuted);
						// While muted every button is deselected, including the one just selected.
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
 * Adapter for the beat list. Each row shows name, date and day colour; a tap loads the beat into
 * the active track, a long press opens options (delete, rename, share, lock), and the load button
 * loads and closes the list.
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
		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.layout_list_item_beats, parent, false);
		TextView beatName = (TextView) rowView.findViewById(R.id.name);
		beatName.setText(beatnames[thisPosition]);
		// Positions are kept as view tags so the click handlers read the row they belong to.
		beatName.setTag(Integer.valueOf(thisPosition));
		beatName.setTypeface(typefaceRegular);
		applyBeatColor(rowView, thisPosition);
		
		rowView.setTag(Integer.valueOf(thisPosition));
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				int position = (Integer)v.getTag();
				Log.i("FullscreenActivity", "FullscreenActivity beatList.onItemClick() position "+position);
				// A tap marks the row, remembers its position and loads the beat at once.
				beatListView.setItemChecked(position, true);
				activeVolumeTrack = position;
				Log.i("FullscreenActivity", "FullscreenActivity beatList.onItemClick() actualPosition "+ activeVolumeTrack);
				onBeatSelect(position);
			}
		});
		
		rowView.setOnLongClickListener(new View.OnLongClickListener() {
				public ManagedAlertDialog dialog;

                public boolean onLongClick(View v) {
        		// The long-pressed position becomes the current beat, and tempFile is set to its
        		// file for the delete and rename actions.
        		activeVolumeTrack = (Integer)v.getTag();
    			Log.i("FullscreenActivity", "FullscreenActivity onBeatLongClick() actualPosition "+ activeVolumeTrack);
				final String beatName = fileNameList[activeVolumeTrack];
				String filePathBeatName = FullscreenActivity.beatsDirectory+beatName;
				tempFile = new File(filePathBeatName);
				
				// The options dialog is shown before its content is set, then each option is
				// looked up inside that content.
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
						final String beatName = fileNameList[activeVolumeTrack];
						ManagedAlertDialog deleteDialog = new ManagedAlertDialog(context);
						deleteDialog.setTitle(getResources().getString(R.string.really_delete));
						deleteDialog.setMessage(getResources().getString(R.string.delete_file)+ beatName + "?");
						deleteDialog.setCancelable(true);
						deleteDialog.setCanceledOnTouchOutside(true);
						deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Deletes the file set on long press; on success the list is
								// rebuilt at the same scroll position.
								boolean result = tempFile.delete();
								Log.i("FullscreenActivity",  "FullscreenActivity beatList.onClick() deleteBeat --> ");
								if (result) {
						        	Log.i("FullscreenActivity",  "FullscreenActivity beatList.onClick() deleteBeat --> OK");
									beatListPosition = beatListView.getFirstVisiblePosition();
									initBeatMenu(playbackStatus.getActiveTrackIndex0_15());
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
				String oldFileName = FileNameUtils.cutFileEnding(fileNameList[activeVolumeTrack]);
				// The options dialog closes before the rename dialog opens on the shared builder.
				rename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						renameBeat(activeVolumeTrack);
					}
				});

				FrameLayout share = (FrameLayout)dialog.findViewById(R.id.share);
				TextView sharetext = (TextView)dialog.findViewById(R.id.sharetext);
				sharetext.setTypeface(typefaceLight);
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("FullscreenActivity", "FullscreenActivity share()");
						String fileName = fileNameList[activeVolumeTrack];
						beatListView.setItemChecked(activeVolumeTrack, true);
						// Hands the file name to the share handler on its own thread.
						new SaveAndShareBeatHandler(context, 5, fileName).start();
					}
				});

				FrameLayout lock = (FrameLayout)dialog.findViewById(R.id.lock);
				TextView locktext = (TextView)dialog.findViewById(R.id.locktext);
				locktext.setTypeface(typefaceLight);
				// The lock option only shows a toast.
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
				beatListView.setItemChecked(activeVolumeTrack, true);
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
				// The beat loads only when this row is not already the current one, so pressing
				// load on the tapped row does not load it twice. The list closes 250 ms later
				// either way.
				if(activeVolumeTrack != position2) {
					Log.i("FullscreenActivity", "FullscreenActivity loadButton--> START onBeatSelect()");
					Log.i("FullscreenActivity", "FullscreenActivity loadButton--> START onBeatSelect() actualPosition "+ activeVolumeTrack);
					Log.i("FullscreenActivity", "FullscreenActivity loadButton--> START onBeatSelect() position "+ position2);
					beatListView.setItemChecked(position2, true);
					activeVolumeTrack = position2;
					onBeatSelect(position2);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						animateBeatMenuClose();
					}}, 250);
			}
		});		
		return rowView;
	}
}

/**
 * Rebuilds the displayed bitmap of one track from its source: stretched for the bounce factor,
 * then for the loop area, then marked with the loop points, and shown in the row. The work runs on
 * the UI thread whichever thread posts it.
 */
class BeatMenuTask implements Runnable {
	int n;
	int taskId;

	BeatMenuTask(int no, int taskId) {
		this.n = no;
		this.taskId = taskId;
	}
	
	public void run() {
		FullscreenActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			Log.i("FullscreenActivity", "FullscreenActivity Runnable RunnableUpdateFinalStreamDisplayAll() .run **** ***** * *** ***** * ***** "+n);

			// Nothing happens without a source bitmap or when the engine has no such track.
			if (trackBitmaps[n] != null && trackManager.hasTrack(n)) {

				// if stream has original, start calculating
				if (trackBitmaps[n] != null) {
					Log.i("FullscreenActivity", "FullscreenActivity Runnable update Original Bitmap " + n);
					// With a track menu open, its own waveform view is refreshed from the source
					// bitmap too.
					if (audioTrackView != null) {
						audioTrackView.updateOriginalBitmap(n);
					}
				}

				// The source width sets the target width; a width of 0 falls back to canvasWidth.
				int menuCanvasWidth = trackBitmaps[n].getWidth();
				if(menuCanvasWidth==0) {
					Log.e("FullscreenActivity", "FullscreenActivity Runnable menuCanvasWidth == 0");
					menuCanvasWidth = FullscreenActivity.canvasWidth;
				}

				// finalBitmaps starts as the source itself and is replaced by each step below.
				finalBitmaps[n] = trackBitmaps[n];
				int trackProgress = trackManager.getBounceFactor(n);

					Log.i("FullscreenActivity", "FullscreenActivity Runnable Stretch Bitmap for Bouncer " + trackProgress);

				finalBitmaps[n] = BitmapOperations.stretchByBounce(finalBitmaps[n], trackProgress, menuCanvasWidth, normalButtonHeight);

				int thisLoopPointInBlocks = trackManager.getAreaLeft(n);
				int loopSegmentCount = trackManager.getAreaRight(n);
				int originalDrawnBpm = trackManager.getBounceLength(n);
				// The stretch factor is the bounce length over the right area bound: 400 and 200
				// give 2.0.
				double faktor = (double)originalDrawnBpm / (double)loopSegmentCount;
					Log.i("FullscreenActivity", "FullscreenActivity Runnable Stretch Bitmap stretchFaktor "+ faktor);

					Log.i("FullscreenActivity", "FullscreenActivity Runnable Stretch Bitmap playRate should be "+(int) (trackManager.getPlaybackRate(n)/faktor));
				finalBitmaps[n] = BitmapOperations.stretchByFactor(finalBitmaps[n], faktor, menuCanvasWidth, normalButtonHeight);

				final long thisStreamLength = trackManager.getTrackLength(n);
 				final long timing = playbackStatus.getTrackTiming(n);

				// The timing handle is moved with the same width and height used for the bitmap,
				// so it lines up with the drawn loop points.
				moveButtons[n].updateHandlePosition(menuCanvasWidth, normalButtonHeight, (int)timing,(int)thisStreamLength);
					Log.i("FullscreenActivity", "FullscreenActivity Runnable Update Bitmap with TimingPosition timing "+timing);
				finalBitmaps[n] = BitmapOperations.drawLoopPoints(finalBitmaps[n], thisStreamLength, timing, menuCanvasWidth, normalButtonHeight);

				// The row keeps its old image when the last step returns null.
				if (finalBitmaps[n] == null) {
					Log.e("FullscreenActivity", "FullscreenActivity Runnable ERROR bitmapFinal[no] == null");
				} else {
					trackImages[n].setImageBitmap(finalBitmaps[n]);
					trackImages[n].invalidate();
				}

			}
		}
		});
	}
}
}
