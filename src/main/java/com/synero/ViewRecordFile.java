/*
 * Runs a record-over-playback screen: it connects play, stop, record, undo and save buttons and a
 * touchable waveform strip to the shared WaveTrackManager instance, and reports events to an
 * ActivityImport listener. initLayout has to run after the child views are inflated and before any
 * other method. It looks up the views, fetches the recorder and creates the Handler that the click
 * handlers, calcAreaViews and PositionAnimationTask all depend on. Button state lives in the
 * views' own flags: an activated record button means recording is armed, and a hovered one means
 * recording is running. The playhead is a TranslateAnimation on positionOverlay, started by
 * PositionAnimationTask and ended through animationListener, and the two share the resetTrack
 * flag. calcAreaViews splits the strip width between a left blackout, the clear area and a right
 * blackout, in proportion to the track's start frame and frame count.
 */
package com.synero;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatec.release.beta.FullscreenActivity;
import com.fenvatec.release.beta.R;

import unnamed.TutorialOverlay;
import unnamed.UserStatus;
import unnamed.WaveTrackManager;

public class ViewRecordFile extends LinearLayout {


    private  Context context;
    private FrameLayout streamDisplay;
    private RelativeLayout clearArea;

    private FrameLayout blackoutLeft;
    private FrameLayout blackoutRight;
    private ImageView waveformImage;
    /**
     * Set by setListener and set to null by clearListener and destroy; the save button and the
     * global layout listener check it for null before calling it.
     */
    private ActivityImport listener;
    private WaveTrackManager recorder;
    private ViewTreeObserver treeObserver;
    private Bitmap bitmap;
    private FrameLayout positionOverlay;
    private FrameLayout recStartOverlay;
    private Handler handler;
    /**
     * Last playhead x position in pixels within clearArea. Touches set it, startRecording computes
     * it, and stop and save put it back to 0.
     */
    private float currentX;

    private TutorialOverlay tutorialOverlay;

    /**
     * Pixel width of streamDisplay, captured once on the first global layout while it is 0.
     * calcAreaViews scales frame counts against it, and destroy sets it back to 0 so that a later
     * layout captures it again.
     */
    private int areaWidth;

    /**
     * True once recordingStopped has run, until undo or clearViewsAfterCut. While it is true,
     * touches on the strip are ignored, the record button cannot start or arm, and the playhead
     * animation repeats without end.
     */
    private boolean recorded;
    private boolean active;

    private TextView playButton;
    private TextView stopButton;
    private TextView recordButton;
    private TextView undoButton;
    private TextView saveButton;

    /**
     * Tells onAnimationEnd whether to rewind the track. PositionAnimationTask and onAnimationStart
     * set it; the restart paths clear it before clearing the old animation, so an end callback
     * from that animation skips the rewind.
     */
    private boolean resetTrack;

    public ViewRecordFile(final Context context) {
        super(context);
        this.context = context;
        Log.i("ViewRecordFile", "ViewRecordFile construktor1");
    }

    public ViewRecordFile(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Log.i("ViewRecordFile", "ViewRecordFile construktor2 ViewId: " + this.getId());

    }


    public void setListener(ActivityImport listener){
        Log.i("ViewRecordFile", " setListener().MyListener ViewId: ");
        this.listener = listener;
    }

    public void clearListener(){
        Log.i("ViewRecordFile", " ViewFolderStructure().unSetListener()-->null");
        this.listener = null;
    }


