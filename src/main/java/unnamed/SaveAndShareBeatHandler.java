/*
 * Turns a recorded loop into a 16-bit PCM WAV file and then saves it, uploads it or sends it, or
 * renames an existing beat before uploading or sending it. A worker thread runs the requested mode
 * and posts the name, rename and terms dialogs to the UI thread through runOnUiThread. For the
 * modes that render audio, the same worker thread resamples the loop, low-pass filters it and
 * packs the samples into little-endian bytes while the user is still typing. The volatile flags
 * nameReady and resamplingFinished join the dialog path and the audio path, so finishSaving runs
 * once both a name and the audio are ready. Each dialog's cancel listener and the Cancel buttons
 * of the name, rename and terms dialogs end in selfDestruct, which releases the progress dialog
 * and the playback flags. saveMerged is a separate synchronous entry point that writes a filtered
 * slice of samples to one fixed file.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.release.beta.FullscreenActivity;
import com.fenvatec.release.beta.R;
import com.evretra.My_SoundcloudTokenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The class extends Thread so that run() does the heavy audio work away from the UI thread;
 * callers construct an instance with a request mode and call start(). Fields such as
 * suggestedName, samples, audioData and both readiness flags are written by the worker thread and
 * read by UI-thread click handlers, or the other way round.
 */
public class SaveAndShareBeatHandler extends Thread {

	private static  String TAG = "SaveAndShareBeatHandler";
	/**
	 * Holds whichever dialog was built last: name, rename, terms or missing-app. Each show method
	 * replaces it, and selfDestruct drops the reference.
	 */
	private ManagedAlertDialog dialog;
	private EditText editText;
	/**
	 * Base name without the .wav ending. It starts as the proposed free name, is overwritten with
	 * the checked name the user chose, and is then used for the output path and handed to
	 * SharedFiles.
	 */
	protected String suggestedName;
	private AppSettings settings = AppSettings.getInstance();
	private CheckBox soundcloudCheckBox;
	private CheckBox licenseCheckBox;
	/**
	 * PCM bytes that writeWavFile writes after the header. Either resampleBeat or saveMerged must
	 * fill them before any write happens.
	 */
	private byte[] audioData;
	/**
	 * A PCM WAV file with a 16-byte fmt chunk always has a 44-byte header, which is why this value
	 * is fixed; bytesPerSample 2 matches bitDepth 16.
	 */
	private int wavHeaderSize = 44;
	private int channels = 1;
	private int bytesPerSample = 2;
	/**
	 * Byte length of audioData, written into both size fields of the header. saveMerged sets it to
	 * -1 when it is given null samples.
	 */
	private int audioSizeBytes;
	private final short bitDepth = 16;
	/**
	 * Low-pass coefficients produced by computeFilter, already divided by a0: the feedback entries
	 * are a1 and a2, the feedforward entries are b0, b1 and b2.
	 */
	private float[] filterFeedback = new float[2];
	private float[] filterFeedforward = new float[3];
	/**
	 * Filter state during the sample loops: slots 0 and 1 hold the last two inputs, and slots 2
	 * and 3 hold the last two clamped outputs. The state is zeroed before each pass so that one
	 * file's tail does not bleed into the next.
	 */
	private float[] inHistory = new float[4];
	private float[] outHistory = new float[4];
	/**
	 * Target path of the rename in modes 4 and 5; finishSaving uploads it in mode 4, and
	 * showRenameDialog sends it in mode 5.
	 */
	private File renamedFile;
    /**
     * Ratio returned by ArrayOperations.getSampleRateDistortionFactor(sourceRate, sampleRate). It
     * scales the output length and is passed to the spline upsampler.
     */
    private double distortionFaktor;
	/**
	 * Written on one thread and read on another, hence volatile. It becomes true once the user has
	 * fixed the name, and for a share only after the terms are accepted as well.
	 */
	protected volatile boolean nameReady;
	/**
	 * resampleBeat overwrites sampleRate with sourceRate once the data has been converted, because
	 * writeWavHeader reads this field for the rate it records.
	 */
	private int sampleRate;
	private int sourceRate;
	protected ProgressDialog progressDialog;
	private String toastString;
	protected Toast toast;
	private int requestMode = -1;
	/**
	 * Set on the worker thread as the last step of resampleBeat and read by UI-thread click
	 * handlers, hence volatile.
	 */
	private volatile boolean resamplingFinished;
	private ManagedAlertDialog indigoPadsDialog;
	/**
	 * Interleaved input shorts. resampleBeat replaces this array step by step with whatever each
	 * ArrayOperations call returns.
	 */
	private short[] samples;
	private int seqIndex;
	/**
	 * cutStart is a count of shorts, while loopStart and loopEnd are frame positions; saveMerged
	 * multiplies the loop positions by channels to turn them into short indices.
	 */
	private int cutStart;
	private int loopStart;
	private int loopEnd;
	private long startPosition;
	private long endPositionOfTheLoop;
	private int[] seqCells;
	/**
	 * Either 0 or 1, as set in the constructor. It is passed to includeSequenzer and
	 * calculateOutputLength.
	 */
	private int seqOn;
	private int seqButtonCount;
	private float volume;
	private int bounceFactor;
	private String originalName;
	private String mergedFilePath;
	private boolean isSample = false;
	private AlertDialog.Builder dialogBuilder;
	private PlaybackStatus playbackStatus;

	private static SaveAndShareBeatHandler instance;

	//**************************************************************************************
	//****** Constructor *******************************************************************
	//**************************************************************************************
	public	SaveAndShareBeatHandler(Context mContext, int requestMode, String fileName){

		//***** Cut File Ending *
		// filenames are always stored with ".wav"
        this.originalName = FileNameUtils.cutFileEnding(fileName);
        // This constructor only sets the name and the mode, which is enough for modes 4 and 5
        // because they work on a file that already exists. samples stays null, so resampleBeat
        // must not run on an instance built this way.
        this.requestMode = requestMode;

		playbackStatus = PlaybackStatus.getInstance();


	}

	//**************************************************************************************
	//****** Constructor *******************************************************************
	//**************************************************************************************
	public SaveAndShareBeatHandler(Context mContext, short[] samples, long startPosition,
			int keepSamples, int startSample, int endSample, int sampleRate, int sourceRate, long endPositionOfTheLoop, int[] seqCells, int seqIndex,
			int seqButtonCount, int bounceFactor, float volume, int channels, int requestMode) {

		// The constructor only stores state and does no audio work; that waits until start() runs
		// run() on the new thread. keepSamples becomes cutStart, and startSample and endSample
		// become loopStart and loopEnd.
		Log.i(TAG, TAG + " SaveAndShareBeatHandler()");
		this.channels = channels;
		this.startPosition = startPosition;
		this.cutStart = keepSamples;
		this.loopStart = startSample;
		this.loopEnd = endSample;
		this.sampleRate = sampleRate;
		this.sourceRate = sourceRate;
		this.playbackStatus = PlaybackStatus.getInstance();

		this.samples = samples;
		this.endPositionOfTheLoop = endPositionOfTheLoop;
		this.requestMode = requestMode;
		this.seqCells = seqCells;
		this.volume = volume;
		this.seqButtonCount = seqButtonCount;
		this.bounceFactor = bounceFactor;

		//*** Check the sequencer steps ************************************************************************
		// seqOn becomes 1 as soon as one step is "-1"
		this.seqOn = 0;
		// seqCells must hold at least seqButtonCount entries, or this loop throws
		// ArrayIndexOutOfBoundsException. For example, seqCells {0, -1, 0, 0} with seqButtonCount
		// 4 gives seqOn 1, while all zeros leaves it at 0.
		for (int i = 0; i < seqButtonCount; ++i) {
			if (seqCells[i] == -1) {
				this.seqOn = 1;
			}
		}
		if (this.seqOn == 0) {
			Log.i(TAG, TAG + " SaveAndShareBeatHandler() sequenzer is switched OFF");
		}
		//*** ...finished *************************************************************************************

		this.seqIndex = seqIndex;

	}

