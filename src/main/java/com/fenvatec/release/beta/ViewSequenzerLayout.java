/*
 * Draws a row of step buttons for one sequencer track and keeps their on/off state and
 * current-step highlight matched to the shared playback state. Becoming visible removes any
 * previous children, adds a fresh horizontal container and posts the button build to the UI queue.
 * The build asks the sequencer how many steps fit the track length, records that count, creates
 * one button per step and then refreshes the highlight. A click finds the button's step by id,
 * toggles the cell, updates the button and, if that step is the current one, starts or stops the
 * track in the engine.
 */
package com.fenvatec.release.beta;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.PlaybackStatus;
import unnamed.LoopEngine;

public class ViewSequenzerLayout extends FrameLayout {

	private TextView							buttons[];
	private int 								buttonIds[];
	private static int 							sdkVersion 	= Build.VERSION.SDK_INT;
	private static final LoopEngine 	audioEffects = LoopEngine.getInstance();
	/**
	 * number is the track index used for every sequencer and engine call; it stays 0 until
	 * setNumber is called.
	 */
	private 		int 						currentStep, 
												number;
	private 		PlaybackStatus sequencer 	= PlaybackStatus.getInstance();
	private 		LinearLayout 				container;
	private 		Context 					context;
	
	public ViewSequenzerLayout(Context context) {
		super(context);
		this.context = context;
		currentStep= 0;
	}

	public ViewSequenzerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility){
		super.onVisibilityChanged(changedView, visibility);
						
		clearButtons();
		
		if(visibility == VISIBLE){
			currentStep= 0;
			addContainer();
			updateAllButtons();	
		}		
	}

	/**
	 * The value is read when the buttons are built after the view becomes visible, so call this
	 * before showing the view.
	 */
	public void setNumber(int virtualTrackIndex){
		number = virtualTrackIndex;
		Log.i("ViewSequenzerLayout", "ViewSequenzerLayout setNumber() nr " + number);
	}

	private void addContainer(){
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT	, ViewGroup.LayoutParams.MATCH_PARENT);
		container = new LinearLayout(context);
		container.setLayoutParams(p	);
		addView(container);
	}

	private void updateAllButtons(){
		Log.i("ViewSequenzerLayout", "ViewSequenzerLayout updateAllButtons() nr " + number);

		// Posted so the build runs later on the UI thread, after the current visibility callback
		// has returned.
		post(new Runnable() {
			public void run() {
				// The sequencer works out the step count from the track length and is told the
				// result, so the count the click handler reads later matches the array sizes made
				// here.
				int max = sequencer.maxTrackSequencerButtons(number, audioEffects.getTrackLength(number));
				sequencer.setTrackSequencerButtonCount(number, max);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT	, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
				buttons = new TextView[max];
				buttonIds = new int[max];
				
				for(int i = 0; i < max; i++){
					TextView button = new TextView(context);
					button.setLayoutParams(p);
					button.setId(number * 100 + i);
					
					button.setBackgroundResource(R.drawable.drawable_states_seq_shiny_new);	
					
					container.addView(button);
			
					button.setOnClickListener(buttonClickListener);
					
					buttons[i] = button;
					// This id replaces the one set above and is stored in buttonIds for the click
					// lookup: track 2, step 3 gives 1100 × 2 + 3 = 2203.
					buttonIds[i] = (100 * 11 * number) + i;
					buttons[i].setId(buttonIds[i]);
			
					// A cell value of 0 shows the button as activated; any other value shows it as
					// not activated.
					if(sequencer.getTrackSequencerCell(number, i) == 0){
						buttons[i].setActivated(true);
					}
					else{
						buttons[i].setActivated(false);
					}
				}
				
				FrameLayout.LayoutParams params_plus = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				
				RelativeLayout mRelativeLayout2 = new RelativeLayout(context);
				
				//SETTING GRAVITY TO THE RIGHT
				params_plus.gravity = Gravity.TOP;
				params_plus.gravity = Gravity.END;
				
				params_plus.setMargins(0,10,15,0);
							
				// Called last so the highlight is applied to the buttons just created.
				updateSelection();
			}
		});
	}
	
	private void clearButtons(){	
		if(buttons != null){
			for(int i = 0; i < buttons.length; i++){
				buttons[i].setOnClickListener(null);
			}
		}	
		
		// Also removes the container, so a later change to VISIBLE must add a new one before
		// buttons are built.
		removeAllViews();
	}
	
	private void clearAllSequenzerButtons(){
		Log.i("ViewSequenzerLayout", "ViewSequenzerLayout clearAllSequenzerButtons2() " + number);
		if(buttons != null){
			for(int i = 0; i < buttons.length; i++){
				buttons[i].setOnClickListener(null);
			}
		}	
		
		// Keeps the container and only empties it, so updateAllButtons can refill it; container
		// must already exist, which needs an earlier change to VISIBLE.
		container.removeAllViews();
	}

	private OnClickListener plusOneListener = new OnClickListener(){
		
		@Override
		public void onClick(View arg0) {
			Log.i("ViewSequenzerLayout", "ViewSequenzerLayout onClick() seqPlusOne ");						
			// The sequencer is asked for more steps first, then the row is rebuilt with the new
			// count.
			sequencer.increaseTrackSequencerButtons(number, audioEffects.getTrackLength(number));			
			clearAllSequenzerButtons();
			updateAllButtons();
				
		}		
	};
	
	private OnClickListener buttonClickListener = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			int index = -1;
			Log.i("ViewSequenzerLayout", "ViewSequenzerLayout onClick() " + v.getId());
			
			int max = sequencer.getTrackSequencerButtonCount(number);
		
			// Linear search over the stored ids; if the clicked view's id is not found, index
			// stays -1 and the click is ignored.
			for (int i = 0; i < max; i++){
				if(buttonIds[i] == v.getId()){
					index = i;
					break;
				}
			}
			
			if(index != -1){						
				sequencer.toggleTrackSequencerButton(number, index);		
	
				// Read after the toggle, so the button shows the new state.
				if(sequencer.getTrackSequencerCell(number, index) == 0){
					buttons[index].setActivated(true);					
				}
				else{
					buttons[index].setActivated(false);					
				}
				
				// the toggled cell is the current step: start or stop the track right away
				if(sequencer.getTrackSequencerIndex(number) == index){
				    Log.i("ViewSequenzerLayout", "ViewSequenzerLayout onClick() status " + number);
					Log.i("ViewSequenzerLayout", "ViewSequenzerLayout onClick() status " + index);
					Log.i("ViewSequenzerLayout", "ViewSequenzerLayout onClick() status -->" + sequencer.getTrackSequencerCell(number, index));
					if(sequencer.getTrackSequencerCell(number, index) == 0){
						audioEffects.playTrack(number);
					}
					else{
						audioEffects.stopTrack(number);
					}
				}
			}
		}		
	};
	
	public void updateSelection(){
		post(new Runnable() {
			public void run() {
				int index = sequencer.getTrackSequencerIndex(number);
				
				// Highlighting happens only in global mode 5; in any other mode the existing
				// selection states are left as they are.
				if (buttons != null && sequencer.getGlobalMode()== 5){
					for (int i = 0; i < buttons.length; i++){			
						buttons[i].setSelected(false);	
					}			
										
					// The current step is selected only when the track status is 2 and the index
					// lies inside the array, so an index past the current buttons selects nothing.
					if (sequencer.getTrackStatus(number) == 2 && index < buttons.length){
						buttons[index].setSelected(true);	
					}
				}
			}	
		});
	}
}