    /**
     * Only INVISIBLE drops the bitmap reference. VISIBLE and GONE just log, and the ImageView
     * keeps whatever setImageBitmap gave it.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        switch (visibility) {
            case View.INVISIBLE:
                Log.i("ViewRecordFile"," onVisibilityChanged() "+visibility);
                bitmap = null;
                break;
            default:
                Log.i("ViewRecordFile"," onVisibilityChanged() "+visibility);
                break;
        }
    }

    /**
     * Must be called once after inflation. It ends with updateAreaView, which needs the recorder
     * and the views fetched here.
     */
    public void initLayout() {
        Log.i("ViewRecordFile", "ViewRecordFile initLayout()");

        recorded = false;

        recorder = WaveTrackManager.getInstance();
        // Playback starts without looping; recordingStopped switches looping on once a take
        // exists.
        recorder.setLooping(false);

        positionOverlay = (FrameLayout) findViewById(R.id.positionOverlay);
        recStartOverlay = (FrameLayout) findViewById(R.id.recStartPositionOverlay);
        currentX = 0;

        TextView description = (TextView) findViewById(R.id.description1);
        description.setTypeface(ActivityImport.typefaceTitle);
        // If the recorder cannot supply a name, the error is logged and the description keeps its
        // previous text.
        try {
            description.setText(recorder.getNameOfOriginalWav2());
        } catch (Exception e){
            Log.e("ViewRecordFile", "ViewRecordFile description.setText() ERROR failed");
        }


        playButton = (TextView) findViewById(R.id.textView1);
        playButton.setTypeface(ActivityImport.typefaceSymbol);
        playButton.setText(R.string.playing);
        playButton.setActivated(false);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ViewRecordFile", "ViewRecordFile playButton.onClick() ");
                // When play is inactive and record is armed, startRecording turns play on and
                // starts recording before playTrack(false). Otherwise play is simply marked
                // active. Both cases post a new playhead animation.
                if (!playButton.isActivated()) {

                    if (recordButton.isActivated()) {
                        recorder.setPlayStartTime();
                        startRecording();
                        recorder.playTrack(false);
                    } else {
                        playButton.setActivated(true);
                        recorder.setPlayStartTime();
                        recorder.playTrack(false);
                    }

                    PositionAnimationTask positionTask = new PositionAnimationTask();
                    handler.post(positionTask);

                } else {

                    // A second press while playing and not armed restarts playback with
                    // playTrack(true) and a fresh animation. While recording, it stops the
                    // recording instead. While playing and armed but not recording, it does
                    // nothing.
                    if (!recordButton.isActivated() && !recordButton.isHovered()) {
                        recorder.setPlayStartTime();
                        recorder.playTrack(true);
                        // Cleared before clearAnimation so the interrupted animation's end
                        // callback does not rewind the track to 0.
                        resetTrack=false;
                        positionOverlay.clearAnimation();
                        positionOverlay.setX(currentX);
                        PositionAnimationTask positionTask = new PositionAnimationTask();
                        handler.post(positionTask);

                    } else if (recordButton.isHovered()) {
                        stopRecording();
                    }



                }
            }
        });



        stopButton = (TextView) findViewById(R.id.textView2);
        stopButton.setTypeface(ActivityImport.typefaceTitle);
        stopButton.setActivated(false);
        stopButton.setText("\u25a0");
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ViewRecordFile", "ViewRecordFile stopButton.onClick() ");

                // While playing, stop either ends the running recording or stops the track and
                // parks the playhead at x = 0. While not playing, its only effect is to disarm the
                // record button.
                if (playButton.isActivated()) {
                    if (recordButton.isHovered()) {
                        stopRecording();
                    } else {
                        playButton.setActivated(false);
                        recorder.stopTrack(false);
                        currentX = 0;
                        positionOverlay.setX(currentX);
                        positionOverlay.clearAnimation();
                    }
                } else {
                    if (recordButton.isActivated()) {
                        recordButton.setHovered(false);
                        recordButton.setActivated(false);
                    }



                }

            }
        });

        recordButton = (TextView) findViewById(R.id.textViewRecord);
        recordButton.setTypeface(ActivityImport.typefaceSymbol);
        recordButton.setText(R.string.empty);
        recordButton.setActivated(false);
        recordButton.setHovered(false);
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ViewRecordFile", "ViewRecordFile recordButton.onClick() ");
                // 1. Wenn der Button nicht hovered ist
                if (!recordButton.isHovered()) {
                    // Wenn play läuft kann man recorden
                    if (playButton.isActivated()) {
                        if (!recorded) {
                            startRecording();
                        }
                        // wenn play aus ist
                    } else {
                        //wenn der Recordbutton aktiviert ist, eben den Button deaktivieren
                        if (recordButton.isActivated()) {
                            recordButton.setActivated(false);
                            // wenn der Recordbutton aus ist soll er an gehen
                        } else {
                            if (!recorded) {
                                recordButton.setActivated(true);
                            }
                        }
                    }
                    // 2. Wenn der Button hovered ist der Button gleich deaktivieren usw.
                } else {
                    // Recordbutton deaktivieren, Aufnahme stopen
                    if (playButton.isActivated()) {
                        stopRecording();
                    }
                }
            }
        });

        undoButton = (TextView) findViewById(R.id.textView3);
        undoButton.setTypeface(ActivityImport.typefaceTitle);
        undoButton.setText(R.string.undo_last);
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ViewRecordFile", "ViewRecordFile undoButton.onClick() ");
                // Undo acts only when a take exists. It clears the recorded flag so touches and
                // recording work again, and lets the recorder discard the take before the areas
                // are recomputed and the listener is notified.
                if (recorded) {
                    recorded = false;
                    positionOverlay.clearAnimation();
                    positionOverlay.setX(currentX);
                    recorder.resetRecording2();

                    try {
                        // Blocks the UI thread for 80 ms between resetRecording2 and
                        // updateAreaView.
                        Thread.sleep(80);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ViewRecordFile", "ViewRecordFile ------------------------------------->sleep(SLEEPTIMELong) failed with Exception !");
                    }
                    updateAreaView();
                    listener.onNotified();
                }
            }
        });


        saveButton = (TextView) findViewById(R.id.textView5);
        saveButton.setTypeface(ActivityImport.typefaceSymbolExtra);
        saveButton.setText(R.string.okButtonText);
        saveButton.setActivated(false);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ViewRecordFile", "ViewRecordFile saveButton.onClick() ");
                // Before handing over to onFineCutOK, playback is stopped and the playhead returns
                // to x = 0, so no animation keeps running behind the next step.
                if (listener != null) {
                    playButton.setActivated(false);
                    recorder.stopTrack(false);
                    currentX = 0;
                    positionOverlay.setX(currentX);
                    positionOverlay.clearAnimation();
                    Log.i("ViewRecordFile", "ViewRecordFile saveButton.onClick() frame1 "+ recorder.getTrackStartFrame());
                    Log.i("ViewRecordFile", "ViewRecordFile saveButton.onClick() frame2 "+ recorder.getTrackStartFrame() + recorder.getTrackFrames());
                    listener.onFineCutOK();
                } else {
                    Log.e("ViewRecordFile", " saveButton.onClick() FileChosen() listener == null");
                }

            }
        });

        // Bild Anfang
        streamDisplay = (FrameLayout) findViewById(R.id.layout_stream_display);
        waveformImage = (ImageView) findViewById(R.id.imageWAV);
        clearArea = (RelativeLayout) findViewById(R.id.clearAreaWAV1);

        blackoutLeft = (FrameLayout) findViewById(R.id.blackoutLeft1); // taken over from xml
        blackoutLeft.setBackgroundColor(getResources().getColor(R.color.black1));

        blackoutRight = (FrameLayout) findViewById(R.id.blackoutRight1); // taken over from xml
        blackoutRight.setBackgroundColor(getResources().getColor(R.color.black1));

        clearArea.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("ViewRecordFile", "ViewRecordFile layout_stream_display.onTouch() ");

                // The pointer index is taken from the action bits, so a second finger's
                // coordinates are read on pointer events.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int action = event.getAction();
                currentX = event.getX(pointerIndex);
                // Fraction of the strip under the finger. For example, x = 150 on a 600 px wide
                // clearArea gives 0.25, which is handed to setPlayingPosition2 on release.
                float percentLenght = currentX / clearArea.getWidth();
                if (!recorded) {

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        // The running animation is cleared first because the animation's
                        // translation would otherwise keep drawing the overlay away from the new
                        // setX position.
                        case MotionEvent.ACTION_POINTER_DOWN:
                            if (playButton.isActivated()) {
                                positionOverlay.clearAnimation();
                            }
                            positionOverlay.setX(currentX);
                            break;

                        case MotionEvent.ACTION_UP:
                        // On release during playback with record not armed, the recorder seeks to
                        // the fraction and playback restarts with a fresh animation. During
                        // playback with record armed, release does nothing. When stopped, it only
                        // seeks and parks the playhead at the finger.
                        case MotionEvent.ACTION_POINTER_UP:
                            Log.i("ViewRecordFile", "ViewRecordFile layout_stream_display.onTouch() ACTION_UP ");
                            Log.i("ViewRecordFile", "ViewRecordFile layout_stream_display.onTouch() ACTION_UP percentLenght " + percentLenght);
                            if (playButton.isActivated()) {
                                // Wenn recordButton nicht activated ---> NORMALER LIVE RECORDINGMODUS
                                if (!recordButton.isActivated()) {
                                    recorder.setPlayingPosition2(percentLenght, playButton.isActivated());
                                    recorder.setPlayStartTime();
                                    recorder.playTrack(true);
                                    resetTrack=false;
                                    positionOverlay.clearAnimation();
                                    positionOverlay.setX(currentX);
                                    PositionAnimationTask positionTask = new PositionAnimationTask();
                                    handler.post(positionTask);
                                }

                            } else {
                                recorder.setPlayingPosition2(percentLenght, playButton.isActivated());

                                positionOverlay.clearAnimation();
                                positionOverlay.setX(currentX);

                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            positionOverlay.setX(currentX);
                            break;
                    }
                } else {
                    Log.i("ViewRecordFile", "ViewRecordFile layout_stream_display.onTouch() AREA was recorded before");
                }

                // The touch is always consumed, so the strip keeps receiving MOVE and UP events
                // for the gesture even after a take exists.
                return true;

            }
        });


        // The layout listener stays registered for the view's lifetime. The areaWidth == 0 check
        // makes it report the size only once per capture. If the listener is still null, the width
        // is not stored, so a later layout tries again.
        treeObserver = clearArea.getViewTreeObserver();
        if (treeObserver.isAlive()) {
            treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if(clearArea.isShown()) {

                        Log.i("ViewRecordFile", "ViewRecordFile onGlobalLayoutListener() width was "+areaWidth);

                        if(areaWidth == 0){
                            if (listener != null) {
                                areaWidth = streamDisplay.getWidth();
                                listener.onViewReadyForCalcStream(streamDisplay.getWidth(), streamDisplay.getHeight());
                            }
                        }

                    }
                }
            });

        }


        // Created on the thread that calls initLayout, so posted PositionAnimationTasks run there
        // and can touch the views.
        handler = new Handler();
        active = true;

        UserStatus userStatus = UserStatus.getInstance();
        boolean fullversion =  userStatus.isFullVersion();
        boolean removeAds = userStatus.isRemoveAds();
        // The banner is shown only when the user has neither the full version nor ad removal.
        if(!fullversion && !removeAds) {
            tutorialOverlay = new TutorialOverlay(context, this);
            tutorialOverlay.showBannerAd();
        }

        updateAreaView();
    }

    /**
     * starts recording
     */
    private void startRecording() {
        // Marks play active and record as running (hovered, no longer armed), starts the recorder,
        // then places recStartOverlay where playback currently is. That x is the head fraction
        // plus the elapsed play time as a fraction of the track length, times the strip width.
        Log.i("ViewRecordFile", "ViewRecordFile startRecording()");

        playButton.setActivated(true);
        recordButton.setActivated(false);
        recordButton.setHovered(true);
        recorder.setRecordingStartTime2();
        recorder.startRecording();
        recStartOverlay.setVisibility(VISIBLE);

        float percentStart = recorder.getHeadPositionFraction();
        long millis = SystemClock.uptimeMillis();
        long millisStart = recorder.getPlayStartTimeMillis();
        // Example: head fraction 0.2, 1500 ms since play start and a 10000 ms track give valueX =
        // 0.15. With a 600 px wide clearArea, that makes currentX = (0.2 + 0.15) * 600 = 210.
        float valueX = (float) (millis - millisStart) / recorder.getTrackLengthInMillis();
        currentX = (percentStart + valueX) * clearArea.getWidth();
        Log.i("ViewRecordFile", "ViewRecordFile startRecording() valueX " + valueX);
        Log.i("ViewRecordFile", "ViewRecordFile startRecording() millis " + recorder.getTrackLengthInMillis());
        Log.i("ViewRecordFile", "ViewRecordFile startRecording() getWidth() " + clearArea.getWidth());
        Log.i("ViewRecordFile", "ViewRecordFile startRecording() currentX " + currentX);

        recStartOverlay.setX(currentX);
    }

    /**
     * stops recording
     */
    private void stopRecording() {
        // Clears both record flags and the play flag, cancels the playhead and hides the recording
        // start marker. recorded is not set here; recordingStopped sets it.
        Log.i("ViewRecordFile", "ViewRecordFile stopRecording()");

        recordButton.setHovered(false);
        recordButton.setActivated(false);

        playButton.setActivated(false);
        positionOverlay.clearAnimation();

        recorder.stopRecording();

        recStartOverlay.setVisibility(GONE);
        recStartOverlay.setX(0);

        listener.onNotified();

    }

    /**
     * computes the screen areas for the wave form
     * and resets the position overlay
     */
    public void updateAreaView() {
        // requestLayout is needed because calcAreaViews only changes the existing LayoutParams
        // objects in place, and that alone does not trigger a new layout pass.
        Log.i("ViewRecordFile", "ViewRecordFile updateAreaView()");
        calcAreaViews();
        positionOverlay.clearAnimation();
        positionOverlay.setX(0);
        blackoutLeft.requestLayout();
        clearArea.requestLayout();
        blackoutRight.requestLayout();
    }

    /**
     * Does nothing while the recorder reports 0 total frames. Widths are truncated to int, and the
     * right blackout takes the remainder, so the three widths always add up to areaWidth.
     */
    private void calcAreaViews() {
        Log.i("ViewRecordFile", "ViewRecordFile calcAreaViewsIntern()");

        int lengthShorts = recorder.getTrackFrames();
        int positionShorts = recorder.getTrackStartFrame();

        // Held as a float so the divisions below are floating point; with int operands, any start
        // or length smaller than the total would divide to 0.
        float originalLengthShorts = recorder.getTotalFrames();

        if(recorder.getTotalFrames() != 0){

            // 1. width of displays are calculated:

            if (areaWidth == 0){
                clearArea.invalidate();
            }

            // 2. Trim Area View bei x Prozent anfangen
            int widthb1 = (int) ((positionShorts / originalLengthShorts) * (areaWidth));
            // 2. Trim Area View bei y Prozent sein
            int widthw1 = (int) ((lengthShorts / originalLengthShorts) * (areaWidth));
            int widthb2 = (areaWidth - widthb1 - widthw1);

            Log.i("ViewRecordFile", "ViewRecordFile calcAreaViewsIntern() originalLengthShorts " + originalLengthShorts);
            Log.i("ViewRecordFile", "ViewRecordFile calcAreaViewsIntern() lengthShorts " + lengthShorts);
            Log.i("ViewRecordFile", "ViewRecordFile calcAreaViewsIntern() positionShorts " + (positionShorts));
            Log.i("ViewRecordFile", "ViewRecordFile calcAreaViewsIntern() width Original " + areaWidth);
            Log.i("ViewRecordFile", "ViewRecordFile calcAreaViewsIntern() width b1 " + widthb1);
            Log.i("ViewRecordFile", "ViewRecordFile calcAreaViewsIntern() width w1 " + widthw1);
            Log.i("ViewRecordFile", "ViewRecordFile calcAreaViewsIntern() width b2 " + widthb2);

            ViewGroup.LayoutParams lp1 = blackoutLeft.getLayoutParams();
            lp1.width = widthb1;

            ViewGroup.LayoutParams lp2 = clearArea.getLayoutParams();
            lp2.width = widthw1;

            ViewGroup.LayoutParams lp3 = blackoutRight.getLayoutParams();
            lp3.width = widthb2;
        }
    }

    /**
     * shows the given wave form bitmap
     */
    public void setBitmap(Bitmap bm) {
        // waveformImage is null until initLayout has run, in which case only the reference is
        // kept. The areas are recomputed only while the strip is on screen.
        Log.i("ViewRecordFile", "ViewRecordFile setBitmap() bitmap " + bm);
        bitmap = bm;
        if (waveformImage != null) {
            waveformImage.setImageBitmap(bitmap);
            waveformImage.invalidate();
            if (clearArea.isShown()) {
                updateAreaView();
            }
        }
    }

    /**
     * clear function to reset layout
     */
    public void clearViewsAfterCut() {
        // Returns the screen to its no-take state: areas recomputed, playhead at 0, all button
        // flags cleared and recorded false. Recorder looping is not changed here.
        Log.i("ViewRecordFile", "ViewRecordFile clearViewsAfterCutExact() ");
        updateAreaView();

        positionOverlay.clearAnimation();
        undoButton.setActivated(false);
        saveButton.setActivated(false);

        playButton.setActivated(false);
        stopButton.setActivated(false);
        recordButton.setHovered(false);
        recorded = false;

    }

    public void recordingStopped() {
        Log.i("ViewRecordFile", "ViewRecordFile recordingStopped()");
        // Marks a take as present and turns looping on. From then on, each PositionAnimationTask
        // repeats without end and touches on the strip are ignored.
        recorded = true;
        recorder.setLooping(true);
        playButton.setActivated(false);
        recordButton.setHovered(false);
        positionOverlay.clearAnimation();
        recordButton.clearAnimation();
        updateAreaView();
    }

    /**
     * called from handler when we wanna trigger play from inside
     */
    public void activatePlayButton(boolean activated) {
        // Posts a new playhead animation whether activated is true or false.
        Log.i("ViewRecordFile","ViewRecordFile activatePlayButton() play was started from inside Handler (recording finished or wheels");
        playButton.setActivated(activated);
        PositionAnimationTask positionTask = new PositionAnimationTask();
        handler.post(positionTask);
    }

    /**
     * all instance data will be deleted
     */
    public void destroy() {
        // Drops the references held by the view. initLayout recreates the recorder, handler and
        // tutorial overlay, and setListener supplies a new listener. areaWidth goes back to 0 so
        // the layout listener measures again.
        Log.i("ViewRecordFile", " destroy() ");
        active = false;
        areaWidth = 0;
        recorder = null;
        listener = null;
        treeObserver = null;
        bitmap = null;
        handler = null;
        if (tutorialOverlay != null) {
            tutorialOverlay.release();
            tutorialOverlay = null;
        }
        context = null;
    }

    /**
     * Animates the playhead from the recorder's head fraction to the right edge of the parent,
     * over the time left in the track. For example, an 8000 ms track with the head at 0.25 gives a
     * 6000 ms run from 25 % to 100 % of the parent width.
     */
    class PositionAnimationTask implements Runnable {
        private PositionAnimationTask() {}

        @Override
        public void run() {
            Log.i("ViewRecordFile", "ViewRecordFile positionAnimation() ");
            // Any animation already running on the overlay is removed so only one playhead
            // animation drives it.
            if (positionOverlay.getAnimation() != null) {
                Log.i("ViewRecordFile", "ViewRecordFile positionAnimation() reset");
                try {
                    positionOverlay.clearAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ViewRecordFile", "ViewRecordFile ERROR positionOverlay.getAnimation().cancel(); failed with Exception !");
                }
            }

            float startPercentage = recorder.getHeadPositionFraction();
            Log.i("ViewRecordFile", "ViewRecordFile positionAnimation() startPercentage " + startPercentage);
            final int duration = (int) (recorder.getTrackLengthInMillis() * (1 - startPercentage));
            // X is reset to 0 because the TranslateAnimation offset is added to the view's
            // position, so the parent-relative fractions only line up with the strip from x = 0.
            positionOverlay.setX(0);
            Animation positionAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, startPercentage,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1, // STOPP POSITION
                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0);
            positionAnimation.setInterpolator(new LinearInterpolator());
            positionAnimation.setDuration(duration);

            if (recorded) {
                // A repeat count of -1 repeats without end, and each repeat restarts at the same
                // start fraction, not at 0.
                positionAnimation.setRepeatCount(-1);
            } else {
                positionAnimation.setRepeatCount(0);
            }

            // The Listener resets the play position when the animation ends
            positionAnimation.setAnimationListener(animationListener);
            Log.i("ViewRecordFile", "ViewRecordFile positionAnimation() positionOverlay width " + positionOverlay.getWidth());
            Log.i("ViewRecordFile", "ViewRecordFile positionAnimation() positionOverlay height " + positionOverlay.getHeight());
            Log.i("ViewRecordFile", "ViewRecordFile positionAnimation() positionOverlay getX() " + positionOverlay.getX());
            positionOverlay.startAnimation(positionAnimation);
            resetTrack = true;
        }
    }

    /**
     * Shared by every playhead animation. A start marks play active, and an end rewinds the
     * recorder to 0 and deactivates play, but only when resetTrack is still set and no take
     * exists.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            playButton.setActivated(true);
            resetTrack = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.i("ViewRecordFile", "ViewRecordFile positionAnimation() onAnimationEnd resetTrack " + resetTrack);
            if (resetTrack) {
                if(!recorded) {
                    currentX = 0;
                    playButton.setActivated(false);
                    recorder.setPlayingPosition2(0, false);
                }
            }
            resetTrack = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {


        }
    };

}
