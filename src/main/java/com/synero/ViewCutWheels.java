/*
 * Two scroll wheels set the start and end frame of a track's cut range, which is held by the
 * WaveTrackManager singleton. initLayout looks up both wheels, gives them fixed ids and reads the
 * initial frames; activateWheels calls it first when no settings are loaded yet. The shared scroll
 * listener turns wheel values into frame offsets. Each cut point is a base frame in framePositions
 * plus a scaled wheel offset in wheelValues, and after every change both points go to the manager
 * and the listener is notified.
 */
package com.synero;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvatec.release.beta.R;

import it.sephiroth.android.wheel.view.Wheel;

import unnamed.WaveTrackManager;
import unnamed.UserStatus;

public class ViewCutWheels extends LinearLayout {

		// Allgemeine Konstanten
		private static int sdkInt = android.os.Build.VERSION.SDK_INT;
		private Context context;
		private boolean initialized;
		private final int defaultSize = 164;
		float scrollOffset = 0;
		float scale = 164000;								// Framewert pro Scroll-Wert

		private WaveTrackManager frameManager;
		/**
		 * Receives onWheelChange after each wheel update, so it has to be set before any wheel
		 * finishes scrolling.
		 */
		private ActivityImport listener;

		// Links und Rechts für Kürzen
		private Wheel[] wheels = new Wheel[2];
		/**
		 * Current frame offset of each wheel, index 0 for the left (start) wheel and 1 for the
		 * right (end) wheel; the cut point is framePositions[i] + wheelValues[i].
		 */
		private float[] wheelValues = new float[2];
		/**
		 * Base frame of each cut point, to which the wheel offset with the same index is added.
		 */
		private float[] framePositions = new float[2];
		
		private UserStatus settings;


		/**********************************************************************************
		KONSTRUKTOR
		 *********************************************************************************/
		public ViewCutWheels(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
		}

		public ViewCutWheels(Context context) {
			super(context);
			this.context = context;
		}	

		
		/*************************************************************************************************************************************************
		 * public void setListener(ActivityImport listener) 
		 *************************************************************************************************************************************************/
		public void setListener(ActivityImport listener){
			Log.i("ViewCutWheels", " setListener().MyListener ViewId: " + this.getId());
			this.listener = listener;      
			Log.i("ViewCutWheels", " setListener().MyListener listener " + this.listener);
	     }
		

		/*************************************************************************************************************************************************
		 * protected void onVisibilityChanged (View changedView, int visibility)
		 *************************************************************************************************************************************************/
		@Override
	    protected void onVisibilityChanged (View changedView, int visibility)
	    {
	    	if (visibility == View.INVISIBLE) {
				Log.i("ViewCutWheels", " onVisibilityChanged() INVISIBLE");
	    	}
	    	else if (visibility == View.VISIBLE) {
				Log.i("ViewCutWheels", " onVisibilityChanged() VISIBLE");				
	    	}
	    }


		/*************************************************************************************************************************************************
		 * public void initLayout()
		 *************************************************************************************************************************************************/
	    public void initLayout(){
			Log.i("ViewCutWheels", "ViewCutWheels initLayout()  " );
			// frameManager
			frameManager = WaveTrackManager.getInstance();
			frameManager.setLooping(true);
			
			// Cut wheels
			wheels[0] = (Wheel) findViewById(R.id.smallWheel1);
			wheels[1] = (Wheel) findViewById(R.id.smallWheel2);
			// The ids are replaced with fixed values so the listener can tell the wheels apart by
			// getId(); the two findViewById lookups therefore have to run before this.
			wheels[0].setId(611881);
			wheels[1].setId(611882);
			
			// Wheel
			settings = UserStatus.getInstance();
			// Without the premium flag the wheels get no listener here; activateWheels attaches it
			// regardless of that flag.
			if(settings.isPremiumFeature1()) {
				wheels[0].setOnScrollListener(scrollListener);
				wheels[1].setOnScrollListener(scrollListener);
			}

			// Frames
			framePositions[0] = frameManager.getTrackStartFrame();
			Log.i("ViewCutWheels", "ViewCutWheels initLayout() Left FramePos: " + framePositions[0]);
			// The right base is the start frame plus the track length, so both offsets begin at
			// zero on the track's current bounds.
			framePositions[1] = framePositions[0] + frameManager.getTrackFrames();
			Log.i("ViewCutWheels", "ViewCutWheels initLayout() Right FramePos: " + framePositions[1]);
			
			initialized = true;
	    } // public void initLayout()

	    
		/*************************************************************************************************************************************************
		 * public void activateWheels()
		 *************************************************************************************************************************************************/
		public void activateWheels() {
	
			Log.i("ViewCutWheels", "ViewCutWheels activateWheels() " );
			// Only initLayout assigns settings, so null means the wheels have not been looked up
			// yet and wheels[] still holds nulls.
			if (settings == null) {
				initLayout();
			}				
			wheels[0].setOnScrollListener(scrollListener);
			wheels[1].setOnScrollListener(scrollListener);
		}
	

