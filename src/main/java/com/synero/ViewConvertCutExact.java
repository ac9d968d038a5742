/*
 * Sizes three child areas, left, center and right, so their widths match the share of the track's
 * start frame, its frame count and the remaining frames within the total frames reported by
 * frameController. Two wheels, one for position and one for duration, feed frame values into
 * frameController through setPositions2, and each change calls updateAreaView to recompute the
 * widths. updateAreaView uses frameController and the three area views, so these must be set
 * before it runs. A touch listener records only the horizontal drag distance from the last down
 * event.
 */
package com.synero;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatec.release.beta.R;

import it.sephiroth.android.wheel.view.Wheel;

import unnamed.WaveTrackManager;

/***
 * Splits the width into three views by the track's start and length:
 *
 * | left | selected | right |
 *
 * each width is its share of the total frames.
 **/
public class ViewConvertCutExact extends LinearLayout {
	private static int sdkVersion = Build.VERSION.SDK_INT;

	private ImageView imageView;
	private RelativeLayout centerArea;
	private FrameLayout leftArea;
	private FrameLayout rightArea;
	private int originalWidth;

	private WaveTrackManager frameController;

	private float touchStartX;
	private float touchCurrentX;
	float moveOffsetX = 0f;
	
	private Context context;
	private ActivityImport listener;

	private Bitmap bitmap;


	// Wheel Controlling specific variables
	private FrameLayout wheelFrame;
	/**
	 * Index 0 holds the position wheel and index 1 the duration wheel; the same indexes are used
	 * in wheelValues and wheelOffsets.
	 */
	private Wheel[] wheels = new Wheel[2];
	private float[] wheelValues = new float[2];
	/**
	 * Holds amounts carried over when a wheel is pushed back from an end; the value sent to the
	 * controller is wheelValues plus wheelOffsets.
	 */
	private float[] wheelOffsets = new float[2];
	private TextView label;

	private final int frameSize = 164;
	/**
	 * Multiplies a wheel value into frame units; for example 0.5 becomes 82000.
	 */
	float frameScale = 164000;

