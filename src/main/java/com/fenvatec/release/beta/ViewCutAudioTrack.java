/*
 * Shows the waveform bitmap of the track whose menu is open and sizes two clear areas over it from
 * engine values: one from the bounce factor and one from the loop length. The first layout pass
 * measures the stream display into areaWidth and areaHeight, and updateAreaView turns those into
 * widths. A second layout listener applies the measured height to the blackout and clear areas and
 * colors them. A horizontal drag on the stream display is converted into a frame offset on a
 * worker thread. That thread redraws the loop points into the shared bitmap array and moves the
 * track position in the engine, gated by the shared progress-block flag.
 */
package com.fenvatec.release.beta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.BitmapOperations;
import unnamed.LoopEngine;
import unnamed.PlaybackStatus;

public class ViewCutAudioTrack extends LinearLayout {

    private Context context;

    private FrameLayout clearAreaLeft;
    private FrameLayout clearAreaRight;
    private FrameLayout streamDisplay;
    private ImageView waveformImage;

    private ViewBlackoutArea blackoutLeft1;
    private ViewBlackoutArea blackoutRight1;
    private ViewBlackoutArea blackoutLeft2;
    private ViewBlackoutArea blackoutRight2;

    /**
     * Width and height of the stream display, in pixels. They stay 0 until the first layout pass
     * in which the display has a nonzero width, and 0 also serves as the "not measured yet" mark.
     */
    private int areaWidth;
    private int areaHeight;
    /**
     * Captured once at inflation. Later drags keep using this track even if a different track menu
     * is opened afterwards.
     */
    private int trackNumber;

    private PlaybackStatus playerState = PlaybackStatus.getInstance();
    private static final LoopEngine audioUtils = LoopEngine.getInstance();

    /**
     * Written only by the drag worker thread, as the frame offset it just applied.
     */
    private int frameChange;
    private float touchStartX;
    private float touchCurrentX;
    /**
     * Written on the UI thread for each move and read later by the worker thread. The worker
     * therefore uses whatever value is current when it runs.
     */
    float moveDistance = 0  ;

    private static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Konstruktor
     */
    public ViewCutAudioTrack(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public ViewCutAudioTrack(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    // ----- Layout-Initialisierung -----

    /**
     * Initialize ViewCutAudioTrack and its layout listeners.
     */
    private void initLayout() {
        Log.i("ViewCutAudioTrack", "ViewCutAudioTrack initLayout() nrr " + playerState.getTrackMenuOpen());
        inflate(this.getContext(), R.layout.view_cut_audiotrack, this);
        trackNumber = playerState.getTrackMenuOpen();

            streamDisplay = (FrameLayout) findViewById(R.id.layout_stream_display);
        // touchListener is assigned by a field initializer, which runs before the constructor body
        // calls initLayout, so the listener is already non-null here.
        streamDisplay.setOnTouchListener(touchListener);

            clearAreaLeft = (FrameLayout) findViewById(R.id.clearAreaWAV1);
            clearAreaRight = (FrameLayout) findViewById(R.id.clearAreaWAV2);


            blackoutLeft1 = (ViewBlackoutArea) findViewById(R.id.blackoutLeft1);
            // Left blackouts are marked false and right blackouts true for setRightSide, one of
            // each per pair.
            blackoutLeft1.setRightSide(false);
            blackoutRight1 = (ViewBlackoutArea) findViewById(R.id.blackoutRight1);
            blackoutRight1.setRightSide(true);

            blackoutLeft2 = (ViewBlackoutArea) findViewById(R.id.blackoutLeft2);
            blackoutLeft2.setRightSide(false);
            blackoutRight2 = (ViewBlackoutArea) findViewById(R.id.blackoutRight2);
            blackoutRight2.setRightSide(true);

            // GUI-Elemente besorgen
            TextView descriptionLeft = (TextView) findViewById(R.id.description1);
            TextView descriptionRight = (TextView) findViewById(R.id.description2);
            descriptionLeft.setTypeface(FullscreenActivity.typefaceRegular);
            descriptionRight.setTypeface(FullscreenActivity.typefaceRegular);

            // clearAreas anpassen:

                clearAreaRight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // This listener fires on every layout pass, and the requestLayout calls
                        // below start another pass. The early return stops this once the values
                        // written below are in place. Before measurement, areaHeight is still 0,
                        // so a later pass rewrites the heights once it is known.
                        if (clearAreaLeft.getLayoutParams().height == areaHeight && blackoutLeft1.getLayoutParams().width == 0) return; // sizes applied: no new layout pass
                        blackoutLeft1.getLayoutParams().height = areaHeight;
                        blackoutRight1.getLayoutParams().height = areaHeight;
                        clearAreaLeft.getLayoutParams().height = areaHeight;
                        clearAreaRight.getLayoutParams().height = areaHeight;
                        blackoutRight2.getLayoutParams().height = areaHeight;
                        // Only blackoutLeft2 gets a plain background color instead of a color
                        // code, and its height is not set here.
                        blackoutLeft1.setColorCode(getColorCompat(R.color.s_brightgreen));
                        blackoutRight1.setColorCode(getColorCompat(R.color.s3_blue_lines));
                        blackoutLeft2.setBackgroundColor(getColorCompat(R.color.s_brightgreen));
                        blackoutRight2.setColorCode(getColorCompat(R.color.s_brightgreen));
                        // Collapses blackoutLeft1 to zero width. The early-return check above
                        // depends on this value.
                        blackoutLeft1.getLayoutParams().width = 0;
                        blackoutLeft1.requestLayout();
                        clearAreaLeft.requestLayout();
                        blackoutRight1.requestLayout();
                        clearAreaRight.requestLayout();
                        blackoutRight2.requestLayout();

                    }
                });



