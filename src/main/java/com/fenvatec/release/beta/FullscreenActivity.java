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
import unnamed.ActionBarHelper;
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

@SuppressLint("ResourceAsColor")
@TargetApi(16)
public class FullscreenActivity extends BaseActivity implements PlaybackListener, MoPubInterstitial.InterstitialAdListener, PlayerCallbacks, MergeListener, OnLayoutListener, AllButtonsListener {

    public static Context appContext;
    public static Bitmap[] trackBitmaps;
    public static Bitmap[] previewBitmaps;
    public static int canvasWidth;
    public static Typeface typefaceRegular;
    public static Typeface typefaceBold;
    public static Typeface typefaceLight;
    public static AlarmManager alarmManager;
    public static int globalState;
    /**
     * This is read by array sizes and loops across the class, so it must be set before any
     * instance is created.
     */
    public static int trackCount = 6;
    /**
     * Both paths are fixed when the class loads and end with a separator, so a file name can be
     * appended directly.
     */
    public static final String beatsPath = Environment.getExternalStorageDirectory() + File.separator + "Beats" + File.separator;
    public static final String soundsPath = Environment.getExternalStorageDirectory() + File.separator + "Sounds"
            + File.separator;
    public static String currentFileName = null;
    public static boolean initialized = false;

    private final int adTimeoutMs = 12000;
    private LinearLayout[] rowLayouts;
    protected ActionBarHelper actionController;
    protected RelativeLayout overlayLayout;
    protected boolean menuOpen;
    private TextView[] buttonViews;
    private MoPubInterstitial interstitialAd;
    private InterstitialAdController adController;
    private LoopEngine trackManager;
    private PlaybackStatus adScheduler;
    protected int dragSourceTrack;
    protected int actionBarHeight;
    private Handler handler;
    private Runnable redrawTask;
    private long lastTickTime;
    private DrawerLayout drawerLayout;
    private TextView[] buttonTexts;
    private long[] lastChangeTimes;
    private UserStatus preferences;
    private NavigationView navigationView;
    ViewTreeObserver layoutObserver;
    PendingIntent pendingIntent;
    String currentBeatTitle = ".db3";
    /**
     * -1 means no track is selected.
     */
    private int selectedTrack = -1;
    private long endTime = 0L;
    /**
     * These arrays are sized from trackCount when the activity is built. Changing trackCount
     * afterwards does not resize them.
     */
    private TextView[] recordButtons = new TextView[trackCount];
    private ViewMoveTrackPosition[] moveButtons = new ViewMoveTrackPosition[trackCount];
    private int pendingTrack = 0;
    File tempFile = null;
    private int pressedIndex = 6;
    /**
     * A factor of 150 makes the ease-out very steep: nearly all of the scale change happens at the
     * start.
     */
    DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(150.0F);
    OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2.0F);
    private double scaleFactorX = 1.0;
    private double endPosition = 1.0;
    private LinearLayout[] columnLayouts = new LinearLayout[trackCount];
    private int activeVolumeTrack = -1;
    private final int maxTrackCount = 2000;
    private final int clickDelayMs = 250;
    private final int displayWidth = 50;
    private final int fifthOffset = 10;
    private final int minSelectionSize = 2;
    private final int seventhOffset = 1500;
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
// assume no selection
            selectedTrack = -1;
            for (int i = 0; i < trackCount; i++) {
                // Delete views have ids 10000 + track. Any other id leaves selectedTrack at -1,
                // and nothing is reset.
                if (v.getId() == (i + 10000)) {
                    selectedTrack = i;
                }
            }
            Log.i("FullscreenActivity", "FullscreenActivity globalDeleteClickListener Track: " + selectedTrack);
            // A track is only reset in neither status 0 nor 1, with the metronome off and no merge
            // running on it.
            if (selectedTrack != -1 && adScheduler.getTrackStatus(selectedTrack) != 1 && !adScheduler.isMetronomeOn() && adScheduler.getTrackStatus(selectedTrack) != 0 && !adScheduler.isTrackMergeProgress(selectedTrack)) {
                trackManager.resetTrack(selectedTrack);
            }
        }
    };
    private View.OnTouchListener mainTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if ((event.getAction() == MotionEvent.ACTION_POINTER_DOWN) || (event.getAction() == MotionEvent.ACTION_DOWN)) {
                Log.i("FullscreenActivity", "FullscreenActivity menuClickListener ACTION_DOWN()");
                Log.i("FullscreenActivity", "FullscreenActivity menuClickListener onClick()");
                if (!adScheduler.isProgressBlock()) {
                    // While a track menu is open, any press first closes it instead of acting on a
                    // track.
                    if (adScheduler.getTrackMenuOpen() != -1) {
                        Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_PRESSED: CASE 1");
                        animateTrackMenuClose2();
                    } else {
                        for (int i = 0; i < trackCount; i++) {
                            // These views sit in the second half of buttonTexts, at trackCount +
                            // i. If no id matches, selectedTrack keeps its previous value.
                            if (buttonTexts[trackCount + i].getId() == v.getId()) {
                                selectedTrack = i;
                            }
                        }
                        if (adScheduler.getTrackStatus(selectedTrack) == 0) {
                            if (adScheduler.getTrackLoopIndex() == -1 && !adScheduler.isMetronomeOn() && adScheduler.getTrackStatus(selectedTrack) != 1) {
                                animateBeatMenuOpen2(true);
                            }
                        } else {
                            if (adScheduler.getTrackLoopIndex() == -1 && !adScheduler.isMetronomeOn() && adScheduler.getTrackStatus(selectedTrack) != 1) {
                                adScheduler.setTrackLoopIndex(selectedTrack);
                                animateTrackMenuOpen2(selectedTrack);
                            }
                        }
                    }
                }
            }
            // Returning false lets the touch go on to the view's other handlers.
            return false;
        }
    };
    private View.OnTouchListener middleAreaTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // Middle-area views have ids 14000 + track. The index is taken from every event, not
            // only from presses.
            selectedTrack = v.getId() - 14000;
            Log.i("FullscreenActivity", "FullscreenActivity Middle Area ----------------> ACTION_DOWN" + selectedTrack);
            if (((action == MotionEvent.ACTION_POINTER_DOWN) || (action == MotionEvent.ACTION_DOWN)) && !adScheduler.isProgressBlock()) {
                lastTickTime = SystemClock.uptimeMillis();
                trackManager.handleCall(selectedTrack, lastTickTime);
            }
            return false;
        }
    };
    private View.OnTouchListener mainButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // The view id is used directly as the track index into buttonTexts and
            // lastChangeTimes, so these views must have ids 0 to trackCount - 1.
            selectedTrack = v.getId();
            if ((action == MotionEvent.ACTION_POINTER_DOWN) || (action == MotionEvent.ACTION_DOWN)) {
                buttonTexts[selectedTrack].setPressed(true);
                buttonTexts[selectedTrack].setTextColor(colorFor(R.color.black1));
                lastTickTime = SystemClock.uptimeMillis();
                // The press time is stamped before the progress-block check, so the long-press
                // test on release works even when the press itself was ignored.
                lastChangeTimes[selectedTrack] = lastTickTime;
                if (!adScheduler.isProgressBlock()) {
                    Log.i("FullscreenActivity", "FullscreenActivity----------------> ACTION_DOWN" + selectedTrack);
                    if (adScheduler.getTrackStatus(selectedTrack) == 0 && !adScheduler.isMetronomeOn()) {
                        buttonTexts[selectedTrack].setText(R.string.recording);
                        buttonTexts[selectedTrack].setHovered(true);
                    }
                    trackManager.handleCall(selectedTrack, lastTickTime);
                }
            }
            if ((action == MotionEvent.ACTION_POINTER_UP) || (action == MotionEvent.ACTION_UP)) {
                buttonTexts[selectedTrack].setPressed(false);
                if (adScheduler.getTrackStatus(selectedTrack) == 1) {
                    long longTapTest = (SystemClock.uptimeMillis() - lastChangeTimes[selectedTrack]);
                    // If the track is in status 1 and was held longer than the system long-press
                    // timeout, the release sends a second handleCall. A short tap sends only the
                    // one from the press.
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
            // Returning true consumes the down event, which is needed for this view to receive the
            // matching UP and CANCEL.
            return true;
        }
    };
    /***************************************************************/