	//******************************************************************************************
	//****** onStart ***************************************************************************
	//******************************************************************************************
	@Override
	public void start () {
		super.start();
	}

	//******************************************************************************************
	//****** onRun of Thread *******************************************************************
	//****** Mode: RequestMode *********************************************************
	//****** 1 = Save, 2 = Share, 3 = Send, 4 = Share from list, 5 = Send from list, 6 = Save as sample
	//******************************************************************************************
	@Override
	public  void run(){

		// Runs on the new thread. For modes 1, 2, 3 and 6 the dialog method only posts its dialog
		// to the UI thread and returns at once, so resampleBeat runs here while the user is still
		// choosing a name. Modes 4 and 5 render nothing and only show the rename dialog.
		Log.i(TAG, TAG + "  run() ***************************************************************");
		Log.i(TAG, TAG + " run() " + "userRequestMode " + requestMode);

		// Both flags stay set until a finish or cancel path clears them: finishSaving clears
		// progressBlock, and selfDestruct clears both.
		playbackStatus.setProgressBlock(true);
		playbackStatus.setReadyToSync(true);

		if (requestMode == 1) {

			showSaveDialog();
			resampleBeat();
		}
		if (requestMode==2) {

			showShareNameDialog();
			resampleBeat();

		}
		if (requestMode==3) {

			showShareNameDialog();
			resampleBeat();

		}
		if (requestMode==4) {

			showRenameDialog(originalName);

		}
		if (requestMode==5) {

			showRenameDialog(originalName);

		}
		if (requestMode==6) {

			// isSample must be set before showSaveDialog runs, because that method reads it to
			// choose the Sample prefix, the sounds directory and the dialog title. finishSaving
			// reads it again when it builds the output path.
			isSample = true;

			showSaveDialog();
			resampleBeat();

		}

	}

	//******************************************************************************************
	//****** showSaveDialog ****************************************************************
	//******************************************************************************************
	private void showSaveDialog(){

		// The free name is computed on the worker thread before the dialog is posted, so it is
		// already set when the OnShowListener uses it as the hint.
		Log.i(TAG, TAG + " makeDialogSaveFile() start the Dialog in front");
		if (isSample) {
			suggestedName = FileNameUtils.findFreeName("Sample", FullscreenActivity.soundsDirectory);
		} else suggestedName = FileNameUtils.findFreeName("Beat", FullscreenActivity.beatsDirectory);
		Log.i(TAG, TAG + " makeDialogSaveFile() suggested name was: " + suggestedName);


		//******************************************************************************************
		//****** Display Save Dialog ***************************************************************
		//******************************************************************************************
		((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				LayoutInflater inflater = (LayoutInflater) FullscreenActivity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Each call builds a new dialog. The SAVE button uses a plain DialogInterface
				// listener, so AlertDialog closes the dialog after every click, including the
				// click that hits a blocked name.
				dialog = new ManagedAlertDialog(FullscreenActivity.appContext);
				if (isSample) {
					dialog.setTitle(R.string.saveAsSample);
					dialog.setIcon(R.drawable.launcher_indigo_pads);
				} else {
					dialog.setTitle(R.string.saveButtonText);
					dialog.setIcon(R.drawable.launcher);
				}


				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "SAVE", new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {

						String enteredName = null;
						enteredName = editText.getText().toString();


						int x;

						//check the editText

						if(enteredName == null){
							enteredName = suggestedName;
						}
						// checkFileName decides the outcome. A result of -1 replaces the entry
						// with a fresh default name, -2 ends the whole request after a toast, and
						// any other result keeps the typed name.
						x = FileNameUtils.checkFileName(enteredName);
						if (x == -1) {
							if (isSample) {
								enteredName = FileNameUtils.findFreeName("Sample", FullscreenActivity.soundsDirectory);
							} else
								enteredName = FileNameUtils.findFreeName("Beat", FullscreenActivity.beatsDirectory);
						} else if (x == -2) {
							showToast("Sorry! Name is blocked!");
							selfDestruct();
							return;
						}
						//***** End - check the editText *****************************


						//***** Cut File Ending ********************************
						// filenames are always stored with ".wav"
						String shortName = FileNameUtils.cutFileEnding(enteredName);
						// suggestedName keeps the name without its ending; finishSaving appends
						// .wav itself when it builds the path.
						suggestedName = shortName;

						//add WAV suffix again
						enteredName = FileNameUtils.addWavEnding(shortName);
						Log.i(TAG, TAG + " makeDialogSaveFile() new Name: " + enteredName);

						// This listener already runs on the UI thread, so runOnUiThread below
						// executes its block immediately, right after the dismiss.
						dialog.dismiss();
						//*** Show the progress dialog while saving **********************************************************
						((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The window flags let touches outside the progress box reach the
								// activity, remove the dimming and keep the box from taking focus,
								// while setCancelable(false) stops Back from closing it. Only
								// finishSaving or selfDestruct dismiss it.
								progressDialog = ProgressDialog.show(FullscreenActivity.appContext, "", "Saving File. Please wait...", true);
								progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
								progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
								progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
								progressDialog.setCancelable(false);
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
								progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							}
						});

						// nameReady is written before resamplingFinished is read, and resampleBeat
						// does the reverse. Because both fields are volatile, the side that
						// finishes second sees both flags set and calls finishSaving.
						nameReady = true;

						if (resamplingFinished) {
							Log.i(TAG, TAG + " Name is choosen and licence is accepted and resampling Finished ");
							finishSaving();

						} else {
							Log.i(TAG, TAG + " Name is choosen and licence is accepted but waiting for resampling to Finished ");

						}
						//*** ...finished **********************************************************
					}
					//***** End - button_save_click_listener *********************
					//*************************************************************
				});

				//***** Cancel button_cancel_click_listener *************************
				//*******************************************************************
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();

						playbackStatus.setProgressBlock(false);

