/*
 * Prepares 16-bit sample arrays for mixing into one output buffer: trimming them at cut points,
 * repeating them into sequencer slots, rotating them to an absolute start time, filtering,
 * applying gain and edge fades, and finally resampling or copying them into the buffer with
 * clipping. Resampling evaluates a cubic spline through five source samples at a position that
 * advances 1/factor per output sample. The factor is the rate ratio from
 * getSampleRateDistortionFactor, and calculateOutputLength scales by the same ratio. The single
 * shared instance carries state between calls: the sequencer position, advanced each time a
 * resampling loop restarts its source, and the output index and total length that a progress
 * dialog reads on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvatec.release.beta.FullscreenActivity;
import com.fenvatec.release.beta.R;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

public class ArrayOperations {

	/**
	 * Lazily created by getInstance; every caller shares this one object and its index fields.
	 */
	private static ArrayOperations instance = null;

	/**
	 * Created on the first progress update of a run and set back to null on dismissal; only read
	 * and written inside runnables posted to the UI thread.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Supplies the sample rate that both filters divide their cutoff by.
	 */
	private AppSettings audioSettings;

	/**
	 * Set by showProgressDialog2; the Activity that the dialog and the cancel toast are built
	 * with.
	 */
	private Context context;

	/**
	 * Row number plus one, shown in the progress dialog title.
	 */
	private int resampleNumber;

	/**
	 * Sequencer position; advanceSeqIndex moves it one step each time a mixing loop runs off the
	 * end of its source and restarts near the start.
	 */
	private int seqIndex;

	/**
	 * Output length of the current run; its thousands become the progress bar maximum.
	 */
	private int totalLength;

	/**
	 * Next output index of the current run; reset to 2 at the start of each run and read by the
	 * progress dialog as its position.
	 */
	private int overAllIndex;

	private ArrayOperations() {
		audioSettings = AppSettings.getInstance();

	}

	/**
	 * Synchronized so that two threads asking at once still get one instance; the methods
	 * themselves take no lock, so only one mixing run should go at a time, because each run resets
	 * the shared index fields.
	 */
	public static synchronized ArrayOperations getInstance() {
		if (instance == null) {
			instance = new ArrayOperations();
		}
		return instance;
	}

	/**
	 * Ratio of the track's rate to the output rate; e.g. 48000 and 44100 give about 1.088, and the
	 * resampler then advances 1/1.088 source samples per output sample.
	 */
	public double getSampleRateDistortionFactor(int sampleRate_F,
			int samplingRate) {
		double sampleRateDistortionFaktor = (double) sampleRate_F
				/ (double) samplingRate;
		Log.i("OperationsOnArray",
				"OperationsOnArray setSampleRateDistortionFaktor() sampleRateDistortionFaktor "
						+ sampleRateDistortionFaktor);
		return sampleRateDistortionFaktor;
	}

	/**
	 * Length of one row's output in shorts: the cut span (multiplied by playbackRate only when
	 * stereo is 1), times seqOnOff, scaled by the rate factor, plus one. E.g. cut points 0 and
	 * 1000, stereo 1, playbackRate 2, seqOnOff 4 and factor 1.0 give 1000 * 2 * 4 = 8000, so 8001.
	 */
	public int calculateOutputLength(int numberOfRows, int cutPoint1_F,
			int cutPoint2_F, int stereo, int playbackRate, int seqOnOff,
			int trackBytesPerSample, double sampleRateDistortionFaktor) {

		int trackLengthInByte_by_Playbackrate;
		if (stereo == 1) {
			trackLengthInByte_by_Playbackrate = (cutPoint2_F - cutPoint1_F)
					* playbackRate;
		} else {
			trackLengthInByte_by_Playbackrate = (cutPoint2_F - cutPoint1_F);
		}
		int trackLengthInByte_by_a_sequence = trackLengthInByte_by_Playbackrate
				* seqOnOff;

		Log.i("OperationsOnArray",
				"OperationsOnArray getOverAllArrayLength() Array " + numberOfRows
						+ " has " + trackLengthInByte_by_a_sequence);

		// The cast drops the fraction before the one is added, so a scaled length of 1102.5 gives
		// 1103.
		int initArrayLength = (int) (trackLengthInByte_by_a_sequence * sampleRateDistortionFaktor) + 1;

		return initArrayLength;

	}

	/**
	 * Returns a copy without the first i shorts, or the same array when i is 0; i must lie between
	 * 0 and the array length, otherwise the allocation or the copy throws.
	 */
	public short[] cutTheFirstShorts2(int nrr, short[] shortArray, int i) {
		Log.i("OperationsOnArray", "OperationsOnArray cutTheFirstShorts() "
				+ nrr);
		Log.i("OperationsOnArray", "OperationsOnArray cutTheFirstShorts() "
				+ "length was " + shortArray.length);
		short[] shortArrayX;
		if (i != 0) {
			shortArrayX = new short[(shortArray.length - (i))];
			System.arraycopy(shortArray, (i), shortArrayX, 0,
					shortArrayX.length);

			Log.i("OperationsOnArray", "OperationsOnArray cutTheFirstShorts() "
					+ "length is " + shortArrayX.length);
			return shortArrayX;
		} else {
			return shortArray;
		}
	}

	/**
	 * Drops cutPoint frames from the front of interleaved data, i.e. cutPoint * channels shorts:
	 * cutPoint 100 with 2 channels removes 200. A cut of 0 returns the caller's array itself, so
	 * later in-place edits reach the original.
	 */
	public short[] cutL12(short[] shortArray, int cutPoint, int channels) {
		// when L1 is not 0 then we have to cut the array
		Log.i("OperationsOnArray", "OperationsOnArray cutL1() ");
		if (cutPoint != 0) {
			short[] shortArrayS1 = new short[(shortArray.length
					- (cutPoint * channels))];
			System.arraycopy(shortArray, (cutPoint * channels), shortArrayS1, 0,
					shortArrayS1.length);
			Log.i("OperationsOnArray",
					"OperationsOnArray cutL1() "
							+ "return new array with L1 cut away");
			return shortArrayS1;
		} else {
			Log.i("OperationsOnArray", "OperationsOnArray cutL1() "
					+ "return original");
			return shortArray;
		}
	}

	public short[] cutL22(short[] shortArrayS, int cutPoint1_F,
			int cutPoint2_F, int stereo) {
		// keep only the first (cutPoint2_F - cutPoint1_F) * stereo shorts

		Log.i("OperationsOnArray", "OperationsOnArray cutL2() "
				+ "shortArrayS " + shortArrayS.length);
		Log.i("OperationsOnArray", "OperationsOnArray cutL2() " + "cutPoint1_F "
				+ cutPoint1_F);
		Log.i("OperationsOnArray", "OperationsOnArray cutL2() " + "cutPoint2_F "
				+ cutPoint2_F);
		Log.i("OperationsOnArray", "OperationsOnArray cutL2() " + "stereo "
				+ stereo);

		int cutPoint2_S = ((cutPoint2_F - cutPoint1_F) * stereo);
		Log.i("OperationsOnArray", "OperationsOnArray cutL2() "
				+ "--> cutPoint2_S " + cutPoint2_S);

		// This reduces to cutPoint2_S.
		int lengthToCopy = (shortArrayS.length - (shortArrayS.length - cutPoint2_S));
		Log.i("OperationsOnArray", "OperationsOnArray cutL2() "
				+ "lengthToCopy " + lengthToCopy);

		// An oversize request is first halved, then clamped: with 1000 shorts, a span of 1200
		// becomes 600, while 3000 becomes 1500 and then 1000 at the next check.
		if (lengthToCopy > shortArrayS.length) {
			Log.e("OperationsOnArray",
					"OperationsOnArray ERROR cutL2() "
							+ "lengthToCopy > shortArrayS.length *****************");
			Log.e("OperationsOnArray", "OperationsOnArray ERROR cutL2() "
					+ "lengthToCopy " + lengthToCopy);
			Log.e("OperationsOnArray", "OperationsOnArray ERROR cutL2() "
					+ "shortArrayS.length " + shortArrayS.length);
			lengthToCopy = (lengthToCopy / 2);

		}
		if (lengthToCopy > shortArrayS.length) {
			Log.e("OperationsOnArray",
					"OperationsOnArray ERROR cutL2() "
							+ "lengthToCopy > shortArrayS.length *****************");
			Log.e("OperationsOnArray", "OperationsOnArray ERROR cutL2() "
					+ "lengthToCopy " + lengthToCopy);
			Log.e("OperationsOnArray", "OperationsOnArray ERROR cutL2() "
					+ "shortArrayS.length " + shortArrayS.length);
			lengthToCopy = shortArrayS.length;
		}

		// A negative span (cutPoint2_F below cutPoint1_F) reaches this allocation unchanged and
		// throws.
		short[] shortArrayX = new short[lengthToCopy];
		System.arraycopy(shortArrayS, 0, shortArrayX, 0, shortArrayX.length);
		Log.i("OperationsOnArray", "OperationsOnArray cutL2() " + "shortArrayX2 "
				+ shortArrayX.length);
		return shortArrayX;

	}

	/**
	 * With seqOnOff 0 the input array is returned as is; otherwise the result is seqButtonCounted
	 * times as long, and slots whose button is -1 keep the zeros of the new array, i.e. silence.
	 * seqButtons needs at least seqButtonCounted entries.
	 */
	public short[] includeSequenzer(int nrr, short[] shortArray,
			int[] seqButtons, int seqOnOff, int seqButtonCounted,
			int buttonIndex) {
		Log.i("OperationsOnArray",
				"OperationsOnArray includeSequenzer() seqOnOff: " + seqOnOff);
		Log.i("OperationsOnArray",
				"OperationsOnArray includeSequenzer() for shortArrayX "
						+ shortArray.length);

		if (seqOnOff != 0) {
			Log.i("OperationsOnArray",
					"OperationsOnArray includeSequenzer() is On");
			Log.i("OperationsOnArray",
					"OperationsOnArray includeSequenzer() amoutOfSeqButtons "
							+ seqButtonCounted);
			short[] shortArrayT = new short[shortArray.length
					* seqButtonCounted];

			// copy the sound into every slot whose button is not -1
			for (int rowBeat = 0; rowBeat < seqButtonCounted; rowBeat++, buttonIndex++) {
				// Wraps the button index once it passes the last button, so a start of 2 with 4
				// buttons reads buttons 2, 3, 0, 1 for slots 0 to 3; with button 1 off, only slot
				// 3 stays silent.
				if (buttonIndex >= seqButtonCounted) {
					buttonIndex = 0;
				}
				Log.i("OperationsOnArray",
						"OperationsOnArray includeSequenzer()  for index "
								+ buttonIndex);
				if (seqButtons[buttonIndex] != -1) {
					// The slot position follows rowBeat, not buttonIndex, so filling always begins
					// at slot 0 whatever the starting button.
					int offset = shortArray.length * rowBeat;
					Log.i("OperationsOnArray",
							"OperationsOnArray includeSequenzer()  --> Copy part "
									+ offset + " to " + shortArray.length);
					System.arraycopy(shortArray, 0, shortArrayT, offset,
							shortArray.length);
				}
			}
			Log.i("OperationsOnArray",
					"OperationsOnArray includeSequenzer() return shortArray "
							+ shortArrayT.length);
			shortArray = shortArrayT;
		} else {
			Log.i("OperationsOnArray",
					"OperationsOnArray includeSequenzer() return shortArray "
							+ shortArray.length);
		}
		return shortArray;
	}

	/**
	 * Rotates the sound right by the share of its length that startPoint_mS is of milliSeconds, so
	 * the sample that was first lands at that point and the tail wraps round to the front; a start
	 * of 0 returns the input array unchanged.
	 */
	public short[] reorderArrayRelativeToAbsoluteTiming2(short[] soundDataArray,
			long startPoint_mS, long milliSeconds, int stereo, int playbackRate) {
		int cutPosition;
		if (startPoint_mS != 0) {

			Log.i("OperationsOnArray",
					"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
							+ "startPoint_mS  " + startPoint_mS);
			Log.i("OperationsOnArray",
					"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
							+ "stereo " + stereo);
			Log.i("OperationsOnArray",
					"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
							+ "playbackRate " + playbackRate);
			Log.i("OperationsOnArray",
					"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
							+ "milliSeconds " + milliSeconds);
			Log.i("OperationsOnArray",
					"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
							+ "soundDataArray " + soundDataArray.length);

			int newArrayLength = soundDataArray.length;

			// Computed in frames and multiplied back by stereo so the cut falls on a frame
			// boundary and channels stay paired. E.g. 8 shorts, stereo 2, start 250 of 1000 ms:
			// 0.25 * 4 frames = 1 frame, so the cut is 2.
			cutPosition = (int) (((double) startPoint_mS / milliSeconds) * (newArrayLength / stereo)) * stereo;

			Log.i("OperationsOnArray",
					"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
							+ "cutPosition was " + cutPosition);

			// Starts past the end are wrapped by whole lengths; a negative cut gets only one
			// length added, so it must not be below minus the length.
			while (cutPosition >= (soundDataArray.length)) {
				cutPosition = cutPosition - (soundDataArray.length);
				Log.e("OperationsOnArray",
						"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
								+ "cutPosition set to " + cutPosition);
			}
			if (cutPosition < 0) {
				Log.i("OperationsOnArray",
						"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
								+ "cutPosition < 0 ");
				cutPosition = cutPosition + (soundDataArray.length);
				Log.i("OperationsOnArray",
						"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
								+ "cutPosition set to " + cutPosition);
			}

			int reversedCutPosition = (soundDataArray.length) - cutPosition;
			Log.i("OperationsOnArray",
					"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
							+ "cutPosition " + cutPosition);
			Log.i("OperationsOnArray",
					"OperationsOnArray reorderArrayRelativeToAbsoluteTiming() "
							+ "cutPositionReversed " + reversedCutPosition);

			short[] newTempArray = new short[soundDataArray.length];

			// Continuing the example, the result is input[6], input[7], input[0] ... input[5]: the
			// first copy moves the head to index cutPosition, the second moves the last
			// cutPosition shorts to the front.
			System.arraycopy(soundDataArray, 0, newTempArray, cutPosition,
					reversedCutPosition);
			System.arraycopy(soundDataArray, reversedCutPosition, newTempArray,
					0, cutPosition);
			soundDataArray = newTempArray;

		}

		return soundDataArray;
	}

	/**
	 * Mixes one row into shortArrayFin: each output sample reads the source at a fractional
	 * position that advances 1/factor per step, interpolates there with a spline over five
	 * volume-scaled neighbours, and adds the result to what the buffer already holds, clipping to
	 * the 16-bit range. A factor of exactly 1 takes the plain copy path instead. The source is
	 * looped; t turns on the progress dialog, which needs context to be an Activity.
	 */
	public short[] upsampleSingleArrayWithSpline2(Context context, int nrr,
			short[] shortArrayFin, short[] shortArrayX, int lengthInShorts,
			double sampleRateDistortionFaktor, int maxLength, int seqLength,
			float rowFinalVolume, boolean t) {

		double sampleRate;

		resampleNumber = nrr + 1;
		totalLength = maxLength;

		if (sampleRateDistortionFaktor == 1) {
			Log.i("OperationsOnArray",
					"OperationsOnArray upsampleSingleArrayWithSpline() sampleRateDistortionFaktor == 1.0 for nrr: "
							+ nrr);
			shortArrayFin = copyArrayIntoExistingArray2(context, nrr,
					shortArrayX, shortArrayFin, maxLength, seqLength,
					rowFinalVolume, t);
		} else {
			int lengthInShort = shortArrayX.length;
			Log.i("OperationsOnArray",
					"OperationsOnArray upsampleSingleArrayWithSpline() before start nrr: "
							+ nrr);
			sampleRate = 44100.0 / sampleRateDistortionFaktor;

			Log.i("OperationsOnArray",
					"OperationsOnArray upsampleSingleArrayWithSpline() before start sampleRate: "
							+ sampleRate);
			// Smallest count whose scaled value rounds to 3; for factor 2 the values 0.5, 1, 1.5,
			// 2 and 2.5 first round to 3 at count 5, so writing stops 2 * 6 = 12 samples before
			// maxLength.
			int cutOutsideSlot = 0;
			while (Math.round((double) cutOutsideSlot
					/ sampleRateDistortionFaktor) < 3) {
				cutOutsideSlot++;
			}

			int cutAfter = cutOutsideSlot + 1;

			// The start index comes from the same search; the floor of 2 keeps iInt - 2 inside the
			// array, e.g. factor 0.1 stops the search at 1, which is then raised to 2.
			int iInt = 0;
			while (Math
					.round(((double) (iInt) / sampleRateDistortionFaktor)) < 3) {
				iInt = iInt + 1;
			}
			if (iInt <= 2) {
				iInt = 2;
			}

			double iDouble = iInt;

			// Writing starts at output index 2; indices 0 and 1, and the tail from maxLength - 2 *
			// cutAfter on, keep whatever shortArrayFin already held.
			overAllIndex = 2;
			Log.i("OperationsOnArray",
					"OperationsOnArray upsampleSingleArrayWithSpline() before start overAllIndex: "
							+ overAllIndex);
			Log.i("OperationsOnArray",
					"OperationsOnArray upsampleSingleArrayWithSpline() before start iDouble= iInt= "
							+ iDouble);
			Log.i("OperationsOnArray",
					"OperationsOnArray upsampleSingleArrayWithSpline() before start shortArrayX: "
							+ shortArrayX.length);
			Log.i("OperationsOnArray",
					"OperationsOnArray upsampleSingleArrayWithSpline() before start shortArrayFinal: "
							+ shortArrayFin.length);
			Log.i("OperationsOnArray",
					"OperationsOnArray upsampleSingleArrayWithSpline() before start lengthInShort: "
							+ lengthInShort);

			SplineInterpolator si = new SplineInterpolator();
			while (overAllIndex < (maxLength - (cutAfter * 2))) {
				// Near the end the five-point window would run past the source, so the position
				// jumps back: the fraction is dropped, the length subtracted and 7 added, e.g.
				// length 1000 and position 997.3 give 4. Each jump advances the shared sequencer
				// index by one.
				if (iInt >= lengthInShort - 3) {
					Log.i("OperationsOnArray",
							"OperationsOnArray Breakpoint of 1  intIndex "
									+ iInt + " IndexDouble: " + iDouble);
					iDouble = ((int) iDouble - lengthInShort) + 7;
					iInt = (int) Math.round(iDouble);
					Log.i("OperationsOnArray",
							"OperationsOnArray Breakpoint of 1 "
									+ "----------> intIndex " + iInt
									+ " IndexDouble: " + iDouble);
					advanceSeqIndex(1, seqLength);

				}

				// interpolate over the five neighbouring samples
				double[] test1 = new double[] { shortArrayX[iInt - 2] * rowFinalVolume,
						shortArrayX[iInt - 1] * rowFinalVolume,
						shortArrayX[iInt ] * rowFinalVolume,
						shortArrayX[iInt + 1] * rowFinalVolume,
						shortArrayX[iInt + 2] * rowFinalVolume };
				double[] test2 = new double[] { iInt - 2, iInt - 1, iInt ,
						iInt + 1, iInt + 2 };
				// iInt is iDouble rounded, so iDouble lies within half a sample of the middle
				// knot, inside the range the spline is defined on.
				PolynomialSplineFunction psf = si.interpolate(test2, test1);

				// Adding the existing value lets several rows be layered in the same buffer; e.g.
				// 30000 already there plus 5000 clips to 32767.
				int test3 = (int) psf.value(iDouble)
						+ shortArrayFin[overAllIndex];
				if (test3 > 32767) {
					shortArrayFin[overAllIndex] = 32767;
				} else if (test3 < -32768) {
					shortArrayFin[overAllIndex] = -32768;
				} else {
					shortArrayFin[overAllIndex] = (short) test3;
				}

				// Every 10000 outputs, when t is set, an update is posted to the dialog; the
				// Activity's UI thread draws it while this loop keeps running.
				if (overAllIndex % 10000 == 0) {
					Log.i("OperationsOnArray",
							"OperationsOnArray ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ ");
					Log.i("OperationsOnArray",
							"OperationsOnArray MergeAll SHOW overAllIndex "
									+ overAllIndex);
					Log.i("OperationsOnArray",
							"OperationsOnArray MergeAll SHOW " + iInt
									+ " iDouble: " + iDouble + " next iDouble: "
									+ (iDouble + (1 / sampleRateDistortionFaktor)));

					if (t) {
						showProgressDialog2(context);
					}
				}

				overAllIndex = overAllIndex + 1;
				iDouble = iDouble + (1 / sampleRateDistortionFaktor);
				iInt = (int) Math.round(iDouble);

				// A 1 ms sleep every 50000 outputs briefly hands the processor to other threads
				// during long runs.
				if (overAllIndex % 50000 == 0) {
					try {
						Thread.sleep(1);

					} catch (Exception e) {

						e.printStackTrace();
						Log.e("OperationsOnArray",
								"OperationsOnArray "
										+ "  ------------------------------------->Thread.sleep() failed with Exception !");
					}
				}
			}
			// The dismiss is posted after every earlier show, so it runs last and the next run
			// builds a fresh dialog with its own row number.
			if (t) {
				dismissProgressDialog2(context);
			}
		}

		return shortArrayFin;
	}

	/**
	 * Same looping and mixing as the spline path but without resampling: one volume-scaled source
	 * sample per output sample, added and clipped, from output index 2 up to maxLength - 2. Here
	 * the progress update and the 1 ms sleep both come every 10000 outputs.
	 */
	private short[] copyArrayIntoExistingArray2(Context context, int nrr,
			short[] shortArrayX1, short[] shortArrayFin, int maxLength,
			int seqLength, float rowFinalVolume, boolean t) {

		int iInt = 2;
		resampleNumber = nrr + 1;
		totalLength = maxLength;
		int lengthInShort = shortArrayX1.length;

		Log.i("OperationsOnArray",
				"OperationsOnArray copyArrayIntoExistingArray() before start nrr: "
						+ nrr);

		Log.i("OperationsOnArray",
				"OperationsOnArray copyArrayIntoExistingArray() before start sampleRate: ");

		overAllIndex = 2;
		Log.i("OperationsOnArray",
				"OperationsOnArray copyArrayIntoExistingArray() before start overAllIndex: "
						+ overAllIndex);
		Log.i("OperationsOnArray",
				"OperationsOnArray copyArrayIntoExistingArray() before start shortArrayX: "
						+ shortArrayX1.length);
		Log.i("OperationsOnArray",
				"OperationsOnArray copyArrayIntoExistingArray() before start shortArrayFinal: "
						+ shortArrayFin.length);
		Log.i("OperationsOnArray",
				"OperationsOnArray copyArrayIntoExistingArray() before start lengthInShort: "
						+ lengthInShort);

		new SplineInterpolator();
		while (overAllIndex < (maxLength - 2)) {
			if (iInt >= lengthInShort - 3) {
				Log.i("OperationsOnArray",
						"OperationsOnArray copyArrayIntoExistingArray() Breakpoint of 1  intIndex "
								+ iInt);
				// Unlike the spline path there is no fraction to drop; with 1000 source shorts,
				// index 997 restarts at 4.
				iInt = iInt - lengthInShort + 7;
				Log.i("OperationsOnArray",
						"OperationsOnArray copyArrayIntoExistingArray() Breakpoint of 1 ----------> intIndex "
								+ iInt);
				advanceSeqIndex(1, seqLength);

			}

			int test6 = ((int) (shortArrayX1[iInt] * rowFinalVolume))
					+ shortArrayFin[overAllIndex];

			if (test6 > 32767) {
				shortArrayFin[overAllIndex] = 32767;
			} else if (test6 < -32768) {
				shortArrayFin[overAllIndex] = -32768;
			} else
				shortArrayFin[overAllIndex] = (short) test6;

			if (overAllIndex % 10000 == 0) {
				Log.i("OperationsOnArray",
						"OperationsOnArray ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ ");
				Log.i("OperationsOnArray",
						"OperationsOnArray MergeAll SHOW overAllIndex "
								+ overAllIndex);

				if (t) {
					showProgressDialog2(context);
				}

				try {
					Thread.sleep(1);

				} catch (Exception e) {

					e.printStackTrace();
					Log.e("OperationsOnArray",
							"OperationsOnArray "
									+ "  ------------------------------------->Thread.sleep() failed with Exception !");
				}
			}

			overAllIndex = overAllIndex + 1;
			iInt = iInt + 1;
		}
		if (t) {
			dismissProgressDialog2(context);
		}

		return shortArrayFin;
	}

	/**
	 * Filters in place through four cascaded two-pole sections, each stage's output overwriting
	 * the sample before the next stage reads it, and returns the same array. The cutoff is
	 * prewarped with tan(pi * fc / fs), as in the bilinear transform; it must stay below half the
	 * sample rate for wp to be positive and finite. E.g. fc = fs / 4 gives wp = 1 and makes every
	 * b coefficient 0.
	 */
	public short[] applyLowPass2(short[] shortArrayLocal, double lowPassLocal) {
		Log.i("OperationsOnArray", "OperationsOnArray applyLowPass() "
				+ "lowPass " + lowPassLocal);

		// number of cascaded biquad sections
		int ORDER = 4;

		double wp = Math.tan(Math.PI * (lowPassLocal) / audioSettings.getSampleRate());
		double awp = wp * wp;

		double[] a = new double[ORDER];
		double[] b = new double[ORDER];
		double[] c = new double[ORDER];
		double[] w0 = new double[ORDER];
		double[] d1 = new double[ORDER]; // delay elements
		double[] d2 = new double[ORDER]; // delay elements

		// Each section gets its own damping from alfa = sin(pi * (2i + 1) / 16): about 0.195,
		// 0.556, 0.831 and 0.981 for the four sections.
		for (int i = 0; i < ORDER; i++) {
			double alfa = Math.sin(Math.PI * (2 * i + 1) / (4 * (ORDER)));
			double ap = awp + 2 * wp * alfa + 1;
			a[i] = awp / ap;
			b[i] = 2 * (1 - awp) / ap;
			c[i] = -(awp - alfa * (2 * wp) + 1) / ap;
		}

		for (int i = 0; i < shortArrayLocal.length; i++) {
			for (int k2 = 0; k2 < ORDER; k2++) {
				// d1 and d2 keep each section's last two intermediate values across samples,
				// starting at zero; applying the numerator 1, 2, 1 to them with gain a gives the
				// low-pass response.
				w0[k2] = b[k2] * d1[k2] + c[k2] * d2[k2] + shortArrayLocal[i];
				// Each stage is clipped and truncated to a short before the next stage reads it,
				// so overload in one section carries into the rest.
				shortArrayLocal[i] = (short) Math.max(-32768, Math.min(32767, a[k2] * (w0[k2] + 2 * d1[k2] + d2[k2])));
				d2[k2] = d1[k2];
				d1[k2] = w0[k2];
			}

		}
		return shortArrayLocal;
	}

	/**
	 * Same cascade as applyLowPass2 in high-pass form: gain 1 / ap instead of wp^2 / ap, and
	 * numerator 1, -2, 1, which puts the zeros at DC instead of Nyquist.
	 */
	public short[] applyHighPass(short[] shortArrayLocal, double highPassLocal) {

		Log.i("OperationsOnArray", "OperationsOnArray applyLowPass() "
				+ "highPass " + highPassLocal);

		// number of cascaded biquad sections
		int ORDER = 4;

		double wp = Math.tan(Math.PI * (highPassLocal) / audioSettings.getSampleRate());
		double awp = wp * wp;

		double[] a = new double[ORDER];
		double[] b = new double[ORDER];
		double[] c = new double[ORDER];
		double[] w0 = new double[ORDER];
		double[] d1 = new double[ORDER]; // delay elements
		double[] d2 = new double[ORDER]; // delay elements

		for (int i = 0; i < ORDER; i++) {
			double alfa = Math.sin(Math.PI * (2 * i + 1) / (4 * (ORDER)));
			double ap = awp + 2 * wp * alfa + 1;
			a[i] = 1 / ap;
			b[i] = 2 * (1 - awp) / ap;
			c[i] = -(awp - alfa * (2 * wp) + 1) / ap;
		}

		for (int i = 0; i < shortArrayLocal.length; i++) {
			for (int k2 = 0; k2 < ORDER; k2++) {
				w0[k2] = b[k2] * d1[k2] + c[k2] * d2[k2] + shortArrayLocal[i];
				shortArrayLocal[i] = (short) Math.max(-32768, Math.min(32767, a[k2] * (w0[k2] - 2 * d1[k2] + d2[k2])));
				d2[k2] = d1[k2];
				d1[k2] = w0[k2];
			}

		}

		return shortArrayLocal;
	}

	/**
	 * Writes shortArrayT, scaled by gainLocal and clipped, into shortArrayFinDistorted, which must
	 * be at least as long; e.g. 20000 at gain 2 clips to 32767. At a gain of exactly 1.0 nothing
	 * is written, and shortArrayFinDistorted comes back as it was rather than as a copy of
	 * shortArrayT.
	 */
	public short[] applyGain2(int nrrLocal, short[] shortArrayFinDistorted,
			short[] shortArrayT, float gainLocal) {

		Log.i("OperationsOnArray", "OperationsOnArray applyGain() "
				+ "gain " + gainLocal);
		resampleNumber = nrrLocal + 1;

		if (gainLocal == 1.0) {
			Log.i("OperationsOnArray",
					"OperationsOnArray applyGain() gain == 1.0 for nrr: "
							+ nrrLocal);
		} else {
			for (int i = 0; i < shortArrayT.length; i++) {
				int test5 = (int) (shortArrayT[i] * gainLocal);

				if (test5 > 32767) {
					shortArrayFinDistorted[i] = 32767;
				} else if (test5 < -32768) {
					shortArrayFinDistorted[i] = -32768;
				} else {
					shortArrayFinDistorted[i] = (short) test5;
				}
			}

		}

		return shortArrayFinDistorted;
	}

	/**
	 * Fades shortArrayT in over its first 100 samples and out over its last 100, in place, and
	 * returns it; the array needs at least 100 samples or the loops index outside it.
	 */
	public short[] applySmooth2(int nrrLocal, short[] shortArrayFin,
			short[] shortArrayT) {
		Log.i("OperationsOnArray", "OperationsOnArray applySmooth() "
				+ "smooth " + 0.6);

		resampleNumber = nrrLocal + 1;

		if (0.6 == 0.0) {
			Log.i("OperationsOnArray",
					"OperationsOnArray applySmooth() smooth == 0.0 for nrr: "
							+ nrrLocal);
		} else {
			// fade in the first 100 samples
			for (int i = 0; i < 100; i++) {
				// Fade-in factor 1 - 1/1.4^i: 0 at i = 0, about 0.29 at i = 1 and about 0.97 at i
				// = 10.
				double smootherfactor = 1 / -(Math.pow(2 - 0.6, i)) + 1;
				int test7 = (int) (shortArrayT[i] * smootherfactor);

				if (test7 > 32767) {
					shortArrayT[i] = (short) (shortArrayT[i] * smootherfactor);
					shortArrayT[i] = 32767;
				} else if (test7 < -32768) {
					shortArrayT[i] = -32768;
				} else {
					shortArrayT[i] = (short) test7;
				}

			}

			// fade out the last 100 samples
			for (int i = shortArrayT.length - 100; i < shortArrayT.length; i++) {
				// Fade-out factor 1 - b^k, with b = 0.6^0.3 (about 0.858) and k the distance from
				// the end: about 0.14 at the last sample and near 1 a hundred samples earlier, so
				// the end is lowered but not silenced.
				double smoother = (-1 / (Math.pow(
						Math.pow(0.6, 0.3f), i - shortArrayT.length)))
						+ 1;
				int test8 = (int) (shortArrayT[i] * smoother);

				if (test8 > 32767) {
					shortArrayT[i] = (short) (shortArrayT[i] * smoother);
					shortArrayT[i] = 32767;
				} else if (test8 < -32768) {
					shortArrayT[i] = -32768;
				} else {
					shortArrayT[i] = (short) test8;
				}
			}

			shortArrayFin = shortArrayT;
		}

		return shortArrayFin;
	}

	/**
	 * Steps the sequencer position, wrapping past the end to 0 and below 0 to the last step: with
	 * seqLength 4, position 3 plus 1 becomes 0.
	 */
	private int advanceSeqIndex(int advanceInt, int seqLength) {
		int tempSeq = seqIndex + advanceInt;

		if (tempSeq >= seqLength) {

			tempSeq = 0;
		} else if (tempSeq < 0) {

			tempSeq = seqLength - 1;

		}

		seqIndex = tempSeq;
		Log.i("OperationsOnArray",
				"OperationsOnArray setSeqIndexplusOne() trackSequenzerPosition "
						+ seqIndex);
		return tempSeq;

	}

	public int getSeqIndex() {
		return seqIndex;
	}

	/**
	 * Must be given an Activity, since it casts context and posts to that Activity's UI thread.
	 * The dialog is built once per run and afterwards only refreshed; position and maximum are in
	 * thousands of samples, e.g. index 20000 of 441000 shows 20 of 441, and they are read when the
	 * runnable runs, which may be after the loop has moved on.
	 */
	private void showProgressDialog2(Context context) {
		this.context = context;
		Activity activity = (Activity) this.context;
		activity.runOnUiThread(new Runnable() {
			public void run() {

				if (mProgressDialog == null) {
					Log.i("OperationsOnArray",
							"OperationsOnArray showProgressDialog() "
									+ "mProgressDialog was null ");

					mProgressDialog = new ProgressDialog(ArrayOperations.this.context);

					String s1 = FullscreenActivity.appContext
							.getString(R.string.progress_resample1);
					String s2 = String.valueOf(resampleNumber);
					String s3 = FullscreenActivity.appContext
							.getString(R.string.progress_resample2);
					String title = s1 + " " + s2 + " " + s3;

					mProgressDialog.setTitle(title);

					mProgressDialog.setIndeterminate(false);

					// Neither the back key nor an outside touch cancels it, so it closes through
					// dismissProgressDialog2 or an explicit cancel, which the listener answers
					// with a toast.
					mProgressDialog.setCancelable(false);

					mProgressDialog.setCanceledOnTouchOutside(false);

					// Not touch-modal and not dimming, so touches outside the dialog still reach
					// the windows behind it.
					mProgressDialog.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					mProgressDialog.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_DIM_BEHIND);

					mProgressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {

									dialog.dismiss();
									if (ArrayOperations.this.context != null) {
										Toast.makeText(ArrayOperations.this.context,
												R.string.canceled,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else {

					Log.i("OperationsOnArray",
							"OperationsOnArray showProgressDialog() "
									+ "mProgressDialog was NOT null ");
				}
				if (!(mProgressDialog.isShowing())) {

					Log.i("OperationsOnArray",
							"OperationsOnArray showProgressDialog() "
									+ "mProgressDialog is Not showing ");
					mProgressDialog.show();
				}
				mProgressDialog.setProgress(overAllIndex / 1000);
				mProgressDialog.setMax(totalLength / 1000);

			}

		});

	}

	/**
	 * Also posted to the UI thread; clearing the field after dismissing means the next show starts
	 * a new dialog whose title carries the then-current row number.
	 */
	private void dismissProgressDialog2(Context context) {
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i("OperationsOnArray", "OperationsOnArray dismissProgressDialog() "
						+ "mProgressDialog  ");

				if (mProgressDialog != null) {
					Log.i("OperationsOnArray", "OperationsOnArray dismissProgressDialog() "
							+ "mProgressDialog != null ");
					if (mProgressDialog.isShowing()) {

						Log.i("OperationsOnArray",
								"OperationsOnArray dismissProgressDialog() "
										+ "mProgressDialog.isShowing() ");
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				} else {
					Log.i("OperationsOnArray", "OperationsOnArray dismissProgressDialog() "
							+ "mProgressDialog == null ");
				}
			}
		});

	}

}
