package com.fenvatec.release.beta;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.synero.ActivityImport;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;

import unnamed.HelpDialog;
import unnamed.PlaybackListener;
import unnamed.BaseActivity;
import unnamed.CrashReporter;
import unnamed.ManagedAlertDialog;
import unnamed.LoopEngine;
import unnamed.PlaybackStatus;
import unnamed.UserStatus;
import unnamed.InterstitialAdController;
import unnamed.PlayerCallbacks;
import unnamed.MergeListener;
import unnamed.OnLayoutListener;
import unnamed.AllButtonsListener;

/**
 * Main screen of the app; it hosts the track sequencers, the side menu and the launches of other
 * activities, and its static fields are read from elsewhere, so they must be set before other
 * classes touch them.
 */
@SuppressLint("ResourceAsColor")
@TargetApi(16)
public class FullscreenActivity extends BaseActivity implements PlaybackListener,
		MoPubInterstitial.InterstitialAdListener, PlayerCallbacks, MergeListener, OnLayoutListener, AllButtonsListener {

	// The application context
	public static Context appContext;

	// How many tracks do we have
	public static int trackCount = 6;

	// The beats directory
	public static final String beatsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Beats"
			+ File.separator;

	/**
	 * Built once when the class loads and ends with a separator, so a file name can be appended
	 * directly, as with beatsDirectory.
	 */
	public static final String soundsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Sounds"
			+ File.separator;

	// The trackmanager
	private LoopEngine trackManager;

	// The adscheduler
	private PlaybackStatus adScheduler;

	// The preferences
	private UserStatus preferences;

	// NavigationView
	private NavigationView navigationView;

	// drawer layout related
	private DrawerLayout drawerLayout;

	// A Handler
	private Handler handler;

	// The title height
	protected int titleHeight;

	// The size of the track controls
	private int controlsHeight;

	// The interstialAd
	private InterstitialAdController interstitialAdController;

	// The backbutton intern help
	private TextView backButton;

	public static String pendingFilePath = null;

	// The layout view where the menu dialogs can be placed
	protected RelativeLayout overlayLayout;

	// The sequenzer layouts
	private ViewSequenzerLayout[] sequenzerLayouts;
	private RelativeLayout bottomLayout;

	// The sequenzer sync button
	private TextView rightLabel;

	// Set when an external activity is started
	private boolean intentActivityStarted;

	/**
	 * Static, so these arrays outlive any single activity instance and keep their bitmaps
	 * referenced until they are replaced.
	 */
	public static Bitmap[] trackBitmaps;

	public static boolean beatsLoaded = false;

	public static Bitmap[] finalBitmaps;

	// The typeface for all texts
	public static Typeface typefaceLight;

	// The layout observer
	ViewTreeObserver layoutObserver;
	View.OnLongClickListener dragLongClickListener;

	File file;

	// The toast message
	private Toast toast;

	/**
	 * Reads appContext, so appContext must be set before this runs; a missing package shows up as
	 * NameNotFoundException and gives false.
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
	 * backButton, adScheduler and preferences are used here and inside the listeners, so they must
	 * exist before this runs. The drawer stays locked closed; only the back button unlocks it, and
	 * onDrawerClosed locks it again, so a swipe never opens the menu.
	 */
	public void setupDrawer() {
		this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// Register the drawer listener
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			// Only STATE_SETTLING is handled; the back button is deactivated while the drawer
			// still counts as open and activated otherwise, and in global mode 5 the sync button
			// is removed while the drawer moves.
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
						if (adScheduler.getGlobalMode() == 5) {
							// Hide sync button
							showSequenzerSyncButton2(false);
						}
					}
				}
			}

			public void onDrawerSlide(View view, float slideOffset) {
			}

			// Pairs with onDrawerClosed, which lifts the block; the progress bars stay blocked for
			// as long as the menu is open.
			public void onDrawerOpened(View view) {
				// We use the adscheduler to block the progressbars
				adScheduler.setProgressBlock(true);
			}

			// The sync button removed while settling comes back here in global mode 5, and the
			// lock is set again so that only the back button can reopen the menu.
			public void onDrawerClosed(View view) {
				// Tell the ad scheduler
				adScheduler.setProgressBlock(false);

				// We lock the drawer
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

				// Can we handle the sequencer sync ?
				if (adScheduler.getGlobalMode() == 5) {
					// Show sync button
					showSequenzerSyncButton2(true);
				}

				// check the global help
				if (preferences.isSymbolsExtraMain()) {
					// First help
					int helpResource = R.drawable.help_2;
					// Each help image has a portrait variant, picked from the orientation at the
					// moment the dialog is built.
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
							// The three help pages run in a fixed order, each shown 100 ms after
							// the previous one is closed. The flag is cleared only when the last
							// page is tapped, so leaving the chain early shows it again on the
							// next close.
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
			// A press while the menu is open always closes it; opening is refused while the
			// metronome is on.
			public void onClick(View v) {
				// Unlock the drawer
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

				// Check if our menu layout is already open
				if (drawerLayout.isDrawerOpen(navigationView)) {
					// Same physical button pressed while opened.
					drawerLayout.closeDrawer(navigationView);
				} else if (!adScheduler.isMetronomeOn()) {
					// Open the menu if the metronome is off
					drawerLayout.openDrawer(navigationView);
				}
			}
		});

		// Set the on click listeners
		RelativeLayout open_drumpads = (RelativeLayout) this.drawerLayout.findViewById(R.id.open_drumpads);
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
		// The status is set and intentActivityStarted raised before the start, so both are in
		// place whatever the import activity does. The result arrives under request code 5.
		scissors.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// Create the intent for the import activity
				Intent intent = new Intent(appContext, ActivityImport.class);

				// The pending activiy
				adScheduler.setActivityStatus(62);

				// Yes, we want to call safely
				intentActivityStarted = true;

				// Fire an activity...
				startActivityForResult(intent, 5);
			}
		});

		// And save session
		LinearLayout save_session = (LinearLayout) this.drawerLayout.findViewById(R.id.save_session);
		save_session.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// Save the project
				saveProject2();
			}
		});

		// And load session
		LinearLayout load_session = (LinearLayout) this.drawerLayout.findViewById(R.id.load_session);
		// When any track is busy the load happens only after the user confirms; otherwise it runs
		// at once.
		load_session.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);
				Log.i("FullscreenActivity", "FullscreenActivity DRAWER LOAD is pressed");

				// All tracks must be idle
				if (!adScheduler.isAllTracksIdle()) {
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
									loadProject2();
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
					loadProject2();
				}

				// And close the menu
				drawerLayout.closeDrawer(navigationView);
			}
		});

		// The pro button
		LinearLayout pro = (LinearLayout) this.drawerLayout.findViewById(R.id.remove_ads);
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
		// The market scheme needs an app that handles it; when none exists,
		// ActivityNotFoundException leads to the web address instead, and both paths set the same
		// status, 64.
		review.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				try {
					Log.i("FullscreenActivity", "FullscreenActivity search: market://search?q=PAKETNAME");

					// Yes, we want to call safely
					intentActivityStarted = true;

					// The pending activiy
					adScheduler.setActivityStatus(64);

					// Create the intent to surf the web
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://search?q=com.fenvatec.release.beta")));
				} catch (ActivityNotFoundException anfe) {
					Log.i("FullscreenActivity", "FullscreenActivity search: http://play.google.com/store/apps/developer?id=Sample+Developer");

					// Yes, we want to call safely
					intentActivityStarted = true;

					// The pending activiy
					adScheduler.setActivityStatus(64);

					// Create the intent to surf the web
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://play.google.com/store/apps/developer?id=Example+Developer")));
				}
			}
		});

		// The feedback button
		LinearLayout send = (LinearLayout) this.drawerLayout.findViewById(R.id.feedback);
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
		// A chooser is used, so the user picks which browser opens the help page; the status is
		// 66.
		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Close the menu
				drawerLayout.closeDrawer(navigationView);

				// Create the intent to view the help page
				Intent intent = new Intent(Intent.ACTION_VIEW);

				// Show browser
				intent.setData(Uri.parse("http://www.studio.example/help/"));

				// The pending activiy
				adScheduler.setActivityStatus(66);

				// create the chooser and start it
				startActivity(Intent.createChooser(intent, "Open WebHelp"));
			}
		});

		// The exit button
		LinearLayout exit_button = (LinearLayout) this.drawerLayout.findViewById(R.id.exit);
		// Killing the process ends it immediately, so onPause, onStop and onDestroy do not run and
		// anything not yet saved is lost.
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
	 * Three paths. If the drum pads app is missing, a dialog offers the store, with request code
	 * 6. If it is present and at least one track is active, the user chooses whether to pass the
	 * current tempo. Otherwise it starts without a tempo.
	 */
	public void startDrumPads() {
		Log.i("FullscreenActivity", "FullscreenActivity startDrumPads() is called ");

		// check if the drum pads app is installed
		boolean drumPadsInstalled = isDrumPadsInstalled();
		Log.i("FullscreenActivity", "FullscreenActivity startDrumPads() drumPadsInstalled " + drumPadsInstalled);

		// start
		if (drumPadsInstalled) {
			Log.i("FullscreenActivity",
					"FullscreenActivity startDrumPads() getNumberOfExisting() "
							+ adScheduler.countActiveTracks());
			// are there active tracks
			if (adScheduler.countActiveTracks() >= 1) {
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
								Log.i("FullscreenActivity", "FullscreenActivity startDrumPads() tempo " + (adScheduler.getReadableAudioLength() / 1000L));

								newTrackIntent.putExtra("STARTED_FROM_INDIGO_APP", true);
								// Dividing by 1000L makes the extra a long and truncates it; a
								// length of 4500 gives 4, so the receiver has to read it as a
								// long.
								newTrackIntent.putExtra("INTENT_TEMPO", (adScheduler.getReadableAudioLength() / 1000L));
								newTrackIntent.setComponent(comp170);
								newTrackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								newTrackIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);
								newTrackIntent.setAction(Intent.ACTION_VIEW);
								launchDrumPads(newTrackIntent);
							}
						});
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
								newTrackIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);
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
				ComponentName comp170 = new ComponentName("com.engineering.indigo.indigodrummachine", "com.engineering.indigo.indigodrummachine.ActivityMain");
				newTrackIntent.setComponent(comp170);
				newTrackIntent.putExtra("STARTED_FROM_INDIGO_APP", true);
				newTrackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newTrackIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);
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
	 * Every drum pads launch goes through here, so status 777 is set before the start, and the
	 * result arrives under request code 7.
	 */
	private void launchDrumPads(final Intent intent) {
		Log.i("FullscreenActivity", "FullscreenActivity startDrumPads() start drumPads...");

		// Start the activity on the UI thread
		((Activity) appContext).runOnUiThread(new Runnable() {
			public void run() {
				// The pending activiy
				adScheduler.setActivityStatus(777);

				// Fire the a sub-activity
				((Activity) appContext).startActivityForResult(intent, 7);
			}
		});
	}

	/**
	 * Any existing button and its container are torn down before a new one may be built, so
	 * repeated calls never stack duplicate views in big_mother_layout.
	 */
	private void showSequenzerSyncButton2(boolean onOrOff) {
		// Remove the button if it already exists
		Log.i("FullscreenActivity", "FullscreenActivity showSequenzerSyncButton() show " + onOrOff);

		if ((rightLabel == null) || (bottomLayout == null)) {
			Log.e("FullscreenActivity", "FullscreenActivity SequenzerSyncButton() View was null ");
			onOrOff = false;
		} else {
			Log.i("FullscreenActivity", "FullscreenActivity SequenzerSyncButton() remove Button View");
			rightLabel.setVisibility(View.GONE);
			bottomLayout.removeView(rightLabel);
			rightLabel = null;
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
			// controlsHeight 400 it is 70 px wide, with left margin 60 - 35 = 25 and top margin
			// 50, which centres it on the point 15% of controlsHeight from the left.
			int right_label_width = (int) (0.7f * titleHeight);
			bottomRightParams.gravity = Gravity.CENTER_VERTICAL;
			bottomRightParams.setMargins((int) (0.15f * controlsHeight) - (right_label_width / 2), titleHeight / 2, 0, 0);
			bottomLayout.setLayoutParams(bottomRightParams);

			// Add it to the layout
			((FrameLayout) findViewById(R.id.big_mother_layout)).addView(bottomLayout);

			// Create a layout paramater
			RelativeLayout.LayoutParams rlpLeft = new RelativeLayout.LayoutParams(right_label_width, right_label_width);
			rlpLeft.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlpLeft.addRule(RelativeLayout.ALIGN_BASELINE);

			rightLabel = new TextView(appContext);
			rightLabel.setTypeface(typefaceLight);
			rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			rightLabel.setText(R.string.title_options_back);
			rightLabel.setLayoutParams(rlpLeft);
			rightLabel.setGravity(Gravity.CENTER);
			rightLabel.setBackgroundResource(R.drawable.drawable_round_button_flying);
			rightLabel.setActivated(false);
			rightLabel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Log.i("FullscreenActivity", "FullscreenActivity SequenzerSyncButton Click() ");

					// Sync all sequencers
					for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
						if (adScheduler.getTrackStatus(trackIndex) != 0) {
							// Update the sequencer position
							adScheduler.advanceTrackSequencerIndex(trackIndex, trackManager.getTrackLength(trackIndex));

							// Redraw the layout
							sequenzerLayouts[trackIndex].updateSelection();
						}
					}
				}
			});

			// Add the button
			bottomLayout.addView(rightLabel);
		}
	}

	/**
	 * One Toast is reused so a new message replaces the old one instead of queueing behind it.
	 * While toast is still null, getView throws, and the catch builds a fresh toast. Only a reused
	 * toast gets bottom gravity, and errors from show() are swallowed.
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
			toast.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the height from toHeight down to 0, whatever the current height is; with toHeight 200
	 * the height is 150 at time 0.25 and 0 at the end. The view must already have layout params.
	 */
	public class HeightAnimation extends Animation {
		private int targetHeight;
		private View targetView;

		public HeightAnimation(View view, int duration, int toHeight) {

			// What is the height ?
			targetHeight = toHeight;

			// The duration
			setDuration(duration);

			// Keep the view
			targetView = view;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// The cast truncates, so the height reaches exactly 0 only when interpolatedTime is 1.
			int value = (int) (targetHeight * (1 - interpolatedTime));

			// Manage size
			ViewGroup.LayoutParams viewparams = targetView.getLayoutParams();
			viewparams.height = value;

			// Recalc the positions
			targetView.invalidate();
			targetView.requestLayout();
		}
	}

	/**
	 * Runnable takes no arguments, so the track index is stored at construction and read when the
	 * task runs.
	 */
	class TrackStreamRunnable implements Runnable {
		int trackIndex;

		// Keep the track index
		TrackStreamRunnable(int idx) {
			this.trackIndex = idx;
		}

		@Override
		public void run() {
			Log.i("FullscreenActivity", "FullscreenActivity: RunnableWithParameterCalcBitmap()  setTrackStreamArrayValue: " + trackIndex);
			FullscreenActivity.this.trackManager.sendTrackStreamArray(trackIndex);
		}
	}

	/**
	 * Deletes "$temp-<index>.wav" in the app's external files dir, for example "$temp-2.wav" for
	 * track 2. A missing file makes delete() return false, which is only logged.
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
				// The index goes straight into the name, so it must match the index used when the
				// temp file was written.
				tempFileName += "-" + trackIndex + ".wav";

				// Delete it...
				File tempFile = new File(tempFileName);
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

	/**
	 * The time is read once at construction, so a sort stays consistent even if a file changes
	 * meanwhile; the order is ascending, oldest first. The raw Comparable throws
	 * ClassCastException for any other type.
	 */
	class FileByModifiedTime implements Comparable {
		public File file;
		public long lastModified;

		public FileByModifiedTime(File f) {
			file = f;
			lastModified = f.lastModified();
		}

		@Override
		public int compareTo(Object o) {
			FileByModifiedTime other = (FileByModifiedTime) o;
			// Explicit comparisons are used rather than subtracting, since the difference of two
			// longs cast to int could overflow and flip the sign.
			return lastModified < other.lastModified ? -1 : (lastModified == other.lastModified ? 0 : 1);
		}
	}
}