						//************************* THE END - shut down and release
						selfDestruct();
					}
					//****** End - button_cancel_click_listener **************************
					//********************************************************************
				});
				// The inflated layout must contain a view with the id editText, which the
				// OnShowListener looks up.
				dialog.setView(inflater.inflate(R.layout.dialog_save_beat, null));
				dialog.setCanceledOnTouchOutside(false);

				//***** Show Dialog ************************************************************************
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface shownDialog) {
						Log.i(TAG, TAG + " Dialog OnShowListener");
						// The lookup happens here rather than while the dialog is built, because
						// an AlertDialog installs the view given to setView only when it is shown.
						editText = (EditText)dialog.findViewById(R.id.editText);

						// If the inserted text holds any character other than a letter, digit,
						// underscore or hyphen, the whole inserted run is replaced by a single
						// underscore; returning null keeps the input as typed. For example, typing
						// my beat key by key gives my_beat, but pasting my beat in one go gives
						// just _.
						InputFilter filter = new InputFilter() {
							public CharSequence filter(CharSequence source, int start,
													   int end, Spanned dest, int dstart, int dend) {

								for (int i = start; i < end; i++) {
									if (!Character.isLetterOrDigit(source.charAt(i)) &&
											!(source.charAt(i) == '_') && !(source.charAt(i) == '-')	) {
										return "_";
									}
								}
								return null;
							}
						};
						editText.setFilters(new InputFilter[]{filter});
						// The suggestion is only a hint, so a field the user never touched yields
						// an empty string for checkFileName rather than the suggested name.
						editText.setHint(suggestedName);
						editText.setFocusable(true);
						editText.setFocusableInTouchMode(true);
						editText.setSelectAllOnFocus(true);
						// Clearing these two flags lets the soft keyboard open for the edit text
						// inside the dialog.
						dialog.getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
										WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						editText.requestFocus();

					}
				});
				//***** End - Show Dialog *****************************************************************
				//*****************************************************************************************
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					// Touches outside the dialog are disabled, so Back is the way this listener
					// fires, and it ends the request just as the Cancel button does.
					@Override
					public void onCancel(DialogInterface dialog) {

						//************************* THE END - shut down and release
						selfDestruct();

					}
				});
				dialog.show();



			}
		});




		//******************************************************************************************
		//****** END - Show Dialog to get the Name for the new File ********************************
		//******************************************************************************************

	}
	//******************************************************************************************
	//****** END - showSaveDialog **************************************************************
	//******************************************************************************************



	//******************************************************************************************
	//****** showShareNameDialog ***********************************************************************
	//******************************************************************************************
	private void showShareNameDialog(){

		// Modes 2 and 3 share this dialog. Both always use the Beat prefix and the beats
		// directory, since only mode 6 sets isSample.
		Log.i(TAG, TAG + " makeDialogEnterNameForShareOrSend() ");

		suggestedName = FileNameUtils.findFreeName("Beat", FullscreenActivity.beatsDirectory);

		((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				dialog = new ManagedAlertDialog(FullscreenActivity.appContext);

				LayoutInflater inflater = (LayoutInflater) FullscreenActivity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				dialog.setView(inflater.inflate(R.layout.dialog_save_beat, null));


				dialog.setCanceledOnTouchOutside(false);
				// The positive button gets an empty listener only so that AlertDialog creates it.
				// The real handler is attached in the OnShowListener through getButton, which
				// bypasses the automatic dismiss and keeps the dialog open when a name is
				// rejected.
				if (requestMode==2) {
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, FullscreenActivity.appContext.getResources().getString(R.string.shareButtonText), new DialogInterface.OnClickListener() {
						@Override

						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
				} else if (requestMode==3) {
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, FullscreenActivity.appContext.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
						@Override

						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					dialog.setTitle(FullscreenActivity.appContext.getResources().getString(R.string.dialog_title_choose_name_send));
					dialog.setMessage(FullscreenActivity.appContext.getResources().getString(R.string.dialog_message_choose_name_send));
				}

				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, FullscreenActivity.appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override

					//***** Cancel button_cancel_click_listener *************************
					//*******************************************************************
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
						playbackStatus.setProgressBlock(false);

						//************************* THE END - shut down everything and release
						selfDestruct();
					}
					//****** End - button_cancel_click_listener **************************
					//********************************************************************
				});

				//***** Show Dialog ************************************************************************
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface shownDialog) {
						Log.i(TAG, TAG + " makeDialogEnterNameForShareOrSend() OnShowListener");

						// getButton returns the button only after the dialog is shown, so the
						// replacement click handler can only be attached here.
						Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						saveButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Log.i(TAG, TAG + " makeDialogEnterNameForShareOrSend() SHAREBUTTON was clicked ");
								String enteredName = null;
								enteredName = editText.getText().toString();
								if (enteredName == null) {
									enteredName = suggestedName;
								}
								// check the EditText

								int x = FileNameUtils.checkFileName(enteredName);
								if (x == -2) {
									showToast("Sorry! Name is blocked!");
								} else {
									if (x == -1) {

										enteredName = FileNameUtils.findFreeName("Beat", FullscreenActivity.beatsDirectory);

									}
									//***** End - check the EditText *****


									//***Cut the File Ending, will be added later again *****************************************************************
									//**********************************************************************************************************************
									String shortName = FileNameUtils.cutFileEnding(enteredName);
									suggestedName = shortName;
									//add WAV suffix again
									enteredName = FileNameUtils.addWavEnding(shortName);
									Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() new Name: " + enteredName);
									//*** ...finished ****************************************************************************************************

									dialog.dismiss();
									SystemUiHider.hideSystemUi(FullscreenActivity.appContext);

									nameReady = requestMode != 2; // a share waits for the terms as well

									// The next step is the real share now
									if (requestMode==2) {
										showShareTermsDialog();
									} else if (requestMode==3) {
										if (resamplingFinished) {
											finishSaving();
										}
									}
								}
							}
						});
						editText = (EditText)dialog.findViewById(R.id.editText);
						InputFilter filter = new InputFilter() {
							public CharSequence filter(CharSequence source, int start,
													   int end, Spanned dest, int dstart, int dend) {

								for (int i = start; i < end; i++) {
									if (!Character.isLetterOrDigit(source.charAt(i)) &&
											!(source.charAt(i) == '_') && !(source.charAt(i) == '-')	) {
										return "_";
									}
								}
								return null;
							}
						};
						editText.setFilters(new InputFilter[]{filter});
						editText.setHint(suggestedName);
						editText.setFocusable(true);
						editText.setFocusableInTouchMode(true);
						editText.setSelectAllOnFocus(true);
						dialog.getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
										WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						editText.requestFocus();
					}
				});
				//***** End - Show Dialog *****************************************************************
				//*****************************************************************************************
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						//************************* THE END - shut down and release
						selfDestruct();

					}
				});
				dialog.show();




			}
		});

	}
	//******************************************************************************************
	//****** END - showShareNameDialog *********************************************************
	//******************************************************************************************



	//******************************************************************************************
	//****** showRenameDialog **************************************************************
	//******************************************************************************************
	private void showRenameDialog(String clickedFile){

		// Used by modes 4 and 5 for a file that is already in the beats directory. originalName is
		// kept without its ending, and the field is prefilled with it, so confirming without edits
		// keeps the current name.
		Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() ");

		// filenames are always stored with ".wav"
		originalName = FileNameUtils.cutFileEnding(clickedFile);
		suggestedName = originalName;






		//******************************************************************************************
		//****** dialog RENAME BEFORE SHARE******************************************************************
		//******************************************************************************************
		((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				dialog = new ManagedAlertDialog(FullscreenActivity.appContext);

				LayoutInflater factory = (LayoutInflater)FullscreenActivity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Unlike dialog_save_beat, this layout carries its own heading views, which mode 5
				// relabels for sending; it must also contain editText.
				final View view = factory.inflate(R.layout.dialog_share_set_name, null);
				dialog.setView(view);

				dialog.setCanceledOnTouchOutside(false);
				if (requestMode==4) {
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, FullscreenActivity.appContext.getResources().getString(R.string.shareButtonText), new DialogInterface.OnClickListener() {
						@Override

						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
				} else if (requestMode==5) {

					dialog.setButton(AlertDialog.BUTTON_POSITIVE, FullscreenActivity.appContext.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
						@Override

						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					TextView textView_Heading=(TextView)view.findViewById(R.id.textView_Heading);
					textView_Heading.setText(FullscreenActivity.appContext.getResources().getString(R.string.dialog_title_choose_name_send));
					TextView textView2=(TextView)view.findViewById(R.id.textView2);
					textView2.setText(FullscreenActivity.appContext.getResources().getString(R.string.dialog_title_choose_name_send));

				}

				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, FullscreenActivity.appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override

					//***** Cancel button_cancel_click_listener *************************
					//*******************************************************************
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
						playbackStatus.setProgressBlock(false);

						//************************* THE END - shut down everything and release
						selfDestruct();
					}
					//****** End - button_cancel_click_listener **************************
					//********************************************************************
				} );

				//***** Show Dialog ************************************************************************
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface shownDialog) {
						Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() OnShowListener");
						Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						saveButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() SHAREBUTTON was clicked ");
								String enteredName = null;
								enteredName = editText.getText().toString();
								if (enteredName == null) {
									enteredName = suggestedName;
								}

								Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() editText is " + enteredName);

								// A -2 result is accepted only when the entry matches
								// originalName. For example, with originalName Beat2 and Beat2
								// entered, a -2 passes this check and the later x != -2 test skips
								// renameTo, so the file is left in place.
								int x = FileNameUtils.checkFileName(enteredName);
								if (x == -2 && !FileNameUtils.cutFileEnding(enteredName).equals(originalName)) { showToast("Sorry! Name is blocked!"); return; } // another beat has this name



								// With -1, the file is renamed to a free default name instead of
								// the typed one.
								if(x == -1) {
									enteredName = FileNameUtils.findFreeName("Beat", FullscreenActivity.beatsDirectory);
								}
								//***** End - check the editText *****************************


								//***** Cut the File Ending, will be added later again *****************************************************************
								// filenames are always stored with ".wav"
								String shortName = FileNameUtils.cutFileEnding(enteredName);
								suggestedName = shortName;
								//***** add WAV suffix again *********************************************************************************************
								enteredName = FileNameUtils.addWavEnding(shortName);
								//*** ...finished ****************************************************************************************************



								String to = FullscreenActivity.beatsDirectory + enteredName;
								// renamedFile is assigned on every accepted click, including when
								// no rename takes place, so the upload or send step that follows
								// always has a target path.
								renamedFile = new File(to);




								// The isFile and setWritable results are only logged; only the
								// result of renameTo decides whether the flow continues.
								if(x != -2) {

									String from = FullscreenActivity.beatsDirectory + originalName + ".wav";
									File f = new File(from);
									Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() rename from " + from);
									Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() rename to " + to);

									if(f.isFile()) {
										Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() File.isFile() --> OK");
									} else Log.e(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() File.isFile() --> ERROR");

									if (f.setWritable(true))
										Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() File.setWritable() --> OK");
									else Log.e(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() File.setWritable() --> ERROR");


									// Rename file
									boolean success = f.renameTo(renamedFile);

									// When renameTo fails, the dialog closes and the method
									// returns before any upload or send starts.
									if (!success) {
										Log.e(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() rename() --> ERROR ");
										showToast("Sorry! sorry there was a problem re-naming the file");
										// File was not renamed
										dialog.dismiss();
										SystemUiHider.hideSystemUi(FullscreenActivity.appContext);
										return;
									} else Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() rename() --> OK ");
								}

								dialog.dismiss();
								SystemUiHider.hideSystemUi(FullscreenActivity.appContext);

								// Mode 4 goes on to the terms dialog, whose OK handler calls
								// finishSaving to upload renamedFile. Mode 5 sends the file
								// directly, with no resampling or save step.
								if (requestMode==4) {
									//The next step is the real share now.
									Log.i(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() newFileShareFromList " + String.valueOf(renamedFile));
									showShareTermsDialog();
								}
								if (requestMode==5) {
									//The next step is the real send now.
									try{
										// Any exception from building or starting the chooser is
										// caught and only logged.
										sendFile(renamedFile);
									}	catch (Exception e) {
										Log.e(TAG, TAG + " makeDialogRenameBeforeShareOrSendFromList() ERROR - sendFileIntent could not be started");
									}
								}
							}
						});
						editText = (EditText)dialog.findViewById(R.id.editText);

						InputFilter filter = new InputFilter() {
							public CharSequence filter(CharSequence source, int start,
													   int end, Spanned dest, int dstart, int dend) {

								for (int i = start; i < end; i++) {
									if (!Character.isLetterOrDigit(source.charAt(i)) &&
											!(source.charAt(i) == '_') && !(source.charAt(i) == '-')	) {
										return "_";
									}
								}
								return null;
							}
						};
						editText.setFilters(new InputFilter[]{filter});


						// The name is set as text rather than as a hint, so pressing the button
						// without edits submits the original name.
						editText.setText(suggestedName);
						editText.setFocusable(true);
						editText.setFocusableInTouchMode(true);
						editText.setSelectAllOnFocus(true);
						dialog.getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
										WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						editText.requestFocus();

					}
				});
				//***** End - Show Dialog *****************************************************************
				//*****************************************************************************************
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						//************************* THE END - shut down and release
						selfDestruct();
					}
				});
				dialog.show();

			}
		});
		//******************************************************************************************
		//****** dialog RENAME BEFORE SHARE******************************************************************
		//******************************************************************************************
	}




	//******************************************************************************************
	//****** showShareTermsDialog **************************************************************
	//******************************************************************************************
	private void showShareTermsDialog(){

		// Reached only after a name is fixed, in modes 2 and 4. OK proceeds only when both check
		// boxes are ticked; otherwise the click does nothing and the dialog stays open.
		Log.i(TAG, TAG + " makeDialogShareTermsAndInfo() start the Dialog in front");


		((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				dialog = new ManagedAlertDialog(FullscreenActivity.appContext);

				// This is the same empty-listener arrangement as in the name dialogs, so the OK
				// handler attached in onShow controls when the dialog closes.
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, FullscreenActivity.appContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override

					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, FullscreenActivity.appContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override

					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
						//************************* THE END - shut down and release
						selfDestruct();

					}
				});

				LayoutInflater factory = (LayoutInflater)FullscreenActivity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = factory.inflate(R.layout.dialog_share_terms_and_info, null);
				dialog.setView(view);
				dialog.setCanceledOnTouchOutside(false);


				//***** Show Dialog ************************************************************************
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface shownDialog) {
						Log.i(TAG, TAG + " makeDialogShareTermsAndInfo OnShowListener");

						Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Log.i(TAG, TAG + " makeDialogShareTermsAndInfo OK-Button was clicked ");
								// if the two checkboxes are clicked
								if (soundcloudCheckBox.isChecked() && licenseCheckBox.isChecked()){
									Log.i(TAG, TAG + " makeDialogShareTermsAndInfo SHAREBUTTON : Terms and License are agreed! ");

									// The agreement is saved under licenseAndTermsAgreed in the
									// PREFERENCE file, which the OnShowListener reads to pre-tick
									// both boxes the next time.
									SharedPreferences sharePrefs = ((Activity) FullscreenActivity.appContext).getSharedPreferences("PREFERENCE", FullscreenActivity.MODE_PRIVATE);

									boolean aBoolean = true;
									sharePrefs.edit()
											.putBoolean("licenseAndTermsAgreed", aBoolean)
											.commit();

									dialog.dismiss();
									SystemUiHider.hideSystemUi(FullscreenActivity.appContext);

									nameReady = true;
									// Mode 4 has no resampling step, so it finishes immediately.
									// Mode 2 finishes here only if the audio is ready; otherwise
									// resampleBeat calls finishSaving when it ends.
									if (requestMode==4 || resamplingFinished) finishSaving();

								}
							}
						});
						dialog.getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
										WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);



						// Each of the three text views opens a web page through a chooser after
						// recording status 66 on playbackStatus. Any exception from startActivity,
						// for example when no app can handle the page, is caught and logged.
						TextView soundcloudGroup = (TextView) dialog.findViewById(R.id.textView3);
						soundcloudGroup.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {

									@Override
									public void run() {



										try {
											Intent i = new Intent(android.content.Intent.ACTION_VIEW);

											i.setData(Uri.parse("https://soundcloud.com/terms-of-use"));
											playbackStatus.setActivityStatus(66);

											FullscreenActivity.appContext.startActivity(Intent.createChooser(i, "Terms of use from Soundcloud.com"));
										} catch (Exception e) {
											Log.e(TAG, TAG + " ERROR - unable to show Soundcloud - Terms of use in Webbrowser");
										}

									}
								});
							}
						});
						TextView tapHereForMoreInfo = (TextView) dialog.findViewById(R.id.textView5);
						tapHereForMoreInfo.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {

									@Override
									public void run() {



										try {
											Intent i = new Intent(android.content.Intent.ACTION_VIEW);

											i.setData(Uri.parse("https://creativecommons.org/publicdomain/zero/1.0/"));
											playbackStatus.setActivityStatus(66);

											FullscreenActivity.appContext.startActivity(Intent.createChooser(i, "License: CC-0 1.0 Universal"));
										} catch (Exception e) {
											Log.e(TAG, TAG + " ERROR - unable to show CC-0 1.0 Universal License in Webbrowser");
										}

									}
								});
							}
						});

						TextView indigoGroupUrl = (TextView) dialog.findViewById(R.id.textView8);
						indigoGroupUrl.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {

									@Override
									public void run() {



										try {
											Intent i = new Intent(android.content.Intent.ACTION_VIEW);

											i.setData(Uri.parse("https://soundcloud.com/groups/example-group"));
											playbackStatus.setActivityStatus(66);

											FullscreenActivity.appContext.startActivity(Intent.createChooser(i, "www.soundcloud.com/groups/example-group"));
										} catch (Exception e) {
											Log.e(TAG, TAG + " ERROR - unable to show https://soundcloud.com/groups/example-group in Webbrowser");
										}

									}
								});
							}
						});


						// The check boxes are assigned in onShow, before the user can click OK, so
						// the OK handler always finds them set.
						soundcloudCheckBox = (CheckBox)dialog.findViewById(R.id.checkBox1);
						licenseCheckBox = (CheckBox)dialog.findViewById(R.id.checkBox2);


						SharedPreferences getPrefs = ((Activity) FullscreenActivity.appContext)
								.getSharedPreferences
										("PREFERENCE", FullscreenActivity.MODE_PRIVATE);


						// were terms and license agreed before?
						boolean preferenceExists = getPrefs.getBoolean("licenseAndTermsAgreed", false);

						if (preferenceExists) {

							soundcloudCheckBox.setChecked(true);
							licenseCheckBox.setChecked(true);

						}

					}

				});
				//***** End - Show Dialog *****************************************************************
				//*****************************************************************************************
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						//************************* THE END - shut down and release
						selfDestruct();

					}
				});
				dialog.show();

				// The terms window is stretched to fill the screen in both directions once it has
				// been shown.
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);






			}
		});


	}
	//******************************************************************************************
	//****** END - showShareTermsDialog ********************************************************
	//******************************************************************************************



	//******************************************************************************************
	//****** Resample the Beat to full dynamic range *******************************************
	//******************************************************************************************
	private void resampleBeat(){

		// Runs on the worker thread and relies on the fields set by the second constructor. The
		// ArrayOperations calls run in a fixed order, and each result replaces samples:
		// cutTheFirstShorts2 with cutStart, cutL12, cutL22, then
		// reorderArrayRelativeToAbsoluteTiming2, then includeSequenzer.
		ArrayOperations ao = ArrayOperations.getInstance();
        distortionFaktor = ao.getSampleRateDistortionFactor(sourceRate, sampleRate);

		Log.i(TAG, TAG + " resamplingBeatNew() playbackRate " + sampleRate);
		Log.i(TAG, TAG + " resamplingBeatNew() sampleRateDistortionFaktor " + distortionFaktor);


		Log.i(TAG, TAG + " resamplingBeatNew() " + samples.length);


		samples = ao.cutTheFirstShorts2(0, samples, cutStart);
		Log.i(TAG, TAG + " resamplingBeatNew() " + samples.length);

		samples = ao.cutL12(samples, loopStart, channels);
		Log.i(TAG, TAG + " resamplingBeatNew() " + samples.length);

		samples = ao.cutL22(samples, loopStart, loopEnd, channels);

		Log.i(TAG, TAG + " resamplingBeatNew() " + samples.length);

		int initialLength = samples.length;
		Log.i(TAG, TAG + " resamplingBeatNew() " + samples.length);


		samples = ao.reorderArrayRelativeToAbsoluteTiming2(samples, endPositionOfTheLoop, startPosition, channels, sampleRate);

		// seqIndex is taken from ArrayOperations right after the reorder, so it must be read after
		// reorderArrayRelativeToAbsoluteTiming2 and before includeSequenzer, which consumes it.
		seqIndex = ao.getSeqIndex();

		Log.i(TAG, TAG + " resamplingBeatNew() " + samples.length);

		samples = ao.includeSequenzer(0, samples, seqCells, seqOn, seqButtonCount, seqIndex);
		Log.i(TAG, TAG + " resamplingBeatNew() " + samples.length);



		// completeSound is the output length in shorts. If the array is already longer, the length
		// is recomputed from the array itself, plus one. For example, 88200 shorts with a factor
		// of 1.5 gives 132301.
		int completeSound = ao.calculateOutputLength(0, loopStart, loopEnd, seqOn, seqButtonCount, channels, channels, distortionFaktor);
		Log.i(TAG, TAG + " resamplingBeatNew() maximalShorts " + completeSound);


		if(completeSound < samples.length) {

			Log.e(TAG, TAG + " resamplingBeatNew() maximalShorts < A_shortArray.length " + completeSound);
			completeSound = (int) (samples.length * distortionFaktor) + 1;
			Log.e(TAG, TAG + " resamplingBeatNew() maximalShorts set to: " + completeSound);
		}
		// The empty buffer is handed to the upsampler, and from here on its return value is what
		// gets used.
		short[] S_shortArray = new short[completeSound];

		S_shortArray = ao.upsampleSingleArrayWithSpline2(FullscreenActivity.appContext, 0, S_shortArray, samples, channels, distortionFaktor, completeSound, seqButtonCount, volume, false);

		// From this point the data is at sourceRate, and the WAV header records that rate.
		sampleRate = sourceRate;

        // Low Pass Filter:
        this.computeFilter(44100f, 17000f);


        //navigate through all data
        inHistory[0]= 0f; inHistory[1]= 0f; inHistory[2]= 0f; inHistory[3]= 0f;
        outHistory[0]= 0f; outHistory[1]= 0f; outHistory[2]= 0f; outHistory[3]= 0f;
        // A direct-form biquad applied in place: y = b0·x + b1·x[n-1] + b2·x[n-2] − a1·y[n-1] −
        // a2·y[n-2]. x is copied first because the same slot is overwritten with the output. The
        // sum is clamped before the cast, because a float-to-short cast goes through int and would
        // wrap, turning 33000 into −32536.
        for (int n=0; n<S_shortArray.length; n++)
        {
            float x = S_shortArray[n];
            // perform the filter algorithm
            S_shortArray[n] = (short) Math.max(-32768f, Math.min(32767f, filterFeedforward[0]*S_shortArray[n]
                    + filterFeedforward[1]*inHistory[0] + filterFeedforward[2]*inHistory[1]
                    - filterFeedback[0]*inHistory[2] - filterFeedback[1]*inHistory[3] ));

            //push in-history to next timeframe
            inHistory[1] = inHistory[0];
            inHistory[0] = x;
            inHistory[3] = inHistory[2];
            // The history stores the clamped short that was written, so the feedback terms follow
            // the actual output samples.
            inHistory[2] = S_shortArray[n];
        }

		// Two bytes per short; for example, 132301 shorts give 264602 bytes.
		audioSizeBytes = S_shortArray.length * bytesPerSample;
		Log.i(TAG, TAG + " resamplingBeatNew() audioSize_B in Bytes " + audioSizeBytes);
		audioData = new byte[audioSizeBytes];

		// The little-endian ShortBuffer writes each sample low byte first, which is the byte order
		// a WAV file needs.
		ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(S_shortArray);

		// The flag is set only after audioData and audioSizeBytes are complete, so a finishSaving
		// triggered by a UI click that sees this flag writes a finished buffer.
		resamplingFinished = true;

		if (nameReady) {

			Log.i(TAG, TAG + " Name is choosen and licence is accepted and resampling Finished ");
			finishSaving();


		} else {
			Log.i(TAG, TAG + " resamplingFinished but waiting for Name and licence acception ");

		}

	}
	//******************************************************************************************
	//******************************************************************************************


	//******************************************************************************************
	//****** Save or SoundCloudSharing (PHASE 2) ********************************
	//******************************************************************************************
	private void finishSaving(){

		// May run on the worker thread (from resampleBeat) or on the UI thread (from a click
		// handler), which is why dialog work inside is posted through runOnUiThread.
		Log.i(TAG, TAG + " upsamplingIsFinishedAndNameIsChosen() is called ");

		//******************************************************************************************
		//****** Kill Loading Start Message ******************************************
		//******************************************************************************************
		((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {


				// The progress dialog is nulled after it is dismissed, so selfDestruct and
				// saveMerged can check for null before touching it again.
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {

						progressDialog.dismiss();
					}
					progressDialog = null;
				}

			}
		});


		//******************************************************************************************
		//****** END - Kill Loading Start Message ********************************
		//******************************************************************************************




		if(requestMode==1 || requestMode==2  || requestMode==3 || requestMode == 6) {


			// The path is the directory plus suggestedName plus .wav, with suggestedName holding
			// the base name the dialog stored.
			String name = "";

			if(isSample) {
				name = FullscreenActivity.soundsDirectory + suggestedName + ".wav";
			} else
			name = FullscreenActivity.beatsDirectory + suggestedName + ".wav";


			Log.i(TAG, TAG + " upsamplingIsFinishedAndNameIsChosen() Filename Loop Datei = " + name);

			// If the write fails, the user sees a toast, selfDestruct releases everything, and no
			// upload or send follows.
			try {
				writeWavFile(name);

			} catch (IOException e) {
				e.printStackTrace();
				showToast("Sorry! " + suggestedName + " could not be saved!");
				selfDestruct();
				return;
			}


			//******************************************************************************************
			//****** Toast Message displays that the File is saved *************************************
			//******************************************************************************************
			showToast(suggestedName + " SAVED!");


			// The progress block is released right after a successful write, before any upload,
			// send or follow-up dialog.
			playbackStatus.setProgressBlock(false);


			if (requestMode==2) {

				try{
					//shareFileIntent
					File newFile = new File(name);
					Log.i(TAG, TAG + " upsamplingIsFinishedAndNameIsChosen() File:  " + newFile);
					startSoundcloudUpload(newFile);

				}

				catch (Exception e) {


					Log.e(TAG, TAG + " ERROR - shareFileIntent could not be started");


				}

			}
			if (requestMode==3) {

				try{
					//sendFileIntent

					File newFile = new File(name);
					sendFile(newFile);


				} catch (Exception e) {


					Log.e(TAG, TAG + " ERROR - sendFileIntent could not be started");


				}

			}


			// Ask the user whether to use the sample in Indigo Pads
			if(requestMode==6) { //SAMPLER


				((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
					// setContentView is called after show(), and the findViewById calls below look
					// in that layout. The useSample view starts startIndigoPads, and the
					// full-background view only closes the dialog.
					@Override
					public void run() {
						Log.i(TAG, TAG + " show dialog: use in Indigo Pads App?");

						indigoPadsDialog = new ManagedAlertDialog(FullscreenActivity.appContext, R.style.CustomOverlayDialogTheme);
						indigoPadsDialog.setCancelable(true);
						indigoPadsDialog.show();
						indigoPadsDialog.setContentView(R.layout.dialog_fullscreen_start_indigo_pads);

						LinearLayout install = (LinearLayout) indigoPadsDialog.findViewById(R.id.useSample);
						install.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								indigoPadsDialog.dismiss();
								Log.i(TAG, TAG + " start Indigo Pads...");
								startIndigoPads();
							}
						});
						FrameLayout no = (FrameLayout) indigoPadsDialog.findViewById(R.id.bg);
						no.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Log.i(TAG, TAG + " dismiss dialog");
								indigoPadsDialog.dismiss();
							}
						});
						TextView back = (TextView) indigoPadsDialog.findViewById(R.id.back);
						back.setTypeface(FullscreenActivity.typefaceLight);


					}
				});
			}



		} //request mode 1, 2, 3, 6
		//****** END - Save or Share or Send (PHASE 2) ****************
		//****************************************************************

		if (requestMode==4) startSoundcloudUpload(renamedFile);

		// Reached by every mode that gets this far. Mode 4 has just launched the upload of
		// renamedFile without writing any file, and each path leaves the track loop index at -1.
		playbackStatus.setProgressBlock(false);
		playbackStatus.setTrackLoopIndex(-1);

	}
	//******************************************************************************************




	public void startIndigoPads(){
		//******************************************************************************************
		//****** startIndigoPads (Phase 3) *********************************************************
		//******************************************************************************************
		Log.i(TAG, TAG + " startIndigoPads() is called ");
		// Looks up the external app by package name. If it is installed, its activity is started
		// directly by component; otherwise its store page opens with request code 6.
		boolean indigoPadsInstalled = isIndigoPadsInstalled();
		Log.i(TAG, TAG + " startIndigoPads() indigoPadsInstalled " + indigoPadsInstalled);

		if (indigoPadsInstalled == true) {
			//***** INDIGO PADS IS INSTALLED ***********************************

			//Start compatible Indigo Drum Machine activity
			//**********************************************************************************************************************

			Log.i(TAG, TAG + " startIndigoPads() start indigoPads...");

			((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ComponentName cn = new ComponentName("com.engineering.indigo.indigodrummachine", "com.engineering.indigo.indigodrummachine.ActivityMain");
					Intent myIntent = new Intent();
					myIntent.setComponent(cn);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					myIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);
					myIntent.setAction(Intent.ACTION_VIEW);



					// Status 777 is recorded on playbackStatus before the other app's activity
					// starts.
					playbackStatus.setActivityStatus(777);
					FullscreenActivity.appContext.startActivity(myIntent);
				}
			});

		} else {
			//***** INDIGO PADS IS NOT INSTALLED ***********************************

			// start Indigo Drummachine page in Google Play Store
			((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=com.engineering.indigo.indigodrummachine"));
					((Activity) FullscreenActivity.appContext).startActivityForResult(marketIntent, 6);
				}
			});

		}
		//******************************************************************************************
		//****** END - startIndigoPads (Phase 3) ***************************************************
		//******************************************************************************************
	}



	//******************************************************************************************
	//****** isIndigoPadsInstalled (Phase 3) ***************************************************
	//******************************************************************************************
	private static boolean isIndigoPadsInstalled() {

		// getPackageInfo throws NameNotFoundException for a package that is not installed, so the
		// result is false in that case and true when package info comes back.
		boolean indigoPadsInstalled = false;
		Log.i(TAG, TAG + " isIndigoPadsInstalled() ");

		//***** Prüfen, ob Indigo Drummachine installiert ist **********************************************************
		try {
			PackageInfo packageInfo = FullscreenActivity.appContext.getPackageManager().getPackageInfo("com.engineering.indigo.indigodrummachine", PackageManager.GET_META_DATA);

			Log.i(TAG, TAG + " isIndigoPadsInstalled() true");
			if (packageInfo != null) {
				indigoPadsInstalled = true;
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, TAG + " isIndigoPadsInstalled() Not installed");
		}
		//***** *******************************************************************************************************

		return indigoPadsInstalled;


	}
	//******************************************************************************************
	//****** isIndigoPadsInstalled (Phase 3) ***************************************************
	//******************************************************************************************



	//**********************************************************************
	//****** startSoundcloudConnection (Phase 3) ***********************************************
	//**********************************************************************
	private void startSoundcloudUpload(final File file){


		Log.i(TAG, TAG + " startSoundcloudConnection() is called for : " + file);

		// SharedFiles receives the file and the current suggestedName before either branch runs.
		// In mode 4 that name is the result of the rename dialog.
		SharedFiles.setFile(file);

		SharedFiles.setFileName(suggestedName);

		Log.i(TAG, TAG + " startSoundcloudConnection() share file: " + Uri.parse("file://" + file));

		boolean soundcloudinstalled = isSoundcloudInstalled();
		// If a compatible app is present, the token activity starts with request code 4 on the UI
		// thread; otherwise a dialog offers to open the app's store page.
		if(soundcloudinstalled) {
			Log.i(TAG, TAG + " startSoundcloudConnection() soundcloudinstalled " + soundcloudinstalled);

			Log.i(TAG, TAG + " startSoundcloudConnection() start Intent Activity TokenSharing...");


			((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// now start Soundcloud sharing
					Intent intent = new Intent(FullscreenActivity.appContext, My_SoundcloudTokenActivity.class);

					((Activity) FullscreenActivity.appContext).startActivityForResult(intent, 4);
				}
			});




		} else {
			Log.e(TAG, TAG + " startSoundcloudConnection() soundcloudinstalled " + soundcloudinstalled);

			// the upload can start on the resampling thread; a dialog needs the UI thread
			((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// In this dialog, No thanks only closes it, while Back goes through the cancel
					// listener and calls selfDestruct.
					dialog = new ManagedAlertDialog(FullscreenActivity.appContext);


					dialog.setTitle(FullscreenActivity.appContext.getResources().getString(R.string.no_soundcloud1));


					dialog.setMessage(FullscreenActivity.appContext.getResources().getString(R.string.no_soundcloud2));

					dialog.setCanceledOnTouchOutside(false);






					dialog.setButton(AlertDialog.BUTTON_POSITIVE, FullscreenActivity.appContext.getResources().getString(R.string.install_soundcloud1), new DialogInterface.OnClickListener() {
						@Override

						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.soundcloud.android"));
							FullscreenActivity.appContext.startActivity(intent);
							dialog.dismiss();
						}



					});

					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, FullscreenActivity.appContext.getResources().getString(R.string.noThanks), new DialogInterface.OnClickListener() {
						@Override

						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});

					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							//************************* THE END - shut down and release
							selfDestruct();

						}
					});
					dialog.show();
					// The fullscreen flag is applied to the dialog's decor view after show(), once
					// the window exists.
					dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				}
			});

		}



	}




	//**************************************************************************************
	//****** isCompatibleSoundCloudInstalled *********************************************************
	//**************************************************************************************
	private static boolean isSoundcloudInstalled(){

		// Returns true only when the package is installed and its versionCode passes the check
		// below; a missing package raises NameNotFoundException and the method returns false.
		Log.i(TAG, TAG + " isCompatibleSoundCloudInstalled() ");
		
		//***** Prüfen, ob Soundcloud installiert ist ***************************************

			boolean ret = false;
		try {
			PackageInfo info = FullscreenActivity.appContext.getPackageManager().getPackageInfo("com.soundcloud.android", PackageManager.GET_META_DATA);
			Log.i(TAG, TAG + " isCompatibleSoundCloudInstalled() true");

			// only versionCode 22 or newer is compatible
			if  (info != null && info.versionCode >= 22) {
				ret = true;
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, TAG + " isCompatibleSoundCloudInstalled() Not installed");
		}
		//***** *******************************************************************************************************
			
			return ret;


	}


