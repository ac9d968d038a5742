/*
 * A frame layout that lets a drag move one track's playback position and draws a thin handle at a
 * given position as its own background. Its touch layer is created lazily on the first change to
 * VISIBLE. setNumber chooses the track; otherwise drags act on track -1. Drags convert pixel
 * distance into a millisecond change on a max-priority worker thread, gated by the shared
 * progress-block flag. updateHandlePosition can be called at any time to redraw the handle.
 */
package com.fenvatec.release.beta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import unnamed.LoopEngine;
import unnamed.PlaybackStatus;

public class ViewMoveTrackPosition extends FrameLayout {

	private Context context;
    private RelativeLayout trackLayer;

    private PlaybackStatus playerState = PlaybackStatus.getInstance();
    private static final LoopEngine audioUtils = LoopEngine.getInstance();

    private static int sdkVersion = Build.VERSION.SDK_INT;

    private float touchStartX;
    private float touchCurrentX;
    /**
     * Written on the UI thread and read by the worker thread when it runs.
     */
    private float moveDistance = 0  ;

    /** The number of the track. */
    private int trackNumber = -1;

    /**
     * Konstruktor
     */
	public ViewMoveTrackPosition(Context context) {
		// The constructors build nothing. The touch layer is added later, in onVisibilityChanged.
		super(context);
		this.context = context;
	}

	public ViewMoveTrackPosition(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The null check builds the layer only once, however often the view becomes visible again.
        if (visibility == View.VISIBLE && trackLayer == null) {
            initLayout();
        }
    }

    /**
     * Must be called before a drag. The worker passes this value straight to the engine.
     */
    public void setNumber(int number) {
        this.trackNumber = number;
    }

	/**
	 * Initialisiert das Layout
	 */
	private void initLayout() {
		// Parameter für Width und Height
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		FrameLayout.LayoutParams.MATCH_PARENT,
		FrameLayout.LayoutParams.MATCH_PARENT);

		trackLayer = new RelativeLayout(context);
		trackLayer.setLayoutParams(params);

		// The listener sits on the inner full-size layer, so drag distances are scaled by that
		// layer's width.
		trackLayer.setOnTouchListener(touchListener);