        waveformImage = (ImageView) findViewById(R.id.imageWAV);
        // Reads the bitmap for the currently open track from the static array shared with
        // FullscreenActivity.
        waveformImage.setImageBitmap(FullscreenActivity.trackBitmaps[playerState.getTrackMenuOpen()]);

        ViewTreeObserver vto = clearAreaRight.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (playerState.getTrackMenuOpen() != -1) {
                        // Measures only once. If streamDisplay still reports a width of 0, the
                        // check stays true and the next layout pass tries again.
                        if (areaWidth == 0) {
                            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack LayoutListener for clearView: widthOfAREABitmap was = " + areaWidth);
                            areaWidth = streamDisplay.getWidth();
                            areaHeight = streamDisplay.getHeight();
                            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack LayoutListener for clearView: widthOfAREABitmap is now = " + areaWidth);


                            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack LayoutListener call updateAreaView()");

                            updateAreaView(playerState.getTrackMenuOpen());
                        }
                    }
                }
            });
        }
    }

    /**
     * Derives both clear-area widths in pixels from the engine. Example: areaWidth 800 and bounce
     * factor 4 give width_1 = 200. With a bounce length of 1000, timeOriginal is 4000, so a loop
     * span of 2000 gives width_2 = 0.5 * 800 = 400. Both widths then lose 2. Until areaWidth is
     * measured, both widths come out negative. The factor is an integer, and 0 would throw
     * ArithmeticException in the integer division for width_1.
     */
    public void updateAreaView(int track) {
        Log.i("ViewCutAudioTrack", "ViewCutAudioTrack updateAreaView()");

        if (track != -1) {

            int bounceFaktor = audioUtils.getBounceFactor(track);
            double timeOriginal = audioUtils.getBounceLength(track) * bounceFaktor;
            int width_1 = (int) (areaWidth / audioUtils.getBounceFactor(track));
            int width_2 = (int) ((audioUtils.getLoopRight(track) - audioUtils.getLoopLeft(track)) / timeOriginal * areaWidth);


            // Both widths shrink by 2 pixels, so the example widths become 198 and 398.
            width_1 -=2;
            width_2 -=2;

            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack updateAreaView() originalLengthFrames " + areaWidth);
            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack updateAreaView() CutMarker2InFrames " + audioUtils.getAreaRight(track));
            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack updateAreaView() getLoopPoint2InFrames " + audioUtils.getLoopRight(track));
            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack updateAreaView() bounceFaktor " + bounceFaktor);
            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack updateAreaView() width o " + areaWidth);
            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack updateAreaView() width 1 " + width_1);
            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack updateAreaView() width 2 " + width_2);

            clearAreaLeft.getLayoutParams().width = width_1;
            clearAreaRight.getLayoutParams().width = width_2;

            Log.i("ViewCutAudioTrack", "ViewCutAudioTrack updateAreaView() width Original " + areaWidth);

            // Views aktualisieren
            blackoutLeft1.requestLayout();
            clearAreaLeft.requestLayout();
            clearAreaRight.requestLayout();
            blackoutRight1.requestLayout();
            blackoutRight2.requestLayout();
        }
    }

    /**
     * Reloads the given track's bitmap from the shared array, which picks up a bitmap that was
     * replaced there, for example by the drag handler below, and redraws it.
     */
    public void updateOriginalBitmap(int track) {
        Log.i("ViewCutAudioTrack", "ViewCutAudioTrack updateOriginalBitmap() ");
        waveformImage.setImageBitmap(FullscreenActivity.trackBitmaps[track]);
        waveformImage.invalidate();
    }


        // ============ Click Listener ==================================================


        // Touch Listener
        private View.OnTouchListener touchListener = new View.OnTouchListener() {

            // Set on entry and cleared on every path out, so a nested call during handling is
            // ignored. Touch events arrive on the UI thread.
            private boolean handling;

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!handling) {
                    handling = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Extracts the pointer index from the action's index bits. For a plain
                        // ACTION_DOWN this is 0.
                        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        // Guards the index before getX so an inconsistent event cannot throw. The
                        // event is still consumed.
                        if(pointerIndex >= event.getPointerCount()) {
                            Log.e("ViewCutAudioTrack", "ViewCutAudioTrack----------------> BREAK motionEvent.getPointerCount() " + event.getPointerCount());
                            handling = false;
                            return true;
                        }
                        touchStartX = event.getX(pointerIndex);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // For ACTION_MOVE the index bits are 0, so this reads the first pointer.
                        final int moveActionPointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        if (moveActionPointerIndex >= event.getPointerCount()) {
                            handling = false;
                            return true;
                        }
                        touchCurrentX = event.getX(moveActionPointerIndex);
                        // touchStartX is advanced only when a move is applied. While moves are
                        // blocked, the distance keeps growing, and the next applied move covers
                        // all of it.
                        moveDistance = touchCurrentX - touchStartX;
                        Log.i("ViewCutAudioTrack", "ViewCutAudioTrack ----------------> move Position x " + moveDistance);
                        if (!playerState.isProgressBlock()) {

                            final Runnable doOnClick = new Runnable() {

                                @Override
                                public void run() {
                                    if (!playerState.isProgressBlock()) {

                                        playerState.setProgressBlock(true);

                                                // Maps one full area width to half the track length.
                                                // Example: a track length of 88200 over areaWidth
                                                // 882 gives 50 per pixel, so a 10 pixel drag gives a
                                                // frameChange of 500.
                                                float percentage = audioUtils.getTrackLength(trackNumber) * 0.5f / areaWidth;
                                                frameChange = Math.round(percentage * moveDistance);
                                                Log.i("ViewCutAudioTrack", "ViewCutAudioTrack ----------------> move Position posOld " + playerState.getTrackTiming(trackNumber) + " change  " + frameChange);
                                                touchStartX = touchCurrentX;
                                                Log.i("ViewCutAudioTrack", "ViewCutAudioTrack ACTION_MOVE() draw Original Bitmap");
                                                // Replaces the shared bitmap with one that has the
                                                // loop points redrawn. The ImageView is not
                                                // refreshed here; updateOriginalBitmap shows the new
                                                // bitmap.
                                                FullscreenActivity.trackBitmaps[trackNumber] = BitmapOperations.drawLoopPoints(FullscreenActivity.trackBitmaps[trackNumber], audioUtils.getTrackLength(trackNumber), frameChange, FullscreenActivity.canvasWidth, FullscreenActivity.normalButtonHeight);
                                                Log.i("ViewCutAudioTrack", "ViewCutAudioTrack ACTION_MOVE() change audio:");
                                                if (trackNumber != -1) {
                                                    // This view sets the progress-block flag but never
                                                    // clears it. Until something else clears it, later
                                                    // moves are refused.
                                                    audioUtils.moveTrackPosition(trackNumber, frameChange);
                                                }
                                    }
                                }
                            };
                            final Thread t = new Thread(doOnClick);
                            t.start();
                        } else {
                            handling = false;
                            return false;
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        break;

                    case MotionEvent.ACTION_CANCEL:

                    case MotionEvent.ACTION_POINTER_UP:
                        break;

                    default:
                        break;
                }
                    handling = false;
                }
                return true;
            }
        };


    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private int getColorCompat(int id) {
        // Uses Resources.getColor below API 23 (M) and ContextCompat.getColor from M on, where the
        // older call is deprecated.
        return sdkVersion < Build.VERSION_CODES.M ? getResources().getColor(id) : ContextCompat.getColor(context, id);
    }

    }
