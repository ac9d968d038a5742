package com.fenvatec.release.beta;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import unnamed.AllButtonsListener;
import unnamed.ActionBarHelper;
import unnamed.BaseActivity;
import unnamed.CrashReporter;
import unnamed.DebugLog;
import unnamed.FileNameUtils;
import unnamed.InterstitialAdController;
import unnamed.LoopEngine;
import unnamed.ManagedAlertDialog;
import unnamed.MergeListener;
import unnamed.OnLayoutListener;
import unnamed.PlaybackListener;
import unnamed.PlaybackStatus;
import unnamed.PlayerCallbacks;

@SuppressLint("ResourceAsColor")
@TargetApi(16)
public class FullscreenActivity extends BaseActivity implements PlaybackListener, MoPubInterstitial.InterstitialAdListener, PlayerCallbacks, MergeListener, OnLayoutListener, AllButtonsListener
{
	public static String currentBeatName;
	public static Context appContext;
	public static Bitmap trackBitmaps[];
	public static Bitmap[] finalBitmaps;
	public static int canvasWidth;
	public static Typeface typefaceRegular;
	public static Typeface typefaceRegular2;
	public static Typeface typefaceBold;
	public static Typeface typefaceLight;
	public static int trackCount = 6;
	/**
	 * Both directories end with a separator, so a bare file name can be appended directly, as in
	 * onBeatSelect and renameBeat.
	 */
	public static final String beatsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Beats" + File.separator;
	public final static String soundsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Sounds" + File.separator;
	public static boolean beatsLoaded = false;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	protected RelativeLayout beatsOnlineLayout;
	protected boolean menuOpen;
	private InterstitialAdController interstitialAdController;
	private LoopEngine trackManager;
	private PlaybackStatus adScheduler;
	private Handler handler;
	private Runnable closeBeatMenuRunnable;
	private ListView listView1;
	private AlertDialog.Builder alertBuilder;
	private TextView deleteButton;
	private int layoutHeight;
	private RelativeLayout motherLayout;
	private TextView menuItemThree;
	private TextView menuItemTwo;
	private DrawerLayout drawerLayout;
	private TextView backButton;
	private ArrayAdapter<String> beatAdapter;
	private String[] fileNameList;
	private TextView beatsButton;
	private NavigationView navigationView;
	private String[] listStringDatesOfModification;
	private int beatListPosition;
	PendingIntent pendingIntent;
	protected ActionBarHelper actionController;
	public ImageView[] trackImages;
	protected int titleHeight;
	protected LinearLayout backsideMenuLayout;
	protected RelativeLayout overlayLayout;
	private int selectedTrack;
	File tempFile;
	DecelerateInterpolator decelerateInterpolator;
	OvershootInterpolator overshootInterpolator;
	private int activeVolumeTrack;
	private OnClickListener beatsClickListener;
	private OnClickListener clickListener4;
	private OnClickListener clickListener5;
	private OnClickListener clickListener6;

	// Sets the track stream array value of the given track
	class TrackStreamRunnable implements Runnable
	{
		/**
		 * The index is fixed when the runnable is created, so a later run still targets the same
		 * track.
		 */
		int trackIndex;

		TrackStreamRunnable(int track)
		{
			trackIndex = track;
		}

		public void run()
		{
			Log.i("FullscreenActivity", "FullscreenActivity: RunnableWithParameterCalcBitmap()  setTrackStreamArrayValue: " + trackIndex);
			trackManager.setTrackStreamArrayValue(trackIndex);
		}
	}

	// Sort beats by modification date
	class FileByModifiedTime implements Comparable
	{
		public File file;
		public long lastModified;

		public FileByModifiedTime(File file)
		{
			this.file = file;
			lastModified = file.lastModified();
		}

		public int compareTo(Object other)
		{
			final long otherModified = ((FileByModifiedTime) other).lastModified;
			// Compares instead of subtracting, so a large gap between two long timestamps cannot
			// overflow an int result. The natural order is oldest first, and callers reverse it to
			// get newest first.
			return (lastModified < otherModified) ? -1 : ((lastModified == otherModified) ? 0 : 1);
		}
	}