//**************************************************************************************
//****** sendFileIntent *********************************************************************************
//**************************************************************************************

	private void sendFile(File file) {

		// Offers the file through a chooser to any app that accepts ACTION_SEND with a generic
		// binary type. The stream URI is built from the path SharedFiles reports right after
		// setFile.
		Log.i(TAG, TAG + " startSendFile() Send File with...");

		SharedFiles.setFile(file);
		SharedFiles.setFileName(suggestedName);


		//new file
		Intent sendIntent = new Intent();
		sendIntent.setType("application/octet-stream");
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + SharedFiles.getFilePath()));
		FullscreenActivity.appContext.startActivity(Intent.createChooser(sendIntent, "Send File with:"));


	}


	//******************************************************************************************
	//******saveMerged *************************************************************
	//******************************************************************************************
	//******************************************************************************************
	public String saveMerged(short[] samples, int keepSamples, int startSample, int endSample, int sampleRate, int sourceRate, int channels) {


		//******************************************************************************************
	//****** Show Loading Start Message ********************************************************************
	//******************************************************************************************




		Log.i(TAG, TAG + " saveMerged()");

		((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
			// The progress dialog is created on the UI thread while the rest of saveMerged keeps
			// running on the caller's thread.
			@Override
			public void run() {


				progressDialog = ProgressDialog.show(FullscreenActivity.appContext, "", "Saving File. Please wait...", true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			}
		});
	//******************************************************************************************
	//****** END - Show Loading Start Message *************************************************************
	//******************************************************************************************


		this.cutStart = keepSamples;
		// saveMerged runs synchronously on the caller's thread. It reuses the fields that
		// resampleBeat works with, and it does not touch the readiness flags. The header records
		// the sampleRate passed in here.
		this.channels = channels;
		this.loopStart = startSample;
		this.loopEnd = endSample;

		this.sampleRate = sampleRate;
		this.sourceRate = sourceRate;



		// With null samples nothing is written, and audioSizeBytes becomes -1.
		if (samples != null){
			Log.i(TAG, TAG + " saveMerged() cutTheFirstShorts " + cutStart );


			// The copy covers the loop only, in short indices. For example, cutStart 44, loopStart
			// 1000, loopEnd 3000 and channels 2 give the range 2044 to 6044, which is 4000 shorts
			// or 2000 stereo frames.
			short[] shortArrayCut = Arrays.copyOfRange(samples
					, cutStart + loopStart * channels
					, cutStart + loopEnd * channels);

			Log.i(TAG, TAG + " saveMerged() shortArrayCut.length " + shortArrayCut.length);

			// This uses a lower cutoff than resampleBeat. At 11000 Hz, wc is about 1.567 rad,
			// which gives b0 = b2 ≈ 0.292, b1 ≈ 0.584, a1 ≈ −0.004 and a2 ≈ 0.172.
			this.computeFilter(44100f, 11000f);

			//navigate through all data
			inHistory[0]= 0f; inHistory[1]= 0f; inHistory[2]= 0f; inHistory[3]= 0f;
			outHistory[0]= 0f; outHistory[1]= 0f; outHistory[2]= 0f; outHistory[3]= 0f;
			for (int n=0; n<shortArrayCut.length; n++)
			{
				float x = shortArrayCut[n];
				// perform the filter algorithm
				shortArrayCut[n] = (short) Math.max(-32768f, Math.min(32767f, filterFeedforward[0]*shortArrayCut[n]
						+ filterFeedforward[1]*inHistory[0] + filterFeedforward[2]*inHistory[1]
						- filterFeedback[0]*inHistory[2] - filterFeedback[1]*inHistory[3] ));

				//push in-history to next timeframe
				inHistory[1] = inHistory[0];
				inHistory[0] = x;
				inHistory[3] = inHistory[2];
				inHistory[2] = shortArrayCut[n];
			}


			audioSizeBytes = shortArrayCut.length * this.bytesPerSample;
			Log.i(TAG, TAG + " saveMerged() audioSize_B in Bytes " + audioSizeBytes);
			audioData = new byte[audioSizeBytes];

			ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shortArrayCut);



			//**** Write File ****************************************
			mergedFilePath = FullscreenActivity.appContext.getExternalFilesDir(null) + File.separator + "$merged.wav";
			Log.i(TAG, TAG + " saveMerged() - Merge Filename = " + mergedFilePath);


			// An IOException is only printed, so the caller gets the path back whether or not the
			// write succeeded.
			try {
				writeWavFile(mergedFilePath);

			} catch (IOException e) {
				e.printStackTrace();

			}


			//*****  End write File ***********************************
		} else audioSizeBytes = -1;

		((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {


				if (progressDialog != null) {
					if (progressDialog.isShowing()) {

						progressDialog.dismiss();
					}
					progressDialog = null;
				}

			}
		});

		// When samples was null, mergedFilePath keeps its earlier value, which is null on a fresh
		// instance.
		return mergedFilePath;



		}
	//******************************************************************************************
	//****** END - saveMerged ****************************************************************
	//******************************************************************************************

		//******************************************************************************************
		//****** writeHeader *****************************************************************
		//******************************************************************************************
	public boolean writeWavHeader(FileOutputStream fos) throws IOException {

		// All multi-byte fields are written low byte first. The layout is the RIFF tag and size,
		// the WAVE tag, a 16-byte fmt chunk (format, channels, rate, byte rate, block align, bits)
		// and the data tag and size.
		byte[] header = new byte[wavHeaderSize];
		// convert an integer to four bytes, smallest byte first
		header[0]  = (byte)'R'; // RIFF/WAVE header
		header[1]  = (byte)'I';
		header[2]  = (byte)'F';
		header[3]  = (byte)'F';
		// The RIFF size counts everything after its own eight bytes: the 36 remaining header bytes
		// plus the data. For example, 100000 data bytes give 100036, which is 0x186C4, written as
		// C4 86 01 00.
		header[4]  = (byte)((audioSizeBytes + 36) & 0x000000FF);
		header[5]  = (byte)(((audioSizeBytes + 36) >> 8 ) & 0x000000FF);
		header[6]  = (byte)(((audioSizeBytes + 36) >> 16) & 0x000000FF);
		header[7]  = (byte)(((audioSizeBytes + 36) >> 24) & 0x000000FF);
		header[8]  = (byte) 'W';
		header[9]  = (byte) 'A';
		header[10] = (byte) 'V';
		header[11] = (byte) 'E';
		header[12] = 'f'; //fmt  chunk
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		header[16] = 16;  //chunk size
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1;   //format=1 --> pcm
		header[21] = 0;
		Log.i(TAG, TAG + "     writeHeader() stereo: " + channels + " should be for example: 2");
		// Only the low byte of channels is written, and the high byte stays 0, so the field is
		// valid for up to 255 channels.
		header[22] =  (byte)(channels);
		header[23] = 0;
		header[24] =  (byte)(sampleRate & 0x000000FF);
		header[25] =  (byte)((sampleRate >> 8)  & 0x000000FF);
		header[26] =  (byte)((sampleRate >> 16) & 0x000000FF);
		header[27] =  (byte)((sampleRate >> 24) & 0x000000FF);
		// For example, mono at 44100 Hz gives 1 × 44100 × 16 / 8 = 88200 bytes per second, and
		// stereo gives 176400.
		int byteRate = channels * sampleRate * bitDepth / 8;
		Log.i(TAG, TAG + "     writeHeader() byteRate: " + byteRate + " should be for example: 176400 for Stereo");

		header[28] =  (byte)(byteRate & 0x000000FF);
		header[29] =  (byte)((byteRate >> 8)  & 0x000000FF);
		header[30] =  (byte)((byteRate >> 16) & 0x000000FF);
		header[31] =  (byte)((byteRate >> 24) & 0x000000FF);
		// Bytes in one frame across all channels: 2 for mono and 4 for stereo.
		short blockAlign = (short)(channels * bitDepth / 8); //bytes per sample frame
		Log.i(TAG, TAG + "     writeHeader() blockAlign: " + blockAlign + " should be: 4");
		header[32] =  (byte)(blockAlign);
		header[33] =  0;
		short bitsPerSample = bitDepth; //bits per sample
		Log.i(TAG, TAG + "     writeHeader() BITSPERSAMPLE: " + bitsPerSample + " should be: 8 or 16");
		header[34] =  (byte)(bitsPerSample);
		header[35] =  0;
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		// The data size must equal audioData.length, because writeWavFile writes exactly that
		// array after the header.
		header[40] = (byte)(audioSizeBytes & 0x000000FF);
		header[41] = (byte)((audioSizeBytes >> 8)  & 0x000000FF);
		header[42] = (byte)((audioSizeBytes >> 16) & 0x000000FF);
		header[43] = (byte)((audioSizeBytes >> 24) & 0x000000FF);


		// WRITE THE HEADER
		//******************************************************************************************
		fos.write(header, 0, wavHeaderSize);
		//******************************************************************************************

		//******************************************************************************************
		return true;
	}
	//******************************************************************************************
	//****** END - writeHeader **********************************************************************
	//******************************************************************************************




	//******************************************************************************************
	//****** writeWavFile ******************************************
	//******************************************************************************************
	public void writeWavFile(String filePathOfNewFile) throws IOException {

		//******************************************************************************************
		FileOutputStream fos = new FileOutputStream(filePathOfNewFile);
		//******************************************************************************************
		//******************************************************************************************
		writeWavHeader(fos);
		//******************************************************************************************
		fos.write(audioData);
		//******************************************************************************************
		fos.close();

		// The FileOutputStream opened above creates or truncates the file, and the header is
		// written before audioData. setReadable(true) then grants read permission to the owner
		// only.
		File file = new File(filePathOfNewFile);
		file.setReadable(true);

	}
	//******************************************************************************************
	//****** END - writeWavFile ****************************************************************
	//******************************************************************************************


	//******************************************************************************************
	//****** computeFilter *********************************************************************
	//******************************************************************************************
	private void computeFilter(float sampleRate, float freqThres)
	{
		// second-order low-pass coefficients with damping sqrt(2)
		// cutting frequency w = 2 * pi * freq_threshold / sampling rate
		float wc = (float) (2f * Math.PI * freqThres / sampleRate);
		float cosWc = (float) Math.cos(wc);
		// With this damping, alpha equals sin(wc)/√2.
		float alpha = (float) ((float) Math.sin(wc) / 2f * Math.sqrt(2.0));
		float a0 = 1f + alpha;
		// For example, with a rate of 44100 and a cutoff of 17000, wc ≈ 2.422 rad, cos ≈ −0.752
		// and alpha ≈ 0.466, giving b0 = b2 ≈ 0.598, b1 ≈ 1.196, a1 ≈ 1.027 and a2 ≈ 0.364. Since
		// b0 + b1 + b2 = 1 + a1 + a2 ≈ 2.391, the gain at 0 Hz is 1.
		filterFeedback[0] = -2f * cosWc / a0;
		filterFeedback[1] = (1f - alpha) / a0;
		filterFeedforward[0] = (1f - cosWc) / 2f / a0;
		filterFeedforward[1] = (1f - cosWc) / a0;
		filterFeedforward[2] = filterFeedforward[0];
	}




	//******************************************************************************************
	//****** selfDestruct ******************************************************
	//******************************************************************************************
    public void selfDestruct(){

		// Can be called from UI callbacks or from the worker thread. It dismisses only the
		// progress dialog; other dialogs are closed by their own listeners, and here they are only
		// dereferenced.
		Log.i(TAG, TAG + " selfDestruct()" );

		((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {


			if (progressDialog != null) {
				if (progressDialog.isShowing()) {

					progressDialog.dismiss();
				}
				progressDialog = null;
			}

			}
		});

		playbackStatus.setProgressBlock(false);
		playbackStatus.setReadyToSync(false);

		dialog = null;
		dialogBuilder = null;
		instance= null;

		//******* Destroy Thread ****************************
		interrupt();

    }
	//******************************************************************************************
	//****** selfDestruct end **************************************************
	//******************************************************************************************



	//******************************************************************************************
	//****** toastClass ********************************************************************
	//******************************************************************************************
		private void showToast(String sentString){



			// The text goes through the toastString field because the posted Runnable reads it
			// later on the UI thread, where Toast.makeText has the Looper it requires.
			toastString = sentString;

			((Activity) FullscreenActivity.appContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try{
						toast = Toast.makeText(FullscreenActivity.appContext, toastString, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
						toast.show();

					} catch(Exception e) {
						Log.e(TAG, TAG + " ERROR - toast is not able to runOnUIThread");
					}
				}
			});



		}
		//******************************************************************************************
		//****** END - toastClass end **********************************************************
		//******************************************************************************************

}