		addView(trackLayer);

	}

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private int getColorCompat(int id) {
        return sdkVersion < Build.VERSION_CODES.M ? getResources().getColor(id) : ContextCompat.getColor(context, id);
    }



    /**
     * Wraps startPoint_mS into the range 0 to trackLength_mS before converting it to pixels.
     * Example: with a length of 4000, -500 becomes 3500, and 9000 becomes 5000 and then 1000.
     * trackLength_mS must be positive; with 0, a negative start never changes and the first loop
     * never ends.
     */
    public void updateHandlePosition(final int canvasWidth, final int canvasHeight, int startPoint_mS, final int trackLength_mS) {
    	
    	 Log.i("ViewMoveTrackPosition", "ViewMoveTrackPosition updateHandlePosition() "+trackNumber);
         Log.i("ViewMoveTrackPosition", "ViewMoveTrackPosition updateHandlePosition() startPoint_mS "+startPoint_mS);
        
     	while (startPoint_mS < 0) {
             Log.i("ViewMoveTrackPosition", "ViewMoveTrackPosition updateHandlePosition() startPoint_mS < 0  milliseconds is "+trackLength_mS);

     		startPoint_mS = startPoint_mS + trackLength_mS;
             Log.i("ViewMoveTrackPosition", "ViewMoveTrackPosition updateHandlePosition() startPoint_mS set to "+startPoint_mS);

     	}
     	while (startPoint_mS > trackLength_mS) {
     		 Log.i("ViewMoveTrackPosition", "ViewMoveTrackPosition updateHandlePosition() startPoint_mS < 0 ");

      		startPoint_mS = startPoint_mS - trackLength_mS;
             Log.i("ViewMoveTrackPosition", "ViewMoveTrackPosition updateHandlePosition() startPoint_mS set to "+startPoint_mS);


      	}
        // Calculate absolute position in pixel
        int width_1 = (int) Math.round((double) startPoint_mS/trackLength_mS*canvasWidth);

        // Check Position coordinats
        
        if (width_1 >= canvasWidth) {
        	Log.e("ViewMoveTrackPosition", "ViewMoveTrackPosition updateHandlePosition() return null (1)");

        } else	if (width_1 < 0) {
       	Log.e("ViewMoveTrackPosition", "ViewMoveTrackPosition updateHandlePosition() return null (2)");
       } else {

        // The pixels to the right of the handle's left edge; 600 in the example above.
        int width_2 = canvasWidth - width_1;
        Log.i("ViewMoveTrackPosition", "ViewMoveTrackPosition updateHandlePosition() width_2 "+width_2);
        Log.i("ViewMoveTrackPosition", "ViewMoveTrackPosition updateHandlePosition() width_1 "+width_1);

        ShapeDrawable transparent = new ShapeDrawable ();
        transparent.getPaint().setColor(getColorCompat(R.color.s3_yellow_2_transparent_1));

        ShapeDrawable green = new ShapeDrawable ();
        green.getPaint().setColor(getColorCompat(R.color.transparent));

        Drawable[] layerTransparent = new Drawable[2];
        layerTransparent[0] = transparent;
        layerTransparent[1] = green;

        LayerDrawable layerList = new LayerDrawable(layerTransparent);

        // Insets layer 0 so that it covers only width_1 to width_1 + 30. In the example the right
        // inset is 600 - 30 = 570, which draws the strip from 200 to 230.
        layerList.setLayerInset(0, width_1, 0, width_2 -30, 0);
        // 30 is thickness of handle
        layerList.setLayerInset(1, 0, 0, 0, 0);
        layerList.setBounds(0,0,canvasWidth,canvasHeight);

        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < 16) {
            this.setBackgroundDrawable(layerList);
        }
        else {
            this.setBackground(layerList);
        }
        invalidate();
    }
}


	
    // Touch Listener
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Set on entry and cleared on every return path, so each event is handled at most once at
        // a time.
        private boolean handling;

        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!handling) {
                handling = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        if(pointerIndex >= event.getPointerCount()) {
                            Log.e("ViewMoveTrackPosition", "ViewMoveTrackPosition----------------> BREAK motionEvent.getPointerCount() " + event.getPointerCount());
                            handling = false;
                            return true;
                        }
                        touchStartX = event.getX(pointerIndex);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        final int moveActionPointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        if (moveActionPointerIndex >= event.getPointerCount()) {
                            handling = false;
                            return true;
                        }
                        touchCurrentX = event.getX(moveActionPointerIndex);
                        moveDistance = touchCurrentX - touchStartX;
                        Log.i("ViewMoveTrackPosition", "ViewMoveTrackPosition ----------------> move Position x " + moveDistance);
                        if (!playerState.isProgressBlock()) {

                            final Runnable doOnClick = new Runnable() {

                                @Override
                                public void run() {
                                    if (!playerState.isProgressBlock()) {

                                        playerState.setProgressBlock(true);

                                        // Maps the touch layer's full width to half the track
                                        // length. Example: a length of 8000 over 800 pixels gives
                                        // 5 per pixel, so a 20 pixel drag gives a change of 100.
                                        float percentage = audioUtils.getTrackLength(trackNumber) * 0.5f / trackLayer.getWidth();

                                        float changeInMillis = percentage * moveDistance;
                                        Log.i("ViewMoveTrackPosition", "ViewMoveTrackPosition ----------------> move Position posOld " + playerState.getTrackTiming(trackNumber) + " change  " + changeInMillis);
                                        // Advanced only after a move is accepted, so blocked moves
                                        // build up into the next accepted one.
                                        touchStartX = touchCurrentX;
                                        audioUtils.moveTrackPositionMillis(trackNumber, changeInMillis);
                                    }
                                }
                            };
                            final Thread t = new Thread(doOnClick);
                            t.setPriority(Thread.MAX_PRIORITY);
                            t.start();
                        } else {
                            // While blocked, the move is left unconsumed by returning false.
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


    
}
