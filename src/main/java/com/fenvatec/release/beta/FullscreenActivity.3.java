package com.fenvatec.release.beta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;

import unnamed.HelpDialog;
import unnamed.PlaybackListener;
import unnamed.BaseActivity;
import unnamed.SystemUiHider;
import unnamed.LoopEngine;
import unnamed.PlaybackStatus;
import unnamed.UserStatus;
import unnamed.InterstitialAdController;
import unnamed.PlayerCallbacks;
import unnamed.MergeListener;
import unnamed.OnLayoutListener;
import unnamed.AllButtonsListener;

@SuppressLint("ResourceAsColor")
@TargetApi(16)
public class FullscreenActivity extends BaseActivity implements PlaybackListener, MoPubInterstitial.InterstitialAdListener, 
PlayerCallbacks, MergeListener, OnLayoutListener, AllButtonsListener {

	public static boolean beatsLoaded = false;

	public static int sdkVersion = Build.VERSION.SDK_INT;

	protected LinearLayout backsideMenuLayout;
	private LinearLayout buttonRow;
	private LinearLayout seekLayout;

	// Screen size vars
	private int controlsHeight; // holds the layout width
	private int layoutHeight;

	// Layout elements
	private TextView durationView;
	private TextView[] buttonViews;
	private TextView[] buttonTexts;
	private TextView[] recordButtons;
	private TextView[] deleteButtons;
	private FrameLayout[] positionOverlays;

	private TextView backButton;
	private TextView deleteButton;
	private TextView beatsButton;
	private TextView menuItemTwo;
	private TextView menuItemThree;

	private ViewMoveTrackPosition[] moveButtons;
	private ViewSequenzerLayout[] sequenzerLayouts;

	public static int trackCount = 6;

	protected int titleHeight;

	private TextView[] hintViews;
	private float[][] volumeLevels;
	private long[] lastChangeTimes;
	private boolean[] animatingTracks;
	public static Bitmap[] trackBitmaps;
	public static Bitmap[] finalBitmaps;

	public ImageView[] trackImages;
	private LinearLayout[] columnLayouts;
	private RelativeLayout bigMotherLayout;
	private RelativeLayout motherLayout;
	private LinearLayout[] rowLayouts;

	/**
	 * Built once at class load with a trailing separator, so file names can be appended directly.
	 */
	public static final String beatsDirectory = Environment.getExternalStorageDirectory() + File.separator 
			+ "Beats" + File.separator;

	public static final String soundsDirectory = Environment.getExternalStorageDirectory() + File.separator + 
			"Sounds" + File.separator;

	public static Typeface typefaceRegular;
	public static Typeface typefaceRegular2;
	public static Typeface typefaceBold;
	public static Typeface typefaceLight;

	public static int canvasWidth;

	ViewTreeObserver layoutObserver;
	public static int normalButtonHeight;

	private View.OnTouchListener mainTouchListener;

	private View.OnClickListener clickListener4; // two
	private View.OnClickListener clickListener5; // three
	private View.OnClickListener clickListener6; // delete
	private View.OnClickListener beatsClickListener;  // BEATS

	private View.OnTouchListener onTouchListener4;  // volume steps

	public static Context appContext;
	private Handler handler;

	private View.OnTouchListener mainButtonTouchListener;
	PendingIntent pendingIntent;

	private UserStatus preferences;

	private PlaybackStatus adScheduler;

	private LoopEngine trackManager;
	private InterstitialAdController interstitialAds;
	OvershootInterpolator overshootInterpolator;
	private View.OnTouchListener middleAreaTouchListener;

	/**
	 * Carries the track index so each posted request asks for its own track.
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

	// Wraps a file together with its modification time so that files can be ordered by age
	class FileEntry implements Comparable {

		public File file;
		public long lastModified;

		public FileEntry(File file)
		{
			this.file = file;
			// Taken once when the entry is built, so later changes on disk do not reorder entries.
			// A missing file reports 0 and therefore sorts first.
			lastModified = file.lastModified();
		}

		@Override
		public int compareTo(Object other)
		{
			long otherModified = ((FileEntry) other).lastModified;
			// Orders oldest first. Comparing explicitly, rather than casting the long difference
			// to int, avoids overflow for timestamps far apart.
			return lastModified < otherModified ? -1 : lastModified == otherModified ? 0 : 1;
		}
	}

	/**
	 * Collapses a view to zero height over the given duration. Nothing restores the height
	 * afterwards, so the view stays at 0 once the animation ends.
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
			// Height runs from targetHeight down to 0, so the view collapses. With targetHeight
			// 120 at a quarter of the way it is 90, and at the end it is 0. requestLayout() is
			// what makes each new height take effect frame by frame.
			targetView.getLayoutParams().height = (int) (targetHeight * (1 - interpolatedTime));
			targetView.invalidate();
			targetView.requestLayout();
		}
	}

	/**
	 * Builds every row and the title bar. Listener fields are attached with whatever value they
	 * hold at this moment, so they must be assigned before this runs; assigning them later does
	 * not reach the views. preferences, handler and appContext must also be set.
	 */
	private void initUIElements() {
		Log.i("FullscreenActivity", "FullscreenActivity initUIElements() BUILD "+ sdkVersion);  
		SystemUiHider.hideSystemUi(appContext);
		if (preferences.isSymbolsExtraMain()) 
		{
			// Help pages are chained: each next page is posted only after the previous one is
			// tapped closed. The flag is cleared only when the last page closes, so an interrupted
			// tour shows again on the next start. Orientation is read each time a page is shown.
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

		// The welcome dialog shows on every start. It uses the same delay as the help chain, which
		// was posted first and so runs first.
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

		typefaceRegular = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
		typefaceRegular2 = Typeface.createFromAsset(getAssets(), "vloopersymbol_version04.ttf");
		typefaceBold = Typeface.createFromAsset(getAssets(), "vloopersymbol_zusatz04.ttf");
		typefaceLight = Typeface.createFromAsset(getAssets(), "font3933.ttf");

		// create references to layouts and elements

		motherLayout = (RelativeLayout) this.findViewById(R.id.mother_layout);

		// The target is null because LayoutTransition assigns each appearing child as target.
		// onAnimationEnd also fires on cancel, so resetting translationX keeps a child from being
		// left shifted off to the right.
		Animator mTranslateX = ObjectAnimator.ofFloat(null, "translationX", 600f, 0f);
		mTranslateX.addListener(new AnimatorListenerAdapter() 
		{
			 @Override
			 public void onAnimationEnd(Animator animation) 
			 {
				 ((View)((ObjectAnimator) animation).getTarget()).setTranslationX(0f);
			 }
		 });
		LayoutTransition mLayoutTransition = new LayoutTransition();
		// Removed children vanish at once; only added ones slide in.
		mLayoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
		mLayoutTransition.setAnimator(LayoutTransition.APPEARING, mTranslateX);
		mLayoutTransition.setDuration(LayoutTransition.APPEARING, 300);
		mLayoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
		overridePendingTransition(R.anim.fly_in, R.anim.fly_out);
		motherLayout.setLayoutTransition(mLayoutTransition);
		bigMotherLayout =(RelativeLayout) this.findViewById(R.id.big_mother_layout_bg);

		buttonRow = (LinearLayout) this.findViewById(R.id.tableRowButtons);

		seekLayout = (LinearLayout) this.findViewById(R.id.title_layout);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		trackImages = new ImageView[trackCount];
		// Slots 0 to trackCount-1 hold the main buttons and trackCount to 2*trackCount-1 the menu
		// buttons. With 6 tracks that is 0-5 and 6-11 of 30, and the rest stay null here.
		buttonTexts = new TextView[trackCount*5];
		positionOverlays = new FrameLayout[trackCount];
		// The index i * trackCount + j, with j from 0 to 5, fills the array exactly only while
		// trackCount is 6. With 6 tracks it gives 0..35 in an array of 36.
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

		for (int i = 0 ; i < (trackCount) ; i++)
		{
			// The Inflater inflates a whole row view from XML
			View inflateView = inflater.inflate(R.layout.layout_button_shiny_new, null, false);
			buttonRow.addView(inflateView);
			// The row was inflated without a parent, so it has layout params only after addView();
			// this must follow that call.
			inflateView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

			// Only a first height; firstLayout() replaces it with normalButtonHeight.
			inflateView.getLayoutParams().height = 120;

			rowLayouts[i] = (LinearLayout) inflateView;
			deleteButtons[i] = (TextView) rowLayouts[i].findViewById(R.id.deleteThisTrack);
			// Ids keep each kind of view in its own range: delete 10000+i, move 11000+i, merge
			// 12000+i, sequencer 13000+i, record 14000+i, main i, menu trackCount+i, volume 100
			// upward. This keeps them distinct across rows and kinds.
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
			buttonTexts[(trackCount+i)] = (TextView) rowLayouts[i].findViewById(R.id.button_open_menu);			
			buttonTexts[(trackCount+i)].setOnTouchListener(mainTouchListener);
			buttonTexts[(trackCount+i)].setId(trackCount+i);
			positionOverlays[i] = (FrameLayout) rowLayouts[i].findViewById(R.id.positionOverlay);

			buttonTexts[i] = (TextView) rowLayouts[i].findViewById(R.id.button_main);
			buttonTexts[i].setOnTouchListener(mainButtonTouchListener);
			buttonTexts[i].setSoundEffectsEnabled(false);
			buttonTexts[i].setId(i);

			trackImages[i] = (ImageView) rowLayouts[i].findViewById(R.id.imageWAV_shiny_new);
		}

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
				hintViews[i * trackCount + j].setOnTouchListener(onTouchListener4);
				// For example, track 2, step 3 gets id 100 + 2*6 + 3 = 115.
				hintViews[i * trackCount + j].setId( (i * trackCount) + j + 100);
			}
		}

		// create title elements
		durationView = (TextView) seekLayout.findViewById(R.id.title);
		durationView.setTypeface(typefaceRegular);
		deleteButton = (TextView) this.findViewById(R.id.titleright_2); 
		deleteButton.setTypeface(typefaceLight);	
		deleteButton.setOnClickListener(clickListener6);
		deleteButton.setSoundEffectsEnabled(false);
		beatsButton = (TextView) this.findViewById(R.id.titleright_6); 
		beatsButton.setTextColor(colorFor(R.color.white));
		beatsButton.setTypeface(typefaceLight);	
		beatsButton.setOnClickListener(beatsClickListener);
		beatsButton.setSoundEffectsEnabled(false);
		menuItemThree = (TextView) this.findViewById(R.id.titleright_3); 
		menuItemThree.setTypeface(typefaceLight);
		menuItemThree.setOnClickListener(clickListener5);
		menuItemThree.setSoundEffectsEnabled(false);
		menuItemTwo = (TextView) this.findViewById(R.id.titleright_4); 
		menuItemTwo.setTextColor(colorFor(R.color.white));
		menuItemTwo.setTypeface(typefaceLight);	
		menuItemTwo.setOnClickListener(clickListener4);
		menuItemTwo.setSoundEffectsEnabled(false);
		backButton = (TextView) this.findViewById(R.id.titleleft); 	
		backButton.setTextColor(colorFor(R.color.white));
		backButton.setTypeface(typefaceLight);

		layoutObserver = durationView.getViewTreeObserver();
	}

	// ------------------------------------------------------------

	@SuppressLint("NewApi")
	private void firstLayout() {
		// Sizes the rows, title and canvas from the screen. Needs initUIElements() to have run and
		// trackManager, adScheduler and preferences to be set.
		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() is called");
		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() BUILD "+ sdkVersion);

		Display display=getWindowManager().getDefaultDisplay();
		DisplayMetrics realMetrics = new DisplayMetrics();

		try {
			// Screen size falls back in steps: real metrics (API 17+, including system bars), then
			// getSize(), then the older getWidth()/getHeight(), and finally the measured size of
			// big_mother_layout. An exception is only logged and leaves the fields as they were.
			if (Build.VERSION.SDK_INT < 17)
				// getRealMetrics is not available below API 17, so the size is read into a Point
			{
				Point size = new Point();
				display.getSize(size);
				// controlsHeight holds the width.
				controlsHeight = size.x;
				layoutHeight= size.y;
			}
			else
			{
				display.getRealMetrics(realMetrics);
				controlsHeight = realMetrics.widthPixels;
				layoutHeight = realMetrics.heightPixels;
				if (layoutHeight == 0)
				{
					Point size = new Point();
					display.getSize(size);
					controlsHeight = size.x;
					layoutHeight= size.y;
				}

			}
			if (layoutHeight == 0)
			{
				controlsHeight = display.getWidth();
				layoutHeight = display.getHeight();
			}
		} 
		catch (Exception e) 
		{
			Log.e("FullscreenActivity", "FullscreenActivity firstLayout() ERROR " + e);
		}


		if (layoutHeight == 0) 
		{
			Log.i("FullscreenActivity", "FullscreenActivity firstLayout() layoutHeight was NOT collected " + layoutHeight);
			Log.i("FullscreenActivity", "FullscreenActivity firstLayout() ---------------------> go with big_mother_layout " + layoutHeight);
			// This reads 0 if the layout has not been measured yet. The titleHeight read here
			// survives only if orientation is neither landscape nor portrait.
			layoutHeight = bigMotherLayout.getHeight();
			controlsHeight = bigMotherLayout.getWidth();
			titleHeight = seekLayout.getHeight();

			Log.i("FullscreenActivity", "FullscreenActivity firstLayout() ---------------------> layoutHeight " + layoutHeight);
			Log.i("FullscreenActivity", "FullscreenActivity firstLayout() ---------------------> layoutWidth  " + controlsHeight);
			Log.i("FullscreenActivity", "FullscreenActivity firstLayout() ---------------------> titleHeight  " + titleHeight);
		}

		// Layout is known, distribute screen space to the elements on the layout

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// Landscape mode
			titleHeight = Math.round(layoutHeight * 0.12f);
			// The title takes 12% and four rows share the rest. For 720 px: title round(86.4) =
			// 86, rows (720-86)/4 = 158 by integer division, so the round has no effect.
			normalButtonHeight = Math.round((layoutHeight-titleHeight)/4);
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Portrait mode
			titleHeight =  (int) (50 * appContext.getResources().getDisplayMetrics().density + 0.5f);
			// The title is 50dp rounded to pixels and six rows share the rest. At density 2 and
			// 1280 px: title 100, rows 1180/6 = 196.
			normalButtonHeight = Math.round((layoutHeight-titleHeight)/6);
		}

		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() normalButtonHeight: " + normalButtonHeight);

		for (int i = 0; i < trackCount ; i++)
		{
			rowLayouts[i].getLayoutParams().height = normalButtonHeight;
			rowLayouts[i].invalidate();
		}

		// the rest left over by four rows is added to the title height, at most 4 pixels
		int layoutHeightRest = layoutHeight-titleHeight-(normalButtonHeight*4);
		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() heigth pixelRest: " + layoutHeightRest);

		if (layoutHeightRest>4)
		{
			layoutHeightRest=4;
		}
		titleHeight += layoutHeightRest;
		seekLayout = (LinearLayout) this.findViewById(R.id.title_layout);
		seekLayout.getLayoutParams().height = titleHeight;
		seekLayout.invalidate();

		// Title items are sized from the final title height; the back button is square.
		backButton.getLayoutParams().width = titleHeight;
		deleteButton.getLayoutParams().width =  (int) (titleHeight *0.88);
		menuItemTwo.getLayoutParams().width = (int) (titleHeight *0.84);
		beatsButton.getLayoutParams().width = (int) (titleHeight *0.88);
		menuItemThree.getLayoutParams().width = (int) (titleHeight *0.84);

		seekLayout.invalidate();

		// Two thirds of the screen width, computed in float. For example, 1280*8/12 = 853.33,
		// which becomes 853.
		canvasWidth = Math.round((float)controlsHeight*8/12);
		Log.i("FullscreenActivity", "firstLayout() setCanvas " + canvasWidth + " " + normalButtonHeight);
		trackManager.setCanvasSize(canvasWidth, normalButtonHeight);

		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() setCanvas widthOfVolumeSlider: " + canvasWidth + " normalButtonHeight: " + normalButtonHeight);

		layoutObserver = null;

		deleteButton.setTextColor(colorFor(R.color.white));

		// Only tracks with a nonzero status get an image. A track with no finished bitmap gets its
		// own posted request, one per track.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				Log.i("FullscreenActivity", "FullscreenActivity firstLayout() Runnable start ");
				for (int i = 0; i < trackCount; i++)
				{
					if (adScheduler.getTrackStatus(i) != 0)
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
		// Reached only when sizing completed without throwing past the catch above.
		preferences.setWasCrashedOnStartup(false);
		
		Log.i("FullscreenActivity", "FullscreenActivity firstLayout() OK! ");
	}

	/**
	 * Covers both the main and the menu button of each track, indices 0 to 2*trackCount-1;
	 * initUIElements() must have filled them first.
	 */
	private void initButtonTypefaces() {
		for (int i = 0 ; i < trackCount ; i++ ) {
			buttonTexts[i].setSoundEffectsEnabled(false);
			buttonTexts[(trackCount+i)].setSoundEffectsEnabled(false);
			buttonTexts[(trackCount+i)].setTypeface(typefaceLight);
			buttonTexts[i].setTypeface(typefaceLight);
		}
	}
}