		/*************************************************************************************************************************************************
		 *  Scroll-Listener
		 *************************************************************************************************************************************************/
		private Wheel.b scrollListener = new Wheel.b() {	
			
			// Scrolling finished
			@Override
			public void b(Wheel wheel, float valueOrig, int direction) {
			
				// Maps the fixed ids from initLayout to an array index for the wheel that fired.
				int wheelIndex = -1;
				if (wheel.getId() == 611881) {
					wheelIndex = 0;
				} else if (wheel.getId() == 611882) {
					wheelIndex = 1;
				}
				Log.d("ViewCutWheels", "ViewCutWheels wheel onScrollFinished(): valueOrig = "
						+ valueOrig + " FramePositionWheel " + wheelValues[wheelIndex]);
				
				// Calculate wheel overruns
				if (valueOrig >= 0.9f) {
					wheelValues[wheelIndex] -= (scale * 1.4f);
					framePositions[wheelIndex] += (scale * (valueOrig + 0.5f));
					valueOrig = -0.5f;
					wheel.a(-0.5f, false);
				} else if (valueOrig <= -0.9) {
					wheelValues[wheelIndex] += (scale * 1.4f);
					framePositions[wheelIndex] += (scale * (valueOrig - 0.5f));
					valueOrig = 0.5f;
					wheel.a(0.5f, false);
				}
				
				// Calculate wheel position
				float value = valueOrig * scale;
				int valueChange = (int) (wheelValues[wheelIndex] - value);
				Log.d("ViewCutWheels", "ViewCutWheels wheel onScroll(): old Value = " + wheelValues[wheelIndex]);
				Log.d("ViewCutWheels", "ViewCutWheels wheel onScroll(): new value = " + value);
				Log.d("ViewCutWheels", "ViewCutWheels wheel onScroll(): valueChange = " + valueChange);
				
				// Left wheel (start point)
				if (wheelIndex == 0) {
					Log.d("ViewCutWheels", "ViewCutWheels wheel left onScroll(): value = " + value
							+ " wheelValue was " + wheelValues[0]);
					wheelValues[0] = value;
					Log.d("ViewCutWheels", "ViewCutWheels wheel left onScroll(): value = " + value
							+ " wheelValue is " + wheelValues[0]);
					// Both points are always sent together and truncated to int, so moving one
					// wheel resends the unchanged other point.
					frameManager.setPositions2((int) (framePositions[0] + wheelValues[0]),
							(int) (framePositions[1] + wheelValues[1]));
					listener.onWheelChange();
				}
				
				// Right wheel (stop point)
				else if (wheelIndex == 1) {
					Log.d("ViewCutWheels", "ViewCutWheels wheel right onScroll(): value = " + value
							+ " wheelValue was " + framePositions[1]);
					wheelValues[1] = value;
					Log.d("ViewCutWheels", "ViewCutWheels wheel right onScroll(): value = " + value
							+ " wheelValue is " + wheelValues[1]);
					frameManager.setPositions2((int) (framePositions[0] + wheelValues[0]),
							(int) (framePositions[1] + wheelValues[1]));
					listener.onWheelChange();
				}
			}

			// Scrolling started
			@Override
			public void a(Wheel wheel, float value, int orientation) {
				// Playback stops before the range is edited.
				frameManager.stopTrack(true);
				// the loop as it is now: initLayout read it before the file was converted and marked
				framePositions[0] = frameManager.getTrackStartFrame() - wheelValues[0];
				// Does the same for the end point, which is the start frame plus the track's frame
				// count.
				framePositions[1] = frameManager.getTrackStartFrame() + frameManager.getTrackFrames() - wheelValues[1];
			}

			@Override
			public void c(Wheel wheel, float value, int orientation) {
			}
		}; // Scroll-Listener

}