	public ViewConvertCutExact(Context context)
	{
		super(context);
		 this.context = context;
	  }
	
	
	public ViewConvertCutExact(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setListener(ActivityImport listener) {
		Log.i("ViewConvertCutExact", " setListener().MyListener ViewId: " + this.getId());
		this.listener = listener;
		Log.i("ViewConvertCutExact", " setListener().MyListener listener " + this.listener);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		// Only logs VISIBLE and INVISIBLE; any other visibility, such as GONE, is ignored.
		if(visibility == View.INVISIBLE)
		{
			Log.i("ViewConvertCutExact", " onVisibilityChanged() INVISIBLE");
		}
		else if(visibility == View.VISIBLE)
		{
			Log.i("ViewConvertCutExact", " onVisibilityChanged() VISIBLE");
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// set while an event is being handled
		private boolean touchBusy;
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			Log.i("ViewConvertCutExact", "ViewConvertCutExact *********MOVE onTouch()***************************** ");
			
			if (!touchBusy)
			{
				touchBusy = true;
				// The pointer index comes from the masked action bits, so the X read below belongs
				// to the pointer that changed.
				int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				switch (motionEvent.getAction()) 
				{
					case MotionEvent.ACTION_POINTER_DOWN:
					case MotionEvent.ACTION_DOWN:
					{
						// check pointer count within event
						// avoid -> java.lang.IllegalArgumentException: pointerIndex out of range
						if(pointerIndex >= motionEvent.getPointerCount())
						{
							Log.e("ViewConvertCutExact", "ViewConvertCutExact----------------> BREAK"  + " motionEvent.getPointerCount() "  + motionEvent.getPointerCount()   );
							touchBusy = false;
							return true;
						}
						touchStartX  = motionEvent.getX(pointerIndex);
						break;
					}
					case MotionEvent.ACTION_MOVE: 
					{
						if(pointerIndex >= motionEvent.getPointerCount())
						{
							touchBusy = false;
							return true;
						}
						touchCurrentX = motionEvent.getX(pointerIndex);
						// The offset is measured from the last down position; a start of 100 and a
						// current X of 140 give 40.
						moveOffsetX = touchCurrentX - touchStartX;
						
						Log.i("ViewConvertCutExact", "ViewConvertCutExact ----------------> move Position x " + moveOffsetX);
						touchBusy = false;
						// A move returns false, so it is reported as not consumed; the other paths
						// return true.
						return false;
					}
				}
				touchBusy = false;
			}
			return true;
		}
		
		};
		
				

		/**
		 * New widths are written into the existing LayoutParams, so each area needs requestLayout
		 * before the change is measured.
		 */
		public void updateAreaView() {
		Log.i("ViewConvertCutExact", "ViewConvertCutExact updateAreaView()");
		calcAreaViews();
		leftArea.requestLayout();
		centerArea.requestLayout();
		rightArea.requestLayout();
	}

	private void calcAreaViews() {
		Log.i("ViewConvertCutExact", "ViewConvertCutExact calcAreaViewsIntern()");
		int lengthShorts = frameController.getTrackFrames();
		int positionShorts = frameController.getTrackStartFrame();
		float originalLengthShorts = frameController.getTotalFrames();
		// Returns before the ratios below are computed, which would otherwise divide by zero and
		// leave every width unchanged.
		if (frameController.getTotalFrames() == 0) {
			return;
		}

		originalWidth = getWidth();
		// With zero width the calculation still runs, and every width comes out as zero.
		if (originalWidth == 0) {
			centerArea.invalidate();
		}

		// With 1000 total frames, a start of 250, a length of 500 and a width of 400, the left
		// width is 100 and the center width is 200; truncation losses end up in the right width.
		int width1 = (int) ((positionShorts / originalLengthShorts) * originalWidth);
		int width2 = (int) ((lengthShorts / originalLengthShorts) * originalWidth);

		// the right area takes the remaining width
		int width3 = originalWidth - width1 - width2;

		Log.i("ViewConvertCutExact", "ViewConvertCutExact calcAreaViewsIntern() originalLengthShorts " + originalLengthShorts);
		Log.i("ViewConvertCutExact", "ViewConvertCutExact calcAreaViewsIntern() lengthShorts " + lengthShorts);
		Log.i("ViewConvertCutExact", "ViewConvertCutExact calcAreaViewsIntern() positionShorts " + positionShorts);
		Log.i("ViewConvertCutExact", "ViewConvertCutExact calcAreaViewsIntern() width Original " + originalWidth);
		Log.i("ViewConvertCutExact", "ViewConvertCutExact calcAreaViewsIntern() width b1 " + width1);
		Log.i("ViewConvertCutExact", "ViewConvertCutExact calcAreaViewsIntern() width w1 " + width2);
		Log.i("ViewConvertCutExact", "ViewConvertCutExact calcAreaViewsIntern() width b2 " + width3);

		leftArea.getLayoutParams().width = width1;
		centerArea.getLayoutParams().width = width2;
		rightArea.getLayoutParams().width = width3;
	}


	/**
	 * The bitmap is always stored, but it is shown only when imageView exists, and the areas are
	 * recomputed only while the center area is on screen.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
			imageView.invalidate();
			if (centerArea.isShown()) {
				updateAreaView();
			}
		}

	}	
	
	// Wheel Listener and Handling 
	private Wheel.b wheelListener = new Wheel.b() {
		@Override
		public void a(Wheel wheel, float val, int direction) {
			// When this callback fires, the label is deactivated and the track is stopped.
			label.setActivated(false);
			
			frameController.stopTrack(true);
		}

		@Override
		public void b(Wheel wheel, float valueOrig, int direction) {
			// Only the two wheel ids are mapped; any other id leaves index at -1, and the array
			// reads below then throw.
			int index = -1;
			if (wheel.getId() == R.id.wheel_position) {
				index = 0;
			} else if (wheel.getId() == R.id.wheel_duration) {
				index = 1;
			}

			// near either end, move the wheel back and carry the value over into the offset
			Log.d("ViewConvertCutExact", "ViewConvertCutExact wheel onScrollFinished(): valueOrig = " + valueOrig + " FramePositionWheel " + wheelValues[index]);
			// For 0.95 the offset grows by 1.45 × 164000 = 237800 and the value becomes -0.5 ×
			// 164000 = -82000, so the sum stays 155800, the same as 0.95 × 164000, and the
			// controller sees no jump.
			if (valueOrig >= .9f) {
				wheelValues[index] -= 4 * frameScale * .35f;
				wheelOffsets[index] += (valueOrig + .5f) * frameScale;
				valueOrig = -.5f;
				wheel.a(valueOrig, false);
			} else if (valueOrig <= -.9) {
				wheelValues[index] += 4 * frameScale * .35f;
				wheelOffsets[index] += (valueOrig - .5f) * frameScale;
				valueOrig = .5f;
				wheel.a(valueOrig, false);
			}

			float val = valueOrig * frameScale;
			// The change is computed only for logging.
			int valueChange = (int) (wheelValues[index] - val);
			Log.d("ViewConvertCutExact", "ViewConvertCutExact wheel onScroll(): old Value = " + wheelValues[index]);
			Log.d("ViewConvertCutExact", "ViewConvertCutExact wheel onScroll(): new value = " + val);
			Log.d("ViewConvertCutExact", "ViewConvertCutExact wheel onScroll(): valueChange = " + valueChange);


			  if (index == 0) {
				   Log.d("ViewConvertCutExact", "ViewConvertCutExact wheel left onScroll(): value = " + val + " wheelValue was "
				            + wheelValues[0]);
				  wheelValues[0] = val;
				   Log.d("ViewConvertCutExact", "ViewConvertCutExact wheel left onScroll(): value = " + val + " wheelValue is "
				            + wheelValues[0]);
				  
				  // Both sums are truncated to int, and both position and duration are sent even
				  // when only one wheel moved.
				  frameController.setPositions2((int) (wheelValues[0] + wheelOffsets[0]), (int) (wheelValues[1] + wheelOffsets[1]));
				  
				  updateAreaView();
			  } else if (index == 1) {
				   Log.d("ViewConvertCutExact", "ViewConvertCutExact wheel right onScroll(): value = " + val + " wheelValue was "
				            + wheelOffsets[1]);
				  wheelValues[1] = val;
				   Log.d("ViewConvertCutExact", "ViewConvertCutExact wheel right onScroll(): value = " + val + " wheelValue is "
				            + wheelValues[1]);
				  frameController.setPositions2((int) (wheelValues[0] + wheelOffsets[0]), (int) (wheelValues[1] + wheelOffsets[1]));

				  updateAreaView();
			  }

			// Clears any animation on the wheel container once the scroll has been handled.
			wheelFrame.clearAnimation();
		}

		@Override
		public void c(Wheel wheel, float val, int direction) {
		}
	};

}