	public class HeightAnimation extends Animation
	{
		private int targetHeight;
		private View targetView;

		public HeightAnimation(View v, int ms, int targetHeight)
		{
			this.targetHeight = targetHeight;
			setDuration(ms);
			this.targetView = v;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			super.applyTransformation(interpolatedTime, t);
			// Collapses the view from targetHeight down to 0 and ignores its current height. For
			// example, with targetHeight 400 and interpolatedTime 0.25 the height becomes 300.
			final int newHeight = (int) (targetHeight * (1 - interpolatedTime));

			targetView.getLayoutParams().height = newHeight;

			targetView.invalidate();
			// Changing the layout params alone does not resize the view, so a new layout pass is
			// requested on every frame.
			targetView.requestLayout();
		}
	}

	private void initBeatMenu(int active)
	{
		// Input is blocked while the list is rebuilt and unblocked at the end of this method, on
		// every path including the folder error dialog.
		adScheduler.setUiBlocked(true);
		adScheduler.setActiveTrackIndex(active);
		Log.i("FullscreenActivity", "FullscreenActivity initBeatMenu()" + active);
		// Modes 1 and 3 are left for mode 0 before the list opens, and the button views are
		// flipped to match.
		if (adScheduler.getGlobalMode() == 1 || adScheduler.getGlobalMode() == 3)
		{
			adScheduler.setGlobalMode(0);
			flipButtonFunctionViews();
		}
		// OPEN beatlist -----------------------------------------
		// Copy beat name to List
		final File beatsFolder = new File(beatsDirectory);
		if (!beatsFolder.isDirectory())
		{
			DebugLog.write(" initBeatMenu() ERROR beatsFolder != Directory");
			beatsFolder.mkdirs();
			// The dialog does not stop this method. listFiles then returns null and the list is
			// built empty.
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
			// An empty array lets the counting and copy loops below produce an empty list instead
			// of failing.
			listOfFiles = new File[0];
		}

		int lengthOfCount = listOfFiles.length;

		// allFiles keeps references to every original entry, so it must be built before
		// listOfFiles is replaced by the shorter output array further down.
		final FileByModifiedTime[] allFiles = new FileByModifiedTime[listOfFiles.length];
		for (int i = 0; i < listOfFiles.length; i++)
		{
			allFiles[i] = new FileByModifiedTime(listOfFiles[i]);
		}

		// Sort the files by last modified timestamp, newest first
		Arrays.sort(allFiles, Collections.reverseOrder());

		for (int i = 0; i < listOfFiles.length; i++)
		{
			if (!listOfFiles[i].isFile())
			{
				lengthOfCount--;
			}
		}
		for (int i = 0; i < listOfFiles.length; i++)
			if (listOfFiles[i].isHidden())
				lengthOfCount--;
		// The array is only reallocated when something was excluded. Otherwise the same array is
		// overwritten in sorted order, which is fine because allFiles still holds every entry.
		if (lengthOfCount != listOfFiles.length)
		{
			listOfFiles = new File[lengthOfCount];
		}
		// now put into the list
		int plist = 0;
		// Walks the sorted copy, so the list is filled newest first and holds only plain,
		// non-hidden files.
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
		final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		for (int i = 0; i < listOfFiles.length; i++)
		{
			final String file = listOfFiles[i].getName();
			fileNameList[i] = file;
			// This "dd.MM.yyyy" text is parsed again in applyBeatColor, which reads the day from
			// its first two characters, and it is compared with today's date there. Both places
			// must use the same pattern.
			listStringDatesOfModification[i] = new String(formatter.format(listOfFiles[i].lastModified()));
		}

		// Fill our beat list
		beatAdapter = new BeatListAdapter(this, fileNameList, listStringDatesOfModification);
		listView1 = (ListView) findViewById(R.id.listViewBeats);
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView1.setAdapter(beatAdapter);
		// restore list position, if saved
		Log.i("FullscreenActivity", "FullscreenActivity beatList.setSelection() " + beatListPosition);
		// Restores the position saved by renameBeat or onBeatSelect. The first build uses the
		// field's default of 0.
		listView1.setSelection(beatListPosition);
		// enable more beats button
		final TextView morebeats = (TextView) findViewById(R.id.moreBeats);
		morebeats.setTypeface(typefaceRegular2);
		morebeats.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				listView1.clearChoices();
				beatAdapter.notifyDataSetChanged();
				if (adScheduler.getActiveTrackIndex() != -1)
				{
					// A track in state 2 is set to state 0 and stopped one second after the online
					// beat list opens.
					if (adScheduler.getTrackState(adScheduler.getActiveTrackIndex()) == 2)
					{
						final Runnable r = new Runnable()
						{
							// The field initializer captures the active track when the click
							// happens, so the delayed stop still hits that track even if the
							// active index changes during the 1000 ms wait.
							int trackIndex = adScheduler.getActiveTrackIndex();

							public void run()
							{
								adScheduler.setTrackState(trackIndex, 0);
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
		open_drumpads.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listView1.clearChoices();
				beatAdapter.notifyDataSetChanged();
				startIndigoPads();
			}
		});
		// unblock
		adScheduler.setUiBlocked(false);

	}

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
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// only letters, digits, '_' and '-' allowed
				for (int k = start; k < end; k++)
				{
					// If any inserted character is not a letter, digit, '_' or '-', the whole
					// inserted chunk is replaced by a single "_". For example, pasting "a b"
					// yields "_".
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
				// Returning null keeps the inserted text unchanged.
				return null;
			}
		} });
		nameInput.setText(FileNameUtils.cutFileEnding2(fileNameList[beatIndex]));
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
				// checkFileName returns -2 for a blocked name, which aborts the rename, and -1 for
				// a name that falls back to a free "Beat" name.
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
					// The ending is cut first so the stored name ends with exactly the ending that
					// addWavEnding adds.
					value = FileNameUtils.cutFileEnding2(value);
					value = FileNameUtils.addWavEnding(value);
					final String path = beatsDirectory + value;
					final File beatFile = new File(path);
					// tempFile is the file last chosen in onBeatSelect, so a beat must have been
					// selected before renaming. A failed rename is only logged, and the list is
					// rebuilt either way.
					boolean success = tempFile.renameTo(beatFile);
					if (!success)
					{
						Log.e("FullscreenActivity", "FullscreenActivity renameBeat() ERROR ");
					} else
					{
						Log.i("FullscreenActivity", "FullscreenActivity renameBeat() OK ");
					}
					// Saves the scroll position before the rebuild so initBeatMenu can restore it.
					beatListPosition = listView1.getFirstVisiblePosition();
					initBeatMenu(adScheduler.getActiveTrackIndex());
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
	private void applyBeatColor(View v, int trackIndex)
	{
		// Buttonwerte setzen
		final int day = new Integer(listStringDatesOfModification[trackIndex].substring(0, 2).toString());
		final TextView buttonbg = (TextView) v.findViewById(R.id.icon);
		final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		final String time = formatter.format(new Date());

		// Both strings use the same pattern, so "+" marks a beat last modified today.
		if (listStringDatesOfModification[trackIndex].equals(time))
		{
			buttonbg.setText("+");
		}
		// Each day of the month picks a fixed colour, and days 1 and 2 share the same one.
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
	private void onBeatSelect(int beatIndex)
	{

		final String selectedItemText = fileNameList[beatIndex];

		final String selectedItemPath = beatsDirectory + selectedItemText;
		// Keeps the scroll position so a later rebuild of the list returns to the same place.
		beatListPosition = listView1.getFirstVisiblePosition();

		tempFile = new File(selectedItemPath);

		Log.i("FullscreenActivity", "FullscreenActivity onBeatSelect() -- selectedItemText: " + selectedItemText + " selectedItemPath: " + selectedItemPath + " itemLocation: " + tempFile);

		// Check if we can read the selected file
		if (!tempFile.canRead())
		{
			Log.e("FullscreenActivity", "FullscreenActivity onBeatSelect() -- Access denied ");
		} else if (tempFile.isFile())
		{
			// load the beat into the active track
			if (!adScheduler.isProgressBlock())
			{
				if(!adScheduler.isProgressBlock())
				{
					trackManager.loadBeat(selectedItemPath, adScheduler.getActiveTrackIndex());
				}
			}
		} else
		{
			Log.e("FullscreenActivity", "FullscreenActivity onBeatSelect() -- itemLocation.isFile() == false ");
		}

	}

	private void resetTitleMenu()
	{
		Log.i("FullscreenActivity", "FullscreenActivity resetTitleMenu() ");
		backButton.setText(R.string.title_left);
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlocks the drawer before toggling it, so a lock set elsewhere does not block
				// opening or closing it here.
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				if (drawerLayout.isDrawerOpen(navigationView))
				{
					drawerLayout.closeDrawer(navigationView);
				} else
				{
					// The drawer does not open while the metronome is on. An open drawer can still
					// be closed.
					if (!adScheduler.isMetronomeOn())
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
		deleteButton.setOnClickListener(clickListener6);
		menuItemThree.setTextColor(colorFor(R.color.white));
		menuItemThree.setOnClickListener(clickListener5);
		menuItemTwo.setTextColor(colorFor(R.color.white));
		menuItemTwo.setOnClickListener(clickListener4);
		beatsButton.setTextColor(colorFor(R.color.white));
		beatsButton.setOnClickListener(beatsClickListener);
		flipButtonFunctionViews();
	}

	private void closeBeatMenu()
	{
		Log.i("FullscreenActivity", "FullscreenActivity closeBeatMenu()" + adScheduler.getActiveTrackIndex());
		// -1 means no active track. The more-beats handler checks for this value before touching
		// track state.
		adScheduler.setActiveTrackIndex(-1);
		deleteButton.setTextColor(colorFor(R.color.white));
		deleteButton.setOnClickListener(clickListener6);
		menuItemTwo.setTextColor(colorFor(R.color.white));
		menuItemTwo.setOnClickListener(clickListener4);
		menuItemThree.setTextColor(colorFor(R.color.white));
		menuItemThree.setOnClickListener(clickListener5);
		flipButtonFunctionViews();
		setTitleText(null,true);
		activeVolumeTrack = -1;
		// closeBeatMenuRunnable runs 500 ms after the menu state has been reset.
		handler.postDelayed(closeBeatMenuRunnable, 500);

	}

	private void animateBeatMenuClose()
	{
		Log.i("FullscreenActivity", "FullscreenActivity animateBeatMenuClose() ");
		Log.i("FullscreenActivity", "FullscreenActivity animateBeatMenuClose() GlobalMode was " + adScheduler.getGlobalMode());
		// Mode 5 gets its sequencer sync button back when the beat menu closes.
		if (adScheduler.getGlobalMode() == 5)
		{
			showSequenzerSyncButton(true);
		}
		// The overlay is detached and cleared before the title menu is rebuilt.
		motherLayout.removeView(overlayLayout);
		overlayLayout = null;
		closeBeatMenu();
		resetTitleMenu();
	}

	private void animateSoundcloudMenuOpen()
	{
		Log.i("FullscreenActivity", "FullscreenActivity animateSoundcloudMenuOpen() (layoutHeight-titleHeight)= " + (layoutHeight - titleHeight));
		adScheduler.setUiBlocked(true);
		// The back button in the online title closes that menu only while this track is not -1.
		adScheduler.setSoundcloudTrack(selectedTrack);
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
		// Both runnables use the same 10 ms delay on one handler, so they run in posting order.
		// The online layout is therefore added before initSoundcloudMenu fills it.
		handler.postDelayed(soundCloudRunnable, 10);
		final Runnable r2 = new Runnable()
		{
			@Override
			public void run()
			{
				initSoundcloudMenu(selectedTrack);
			}
		};
		handler.postDelayed(r2, 10);
		setTitleSoundcloudMenu();
	}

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
						if (adScheduler.getSoundcloudTrack() != -1)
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

	private void initSoundcloudMenu(int track)
	{
		initList2();
		startDownloadList2();
		Log.i("FullscreenActivity", "FullscreenActivity initSoundcloudMenu() -- setup Complete OK");
	}
}