// ON TOUCH LISTENER FOR VOLUME DIFFERENCES
    private View.OnTouchListener onTouchListener4 = new View.OnTouchListener() {
        private HashMap<Number, Number> pointerSliders = new HashMap<Number, Number>();
        private int pointerId;
        private HashMap<Number, Number> pointerVolumes = new HashMap<Number, Number>();
        float volume;
        private boolean busy;
        private float currentX;
        private float startX;
        private float lastX;
        private int sliderIndex = -1;

        // Slider views are numbered from 100 on, six per track; each one maps to a fixed start volume
        private float volumeForViewId(int viewId) {
            // The loop walks six ids per track, so after it runs, sliderIndex is the track and
            // remaining is the slot. For example, id 115 gives 15, then 9, then 3, so track 2 and
            // slot 3. If no slot matches, target stays 1.0 and sliderIndex ends at trackCount - 1.
            int remaining = viewId - 100;
            float target = 1.0F;
            boolean found = false;
            for (int i = 0; i < trackCount; i++) {
                sliderIndex = i;
                if (remaining == 0) {
                    // The six start volumes are the midpoints of six equal steps, (2k+1)/12: 1/12,
                    // 3/12, 5/12, 7/12, 9/12 and 11/12.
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
            return (target);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // This flag makes the handler non-reentrant. Every return after it is set must clear
            // it again, or every later touch is swallowed.
            if (busy) {
                return true;
            } else {
                busy = true;
                int action = event.getAction();
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                pointerId = event.getPointerId(pointerIndex);
                switch (action) {
                    case MotionEvent.ACTION_MOVE: {
                        if (pointerIndex >= event.getPointerCount()) {
                            busy = false;
                            return true;
                        }
                        currentX = event.getX(pointerIndex);
                        float l = 0;
                        l += Math.abs(currentX - startX);
                        lastX = currentX;
                        // A move only counts once the finger has travelled more than 10 px from
                        // where it went down. Smaller moves return false, so the event is not
                        // consumed.
                        if (l > 10) {
                            if (pointerVolumes.containsKey(pointerId)) {
                                float k = (Float) pointerVolumes.get(pointerId);
                                Log.i("FullscreenActivity", "FullscreenActivity  " + "ACTION_MOVE --> currentX " + currentX + " widthOfVolumeSlider " + canvasWidth);
                                // The new volume is the slot's start volume plus the finger's x as
                                // a fraction of the canvas width. For example, start 0.25 with x =
                                // 300 on a 1000 px canvas gives 0.55.
                                volume = k + (currentX / canvasWidth);
                                int sliderNumber = (Integer) pointerSliders.get(pointerId);
                                updateVolumeLights2(sliderNumber, adScheduler.getTrackStatus(sliderNumber));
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
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN: {
                        if (pointerIndex >= event.getPointerCount()) {
                            busy = false;
                            return true;
                        }
                        lastX = event.getX(pointerIndex);
                        float volume = volumeForViewId(view.getId());
                        // Both maps are keyed by pointer id, so each finger on a multi-touch
                        // gesture keeps its own start volume and track.
                        pointerVolumes.put(pointerId, volume);
                        pointerSliders.put(pointerId, sliderIndex);
                        startX = lastX;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP: {
                        pointerSliders.remove(pointerId);
                        pointerVolumes.remove(pointerId);
                        break;
                    }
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
            // The shadow is drawn from the whole row, not the pressed button. The source index
            // travels in dragSourceTrack rather than in the drag's local state.
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(dragSource);
            dragSource.startDrag(null, myShadow, null, 0);
            return true;
        }
    };
    View.OnDragListener dragListener = new View.OnDragListener() {
        boolean[] highlighted = new boolean[trackCount];

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    Log.d("FullscreenActivity", "FullscreenActivity Action is DragEvent.ACTION_DRAG_STARTED");
                    // The periodic redraw is paused for the whole drag and re-posted 3 s after it
                    // ends.
                    handler.removeCallbacks(redrawTask);
                    break;
                }
                case DragEvent.ACTION_DRAG_ENTERED: {
                    View dragTargetLayout = null;
                    for (int i = 0; i < trackCount; i++) {
                        if (buttonViews[i].getId() == v.getId()) {
                            dragTargetLayout = rowLayouts[i];
                            // actionBarHeight holds the index of the row last entered during a
                            // drag. The drop handler uses it as the target track.
                            actionBarHeight = i;
                        }
                    }
                    // Entries are set here and never cleared. Every row entered during any drag is
                    // therefore scaled back to 1 on each enter and drop, which is harmless for
                    // rows already at 1.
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
                case DragEvent.ACTION_DROP: {
                    Log.d("FullscreenActivity", "FullscreenActivity Action is DragEvent.ACTION_DROP");
                    for (int i = 0; i < trackCount; i++) {
                        if (highlighted[i]) {
                            rowLayouts[i].animate().setInterpolator(overshootInterpolator).scaleX(1f).scaleY(1f);
                        }
                    }
                    Log.i("FullscreenActivity", "FullscreenActivity onLongClickDragListener " + dragSourceTrack + " was Dropped on: " + actionBarHeight);
                    // A drop acts only on a different track, when the source is in neither status
                    // 0 nor 1 and the target is not in status 1. A target in status 0 gets a copy;
                    // any other target gets a merge.
                    if (actionBarHeight != dragSourceTrack && adScheduler.getTrackStatus(dragSourceTrack) != 1 && adScheduler.getTrackStatus(dragSourceTrack) != 0 && adScheduler.getTrackStatus(actionBarHeight) != 1) {
                        // Merge mode 3 is left before the dialog opens, so the buttons are back in
                        // mode 0 whatever the user chooses.
                        if (adScheduler.getGlobalMode() == 3) {
                            adScheduler.setGlobalMode(0);
                            flipButtonFunctionViews2();
                        }
                        ManagedAlertDialog merge = new ManagedAlertDialog(appContext);
                        if (adScheduler.getTrackStatus(actionBarHeight) == 0) {
                            // Titles show tracks 1-based: index 2 appears as "Track 3".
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
                        merge.setButton(DialogInterface.BUTTON_POSITIVE, (adScheduler.getTrackStatus(actionBarHeight) == 0) ? "OK" : "MERGE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // dragSourceTrack and actionBarHeight are read when the button is
                                // pressed, not when the dialog opens, so they must not change
                                // while it is showing.
                                trackManager.mergeTracks3(dragSourceTrack, actionBarHeight);
                                setTitleText(getResources().getString(R.string.is_working), false);
                            }
                        });
                        // Only the two buttons can close this dialog; a touch outside it does not.
                        merge.setCanceledOnTouchOutside(false);
                        merge.show();
                    }
                    break;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    Log.d("FullscreenActivity", "FullscreenActivity Action is DragEvent.ACTION_DRAG_ENDED");
                    handler.postDelayed(redrawTask, 3000L);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };
    private View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity menu6_Listener() Click show Volume 0");
            Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_move() globalMode was :" + adScheduler.getGlobalMode());
            // In every mode button, a click while the drawer is open only closes the drawer. No
            // mode changes.
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else {
                adScheduler.setGlobalMode(0);
                flipButtonFunctionViews2();
                setTitleText("Change Volume", false);
            }
        }
    };
    private View.OnClickListener beatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity menu6_Listener() Click show SEQ 5");
            Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() globalMode was :" + adScheduler.getGlobalMode());
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else if (adScheduler.getGlobalMode() == 5) {
                adScheduler.setGlobalMode(0);
                flipButtonFunctionViews2();
                setTitleText("Change Volume", false);
            } else {
                if (adScheduler.isAllTracksIdle()) {
                    setTitleText(getResources().getString(R.string.message_no_Tracks_recorded), false);
                } else {
                    boolean full_version = preferences.isFullVersion();
                    boolean remove_Ads = preferences.isRemoveAds();
                    boolean watched_Ad_for_seq = preferences.isWatchedAdForSeq();
                    if (watched_Ad_for_seq) {
                        int watched = preferences.getAdForSeqWatchedDate();
                        long currentDay = System.currentTimeMillis() / 86400000L;
                        Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() currentDay: " + currentDay);
                        long minuteNow = System.currentTimeMillis() / 60000L;
                        Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() minuteNow: " + minuteNow);
                        Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() minOfVideoAd: " + watched);
                        // The stored watch time is in minutes since the epoch, the same unit as
                        // minuteNow, so the unlock lasts 5 minutes. For example, watched at minute
                        // 1000, it expires at minute 1005. currentDay is only logged. Minutes
                        // since the epoch fit well inside an int.
                        if (minuteNow >= watched + 5) {
                            preferences.setWatchedAdForSeq(false);
                            watched_Ad_for_seq = false;
                        }
                    }
                    Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() fullVersion: " + full_version);
                    Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() remove_Ads:  " + remove_Ads);
                    Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() watched_Ad_for_seq:  " + watched_Ad_for_seq);
                    Log.i("FullscreenActivity", "FullscreenActivity titleOptions_Seq() FirstRun:  " + preferences.isFirstrun());
                    // The ad offer needs all five conditions. If any one fails, the else branch
                    // opens the sequencer directly.
                    if (!full_version && !remove_Ads && !watched_Ad_for_seq && isWifiConnected() && (!preferences.isFirstrun())) { // not the full version and no video ad watched in the past 5 minutes
// Lade Ad
                        loadInterstitialAd2();
                        ManagedAlertDialog unlockDialog = new ManagedAlertDialog(appContext);
                        unlockDialog.setTitle("Unlock Premium Functionality");
                        unlockDialog.setMessage("Watch video ad and unlock premium functionality --> Sequencer!");
                        unlockDialog.setButton(DialogInterface.BUTTON_POSITIVE, "WATCH AD", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                        if (adController != null) {
                            adController = null;
                            Log.e("FullscreenActivity", "FullscreenActivity " + "interstitial " + " " + remove_Ads);
                        }
                        // The interstitial is only destroyed when it reports ready. An ad that is
                        // still loading is left alone.
                        if (interstitialAd != null && interstitialAd.isReady()) {
                            interstitialAd.destroy();
                            Log.e("FullscreenActivity", "FullscreenActivity " + "interstitial " + " " + remove_Ads);
                        }
                        // Mode 5 is set before flipButtonFunctionViews2, which reads the global
                        // mode to switch the buttons.
                        adScheduler.setGlobalMode(5);
                        setTitleText("Sequencer", false);
                        flipButtonFunctionViews2();
                    }
                }
            }
        }
    };
    private View.OnClickListener clickListener4 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity menu4_Listener() Click MERGE 3");
            Log.i("FullscreenActivity", "FullscreenActivity MERGE() globalMode was :" + adScheduler.getGlobalMode());
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else if (adScheduler.getGlobalMode() == 3) {
                adScheduler.setGlobalMode(0);
                flipButtonFunctionViews2();
                setTitleText("Change Volume", false);
            } else {
                if (adScheduler.isAllTracksIdle()) {
                    setTitleText(getResources().getString(R.string.message_no_Tracks_recorded), false);
                } else {
                    adScheduler.setGlobalMode(3);
                    flipButtonFunctionViews2();
                    setTitleText("Merge Tracks", false);
                }
            }
        }
    };
    private View.OnClickListener clickListener5 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_move() Click MOVE 2");
            Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_move() globalMode was :" + adScheduler.getGlobalMode());
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else if (adScheduler.getGlobalMode() == 2) {
                adScheduler.setGlobalMode(0);
                flipButtonFunctionViews2();
                setTitleText("Change Volume", false);
            } else {
                if (adScheduler.isAllTracksIdle()) {
                    setTitleText(getResources().getString(R.string.message_no_Tracks_recorded), false);
                } else {
                    adScheduler.setGlobalMode(2);
                    flipButtonFunctionViews2();
                    setTitleText("Change Timing", false);
                }
            }
        }
    };
    private View.OnClickListener clickListener6 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_delete() Click DELETE 1");
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else if (adScheduler.getGlobalMode() == 1) {
                adScheduler.setGlobalMode(0);
                flipButtonFunctionViews2();
                setTitleText("Change Volume", false);
            } else {
                if (adScheduler.isAllTracksIdle()) {
                    setTitleText(getResources().getString(R.string.message_no_Tracks_recorded), false);
                } else {
                    adScheduler.setGlobalMode(1);
                    // returns to the previous mode after a few seconds if delete mode is still on
                    Runnable backToVolumeMode = new Runnable() {
                        @Override
                        public void run() {
                            // This runs 3 s later and only acts if delete mode is still on. It
                            // restores the mode that was active before, not always volume mode.
                            if (adScheduler.getGlobalMode() == 1) {
                                adScheduler.setGlobalMode(adScheduler.getPreviousGlobalMode());
                                flipButtonFunctionViews2();
                                if (adScheduler.getGlobalMode() == 2) {
                                    setTitleText("Change Timing", false);
                                } else if (adScheduler.getGlobalMode() == 3) {
                                    setTitleText("Merge Tracks", false);
                                } else if (adScheduler.getGlobalMode() == 5) {
                                    setTitleText("Sequenzer", false);
                                } else if (adScheduler.getGlobalMode() == 0) {
                                    setTitleText("Change Volume", false);
                                }
                            }
                        }
                    };
                    handler.removeCallbacks(backToVolumeMode);
                    handler.postDelayed(backToVolumeMode, 3000L);
                    flipButtonFunctionViews2();
                    setTitleText("Delete Tracks", false);
                }
            }
        }
    };
    private View.OnClickListener clickListener7 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("FullscreenActivity", "FullscreenActivity titleOptionsRight_more() Click ");
        }
    };

    class DeleteTempFilesRunnable implements Runnable {
        int trackNr;

        DeleteTempFilesRunnable(int trackNumber) {
            trackNr = trackNumber;
        }

        @Override
        public void run() {
            try {
                String path = FullscreenActivity.appContext.getExternalFilesDir(null) + File.separator + "$temp";
                // The file is "$temp-<track>.wav" in the app's external files directory. delete()
                // returns false for a missing file; that is logged, not thrown.
                String deleteFile = path + "-" + trackNr + ".wav";
                boolean b = new File(deleteFile).delete(); // delete tempFile.wav
                Log.i("FullscreenActivity", "FullscreenActivity " + "deleteTempFiles() " + "deleted $temp-" + trackNr + ".wav" + " " + "deleted: " + b);
            } catch (Exception e) {
                Log.e("FullscreenActivity", "FullscreenActivity " + "deleteTempFiles " + "ERROR while deleting $temp-" + trackNr + ".wav File " + e);
            }
        }
    }

    // Shrinks a view's height from the given value down to zero
    public class HeightAnimation extends Animation {
        private View mView;
        private int mToHeight;

        public HeightAnimation(View v, int duration, int toHeight) {
            mToHeight = toHeight;
            setDuration(duration);
            mView = v;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Height goes from toHeight at t = 0 to 0 at t = 1. For example, toHeight 200 at t =
            // 0.25 gives 150.
            mView.getLayoutParams().height = (int) (mToHeight * (1 - interpolatedTime));
            mView.invalidate();
            // Changing layout params alone does not resize the view, so a new layout pass is
            // requested on every frame.
            mView.requestLayout();
        }
    }

    class FileByModifiedTime implements Comparable {
        public File file;
        public long lastModified;

        public FileByModifiedTime(File file) {
            this.file = file;
            // The time is captured once, so later file changes do not affect sort order. A missing
            // file reads as 0 and sorts first.
            this.lastModified = file.lastModified();
        }

        @Override
        public int compareTo(Object object) {
            long compareLastModified = ((FileByModifiedTime) object).lastModified;
            if (this.lastModified < compareLastModified) {
                return -1;
            } else if (this.lastModified == compareLastModified) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    class TrackStreamRunnable implements Runnable {
        int trackNumber;

        /**
         * This carries the track number into a Runnable so the stream send can be posted to run
         * later.
         */
        TrackStreamRunnable(int trackNumber) {
            this.trackNumber = trackNumber;
        }

        @Override
        public void run() {
            Log.i("FullscreenActivity", "FullscreenActivity: RunnableWithParameterCalcBitmap()  setTrackStreamArrayValue: " + trackNumber);
            trackManager.sendTrackStreamArray(trackNumber);
        }
    }
}
