/*
 * Plays one PCM loop on Android through two static-mode AudioTrack instances and keeps it aligned
 * with a timeline shared through the PlaybackStatus singleton. Samples arrive either as recorded
 * bytes (startFromStream) or as a WAV file (startFromFile); this Thread's run() decodes them to
 * shorts, trims them, rotates them to the track's timing and writes them into both tracks.
 * audioTrack2 plays a one-off pass from the computed head position while a Handler posts playTask
 * for the loop boundary, where audioTrack1 gets its loop points and starts. A one-thread scheduler
 * fires sequencerTask once per loop length to mute or unmute audioTrack1 per sequencer cell. Rate,
 * bounce, filter, gain and position edits rebuild soundData in applyCutPoints, recreate both
 * tracks and restart through playNow2, and each one is refused while the playing flag is set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TrackPlayer extends Thread implements TrackPlayerListener, SequencerListener {

    private final long preDelayMs = 100;
    private final long shortWaitMs = 15;
    /**
     * Pause in ms used before decoding and between creating the two tracks, and as the retry wait
     * for loop points and head position; the constructor doubles it to 50 below API 19.
     */
    private long waitMs = 25;
    /**
     * Starts at the canonical 44; readWavHeader recounts it as the number of bytes read up to and
     * including the data-size field, so that runFromLoadedFile can cut exactly that many bytes off
     * the decoded samples.
     */
    private int headerLength;
	private short audioFormat;
	private short bitsPerSample;
	/**
	 * Bytes per 16-bit sample; the byte-to-short and short-to-frame conversions and the AudioTrack
	 * buffer sizes all use it.
	 */
	private int bytesPerSample;
	private int dataSize;
	/**
	 * Length of the usable sample buffer in frames; it is the upper bound applyCutPoints allows
	 * for areaRight and the base of getBounceLength.
	 */
	private int frameCount;
	private int sampleRate;
	private int channels;
	private int bitDepthCode;
	private final int defaultChannels;
	private int channelCode;
	private long startLoopDelayMs;
	private double playRateFactor;
	private boolean isWarm;
	/**
	 * Last head position, in frames, from getHeadPosition or setSequencerNow; it is reported to
	 * the listener and logged by reportError.
	 */
	private int headPosition;
	/**
	 * True only inside playNow2; while true, playIntern skips its start and every edit method
	 * refuses to change anything.
	 */
	private boolean playing;
	private boolean outputMuted;
	/**
	 * Set by clampHeadPosition: false when 30 ms or less of the loop remain ahead of the head, and
	 * playNow2 then skips the preliminary pass on audioTrack2.
	 */
	private boolean positionSafe;
	private float volume;
	private int undoState;
	private int changeType;
	private double ratio;
    /**
     * Lead in ms: a pass with this much or less left before the loop end is not started.
     */
    private final int toleranceSmall = 30;
    /**
     * Lead in ms subtracted from a delayed pause so it runs before the loop boundary.
     */
    private final int toleranceBig = 50;
    /**
     * Shortest loop in ms that applyCutPoints accepts.
     */
    private final int minLoopMs = 166;
    private final int maxWaitMs = 25000;
    private final String logTag = "RRRPlayer";
	private String delayCase;
    private int apiLevel;
    private int defaultLowPass;

    private FileInputStream inputStream;
    private AppSettings timeConverter;
    private LoopCalculator rateCalculator;
    private PlaybackStatus playbackStatus;
    private DelayHelper timingLogger;
    private PausePlayTask pausePlaybackTask;
    private Runnable playTask;
    private Runnable sequencerTask;
    public ScheduledFuture<?> scheduledTask;
    public ScheduledExecutorService scheduler;
    private Handler handler;
    private Toast toast;
    private Context context;
    private VisualizerStream trackStreamThread;
    private final UserStatus playModeSettings;
    private BassBoost bassBoostLeft;
    private BassBoost bassBoostRight;
    public TrackPlayerListener listener;

	/**
	 * Decoded sample buffer with the front cut removed; it is the source that every edit cuts
	 * from, and applyMove rotates it in place.
	 */
	public short[] pcmData;
	public byte[] rawData;
	/**
	 * Processed copy of the samples (cut, rotated, filtered, smoothed) that is written into both
	 * AudioTracks.
	 */
	private short[] soundData;
	/**
	 * Frame range that applyCutPoints copies; it must satisfy 0 <= areaLeft, areaLeft + 50 <
	 * areaRight <= frameCount.
	 */
	private int areaLeft;
	private int areaRight;
	/**
	 * Change setPlayRate made to areaRight, kept so a rejected cut can be rolled back exactly;
	 * applyCutPoints resets it to zero.
	 */
	private int areaShift;
	private int areaShiftCount;
	public long startOffset;
	/**
	 * Start of the loop on audioTrack1, in frames; the head position is kept between this and
	 * loopRight.
	 */
	private int loopLeft;
	private float gainFactor;
	private int loopRight;
	/**
	 * Loop length in µs; it is also the period of the scheduled sequencerTask.
	 */
	public long microseconds;
	public long milliseconds;
	public long trackMillis;

	/**
	 * Number of shorts to drop from the front of the buffer (header bytes or recording lead-in);
	 * each load path resets it to zero once the cut is done.
	 */
	private int frontCutSize;
	private short bassStrength;
	private int sequencerNow;
	private int sequencerCell;
	public long trackLength;
	/**
	 * Divisor of the full length for bounce edits, at least 1: halving the loop doubles it and
	 * doubling the loop halves it.
	 */
	private int bounceFactor;

	private int savedLoopRight;
	/**
	 * Looping track started at the loop boundary by playIntern; its loop points, head position and
	 * volume are set here.
	 */
	public AudioTrack audioTrack1;
	/**
	 * Track for the one-off pass from the current head position up to the boundary; it is paused
	 * once audioTrack1 starts.
	 */
	public AudioTrack audioTrack2;
	private int savedLoopLeft;

	public int playbackRate;
	private int lowPassFreq;
	private int highPassFreq;
	private float gain;

	private long savedMicroseconds;
	private int savedPlayRate;


	private int audioTrackCount;

    private int pendingChange;
    private boolean preloaded;
    private boolean loopActive;
    public int playerId;
    private String filePath;
    private boolean loadFromFile;


    public TrackPlayer(int player, Context appContext) {
		headerLength = 44;
		bitsPerSample = 16;
		timeConverter = AppSettings.getInstance();
		bitDepthCode = timeConverter.getBitDepthCode();
		channelCode = timeConverter.getChannelCode();
		bytesPerSample = 2;
		channels = 1;
		defaultChannels = 1;
		sampleRate = timeConverter.getSampleRate();
		rateCalculator = LoopCalculator.getInstance();
		listener = null;
		rawData = null;
		pcmData = null;
		loopLeft = 0;
		loopRight = 0;
		loopActive = true;
		pendingChange = 0;
		// Playback starts at the device sample rate, i.e. unscaled, until a file header, a loaded
		// project or setPlayRate changes it.
		playbackRate = sampleRate;
		preloaded = false;
		playRateFactor = 1;
		outputMuted = false;
		positionSafe = true;
		gainFactor = 1.0F;
		bassStrength = 0;
		sequencerNow = 0;
		sequencerCell = 0;
		isWarm = false;
		apiLevel = Build.VERSION.SDK_INT;
		bounceFactor = 1;
		// Snapshot values, kept alongside the live loop values.
		savedPlayRate = playbackRate;
		defaultLowPass = 18000;
		lowPassFreq = defaultLowPass;
		highPassFreq = 0;
		gain = 1.0F;
		ratio = 0.0;
		context = appContext;
		playerId = player;
		playbackStatus = PlaybackStatus.getInstance();
		playModeSettings = UserStatus.getInstance();
		timingLogger = DelayHelper.getInstance();
		volume = playbackStatus.getTrackVolume(playerId);

        // Older platforms get twice the settle time.
        if (Build.VERSION.SDK_INT < 19) {
            waitMs *= 2;
        }

		// A single thread, so sequencer ticks never run at the same time as each other.
		scheduler = Executors.newScheduledThreadPool(1);

		// Posted on the Handler to fire at the loop boundary computed in playNow2.
		playTask = new Runnable() {

            @Override public void run() {
                Log.i(logTag, "RRRPlayer "+playerId+" playTask is up and running! start with regular Loop...");
                playIntern();
			}
        };

		// Fires once per loop length: it steps the sequencer index and mutes audioTrack1 for a
		// cell of -1, or restores the stored volume for any other cell. audioTrack2 is not touched
		// here.
		sequencerTask = new Runnable(){
			@Override
            public void run(){

				// A track in status 5 is moved to status 2 on the first tick that finds it there.
				if (playbackStatus.getTrackStatus(playerId) == 5) {
					playbackStatus.setTrackStatus(playerId, 2);
				}

				// The index moves one step forward on each tick, and the cell at the new index
				// decides this loop's volume.
				int index =  playbackStatus.advanceTrackSequencerIndex(playerId, 1);
				sequencerCell = playbackStatus.peekTrackSequencerCell(playerId, index);
				if (sequencerCell == -1) {
					// Muting needs an initialized track; otherwise the state is only logged.
					if (audioTrack1 != null && audioTrack1.getState() == AudioTrack.STATE_INITIALIZED) {
						setTrackVolume(audioTrack1, 0.0F);
					} else {
						if (audioTrack1 == null) {
							Log.e(logTag, "RRRPlayer "+playerId+" initAudioTracks() audioTrack1 was null ");
						}
						if (audioTrack1 != null && audioTrack1.getState() != AudioTrack.STATE_INITIALIZED) {
							Log.e(logTag, "RRRPlayer "+playerId+" initAudioTracks() audioTrack1 was not initialized ");
						}
					}
				} else {
					// No state check on this branch; the track's volume goes back to the stored
					// value.
					setTrackVolume(audioTrack1, volume);
				}

				// The listener learns the new cell so it can light the matching sequencer LED.
				notifySequencerLed(false,false,sequencerCell);
            }
        };

		// The no-argument Handler binds to the Looper of the thread that constructs the player, so
		// playTask and delayed pauses run there, not on this Thread.
		handler = new Handler();
	}

    /**
     * Stores the path and start offset, then starts this Thread; run() takes the file branch.
     */
    public void startFromFile(String file, long start) {
        this.loadFromFile = true;
		this.filePath = file;
		this.startOffset = start;
		super.start();
	}

    public void startFromStream(long start, ByteArrayOutputStream byteStream, int streamLength, int cut) {
		this.loadFromFile = false;
		// The start offset is moved 100 earlier than the value passed in.
		this.startOffset = start-100;
		// The byte copy is decoded later on this Thread by runAfterRecording.
		rawData = byteStream.toByteArray();
		// The front cut arrives in bytes and is kept in shorts, e.g. 882 bytes become 441 shorts.
		frontCutSize = (cut/bytesPerSample);
		frameCount = streamLength/bytesPerSample; // need shorts not bytes!
		super.start();
	}

	@Override
	public void run() {
		Log.i(logTag, "RRRPlayer "+playerId+" run() ***************************************************************");
        timingLogger.resetDelay("RRRPlayer Player.run() ", 0L);

		if (!loadFromFile) {
			runAfterRecording();
		} else {
			runFromLoadedFile();
		}
	}

	/**
	 * Turns a finished recording into a playing loop: decode, fit the length, cut, rotate to the
	 * timing, create tracks, then start at once with a preliminary pass.
	 */
	private void runAfterRecording() {
		Log.i(logTag, "RRRPlayer "+playerId+" runAfterRec() is called ");
		waitSomeTime(waitMs);

		// from Bytes to shorts
		pcmData = new short[rawData.length / bytesPerSample];
		// Little-endian 16-bit decode; a trailing odd byte is dropped by the integer division.
		ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmData);
		// The raw bytes are no longer needed once decoded.
		rawData = null;

		/*------------------checkForPreload----------------------------------------------*/
		if (playbackStatus.getTrackHalfLength(1)==0) {
			preloaded = true;
		} else {
			preloaded = false;
			// control length - if not same calculate new length in frames
			frameCount = rateCalculator.calculateLoopLength(playbackStatus.getTrackHalfLength(1),(pcmData.length-frontCutSize));
		}

		/*-----------------calc Array Length---------------------------------------------*/

		// round down to a multiple of the sample size
		while (frameCount%bytesPerSample!=0) {
			frameCount--;
		}

        ArrayOperations arrayOps = ArrayOperations.getInstance();
		// cut between shorts
		if(frontCutSize !=0){
			Log.i(logTag, "RRRPlayer "+playerId+" runAfterRec() cutTheFrontBuffer_S_1 " + frontCutSize);
			pcmData = arrayOps.cutTheFirstShorts2(0, pcmData, frontCutSize);
			frontCutSize=0;
		}
		/*------------------------array cut---------------------------*/

        pcmData = arrayOps.cutL22(pcmData, 0, frameCount,channels);

		// A fresh recording loops over its whole buffer, so loop and area both end at frameCount
		// and start at zero.
		loopRight=frameCount;
		areaRight=frameCount;
		savedLoopLeft=0;
		savedLoopRight=loopRight;

		microseconds = timeConverter.framesToMicroseconds(frameCount, playbackRate);

		savedMicroseconds = microseconds;
		milliseconds = timeConverter.microsecondsToMilliseconds(microseconds);
		trackMillis = milliseconds;
        Log.i(logTag, "RRRPlayer "+playerId+" runAfterRec() milliseconds " + milliseconds);

		// tell the playback status
		if (preloaded) {
			// Only the track that set the length publishes it as the global audio length.
			playbackStatus.setGlobalAudioLength(microseconds, startOffset, true);
		}
        playbackStatus.setTimingFromRecordStart(playerId,startOffset,milliseconds);

		playbackStatus.setTrackLength(playerId,microseconds);

		// if recorded amount is bigger than measured reduce it
		long adjTiming = playbackStatus.getTrackTiming(playerId);

		while (adjTiming>milliseconds) {
			adjTiming=adjTiming-milliseconds;
		}

		// The timing offset is built into the samples here, which is why the stored timing is
		// reset to zero just after.
		pcmData = arrayOps.reorderArrayRelativeToAbsoluteTiming2(pcmData, adjTiming, milliseconds, channels,playbackRate);
		soundData = pcmData;

		// set Sequenztimer one time to zero
		playbackStatus.setTrackTiming(playerId,0L);

		Log.i(logTag, "RRRPlayer "+playerId+" runAfterRec() timing " + playbackStatus.getTrackTiming(playerId));

		// Both tracks are created from soundData before playNow2(true) starts the preliminary pass
		// straight away.
		initAudioTracks2(false);

		isWarm=false;
		playNow2(true);
		notifyPlayingStartedAfterRecording(preloaded);
	}

	/**
	 * File counterpart of runAfterRecording; instead of changing the length, it fits the playback
	 * rate so the loop matches the length already readable in PlaybackStatus.
	 */
	private void runFromLoadedFile() {
		Log.i(logTag, "RRRPlayer "+playerId+" runLoadedBeat() ");

		waitSomeTime(waitMs);
		// An IOException from readWavFile is logged and the method continues with the fields as
		// they are.
		try {
			readWavFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// cutoff header
		frontCutSize = headerLength / bytesPerSample;
		// Frames from the data size, e.g. 176400 data bytes of 16-bit stereo give 176400 / 4 =
		// 44100 frames.
		frameCount = (dataSize / (bytesPerSample*channels));

		Log.i(logTag, "RRRPlayer "+playerId+" runLoadedBeat() audioSizeCalc_F_1:  " + frameCount);

        ArrayOperations arrayOps = ArrayOperations.getInstance();

		if (frontCutSize !=0) {
			Log.i(logTag, "RRRPlayer runLoadedBeat() cutTheFrontBuffer_S_1 " + frontCutSize);
			pcmData = arrayOps.cutTheFirstShorts2(0, pcmData, frontCutSize);
			frontCutSize=0;
		}

        pcmData = arrayOps.cutL22(pcmData, 0, frameCount,channels);

		soundData = pcmData;
		Log.i(logTag, "RRRPlayer runLoadedBeat() soundDataArray_S1 " + pcmData.length);
		Log.i(logTag, "RRRPlayer runLoadedBeat() audioSizeCalc_F_1 " + frameCount);
		
		/*---------------using same length----------------------------------------------------*/

		// control length - if not same calculate new playback rate
		if (playbackStatus.getReadableAudioLength()==0L ){ 
			preloaded = true;
		}

		// The rate is recalculated from the readable length, the file's own duration at its header
		// rate and that rate; the loop length is then taken at the new rate.
		playbackRate = rateCalculator.calculatePlaybackRate(playbackStatus.getReadableAudioLength(),timeConverter.framesToMicroseconds(frameCount,playbackRate),playbackRate);
		microseconds = timeConverter.framesToMicroseconds(frameCount, playbackRate);
		milliseconds = timeConverter.microsecondsToMilliseconds(microseconds);
		trackMillis = milliseconds;
		
		Log.i(logTag, "RRRPlayer "+playerId+" runLoadedBeat() calculated microseconds: " + microseconds);
		
		areaRight = frameCount;
		loopRight = frameCount;
		savedMicroseconds = microseconds;
		savedLoopLeft = 0;
		savedLoopRight = loopRight;
		savedPlayRate = playbackRate;

        if (preloaded) {
			playbackStatus.setGlobalAudioLength(microseconds, startOffset, true);
		}
		
		// set Sequenztimer one time to zero
		playbackStatus.setTrackLength(playerId,microseconds);
        playbackStatus.setTrackTiming(playerId,0L);

		initAudioTracks2(false);
        // set back to loaded
        if (playbackStatus.getReadableAudioLength()!=0) {
            preloaded = false;
        } else {
            preloaded = true;
        }
		
		isWarm=false; 
		playNow2(true); 
		notifyPlayingStartedAfterReading(preloaded);
	}

    /**
     * Reads the file twice: once whole into rawData for the samples, and once as a stream for the
     * header fields. The decode into pcmData runs after both.
     */
    public void readWavFile() throws IOException {

        File loopFile = new File(filePath);
        RandomAccessFile raf = new RandomAccessFile(loopFile, "r");
        try {
            // The length is cast to int, so the whole file must fit in one byte array.
            int length = (int) raf.length();
            rawData = new byte[length];
            raf.readFully(rawData, 0, length);
        } finally {
            raf.close();
        }

        try {

			// A second stream is opened because readWavHeader parses from the start with
			// single-byte reads.
			inputStream = new FileInputStream(filePath);
			readWavHeader();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        // Every byte of the file is decoded, so the header sits at the front of pcmData until
        // runFromLoadedFile cuts it.
        pcmData = new short[rawData.length / bytesPerSample];
        ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmData);
        rawData = null;
    }

	/**
	 * Parses the RIFF/WAVE fmt chunk and sets channels, channelCode, playbackRate, bit depth and
	 * dataSize. It returns the header length, which for a canonical file traces to
	 * 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44.
	 */
	public int readWavHeader() throws IOException {
		// reading wav file
		readChunkId("RIFF");
		// The count restarts at the 4 bytes of "RIFF", whatever readChunkId counted while
		// scanning.
		headerLength = 4; // number of total bytes read so far ("RIFF")
		int numBytes = readIntLE();
		Log.i(logTag, "RRRPlayer "+playerId+" readHeader() numBytes (File): " + numBytes);

		readChunkId("WAVE");
		readChunkId("fmt ");
		int _fmtLen = readIntLE();
		Log.i(logTag, "RRRPlayer "+playerId+" readHeader() numBytes (File): " + _fmtLen);

		audioFormat = readShortLE();
		Log.i(logTag, "RRRPlayer "+playerId+" readHeader() FORMAT (1 = PCM) : " + audioFormat);

		channels = readShortLE();
		Log.i(logTag, "RRRPlayer "+playerId+" readHeader() stereo (1 = mono) : " + channels);
		// Only mono and stereo map to a channel code; other counts keep the code already set.
		if (channels==2) {
			channelCode = AudioFormat.CHANNEL_OUT_STEREO;
		} else if(channels ==1){
			channelCode = AudioFormat.CHANNEL_OUT_MONO;
		}
		
		playbackRate = readIntLE();
		Log.i(logTag, "RRRPlayer "+playerId+" readHeader() playbackRate (44100 = standard) : " + playbackRate);

		int _byteRate = readIntLE();
		Log.i(logTag, "RRRPlayer "+playerId+" readHeader() _byteRate ( 176400 = standard) : " + _byteRate);

		short _blockAlign = readShortLE();
		Log.i(logTag, "RRRPlayer "+playerId+" readHeader() _blockAlign: " + _blockAlign);

		bitsPerSample = readShortLE();
		Log.i(logTag, "RRRPlayer "+playerId+" readHeader() BITSPERSAMPLE (16 = standard): " + bitsPerSample);

		// Only 16-bit samples are accepted; any other depth ends the parse with an IOException.
		if (bitsPerSample!=16) {
			bitDepthCode = AudioFormat.ENCODING_DEFAULT;
			throw new IOException("BIT_DEPTH is not supported ! try with DEFAULT ");
		} else {
			bitDepthCode = AudioFormat.ENCODING_PCM_16BIT;
		}

		// The byte rate must equal channels × rate × bits / 8, e.g. 2 × 44100 × 16 / 8 = 176400.
		if (_byteRate != (channels * playbackRate * bitsPerSample / 8)) {
			throw new IOException("fmt.ByteRate field inconsistent");
		}


		// The block align must equal channels × bits / 8, e.g. 2 × 16 / 8 = 4 bytes per frame.
		if (_blockAlign != (channels * bitsPerSample / 8)) {
			throw new IOException("fmt.BlockAlign field inconsistent");
		}

		// look for data id
		try {
			if (!findDataTag("data")) {
				Log.e(logTag, "RRRPlayer "+playerId+" readId(in, data)-------------- FAILED TO FIND DATA-TAG IN WAVE FILE !!!!!");
			
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, "RRRPlayer "+playerId+" readId(in, data) failed with Exception !");
		}

		dataSize = readIntLE();
		Log.i(logTag, "RRRPlayer "+playerId+" readHeader() audioSize_B (Data): " + dataSize);

		return headerLength;
	}

	/**
	 * Reads byte by byte until the four characters of id arrive in a row, end of stream is read or
	 * 10000 attempts are made. Every byte read, matched or not, adds to headerLength, and no
	 * result is returned.
	 */
	private void readChunkId(String id) throws IOException {
		int i = 0;
		while (i < 10000) {
			i++;

			int c = inputStream.read();
			headerLength++;
			
			if (id.charAt(0) == c) {

				c = inputStream.read();
				headerLength++;
				if (id.charAt(1) != c)
					continue;

				c = inputStream.read();
				headerLength++;
				if (id.charAt(2) != c)
					continue;

				c = inputStream.read();
				headerLength++;
				if (id.charAt(3) != c)
					continue;
				break;
			} else if (c == -1) {
				break;
			}
		}
	}

	// start scanning mode looking for ASCII string
	private boolean findDataTag(String id) throws IOException {
		boolean found = true;
		do {

			int c = inputStream.read();
			
			headerLength++;
		
			if (id.charAt(0) == c) {
				Log.i(logTag, "RRRPlayer "+playerId+" findDataTag -" + (char)c + " WAV_HEADER_LENGTH: "  + headerLength);
				
				c = inputStream.read();
				headerLength++;
				if (id.charAt(1) != c)
					continue;
				Log.i(logTag, "RRRPlayer "+playerId+" findDataTag -" + (char)c + " WAV_HEADER_LENGTH: "  + headerLength);
				
				c = inputStream.read();
				headerLength++;
				if (id.charAt(2) != c)
					continue;
				Log.i(logTag, "RRRPlayer "+playerId+" findDataTag -" + (char)c + " WAV_HEADER_LENGTH: "  + headerLength);
				
				c = inputStream.read();
				headerLength++;
				if (id.charAt(3) != c)
					continue;
				Log.i(logTag, "RRRPlayer "+playerId+" findDataTag -" + (char)c + " WAV_HEADER_LENGTH: "  + headerLength);
				break;
			} else if (c == -1) {
				found = false;
				break;
			}
		} while (true);
		return found;
	}

	// Read 4-byte integer in little endian order.
	private int readIntLE() throws IOException {
		// Java evaluates the operands left to right, so the four reads come in file order with the
		// lowest byte first, e.g. 44 AC 00 00 gives 44100.
		headerLength+=4;
		return (inputStream.read() | (inputStream.read() << 8) | (inputStream.read() << 16) | (inputStream.read() << 24));
	}

	// Read 2-byte integer in little endian order.
	private short readShortLE() throws IOException {
		headerLength+=2;
		// Two bytes low first, narrowed to short, e.g. 01 00 gives 1.
		return (short) (inputStream.read() | (inputStream.read() << 8));
	}

	/**
	 * Creates and fills the static tracks from soundData: with onlyPrelim false both tracks are
	 * rebuilt, with true only audioTrack2 is rebuilt and the stored bass boost strength is applied
	 * again. A failure to create the tracks in the full path returns before anything is written.
	 */
	private void initAudioTracks2(boolean onlyPrelim) {
		Log.i(logTag, "RRRPlayer "+playerId+" initAudioTracks() is called! onlyPrelim " + onlyPrelim);
		if (!onlyPrelim) {
			try {

				if (soundData != null) {

					// The buffer in bytes is (samples + 1000) × 2 × channels, e.g. 88200 mono
					// shorts give 89200 × 2 = 178400 bytes. The track is opened at sampleRate; the
					// playback rate is applied later with setPlaybackRate.
					audioTrack1 = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelCode, bitDepthCode, (soundData.length+1000)*bytesPerSample*channels, AudioTrack.MODE_STATIC);
					audioTrackCount++;

					// A short settle between the two creations.
					waitSomeTime(waitMs);

					audioTrack2 = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelCode, bitDepthCode, (soundData.length+1000)*bytesPerSample*channels, AudioTrack.MODE_STATIC);
					audioTrackCount++;
				}

				Log.i(logTag, "RRRPlayer "+playerId+" initAudioTracks() 1 and 2 OK amountOfAudioTracks: " + audioTrackCount);

			} catch (Exception e) {

				Log.e(logTag, "RRRPlayer "+playerId+" initAudioTrack() new AudioTrack() ERROR");
				return;
			}

			try {

				if (soundData != null) {

					// frontCutSize is zero by this point in the load paths, so the whole array is
					// written. Only audioTrack1's write count is checked.
					int result = audioTrack1.write(soundData, frontCutSize, soundData.length);

					audioTrack2.write(soundData, frontCutSize, soundData.length);

					if (result != soundData.length) {
						Log.e(logTag, "RRRPlayer "+playerId+" initAudioTracks() write NO SUCCESS " + result);
						Log.e(logTag, "RRRPlayer "+playerId+" initAudioTracks() soundDataArray_S2 "+soundData.length);
						Log.e(logTag, "RRRPlayer "+playerId+" initAudioTracks() stereo "+channels);
					}
				}
			} catch (Exception e) {
				reportError("write new AudioTrack");
				return;
			}

			// Volume 1.0 is the default level, so only other values are applied.
			if (audioTrack1 != null && (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED)) {
				volume=playbackStatus.getTrackVolume(playerId);
				if(volume != 1.0F) {
					setTrackVolume(audioTrack1, volume);
					setTrackVolume(audioTrack2, volume);
				}

			} else {
				if (audioTrack1 == null) {
					Log.e(logTag, "RRRPlayer "+playerId+" initAudioTracks() audioTrack1 was null ");
				}
				if (audioTrack1 != null && (audioTrack1.getState() != AudioTrack.STATE_INITIALIZED)) {
					Log.e(logTag, "RRRPlayer "+playerId+" initAudioTracks() audioTrack1 was not initialized ");
				}
			}
		} else {

			try {
				if (soundData != null) {

					audioTrack2 = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelCode, bitDepthCode, (soundData.length+1000)*bytesPerSample*channels, AudioTrack.MODE_STATIC);
				}

				Log.i(logTag, "RRRPlayer "+playerId+" initAudioTracks() only one OK ");

			} catch (Exception e) {

				Log.e(logTag, "RRRPlayer "+playerId+" initAudioTrack() new AudioTrack() ERROR");
			}

			try {
				if (soundData != null) {

					audioTrack2.write(soundData, frontCutSize, soundData.length);
				}
			} catch (Exception e) {
				reportError("write new AudioTrack");
			}

			volume = playbackStatus.getTrackVolume(playerId);

			if (audioTrack2 != null && (audioTrack2.getState() == AudioTrack.STATE_INITIALIZED)) {
				if(volume != 1.0F) {

					setTrackVolume(audioTrack2, volume);
				}

			} else {
				if (audioTrack2 == null) {
					Log.e(logTag, "RRRPlayer "+playerId+" initAudioTracks() audioTrack1 was null ");
				}
				if (audioTrack2 != null && (audioTrack2.getState() != AudioTrack.STATE_INITIALIZED)) {
					Log.e(logTag, "RRRPlayer "+playerId+" initAudioTracks() audioTrack1 was not initialized ");
				}
			}

			if (bassStrength != 0) {
				setBassBoost(bassStrength);
			}
		}
	}

	/**
	 * True when audioTrack1 exists, whatever its state.
	 */
	public boolean hasAudioTrack() {
		boolean result=true;
		if (audioTrack1==null) {
			result =false;
		}
		return result;
	}

    /**
     * In direct play mode the pause happens at once; otherwise a PausePlayTask is posted to run
     * toleranceBig ms before the current loop ends, e.g. a 500 ms remainder posts at 450 ms and a
     * 30 ms remainder at 0.
     */
    public void pausePlayback(int intTime) {
		Log.i(logTag, "RRRPlayer "+ playerId+" pausePlayback() is called " + intTime);

		if (playModeSettings.isPlayModeDirect()) {
			Log.i(logTag, "RRRPlayer pausePlayback() Playmode == direct ");
            pausePlaybackNow(intTime);

		} else {
			Log.i(logTag, "RRRPlayer pausePlayback() Playmode == next Time ");
            pausePlaybackTask = new PausePlayTask(intTime);
			handler.removeCallbacksAndMessages(pausePlaybackTask);

            // The head position is taken from the shared timeline, not read from the track.
            headPosition = getHeadPosition();

			long stopLoopDelayMs = getStartScheduler(headPosition, loopRight,playbackRate);
            Log.i(logTag, "RRRPlayer "+ playerId+" pausePlayback() stopLoopInTiming " + stopLoopDelayMs);

			// tolerance value needed
			stopLoopDelayMs=stopLoopDelayMs-toleranceBig;
			if (stopLoopDelayMs<0) {
				stopLoopDelayMs=0L;
			}
            Log.i(logTag, "RRRPlayer "+ playerId+" pausePlayback() stopLoopInTiming " + stopLoopDelayMs);
			handler.postDelayed(pausePlaybackTask, stopLoopDelayMs);
		}
	}

    /**
     * Removes the PausePlayTask created by the last deferred pausePlayback call.
     */
    public void cancelPendingPause() {
        Log.i(logTag, "RRRPlayer "+ playerId+" pausePlayback() is called ");
        handler.removeCallbacks(pausePlaybackTask);
    }

    /**
     * Mode 1 pauses audioTrack1 and cancels the sequencer, mode 0 pauses audioTrack2 if it is
     * playing, and mode 2 does both; it returns true in every case.
     */
    private boolean pausePlaybackNow(int timeSafe) {
        Log.i(logTag, "RRRPlayer "+ playerId+" pausePlaybackInter() is called " + timeSafe + " BUILD: " + apiLevel);
		if (timeSafe==1 || timeSafe==2 ){

            if (audioTrack1 != null && (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED)) {

                // Below API 19 a plain pause is all that is done.
                if (apiLevel < 19) {
                    try {
                        audioTrack1.pause();
                    } catch (Exception e) {
                        Log.e(logTag, "RRRPlayer " + playerId + " ERROR pausePlayback() audioTrack.pause() failed");
                    }
                }

                // On API 19 to 21 the pause is followed by reloadStaticData, which rewinds the
                // static buffer; it is tried up to three times while it returns non-zero.
                if (apiLevel >= 19 && apiLevel <= 21) {
                    try {
                        audioTrack1.pause();
                    } catch (Exception e) {
                        Log.e(logTag, "RRRPlayer " + playerId + " ERROR pausePlayback() audioTrack.pause() failed");
                    }

                    if (audioTrack1.reloadStaticData() != 0) {
                        Log.e(logTag, "RRRPlayer pausePlayback() ERROR 11a reloadStaticData was wrong : ");
                        if (audioTrack1.reloadStaticData() != 0) {
                            Log.e(logTag, "RRRPlayer pausePlayback() ERROR 11a reloadStaticData was wrong : ");
                            audioTrack1.reloadStaticData();
                        }
                    }

                }

                // From API 22 the head is moved back to loopLeft between two pauses, with a 15 ms
                // wait after the first.
                if (apiLevel >= 22) {
                    audioTrack1.pause();
                    waitSomeTime(shortWaitMs);
                    audioTrack1.setPlaybackHeadPosition(loopLeft);
                    audioTrack1.pause();
                }

            } else {
                if (audioTrack2 == null) {
                    Log.e(logTag, "RRRPlayer " + playerId + " pausePlayback() audioTrack1 was null ");
                }
                if (audioTrack2 != null && (audioTrack2.getState() != AudioTrack.STATE_INITIALIZED)) {
                    Log.e(logTag, "RRRPlayer " + playerId + " pausePlayback() audioTrack1 was not initialized ");
                }
            }
            // Stopping audioTrack1 also removes the pending loop start and the per-loop sequencer
            // ticks.
            cancelSequencerTask();
        }

		if ((timeSafe==0 || timeSafe==2) && audioTrack2 != null && audioTrack2.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			if (audioTrack2 != null && (audioTrack2.getState() == AudioTrack.STATE_INITIALIZED)) {
				audioTrack2.pause();
			} else {
				Log.e(logTag, "RRRPlayer  " + playerId+" ERROR in pausePlayback() audioTrack1 is not Initialized");
				// A playing but uninitialized audioTrack2 is rebuilt instead of paused.
				initAudioTracks2(true);
			}
		}
        return true;
    }

	/**
	 * Resume entry: changeType 0, or 11 when the track status is 5, is what the listener receives.
	 * playNow2(false) starts a preliminary pass only in direct play mode.
	 */
	public void startPlayback() {
		Log.i(logTag, "RRRPlayer "+playerId+" startPlayback() is called ");
		changeType = 0;
		if (playbackStatus.getTrackStatus(playerId) == 5) {
			changeType = 11;
		}

        playNow2(false);

		// Removes a pending deferred pause so it does not stop the playback just started.
		handler.removeCallbacks(pausePlaybackTask);
	}

    // call for normal start and re-start of a loop
    private void playNow2(boolean preliminaryLoopPoint) {
        Log.i(logTag, "RRRPlayer "+playerId+" playNow() is called **************************************************************** ");
        timingLogger.resetDelay(" playNow("+playerId+")", 0L);

        // The time spent in this method is later taken off the boundary delay so the loop start
        // stays on the timeline.
        long startNow = SystemClock.uptimeMillis();

        playing=true;

        // Without a usable audioTrack2 there is nothing for the preliminary pass, so it is rebuilt
        // first.
        if (audioTrack2 == null) {
            Log.e(logTag, "RRRPlayer "+playerId+" Hoppla .. AudioTrack1 "+playerId+" is == null ");
            initAudioTracks2(true);
        } else if (audioTrack2.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.e(logTag, "RRRPlayer "+playerId+" Hoppla .. AudioTrack1 "+playerId+" is == not initialized! ");
            initAudioTracks2(true);
        }

        // Both tracks are paused and old scheduled work is cancelled before new work is scheduled.
        pausePlaybackNow(2);

        // The sequencer index follows from the clock; a cell of -1 means this loop is muted, so no
        // preliminary pass is started.
        int inxTime=getSequencerIndexFromTime(SystemClock.uptimeMillis());
        playbackStatus.setTrackSequencerIndex(playerId,inxTime);
        sequencerNow = playbackStatus.peekTrackSequencerCell(playerId,inxTime);
        Log.i(logTag, "RRRPlayer "+playerId+" playNow() sequenzerNow " + sequencerNow + " index was "+inxTime);

        // getHeadPosition also refreshes positionSafe, which is tested just after.
        headPosition = getHeadPosition();
        timingLogger.logDelay("headPosition OK", 0L);

        if (positionSafe) {
            if (sequencerNow != -1) {
                Log.i(logTag, "RRRPlayer "+playerId+" playNow() startPreliminaryAfterLoopPoint...");
                if(preliminaryLoopPoint) {
                    startPreliminaryLoop(headPosition);
                } else {
                    if (playModeSettings.isPlayModeDirect()) {
                        startPreliminaryLoop(headPosition);
                    }
                }
            }
        } else {
            Log.i(logTag, "RRRPlayer "+ playerId +" playNow() startPreliminaryAfterLoopPoint was false");
        }

        // Delay from the head position to the loop end, e.g. 450 ms remaining, minus the time
        // already spent here.
        startLoopDelayMs = getStartScheduler(headPosition,loopRight,playbackRate);

        Log.i(logTag, "RRRPlayer "+ playerId +" playNow() startLoopInTiming " + startLoopDelayMs);
        startLoopDelayMs=startLoopDelayMs-(SystemClock.uptimeMillis()-startNow);

        Log.i(logTag, "RRRPlayer "+ playerId +" playNow() startLoopInTiming " + startLoopDelayMs);
        playing=false; // before the loop start is posted: a start that runs at once must not find playing set and skip
        startLoopExecutor();

        // playing stays false once the start is scheduled, so edits are accepted again.
        playing=false;

        notifyLoopPointChange(true);
        notifyPlayingAgainComplete();
        notifySequencerLed(false, true, sequencerNow);

        Log.i(logTag, "RRRPlayer "+ playerId +" playNow() finished ************************************************************ ");
    }

	/**
	 * Posts playTask after startLoopDelayMs and starts sequencerTask with the same delay in µs
	 * (e.g. 450 ms becomes 450000 µs), repeating once per loop length. scheduleAtFixedRate rejects
	 * a period of zero or less with IllegalArgumentException.
	 */
	private void startLoopExecutor() {
		
		Log.i(logTag, "RRRPlayer "+playerId+" startLoopExecutor() in " + startLoopDelayMs);
		timingLogger.logDelay(" startLoopExecutor()", 0L);
        handler.postDelayed(playTask, startLoopDelayMs);

		loopActive=true;

        scheduledTask = scheduler.scheduleAtFixedRate(sequencerTask, startLoopDelayMs *1000L,
				microseconds, TimeUnit.MICROSECONDS);

		notifyNotBusy();
	}

    /**
     * Removes the pending playTask and cancels the repeating sequencer ticks without interrupting
     * a tick that is running. Up to four cancel calls are made, with three 30 ms sleeps between
     * them, and the LEDs are then reset with -1.
     */
    private void cancelSequencerTask() {
        Log.i(logTag, "RRRPlayer "+playerId+" cancelSequenzerTask() is called ");
        handler.removeCallbacks(playTask);

        if (scheduledTask!= null) {
			try {
				if (!scheduledTask.isDone() && !scheduledTask.isCancelled()) {
					int i = 0;
					while(!scheduledTask.cancel(false)){
						Log.e(logTag, "RRRPlayer startSchedulerInTiming-----> Scheduler was running in: "+scheduledTask.getDelay(TimeUnit.MILLISECONDS));
						i++;
						if (i>3) {
							break;
						}
						try {
							sleep(30L);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(logTag, "RRRPlayer: "+ playerId+" sleep() failed");
						}
						Log.i(logTag, "RRRPlayer Future cancel try again:");
					}
				}
			} catch (Exception e) {
				Log.e(logTag, "RRRPlayer "+ playerId +" future.cancel(false) failed with Exception");
			}
			notifySequencerLed(true,false,-1);
		}
	}

	/**
	 * Starts audioTrack2 from headPosition at the current rate and volume. No loop points are set
	 * on this track, so it plays once from that position until playIntern pauses it.
	 */
	private void startPreliminaryLoop(int headPosition)  {
		Log.i(logTag, "RRRPlayer "+playerId+" startPreliminaryLoop() is called ");

		if (audioTrack2 != null && (audioTrack2.getState() == AudioTrack.STATE_INITIALIZED)) {

			Log.i(logTag, "RRRPlayer "+playerId+" startPreliminaryLoop()");

			// Rewinds the static buffer so the head position can be set again after an earlier
			// play.
			audioTrack2.reloadStaticData();

			if (audioTrack2.setPlaybackHeadPosition(headPosition) == AudioTrack.ERROR_BAD_VALUE) {
				reportError("audioTrack1.setPlaybackHeadPosition");
			}

			if (audioTrack2.setPlaybackRate(playbackRate) == AudioTrack.ERROR_BAD_VALUE) {
				reportError("audioTrack1.setPlaybackRate");
			}

			if (volume !=1.0F) {
				setTrackVolume(audioTrack2, volume);
			}
			Log.i(logTag, "RRRPlayer "+playerId+" startPreliminaryLoop() audioTrack1.play");
			audioTrack2.play();
		} else {

			if (audioTrack2 == null) {
				Log.e(logTag, "RRRPlayer "+ playerId +" startPreliminaryLoop() audioTrack1 was null ");
			}
			if (audioTrack2 != null && (audioTrack2.getState() != AudioTrack.STATE_INITIALIZED)) {
				Log.e(logTag, "RRRPlayer "+ playerId +" startPreliminaryLoop() audioTrack1 was not initialized ");
			}
			
			// A missing or uninitialized audioTrack2 is rebuilt, and no pass is started on this
			// call.
			initAudioTracks2(true);
		}
	}

	// ------------------------- WARMUP------------------------------------------------
    private void warmUpAudioTrack() {
		Log.i(logTag, "RRRPlayer "+playerId+" warmUpAudiotrack() is called ");

		if (audioTrack1 != null && (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED)) {
			try {

				if (apiLevel < 19) {

                    Log.i(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack()  API < 19 OR API > 21!!! : " + Build.VERSION.SDK_INT);

                    if (audioTrack1.reloadStaticData() != 0) {
                        Log.e(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack() ERROR 17a (API<19) reloadStaticData was wrong : ");
                        if (audioTrack1.reloadStaticData() != 0) {
                            Log.e(logTag, "RRRPlayer ERROR 17a (API<19) reloadStaticData was wrong : ");
                            audioTrack1.reloadStaticData();
                        }
                    }

					// new Loop reset markers
					if (!setLoopPoints2()) {
                        Log.e(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack()"
                                + " ERROR 17a (API<19) internSetLoopPoints was wrong !!! ");
                        setLoopPoints2();
					}


					//new Head-position reset
					if (!setHeadPosition()) {
						Log.e(logTag, "RRRPlayer "+playerId+" warmUpAudiotrack()"
                                +" ERROR 17b (API<19) internSetHeadPosition was wrong  ");
						setHeadPosition();
					}

				}

				if (apiLevel >= 19 && apiLevel <= 21) {

                    Log.i(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack() API >= 19 OR API <= 21!!! : " + Build.VERSION.SDK_INT);

					//new Head-position reset
					if (loopLeft != 0) {

						if (!setHeadPosition()) {
                            Log.e(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack()"
											+
                                    " ERROR 17c (API >=19  && API <= 21) internSetHeadPosition was wrong try again: ");
							if (!setHeadPosition()) {
                                Log.e(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack()"
                                        +
                                        " ERROR 17c (API >=19  && API <= 21) internSetHeadPosition was wrong ");
							}
						}

					}

					// new Loop reset markers
					if (!setLoopPoints2()) {

						if (!setLoopPoints2()) {
                            Log.e(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack()"
                                    +
                                    " ERROR 17d (API >=19  && API <= 21) internSetLoopPoints was wrong ");
						}
					}
				}

				if (apiLevel >= 22) {
                    Log.i(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack() (API >= 22)  ");

                    // new Loop reset markers
					if (!setLoopPoints2()) {
                        Log.e(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack()"
                                +
                                " ERROR 17e (API > 21) internSetLoopPoints was wrong !!! ");
                        setLoopPoints2();
					}
				}

                Log.i(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack() audioTrack.setPlaybackRate " + playbackRate);
				if (audioTrack1.setPlaybackRate(playbackRate)== AudioTrack.ERROR_BAD_VALUE) {
					Log.e(logTag, "RRRPlayer "+playerId+" ERRORaudioTrack.setPlaybackRate() failed  ");
				}

			} catch (Exception e) {
                Log.e(logTag, "RRRPlayer " + playerId + " ERROR warmUpAudiotrack() ERROR");
				e.printStackTrace();
			}

            Log.i(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack() isWarm = true  ");
			// isWarm is set even when a step above logged a failure; only a missing or
			// uninitialized track leaves it false.
			isWarm = true;
		} else {
            Log.e(logTag, "RRRPlayer " + playerId + " warmUpAudiotrack() isWarm = false  ");
			isWarm = false;
		}
	}

	// -------------------------PLAYINGINTERN------------------------------------------------

	private void playIntern()  {
		Log.i(logTag, "RRRPlayer "+playerId+" playIntern() is called ");
		timingLogger.logDelay("playIntern() is called", startLoopDelayMs);

		if(!playing)  {

			warmUpAudioTrack();

			// The loop length is worked out again from the markers in case an edit moved them.
			microseconds = timeConverter.framesToMicroseconds(loopRight-loopLeft, playbackRate);
			milliseconds = timeConverter.microsecondsToMilliseconds(microseconds);
			Log.i(logTag, "RRRPlayer playIntern() milliseconds is set to " + milliseconds);

			if (audioTrack1 != null && (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED)) {

				try {
					Log.i(logTag, "RRRPlayer playIntern() HeadPosition " + audioTrack1.getPlaybackHeadPosition()+" Looppoint1 "+loopLeft);
					try {

						audioTrack1.play();

					} catch (IllegalStateException e) {
						Log.e(logTag, "RRRPlayer "+ playerId +" playIntern() is called ");
					}
					timingLogger.logDelay("audioTrack.play()==OK" , startLoopDelayMs);
				} catch (Exception e) {
					Log.e(logTag, "RRRPlayer "+ playerId +" ERROR play() ERROR");
					e.printStackTrace();
				}

			}
            // Mode 0 pauses only audioTrack2, and only if it is playing.
            pausePlaybackNow(0);
		} else {
			Log.i(logTag, "RRRPlayer "+ playerId +" playIntern() playBlock was true !!!");
		}

		notifySequencerChange(playerId);
	}

	/**
	 * Sets audioTrack1 to loop between loopLeft and loopRight with count -1, which repeats without
	 * end. A failed call is retried once after waitMs. The result is false when the track is
	 * missing or uninitialized, or when both attempts fail.
	 */
	private boolean setLoopPoints2() {

        Log.i(logTag, "RRRPlayer "+ playerId +" internSetLoopPoints() is called ");
        Log.i(logTag, "RRRPlayer "+ playerId +" internSetLoopPoints() loopMarkerLeft " + loopLeft);
		Log.i(logTag, "RRRPlayer "+ playerId +" internSetLoopPoints() loopMarkerRight " + loopRight);

		boolean result=false;

		if (audioTrack1 != null && (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED)) {
            int error = audioTrack1.setLoopPoints(loopLeft, loopRight, -1);
			if (error == 0){
                Log.i(logTag, "RRRPlayer " + playerId + " audioTrack.setLoopPoints() returned SUCCESS " + error);
			}
			else {
                Log.e(logTag, "RRRPlayer " + playerId + " audioTrack.setLoopPoints() NO SUCCESS " + error);

				try { 
					sleep(waitMs); 
				} catch (Exception e) { 
					e.printStackTrace(); 
					Log.e(logTag, "RRRPlayer "+ playerId +" ERROR------------------------------------->sleep(5) failed with Exception !"); 
				}
                Log.e(logTag, "RRRPlayer " + playerId + " ------------------------------------->LoopPoints try again !");

				// try again
				error = audioTrack1.setLoopPoints(loopLeft, loopRight, -1);
				if (error != 0) {
                    Log.e(logTag, "RRRPlayer " + playerId + " setLoopPoints()  failed! TWO times! errorCode: " + error);
					reportError("audioTrack.setLoopPoints");
					result = false;
					return result;
				}
			}				
			result = true;
		}
		return result;
	}

	/**
	 * Moves audioTrack1's head to 4 frames past loopLeft, with one retry after waitMs. The result
	 * is false only when both attempts fail; an uninitialized track is skipped and reported as
	 * true.
	 */
	private boolean setHeadPosition() {

        Log.i(logTag, "RRRPlayer "+ playerId +" internSetHeadPosition() is called ");

		boolean result = true;

		if (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED) {
			int error = audioTrack1.setPlaybackHeadPosition(loopLeft + 4);
            Log.i(logTag, "RRRPlayer " + playerId + " audioTrack.setPlaybackHeadPosition() returned " + error);
			if (error != 0) {
                Log.e(logTag, "RRRPlayer " + playerId + " headPosition() to loopMarkerLeft failed!");
		
		        try { 
		        	sleep(waitMs); 
		        } catch (Exception e) { 
		        	e.printStackTrace(); 
		        	Log.e(logTag, "RRRPlayer "+ playerId +" ERROR------------------------------------->sleep(5) failed with Exception !"); 
		        }
                Log.i(logTag, "RRRPlayer " + playerId + " ------------------------------------->headPosition try again !");
		
				// try again
				error = audioTrack1.setPlaybackHeadPosition(loopLeft + 4);

				if (error != 0) {
					reportError("audioTrack.setHeadPosition");
                    Log.e(logTag, "RRRPlayer " + playerId + " setPlaybackHeadPosition()  failed! TWO times! errorCode: " + error);
					result = false;
					return result;
				}
			}

            Log.i(logTag, "RRRPlayer internSetHeadPosition() HeadPosition " + audioTrack1.getPlaybackHeadPosition() + " Looppoint1 " + loopLeft + " Looppoint2 " + loopRight);
		}
			
		return result;
	}

	// ------------------------FUNKTIONSAREA--------------------------

	public boolean changeAreaBounce(int bounceF) {
		// bounce, changes the loop length
		Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack() soundDataArray_S2 " + soundData.length);
		Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack() bounceF " + bounceF);
		Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack() loopMarkerRight was " + loopRight);
		Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack() bounceFaktorRightSide was " + bounceFactor);

		boolean result=false;
		if (playing) {
			Log.i(logTag, "RRRPlayer "+ playerId +" STOP -- play() is just executed!! cannot interfere  ");
            notifyLoopPointChange(false);
		} else {
			changeType = 3;
			// increase
			if (bounceFactor > bounceF) {
                Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack() Increase");
				// double length of Loop
				loopRight = loopRight * 2;
				areaRight = areaRight * 2;
				microseconds = microseconds * 2;
				milliseconds = milliseconds * 2;
                Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack()1 milliseconds is set to " + milliseconds);
				bounceFactor = bounceFactor / 2;
				if (bounceFactor < 1) {
					bounceFactor = 1;
				}
                Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack() loopMarkerRight " + loopRight);
				// delayCase holds the undo direction for the rollback below: this doubling branch
				// stores "decrease Area", which the rollback reads as a cue to halve.
				delayCase = "decrease Area";

			} else {
				// decrease
				Log.i(logTag, "RRRPlayer "+ playerId +" increaseDecreaseAbsAreaSecondTrack() Decrease");
				loopRight = loopRight / 2;
				areaRight = areaRight / 2;
				microseconds = microseconds / 2;
				milliseconds = milliseconds /2;
                Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack()2 milliseconds is set to " + milliseconds);
				bounceFactor = bounceFactor * 2;
                Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack() loopMarkerRight " + loopRight);
				delayCase = "increase Area";
			}
			
			// The cut can fail if the doubled area goes past frameCount or the halved loop drops
			// under 166 ms, e.g. 300 ms halved to 150 ms; the rollback then undoes the change.
			if (applyCutPoints()) {
				isWarm = false;
                pausePlaybackNow(2);
				// The tracks hold the old samples in static buffers, so they are released and
				// rebuilt from the new soundData.
				releaseAudioTracks();
				audioTrack1 = null;
				audioTrack2 = null;
				System.gc();
				initAudioTracks2(false);

				// Only a track in status 2 is restarted; others only report the new markers.
				if (playbackStatus.getTrackStatus(playerId)==2) {
					positionSafe = true;
					playNow2(true);
				} else {
					notifyLoopPointChange(true);
				}
				playbackStatus.setProgressBlock(false);
				result=true;
			} else {

				if ("decrease Area".equals(delayCase)) {
					loopRight = loopRight / 2;
					areaRight = areaRight / 2;
					microseconds = microseconds / 2;
					milliseconds = milliseconds /2;
					Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack()3 milliseconds is reset to " + milliseconds);
					bounceFactor = bounceFactor * 2;
				} else {

					loopRight = loopRight * 2;
					areaRight = areaRight * 2;
					microseconds = microseconds * 2;
					milliseconds = milliseconds * 2;
					Log.i(logTag, "RRRPlayer increaseDecreaseAbsAreaSecondTrack()4 milliseconds is reset to " + milliseconds);
					bounceFactor = bounceFactor / 2;
					if (bounceFactor < 1) {
						bounceFactor = 1;
					}
				}
				notifyLoopPointChange(false);
			}
		}
		return result;
	}

	/**
	 * Rescales the area to the new rate so it keeps its duration: areaRight / (old / new), e.g.
	 * 44100 frames going from 44100 to 22050 Hz gives 22050 frames. The result is capped at
	 * frameCount. The rate is refused when checkPlaybackRate rejects it.
	 */
	public boolean setPlayRate(int playRateNew) {

        Log.i(logTag, "RRRPlayer "+ playerId +" setPlayRate() playRateNew " + playRateNew);

		boolean result = false;

		if (playing) {
			Log.i(logTag, "RRRPlayer "+ playerId +" STOP -- play() is just executed!! cannot interfere  ");
			notifyLoopPointChange(false);					
		} else {
			
			// perform check

			if(! checkPlaybackRate(playRateNew)) {
				Log.i(logTag, "RRRPlayer "+ playerId +" STOP -- checkPlaybackRate() error  ");
                notifyLoopPointChange(false);
			} else {

				double changeRatio = 0;
				changeRatio = (double) playbackRate / (double) playRateNew;
				Log.i(logTag, "RRRPlayer "+ playerId +" setPlayRate() playback\u00c4nderungsVerh\u00e4ltnis " + changeRatio);

				int safePlayRateOld = playbackRate;
				int areaRightNew = (int) Math.round(areaRight / changeRatio);
				// safety feature not to exceed samples
				if (areaRightNew > frameCount) {
					areaRightNew = frameCount;
				}

				playbackRate = playRateNew;
				areaShiftCount = 0;
				// The shift is recorded after the cap, so subtracting it in the rollback gives
				// back the old areaRight exactly.
				areaShift = areaRightNew - areaRight;

				Log.i(logTag, "RRRPlayer "+ playerId +" setPlayRate() areaMarkerRight was " + areaRight);
				areaRight = areaRightNew;
				loopRight = areaRight;

				Log.i(logTag, "RRRPlayer "+ playerId +" setPlayRate() areaMarkerRight set to " + areaRight);
				changeType=2;

				if (applyCutPoints()) {
					isWarm = false;
					releaseAudioTracks();
					System.gc();

					initAudioTracks2(false);

					if (playbackStatus.getTrackStatus(playerId)==2) {
						positionSafe = true;
						playNow2(true);
					} else {
						notifyLoopPointChange(true);
					}
					playbackStatus.setProgressBlock(false);					
					result=true;					

				} else {
					areaRight -= areaShift;
					loopRight = areaRight;
					playbackRate = safePlayRateOld;					
					Log.i(logTag, "RRRPlayer "+ playerId +" setPlayRate() reset areaMarkerLeft " + areaLeft);
					Log.i(logTag, "RRRPlayer "+ playerId +" setPlayRate() reset areaMarkerRight  " + areaRight);
					notifyLoopPointChange(false);
				}
			}
		}
		return result;
	}

	/**
	 * Stores the new high-pass frequency and rebuilds through applyCutPoints, which filters only
	 * when the value is not zero. The old value is restored if the cut fails. The ratio is only
	 * logged, and double division by zero gives Infinity, not an exception.
	 */
	public boolean setHighPass(int newHighPass) {

        Log.i(logTag, "RRRPlayer "+ playerId +" setHighPass() " + newHighPass);

		boolean result = false;

		if (playing) {
			Log.i(logTag, "RRRPlayer "+ playerId +" STOP -- play() is just executed!! cannot interfere  ");
            notifyLoopPointChange(false);
		} else {
				double changeRatio = 0;
				changeRatio = (double) highPassFreq / (double) newHighPass;
				Log.i(logTag, "RRRPlayer "+ playerId +" setHighPass() highPass\u00c4nderungsVerh\u00e4ltnis " + changeRatio);
				int safeHighPass = highPassFreq;
                highPassFreq = newHighPass;
				changeType=7;

				if (applyCutPoints()) {
					isWarm = false;
					releaseAudioTracks();
					System.gc();

					initAudioTracks2(false);

					if (playbackStatus.getTrackStatus(playerId)==2) {
						positionSafe = true;
						playNow2(true);
					} else {
						notifyLoopPointChange(true);
					}
					playbackStatus.setProgressBlock(false);
					result=true;					

				} else {

					highPassFreq = safeHighPass;
                    Log.i(logTag, "RRRPlayer "+ playerId +" setlowPass() reset highPassFreq " + highPassFreq);
					notifyLoopPointChange(false);
				}
		}
		return result;
	}

    /**
     * Same flow as setHighPass; a value equal to defaultLowPass (18000) turns the low-pass filter
     * off in applyCutPoints.
     */
    public boolean setLowPass(int newLowPass) {

        Log.i(logTag, "RRRPlayer "+ playerId +" setLowPass() " + newLowPass);

		boolean result = false;

		if (playing) {
			Log.i(logTag, "RRRPlayer "+ playerId +" STOP -- play() is just executed!! cannot interfere  ");
            notifyLoopPointChange(false);
		} else {
                double changeRatio = 0;
				changeRatio = (double) lowPassFreq / (double) newLowPass;
				Log.i(logTag, "RRRPlayer "+ playerId +" setlowPass() lowPass\u00c4nderungsVerh\u00e4ltnis " + changeRatio);
				int safeLowPass = lowPassFreq;
                lowPassFreq = newLowPass;
				changeType=8;

				if (applyCutPoints()) {
					isWarm = false;
					releaseAudioTracks();
					System.gc();

					initAudioTracks2(false);

					if (playbackStatus.getTrackStatus(playerId)==2) {
						positionSafe = true;
						playNow2(true);
					} else {
						notifyLoopPointChange(true);
					}
					playbackStatus.setProgressBlock(false);					
					result=true;					

				} else {

					lowPassFreq = safeLowPass;
                    Log.i(logTag, "RRRPlayer "+ playerId +" setlowPass() reset lowPassFreq " + lowPassFreq);
					notifyLoopPointChange(false);
				}
		}
		return result;
	}

	/**
	 * Same flow as the filters; a gain of exactly 1.0 is skipped in applyCutPoints.
	 */
	public boolean setGain(float newGain) {

		Log.i(logTag, "RRRPlayer "+ playerId +" setGain() " + newGain);

		boolean result = false;

		if (playing) {
			Log.i(logTag, "RRRPlayer "+ playerId +" STOP -- play() is just executed!! cannot interfere  ");
            notifyLoopPointChange(false);
		} else {
				float safeGain = gain;
				gain = newGain;
				changeType=9;

				if (applyCutPoints()) {
					isWarm = false;
					pausePlaybackNow(2);
					releaseAudioTracks();
					System.gc();
					initAudioTracks2(false);
					
					if (playbackStatus.getTrackStatus(playerId)==2) {
						positionSafe = true;
						playNow2(true);
					} else {
						notifyLoopPointChange(true);
					}
					playbackStatus.setProgressBlock(false);					
					result=true;					
				} else {

					gain = safeGain;
					Log.i(logTag, "RRRPlayer "+ playerId +" setGain() reset gain " + gain);
					notifyLoopPointChange(false);
				}
		}
		return result;
	}

	/**
	 * Rotates pcmData itself by moveMillis through applyMove, then rebuilds the tracks. The move
	 * is made on the source buffer, so later cuts start from the moved samples.
	 */
	public boolean moveOriginalPosition(int moveMillis) {
		Log.i(logTag, "RRRPlayer moveOriginalPosition() move Milis " + moveMillis);

		boolean result = false;
		delayCase = " moveOriginalPosition() " + moveMillis;

		if (playing) {
			Log.i(logTag, "RRRPlayer "+ playerId +" STOP -- play() is just executed!! cannot interfere  ");
            notifyLoopPointChange(false);
		} else {

			changeType = 5;

			if (applyMove(moveMillis)) {

				Log.i(logTag, "RRRPlayer move returned OK ");
				if (applyCutPoints()) {

					Log.i(logTag, "RRRPlayer cut returned OK ");
					isWarm = false;
					releaseAudioTracks();
					System.gc();
					initAudioTracks2(false);

					if (playbackStatus.getTrackStatus(playerId)==2) {
						positionSafe = true;
						playNow2(true);
					} else {
						notifyLoopPointChange(true);
					}
					playbackStatus.setProgressBlock(false);
					return true;
				}
			}
			// The progress block is lifted on the failure path too.
			playbackStatus.setProgressBlock(false);
            notifyLoopPointChange(false);
		}
		return result;
	}

	/**
	 * A move of zero leaves pcmData as it is; the result is true either way.
	 */
	private boolean applyMove(int plusMinusMillis) {
		ArrayOperations arrayOps = ArrayOperations.getInstance();
		boolean result;
		if (plusMinusMillis != 0) {
			pcmData = arrayOps.reorderArrayRelativeToAbsoluteTiming2(pcmData, plusMinusMillis, milliseconds, channels, playbackRate);
		}
		result=true;
		return result;
	}

	/**
	 * Builds soundData from pcmData after checking the area (areaLeft >= 0, areaRight > areaLeft +
	 * 50, areaRight <= frameCount; e.g. 0..50 is refused and 0..51 accepted) and a loop of at
	 * least 166 ms. Then it rotates by the track timing and applies high-pass, low-pass, gain and
	 * smoothing in that order; smoothing runs on every successful cut.
	 */
	private boolean applyCutPoints() {
		// for bounce and playrate and move
		boolean result;

		if (areaLeft < 0 || areaRight <= (areaLeft + 50) || areaRight > frameCount) {

			Log.e(logTag, "RRRPlayer "+playerId+" STOP -- Values are wrong  ");
			Log.e(logTag, "RRRPlayer "+playerId+" STOP -- areaMarkerLeft " + areaLeft);
			Log.e(logTag, "RRRPlayer "+playerId+" STOP -- areaMarkerRight " + areaRight);
			Log.e(logTag, "RRRPlayer "+playerId+" STOP -- audioSizeCalc_F_1 " + frameCount);

			notifyLoopPointChange(false);
			result=false;
		} else {

            Log.i(logTag, "RRRPlayer " + playerId + " setCutPointsIntern() ");

			if (!checkLoopLength(milliseconds)) {
				result = false;
			} else{

                ArrayOperations arrayOps = ArrayOperations.getInstance();

                Log.i(logTag, "RRRPlayer setAbsCutPointsIntern() new Array with loopPoints ");

				int length = areaRight - areaLeft;
				short[] tempToCut = pcmData;
				soundData = new short[length*channels];
				// The copy is taken from index 0 of pcmData and holds length × channels shorts.
				System.arraycopy(tempToCut, 0, soundData, 0, soundData.length);

				Log.i(logTag, "RRRPlayer setAbsCutPointsIntern() soundDataArray_S2 " + soundData.length);

				long timing = playbackStatus.getTrackTiming(playerId);

				Log.i(logTag, "RRRPlayer setAbsCutPointsIntern() reorder Array timing " + timing );

				soundData = arrayOps.reorderArrayRelativeToAbsoluteTiming2(soundData, timing, milliseconds,channels,playbackRate);

				// EFFECTS
				if (highPassFreq !=0) {
                    Log.i(logTag, "RRRPlayer setAbsCutPointsIntern() setHighPass " + highPassFreq);
                    soundData = arrayOps.applyHighPass(soundData,highPassFreq);

				}

				// standard filter
				if (lowPassFreq !=defaultLowPass) {
                    Log.i(logTag, "RRRPlayer setAbsCutPointsIntern() setLowPass " + lowPassFreq);
                    soundData = arrayOps.applyLowPass2(soundData,lowPassFreq);

				}

				if (gain != 1.0F) {
                    Log.i(logTag, "RRRPlayer setAbsCutPointsIntern() setGain " + gain);
                    soundData = arrayOps.applyGain2(playerId,soundData, soundData, gain);

				}

                Log.i(logTag, "RRRPlayer setAbsCutPointsIntern() setGain " + gain);
                soundData = arrayOps.applySmooth2(playerId, soundData, soundData);

				areaShiftCount = 0;
				areaShift = 0;
                Log.i(logTag, "RRRPlayer setAbsCutPointsIntern() finished ");
				result = true;
			}
		}
		return result;
	}

	/**
	 * Accepts rates above the configured minimum up to twice the sample rate, e.g. with 44100 Hz,
	 * 88200 passes and 88201 fails.
	 */
	private boolean checkPlaybackRate(long playRate) {
		boolean result=false;

        // no upper playbackRate
		if ((playRate >sampleRate*2.0F)) {
			Log.e(logTag, "RRRPlayer "+ playerId +" ERROR A7: new playbackRate Too Fast " + playRate);
		} else if (playRate <= timeConverter.getMinPlaybackRate()) {
			Log.e(logTag, "RRRPlayer "+ playerId +" ERROR A8: new playbackRate Too Slow" + playRate);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * A loop of 165 ms is refused and one of 166 ms accepted.
	 */
	private boolean checkLoopLength(long millis) {
		boolean result;
		// check Milliseconds
		if (millis < minLoopMs) {
			Log.i(logTag, "RRRPlayer "+ playerId +" checkMicroSecChange() STOP STOP STOP-- Loop is too short ");
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Shifts the stored track timing by plusMinus × millis and rebuilds; the shift takes effect
	 * when applyCutPoints rotates soundData by the stored timing.
	 */
	public boolean setPosition(long millis, int plusMinus) {
		Log.i(logTag, "RRRPlayer setPosition() move mS " + plusMinus * millis);

		boolean result;
		delayCase = " setPosition() plusMinus " + plusMinus;

		if (playing) {
			Log.i(logTag, "RRRPlayer "+ playerId +" STOP -- play() is just executed!! cannot interfere  ");
            notifyLoopPointChange(false);

			result=false;
		} else {

			playbackStatus.changeTrackTiming(playerId,milliseconds, plusMinus * millis);
			changeType=5;

			if (applyCutPoints()) {
				isWarm = false;
				pausePlaybackNow(2);
				releaseAudioTracks();
				audioTrack1 = null;
				audioTrack2 = null;
				System.gc();
				initAudioTracks2(false);
			
				if (playbackStatus.getTrackStatus(playerId)==2) {
					positionSafe = true;
					playNow2(true);
				} else {
					notifyLoopPointChange(true);
				}
				playbackStatus.setProgressBlock(false);
				result=true;					
			} else {
				notifyLoopPointChange(false);

				result=false;
			} 
		}
		return result;
	}

	/**
	 * Attaches one BassBoost effect to each track's audio session when it is missing. The strength
	 * is applied and stored only when both effects exist; otherwise the call returns false.
	 */
	public boolean setBassBoost(short power) { // 0 to 1000

        Log.i(logTag, "RRRPlayer setBassBoost() " + power);


		if (bassBoostLeft==null) {
			if (audioTrack1 != null && (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED)) {
				bassBoostLeft = new BassBoost(0, audioTrack1.getAudioSessionId());
				bassBoostLeft.setEnabled(true);
			}
		}	
		if (bassBoostRight==null) {
			if (audioTrack2 != null && (audioTrack2.getState() == AudioTrack.STATE_INITIALIZED)) {
				bassBoostRight = new BassBoost(0, audioTrack2.getAudioSessionId());
				bassBoostRight.setEnabled(true);
			}
		}
		if (bassBoostLeft == null || bassBoostRight == null) {
			return false;
		}
        bassBoostLeft.setStrength(power);
        bassBoostRight.setStrength(power);
        bassStrength = power;

        Log.i(logTag, "RRRPlayer setBassBoost() is set to " + bassBoostLeft.getRoundedStrength());
		
		return true;
	}

	// -------------------------STORAGE------------------------------------------------

    private void releaseAudioTracks() {
		try {

			if (audioTrack1 != null && (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED)) {

				audioTrack1.stop();
				audioTrack2.stop();

				audioTrack1.release();
				audioTrack2.release();
			}

		} catch (Exception e) {
			Log.e(logTag, "RRRPlayer " + playerId + " ERROR AudioTrack was not released");
		}

	}

	/**
	 * Tears the player down: visualizer, optional database reset, queued Handler work, scheduler,
	 * tracks, effects, references, then this Thread. Afterwards the references the methods rely on
	 * are null, so the instance cannot be used again.
	 */
	public void selfDestruct(boolean deleteFromDB){
        Log.i(logTag, "RRRPlayer "+playerId+" selfDestruct() ");

		// stop Visualizer Thread
		if (trackStreamThread != null && trackStreamThread.isAlive()) {
			trackStreamThread.cancel();
		}

		if (deleteFromDB) {
            Log.i(logTag, "RRRPlayer "+playerId+" selfDestruct() deleteFromDB " + deleteFromDB);
            LoopDatabase db = LoopDatabase.getInstance();
            if (db != null) {
                if (!db.resetLoop(playerId)){
                    Log.e(logTag, "RRRPlayer "+playerId+" ERROR db.deleteLoop() ERROR in MyTempFileAndSQLiteHandler");
                }
            }
		}
        Log.i(logTag, "RRRPlayer "+playerId+" selfDestruct() handler remove all ");
        try {
			// A null token removes every queued callback and message of this Handler.
			handler.removeCallbacksAndMessages(null);
			scheduler.shutdownNow();
        } catch (Exception e) {
            Log.e(logTag, "RRRPlayer "+playerId+" ERROR ex.shutdownNow() failed");
        }
        Log.i(logTag, "RRRPlayer "+playerId+" selfDestruct() audioTracks release ");
		try {
			if (audioTrack1 !=null && (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED)) {
				audioTrack1.stop();
				audioTrack2.stop();

				audioTrack1.release();
				audioTrack2.release();
			}

		} catch (Exception e) {
            Log.e(logTag, "RRRPlayer "+playerId+" ERROR AudioTrack was not released");
		}

		if (bassBoostLeft!=null) {
			bassBoostLeft.release();
			bassBoostLeft=null;
		}
		if (bassBoostRight!=null) {
			bassBoostRight.release();
			bassBoostRight=null;
		}
        Log.i(logTag, "RRRPlayer "+playerId+" selfDestruct() variables set null ");

		try {
			pcmData = null;
			soundData = null;
			timeConverter = null;
			rateCalculator = null;
			playbackStatus = null;
			timingLogger = null;
			listener = null;
			inputStream = null;
			scheduler = null;
			scheduledTask = null;
			handler = null;
			toast = null;
			delayCase = null;
			filePath = null;
			sequencerTask =null;
			audioTrack1 = null;
			audioTrack2 = null;

        } catch (Exception e) {
			Log.e(logTag, "RRRPlayer "+ playerId +" future.cancel(false) failed");
        }

        Log.i(logTag, "RRRPlayer "+ playerId +" selfDestruct() this.interrupt() ");
        try {
			this.interrupt();
        } catch (Exception e) {
            Log.e(logTag, "RRRPlayer "+ playerId +" ERROR this.interrupt() failed");
        } finally {
            Log.i(logTag, "RRRPlayer  this.interrupt() OK!");
		}
		
	}

	/**
	 * Hands the current processed samples, markers, rate, sequencer data and volume to the
	 * TrackMerger singleton.
	 */
	public void mergeTracks(){
		// collect data into the merge player

        Log.i(logTag, "RRRPlayer mergeTracks()  " + playerId);

        TrackMerger.getInstance().addTrack(soundData, playerId, frameCount,
                frontCutSize, playbackStatus.getTrackTiming(playerId), loopLeft, loopRight,
                playbackRate, sampleRate, microseconds, channels,
                playbackStatus.getTrackSequencerButtonCount(playerId), playbackStatus.getTrackSequencerArray(playerId),
                bounceFactor, volume);
	}

	public int getPlaybackRate() {
		return playbackRate;
	}

	public int getHighPass() {
		return highPassFreq;
	}

	public int getLowPass() {
		return lowPassFreq;
	}

	public float getGain() {
		return gain;
	}

	public double getRatio() {
		return ratio;
	}

	/**
	 * Bounce length in frames, e.g. 88200 frames with factor 2 gives 44100.
	 */
	public int getBounceLength(){
		return frameCount/bounceFactor;
	}

	/**
	 * The int cast wraps for loops longer than Integer.MAX_VALUE µs, about 35.8 minutes.
	 */
	public int getMicroseconds() {
		return (int)microseconds;
	}

	public long getMilliseconds() {
		return milliseconds;
	}

	public int getAreaLeft() {
		return areaLeft;
	}

    public int getAreaRight() {
		return areaRight;
	}

	public int getLoopLeft() {
		return loopLeft;
	}

	public int getLoopRight() {
		return loopRight;
	}

	public int getBounceFactor() {
		return bounceFactor;
	}

    // access overall volume
    public void setVolume(float vol) {
        Log.i(logTag, "RRRPlayer "+playerId+" setVolume ");

		volume = vol;
        if (audioTrack1 != null && (playbackStatus.getTrackSequencerCell(playerId,getSequencerIndexFromTime(SystemClock.uptimeMillis()))==0)) {
            try {
                setTrackVolume(audioTrack1, volume);
                setTrackVolume(audioTrack2, volume);
            } catch (Exception e) {
                Log.e(logTag, "RRRPlayer ERROR setVolume Audiotrack was null? " + e.getLocalizedMessage());
            }
		}
	}

	/**
	 * A mute value of 0 restores the stored volume and reports the current head position; any
	 * other value silences both tracks and reports head position 0.
	 */
	public void setSequencerNow(int mute) {
        Log.i(logTag, "RRRPlayer "+playerId+" setSequenzerNow()");
		float myVolume;
		if (mute==0) {
			myVolume = volume;
			headPosition = getHeadPosition();
		} else {
			myVolume = 0.0f;
			headPosition=0;
		}
		try {
            if (audioTrack1 != null && (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED)) {
                setTrackVolume(audioTrack1, myVolume);
			}

            if (audioTrack2 != null && (audioTrack2.getState() == AudioTrack.STATE_INITIALIZED)) {
                setTrackVolume(audioTrack2, myVolume);
			}

		} catch (Exception e){
			Log.e(logTag, "ERROR setVolume (out of Bounds ????)" +e.getLocalizedMessage());
		}
		if (listener !=null){
			listener.onSequencerNowChanged(playerId, mute,headPosition);
		} else {
            Log.e(logTag, "RRRPlayer "+ playerId +" notifyOfSequenzerNowChanged() not activated");
        }
	}

	public float getVolume () {
		return volume;
	}

	// stream to Visualizer
	public void startTrackStream(int width, int height) {
		Log.i(logTag, "RRRPlayer setTrackStreamArrayValue() " + width + " " + height);

		if (width != 0) {
			trackStreamThread = new VisualizerStream();
			trackStreamThread.setPriority(Thread.MIN_PRIORITY);
			trackStreamThread.setListener(this);
			trackStreamThread.start(context, pcmData, playerId, channels, frameCount, loopRight, loopLeft, frontCutSize, width, height);
		}
	}

    /**
     * Loads the track from the user database when usersRequest is true and from the temporary one
     * otherwise. It restores the samples, markers, rate, effects and sequencer, re-cuts only when
     * markers or effects differ from their defaults, and builds the tracks. The result is the
     * stored start point, or -1 when nothing usable loads.
     */
    public long loadTrack(boolean usersRequest) {
        long result=-1;

        Log.i(logTag, "RRRPlayer "+ playerId +" loadTrack() loadWasCalledByUser " + usersRequest);

        // Old samples are dropped first, so a failed load leaves the player without audio.
        preloaded = false;
		isWarm = false;
		pcmData = null;
		soundData = null;

		if (usersRequest) {
			Log.i(logTag, "RRRPlayer "+ playerId +" loadTrack() User-Project ");
			LoopDatabaseHelper userDb = LoopDatabaseHelper.getInstance();

			if (userDb.loadLoop(playerId)) {
				// An audio size of 0 or -1 means there is no usable recording.
				if (userDb.getAudioSize() != 0 && userDb.getAudioSize() != -1) {

					pcmData = userDb.getSamples();
					frameCount = userDb.getAudioSizeCalc();
					trackLength = userDb.getStartPoint();
					areaLeft = userDb.getLoopPoint11();
					areaRight = userDb.getLoopPoint12();
					loopLeft = userDb.getLoopPoint21();
					loopRight = userDb.getLoopPoint22();
					playbackRate = userDb.getPlayRate();
					frontCutSize = userDb.getCutFirstShorts();
					microseconds = userDb.getMicroSec();
					milliseconds = timeConverter.microsecondsToMilliseconds(microseconds);
					Log.i(logTag, "RRRPlayer loadTrack() milliseconds is set to " + milliseconds);
					int frames = frameCount - frontCutSize;
					trackMillis = timeConverter.framesToMilliseconds(frames, playbackRate);
					channels = userDb.getChannels();

					if (channels == 2) {
						channelCode = AudioFormat.CHANNEL_OUT_STEREO;
					} else if (channels == 1) {
						channelCode = AudioFormat.CHANNEL_OUT_MONO;
					}

					playbackStatus.setTrackSequencerButtonCount(playerId, userDb.getSeqAmount());
					playbackStatus.setTrackSequencerArray(playerId, userDb.getTrackSequencer());

					volume = userDb.getVolume();

					bounceFactor = userDb.getBounceFactor();
					// A stored factor of 0 is read as 1, which keeps the divisions in the bounce
					// code valid.
					if (bounceFactor==0) {
						bounceFactor = 1;
					}
					if (userDb.getEffect1() != 0) {
						// Gain is stored as a percentage, e.g. 150 loads as 1.5; a stored 0 keeps
						// the current gain.
						gain = userDb.getEffect1() / 100.0F;
					}
					if (userDb.getEffect2() != 0) {
						// A stored 0 keeps the current low-pass frequency.
						lowPassFreq = userDb.getEffect2();
					}
					highPassFreq = userDb.getEffect3();

					Log.i(logTag, "RRRPlayer loadTrack() bounceFaktor " + bounceFactor);

					playbackStatus.setTrackVolume(playerId,volume);

					savedLoopRight=loopRight;
					savedLoopLeft=loopLeft;
					savedMicroseconds=microseconds;
					savedPlayRate=playbackRate;

					ArrayOperations arrayOps = ArrayOperations.getInstance();

					if(frontCutSize !=0){
						Log.i(logTag, "RRRPlayer runAfterRec() cutTheFrontBuffer_S_1 " + frontCutSize);
						pcmData = arrayOps.cutTheFirstShorts2(0, pcmData, frontCutSize);
						frontCutSize =0;
					}

					soundData = pcmData;

					// effects check
					if (loopRight != areaRight || areaLeft != loopLeft || highPassFreq != 0 || lowPassFreq != defaultLowPass || gain != 1.0F) {
						applyCutPoints();
					}

					if (userDb.getAudioSize() != 0 && userDb.getAudioSize() != -1) {
						initAudioTracks2(false);
						result = trackLength;
					}
				} else {
					Log.i(logTag, "RRRPlayer "+ playerId +" loadTrack() load returned: " + userDb.getAudioSize());
				}
			} else {
				Log.i(logTag, "RRRPlayer "+ playerId +" no track loaded! ");
			}
		} else {
			Log.i(logTag, "RRRPlayer "+ playerId +" loadTrack() load TEMP-Project ");
			LoopDatabase tempDb = LoopDatabase.getInstance();

			if (tempDb.loadLoop(playerId)) {

				if (tempDb.getAudioSize() != 0 && tempDb.getAudioSize() != -1) {

					Log.i(logTag, "RRRPlayer " + playerId + " loadTrack() load TEMP-Project: db.getSomething() " + tempDb.getAudioSize());

					pcmData = tempDb.getSamples();
					frameCount = tempDb.getAudioSizeCalc();
					trackLength = tempDb.getStartPoint();
					areaLeft = tempDb.getLoopPoint11();
					areaRight = tempDb.getLoopPoint12();
					loopLeft = tempDb.getLoopPoint21();
					loopRight = tempDb.getLoopPoint22();
					playbackRate = tempDb.getPlayRate();
					frontCutSize = tempDb.getCutFirstShorts();
					microseconds = tempDb.getMicroSec();
					milliseconds = timeConverter.microsecondsToMilliseconds(microseconds);
					Log.i(logTag, "RRRPlayer loadTrack() milliseconds is set to " + milliseconds);

					int frames = frameCount - frontCutSize;
					trackMillis = timeConverter.framesToMilliseconds(frames, playbackRate);

					channels = tempDb.getStereo();

					if (channels == 2) {
						channelCode = AudioFormat.CHANNEL_OUT_STEREO;
					} else if (channels == 1) {
						channelCode = AudioFormat.CHANNEL_OUT_MONO;
					}

					playbackStatus.setTrackSequencerButtonCount(playerId, tempDb.getSeqAmount());
					playbackStatus.setTrackSequencerArray(playerId, tempDb.getTrackSequencer());

					volume = tempDb.getVolume();
					Log.i(logTag, "RRRPlayer "+playerId+" loadTrack() setVolumeOfTrack " + volume);

					bounceFactor = tempDb.getBounceFactor();
					if (bounceFactor==0) {
						bounceFactor = 1;
					}
					Log.i(logTag, "RRRPlayer loadTrack() bounceFaktor " + bounceFactor);

					if (tempDb.getEffect1() != 0) {
						gain = tempDb.getEffect1() / 100.0F;
					}
					if (tempDb.getEffect2() != 0) {
						lowPassFreq = tempDb.getEffect2();
					}

					highPassFreq = tempDb.getEffect3();

					playbackStatus.setTrackVolume(playerId, volume);

					savedLoopRight=loopRight;
					savedLoopLeft=loopLeft;
					savedMicroseconds=microseconds;
					savedPlayRate=playbackRate;
				}

				ArrayOperations arrayOps = ArrayOperations.getInstance();
				if(frontCutSize !=0){
					Log.i(logTag, "RRRPlayer runAfterRec() cutTheFrontBuffer_S_1 " + frontCutSize);
					pcmData = arrayOps.cutTheFirstShorts2(0, pcmData, frontCutSize);
					frontCutSize=0;
				}

				soundData = pcmData;

				if (loopRight!=areaRight || areaLeft!=loopLeft || highPassFreq != 0 || lowPassFreq != defaultLowPass || gain != 1.0F) {
					applyCutPoints();
				}

				if (tempDb.getAudioSize() != 0 && tempDb.getAudioSize() != -1) {
					Log.i(logTag, "RRRPlayer "+ playerId +" loadTrack() load TEMP-Project ----> playbackRate: " + playbackRate);
					Log.i(logTag, "RRRPlayer "+ playerId +" loadTrack() load TEMP-Project ----> microseconds: " + microseconds);
					initAudioTracks2(false);
					result = trackLength;
				}
			} else {
				Log.e(logTag, "RRRPlayer "+ playerId +" ERROR loadTrack() trying to load from DB failed");
			}
		}
		return result;
	}
	
    /**
     * From API 22, starts audioTrack1 at volume 0.001; 20 ms later a new thread pauses it, sets
     * the loop points, waits 15 ms, pauses again and restores the stored volume. The listener is
     * told the load is complete on every API level.
     */
    public void startSchedulerAfterLoad (long offset1){

        Log.i(logTag, "RRRPlayer "+playerId+" startSchedulerAfterLoad() is called ");

        if (apiLevel>=22){

            if (audioTrack1 != null && (audioTrack1.getState() == AudioTrack.STATE_INITIALIZED)) {
                setTrackVolume(audioTrack1, 0.001F);

                try {
                    audioTrack1.play();
                } catch (IllegalStateException e) {
                    Log.e(logTag, "RRRPlayer " + playerId + " playIntern() is called ");
                }

                Runnable task1 = new Runnable() {
                    @Override
                    public void run() {

                        Runnable task1b = new Runnable() {
                            @Override
                            public void run() {

                                audioTrack1.pause();
                                audioTrack1.setLoopPoints(loopLeft, loopRight, -1);
                                waitSomeTime(shortWaitMs);
                                audioTrack1.pause();

                                setTrackVolume(audioTrack1,volume);
                                Log.i(logTag, "RRRPlayer " + playerId + " startSchedulerAfterLoad()  Looppoint1 " + loopLeft + " Looppoint2 " + loopRight);

                            }
                        };
                        // The blocking wait runs on its own thread so the Handler's thread is not
                        // held up.
                        Thread taskInTask = new Thread(task1b);
                        taskInTask.start();
                    }
                };
                handler.postDelayed(task1,20);
            }
        }
        notifyLoadListener();
    }

    /**
     * Writes to the user database as well when saveUser is true; the result reflects only the
     * temporary database write. Gain is stored as int(gain × 100), e.g. 1.234 becomes 123, which
     * loadTrack divides by 100 again.
     */
    public boolean saveTrack(long offset1, boolean saveUser) {

        Log.i(logTag, "RRRPlayer "+playerId+" saveTrack() USERSAVE: " + saveUser);

        boolean success=false;

        if (saveUser) {
            LoopDatabaseHelper.getInstance();
            LoopDatabaseHelper db = LoopDatabaseHelper.getInstance();

            if (db == null) {
                return false;
            }

            db.addLoop(pcmData, playerId, frameCount,
                    frontCutSize, offset1, areaLeft, areaRight,
                    loopLeft, loopRight, playbackRate, microseconds,
                    channels, playbackStatus.getTrackSequencerButtonCount(playerId), playbackStatus.getTrackSequencerArray(playerId),
                    bounceFactor, volume, (int)(gain*100.0F), lowPassFreq,highPassFreq);
        }
        LoopDatabase db = LoopDatabase.getInstance();

		if (db == null) {
            Log.e(logTag, "RRRPlayer " + playerId + " saveTrack() TEMP FILE SAVE! db == null ");
            success = false;

		} else {

			success = db.addLoop(pcmData, playerId, frameCount,
                    frontCutSize, offset1, areaLeft, areaRight,
                    loopLeft, loopRight, playbackRate, microseconds,
                    channels,playbackStatus.getTrackSequencerButtonCount(playerId),playbackStatus.getTrackSequencerArray(playerId),
                    bounceFactor, volume,(int)(gain*100.0F),lowPassFreq,highPassFreq);
		}
		return success;
	}
	
    /**
     * Updates the stored markers, rate, sequencer and effects without rewriting samples; it
     * returns false when no samples are loaded or there is no database.
     */
    public boolean refreshSavedData(long offset) {

        Log.i(logTag, "RRRPlayer "+ playerId +" refreshSavedData()  ");

        boolean success=false;
        if (pcmData != null){

            LoopDatabase db = LoopDatabase.getInstance();

            if (db == null) {
                Log.e(logTag, "RRRPlayer "+playerId+" refreshSavedData() db == null ");
                success=false;
        
            } else {
        
                success = db.refreshSavedData(playerId, offset, areaLeft, areaRight,
                        loopLeft, loopRight, playbackRate, microseconds,false,
                        playbackStatus.getTrackSequencerButtonCount(playerId), playbackStatus.getTrackSequencerArray(playerId),
                        channels, bounceFactor, volume,(int)(gain*100.0F), lowPassFreq,highPassFreq);                     
            }
        } else {
            Log.i(logTag, "RRRPlayer "+ playerId +" refreshSavedData() Track == null");
            success = false;
        }
        return success;
    }

    /**
     * Passes the processed samples and loop settings to a SaveAndShareBeatHandler on its own
     * thread; the location value is 6 for a user save and 1 otherwise.
     */
    public void saveSingleLoop(boolean saveUser) {

        int pathLocation;
        if(saveUser) {
            pathLocation=6;
		} else {
            pathLocation = 1;
		}

        Log.i(logTag, "RRRPlayer "+ playerId +" saveSingleLoop()");

        SaveAndShareBeatHandler saveAndShareBeatHandler = new SaveAndShareBeatHandler(context,
                soundData, milliseconds, frontCutSize, loopLeft, loopRight,
                playbackRate, sampleRate,
                playbackStatus.getTrackTiming(playerId),
                playbackStatus.getTrackSequencerArray(playerId),playbackStatus.getTrackSequencerIndex(playerId),
                playbackStatus.getTrackSequencerButtonCount(playerId),bounceFactor,volume,channels,pathLocation);


        saveAndShareBeatHandler.start();
	}
	
    /**
     * Same hand-off as saveSingleLoop with location value 3.
     */
    public void sendSingleLoop() {

        Log.i(logTag, "RRRPlayer "+ playerId +" sendSingleLoop()");

        SaveAndShareBeatHandler saveAndShareBeatHandler = new SaveAndShareBeatHandler(context,
                soundData, milliseconds, frontCutSize, loopLeft, loopRight,
                playbackRate, sampleRate,
                playbackStatus.getTrackTiming(playerId),
                playbackStatus.getTrackSequencerArray(playerId),playbackStatus.getTrackSequencerIndex(playerId),
                playbackStatus.getTrackSequencerButtonCount(playerId),bounceFactor,volume,channels,3);


		saveAndShareBeatHandler.start();
	}

    // setStereoVolume is deprecated since API 21
    @SuppressLint("NewApi")
    private void setTrackVolume(AudioTrack audioTrack, float volume) {

        // Both paths set the same gain on every channel.
        if (apiLevel>=21) {
            audioTrack.setVolume(volume);
        } else {
            audioTrack.setStereoVolume(volume, volume);
        }
    }
	// -------------------------METHODS------------------------------------------------
	private void waitSomeTime(long waitMs) {

		Log.i(logTag, "RRRPlayer "+ playerId +" waitSomeTime() time: " + waitMs);
		try {
			Thread.currentThread();
			Thread.sleep(waitMs);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(logTag, "RRRPlayer "+ playerId +"  ------------------------------------->sleep(SLEEPTIMELong) failed with Exception !");
		}
	}

	/**
	 * Works out which sequencer cell plays now. One cycle is loop length × cell count; the time to
	 * the next cycle start has whole cycles added up to 10 times while it is not positive, and the
	 * index is count - 1 - floor(timeLeft / loopLength). For example, 4 cells, 1000 ms loops and
	 * 2500 ms left give index 1, and exactly 4000 ms left gives -1, which becomes 0.
	 */
	private int getSequencerIndexFromTime(long timeNow) {

        Log.i(logTag, "RRRPlayer "+playerId+" getSequenzerIndexfromTime() timeNow: " + timeNow);
		int index;
		int sequenzerSize = playbackStatus.getTrackSequencerButtonCount(playerId);

		long sequencerMillis = milliseconds * sequenzerSize;

		long nextTrackStartIn = playbackStatus.getLatestSaveTime(playerId,timeNow,milliseconds) + sequencerMillis - timeNow;

		int i=0;
		while (nextTrackStartIn <= 0 && i < 10) {
            Log.e(logTag, "RRRPlayer " + playerId + " WHILE ERROR A78 getSequenzerIndexfromTime() nextSeqIn was " + nextTrackStartIn
					+ " set:" + (nextTrackStartIn + sequencerMillis));
			nextTrackStartIn += sequencerMillis;
			i++;
		}

		index = sequenzerSize - 1 - (int) (nextTrackStartIn / milliseconds);

		if (index ==-1) {
			index=0;
		}

        Log.i(logTag, "RRRPlayer "+playerId+" getSequenzerIndexfromTime() return index " + index);
		return index;
	}

	/**
	 * Derives the frame the loop is at now from the shared timeline: the time to the next loop
	 * start is reduced to at most one loop, the rest is time already played, and that is converted
	 * to frames, added to loopLeft and kept inside the loop. For example, with 1000 ms loops and a
	 * next start 2300 ms away, 300 ms remain, so 700 ms have been played.
	 */
	private int getHeadPosition() {

        Log.i(logTag, "RRRPlayer " + playerId + " getHeadPosition(): is called");
		timingLogger.logDelay(" getHeadPosition()",0L);

		long startNow = SystemClock.uptimeMillis();

		long nextTrackStart = playbackStatus.getLatestSaveTime(playerId,startNow,milliseconds);

		long nextTrackStartIn = nextTrackStart - startNow;

		while (nextTrackStartIn > milliseconds) {
			nextTrackStartIn = nextTrackStartIn-milliseconds;
            Log.i(logTag, "RRRPlayer " + playerId + " WHILE ERROR A93 getSequenzerIndexfromTime() nextTrackStartIn"
					+ nextTrackStartIn);
		}

		long rest = milliseconds - nextTrackStartIn;

		int elapsed = timeConverter.millisecondsToFrames(rest,playbackRate);

		int headPos = loopLeft+elapsed;
		// keep the head position inside the loop
		headPos = clampHeadPosition(headPos,loopLeft,loopRight,milliseconds,playbackRate);

		return headPos;
	}

	/**
	 * Shifts the position by whole loop lengths in frames until it lies between loopLeft and
	 * loopRight; if shifting down overshoots below loopLeft, the position is pinned to loopLeft
	 * and returned without updating positionSafe. Otherwise positionSafe ends false when 30 ms or
	 * less remain before loopRight.
	 */
	private int clampHeadPosition(int position, int loopLeft, int loopRight, long milliSec, int playbackRate) {

		int headPosition=position;
		// SAFE
		if (position < loopLeft) {
			while (position < loopLeft) {

                position += timeConverter.millisecondsToFrames(milliSec, playbackRate);
				Log.e(logTag, "RRRPlayer "+ playerId +" A10-1 WHILE ERROR (Check) headPositionXXX was outside loop is changed to : " +
						timeConverter.framesToMilliseconds(position,playbackRate) + " delayCase " + delayCase);
			}

		}

		if (position > loopRight) {

			while (position > loopRight) {

                position -= timeConverter.millisecondsToFrames(milliSec, playbackRate);
				Log.e(logTag, "RRRPlayer "+ playerId +" A11 WHILE ERROR (Check) headPositionXXX was outside loop is changed to : " +
						timeConverter.framesToMilliseconds(position,playbackRate));
			}

			if (position < loopLeft) {
				Log.e(logTag, "RRRPlayer "+ playerId +" ERROR A11 : BREAK !!! " + delayCase);

				position = loopLeft;
				headPosition = position;
				return headPosition;
			}
		}

		headPosition = position;
		positionSafe = true;

		// danger zone (mS) for pause and restart on position
		long restTimeToPlay = timeConverter.framesToMilliseconds((loopRight-headPosition),playbackRate);

		if (restTimeToPlay <= toleranceSmall) {
			Log.e(logTag, "RRRPlayer "+ playerId +" ERROR A2 (Check) headposition in DANGERZONE " + "restTimeToPlay(mS): " +
					restTimeToPlay + " delayCase " + delayCase);
			positionSafe = false;
		}
		return headPosition;
	}

    /**
     * Milliseconds from the head position to the loop end, kept within one loop by
     * clampStartScheduler.
     */
    private long getStartScheduler(int headPosition, int loopRight,int playbackRate) {

        Log.i(logTag, "RRRPlayer "+ playerId +" getStartScheduler() is called");
        // measure how much is left from the head position to the loop end
		long startLoopInTiming = timeConverter.framesToMilliseconds(loopRight-headPosition, playbackRate);

		startLoopInTiming = clampStartScheduler(startLoopInTiming,milliseconds,playbackRate);
		return startLoopInTiming;
	}

	/**
	 * A delay of zero or less gets one loop length added, e.g. -200 with 1000 ms loops gives 800,
	 * and 0 gives a full 1000. If that is still not positive, 0 is returned. A delay above one
	 * loop length is logged and returned as it is.
	 */
	private long clampStartScheduler(long startLoopInTiming, long milliSec, int playbackRate) {

		// SAFE
		// it's negative or zero if it's zero is OK
		if (startLoopInTiming<=0) {
			Log.e(logTag, "RRRPlayer "+playerId+" ERROR A201 (Check) startSchedulerInTimingXXX negative : " + startLoopInTiming +
					" delayCase " + delayCase);
			startLoopInTiming = milliSec+startLoopInTiming;
			if (startLoopInTiming <= 0) {
				Log.e(logTag, "RRRPlayer "+playerId+" WHILE ERROR A201  startSchedulerInTimingXXX : " + startLoopInTiming );

				startLoopInTiming += milliSec;
				startLoopInTiming = 0;
				return startLoopInTiming;
			}		
		}

		// more than one loop length
		if (startLoopInTiming > milliSec) {

			Log.e(logTag, "RRRPlayer "+playerId+" ERROR A202 something is wrong with startSchedulerInTiming its too big!" +
					startLoopInTiming + " delayCase " + delayCase);
			if (startLoopInTiming <= 0) {
				Log.e(logTag, "RRRPlayer "+playerId+" WHILE ERROR A202  startSchedulerInTiming : " + startLoopInTiming );

				startLoopInTiming -= milliSec;
				startLoopInTiming = 0;
			}		
		}
		return startLoopInTiming;
	}

	// -----------INTERFACES NOTIFICATION ----------------------

	private void notifyPlayingStartedAfterRecording(boolean preloaded) {

		if (listener !=null){
			listener.onPlayingStarted(playerId,preloaded,microseconds,startOffset);
		} else {
            Log.e(logTag, "RRRPlayer " + playerId + " notifyOfPlayingStartedCompleteAfterRecording() not activated");
        }
    }

	private void notifyPlayingStartedAfterReading(boolean preloaded) {

		if (listener !=null){
			listener.onPlayingStartedAfterReading(playerId,preloaded,microseconds,startOffset);
		} else {
			Log.e(logTag, "RRRPlayer " + playerId + " notifyOfPlayingStartedCompleteAfterReading() not activated");
		}
	}

	/**
	 * Listener callbacks this class receives are empty, except onTrackStreamValue, which forwards
	 * its value.
	 */
	@Override
    public void onPlayingStarted(int track, boolean preloaded, long microSec, long offset) {

	}

	@Override
    public void onPlayingStartedAfterReading(int track, boolean preloaded, long microSec, long offset) {

	}

	private void notifyPlayingAgainComplete() {

		if (listener !=null){
			listener.onPlayingAgainComplete(playerId);
		} else {
            Log.e(logTag, "RRRPlayer " + playerId + " notifyOfPlayingAgainComplete() not activated");
        }

	}

    @Override
    public void onPlayingAgainComplete(int mTrack) {

	}

	public void notifyLoadListener() {

		if (listener !=null){
			listener.onLoadComplete(playerId);
		} else {
            Log.e(logTag, "RRRPlayer " + playerId + " notifyLoadListener() not activated");
        }
	}
	
    @Override
    public void onLoadComplete(int mTrack) {

	}

	/**
	 * Reports a sequencer LED change: pushbutton and undo flags plus the cell value, with -1 used
	 * when the sequencer is cancelled.
	 */
	public void notifySequencerLed(boolean pushbutton,boolean undo, int channel) {

		if (listener !=null){
			listener.onSequencerLed(playerId,pushbutton,undo,channel);
		} else {
            Log.e(logTag, "RRRPlayer " + playerId + " notifyOfSequenzerLED() not activated");
        }
	}

    @Override
    public void onSequencerLed(int track, boolean pushbutton, boolean undobutton, int channel) {

	}


	private void notifyTrackStreamValue(int scan) {

		if (listener !=null){
			listener.onTrackStreamValue(scan);
		} else {
			Log.e(logTag, "RRRPlayer " + playerId + " notifyOfTrackStreamArrayValue() not activated");
		}
	}

    /**
     * Called by the visualizer; the value is passed on to this player's own listener.
     */
    @Override
    public void onTrackStreamValue(int scan) {
		notifyTrackStreamValue(scan);
	}

	public void setListener(TrackPlayerListener listener){
		this.listener=listener;
	}

    /**
     * Logs the current markers, rates and formats to help trace a failing AudioTrack call; it
     * changes no state.
     */
    public void reportError(String text) {

        Log.e(logTag, "RRRPlayer "+ playerId +" somethingIsWrong---------------------->Error while: " + text);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->headPosition (Frames): " + headPosition);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->CHANNEL_CODE (-): " + channelCode);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->BIT_DEPTH_CODE (-): " + bitDepthCode);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->startLoopInTiming (mS): " + startLoopDelayMs);

		if (pcmData !=null) {
            Log.e(logTag, "RRRPlayer " + playerId + " somethingIsWrong---------------------->soundDataArray_S1: " + pcmData.length);
		}

        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->areaMarkerLeft (Frames): " + areaLeft);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->areaMarkerRight (Frames): " + areaRight);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->loopMarkerLeft (Frames): " + loopLeft);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->loopMarkerRight (Frames): " + loopRight);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->Milliseconds (mS): " + milliseconds);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->playbackRate (samples/Sec): " + playbackRate);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->SAMPLERATE (samples/Sec): " + sampleRate);

        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->MILLITOLERANZBIG (mS): " + toleranceBig);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->SAMPLESSIZE (Bytes): " + bytesPerSample);

        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->stereo (1or2): " + channels);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->overdub Fall: " + undoState);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->undo: " + undoState);

        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->delayCase: " + delayCase);
        Log.e(logTag, "RRRPlayer "+ playerId + " somethingIsWrong---------------------->Player: " + playerId);

        if (audioTrack1 != null) {
		}

        new Exception("RRRPlayer");
	}

	/**
	 * Reports the markers, head position and last changeType; reset is true after a successful
	 * rebuild and false when an edit was refused.
	 */
	private void notifyLoopPointChange(boolean reset){

		if (listener !=null){			
			listener.onLoopPointChanged(reset,changeType,playerId,areaLeft,areaRight,loopLeft,loopRight,headPosition);
		} else {
            Log.e(logTag, "RRRPlayer " + playerId + " notifyOfLoopPointChange() not activated");
        }
	}

	@Override
    public void onLoopPointChanged(boolean redraw, int changeTypex, int playerx, int areaLeftx, int areaRightx, int loopLeftx, int loopRightx, int headPositionx) {

	}
		
	@Override
	public void onVisualizerComplete() {

        Log.i(logTag, "RRRPlayer " + playerId + " Visualizer finished");
		notifyTrackStreamValue(playerId);
	}
	
	@Override
	public void onNotBusy(int track) {

	}
	
	public void notifyNotBusy() {
		
		if (listener !=null){
			listener.onNotBusy(playerId);
		} else {
            Log.e(logTag, "RRRPlayer " + playerId + " notifyOfNotBusyAnymore() not activated");
        }
	}

	@Override
    public void onSequencerNowChanged(int track, int newSequencerNow, int headPosition2) {

	}

	@Override
	public void onSequencerStep(int track) {
	}
	
	/**
	 * Called from playIntern and PausePlayTask to report a sequencer step for the given track.
	 */
	public void notifySequencerChange(int track){

		listener.onSequencerStep(track);
	}
	
	/**
	 * Deferred pause posted by pausePlayback: it pauses with the stored mode, sets the track
	 * status to 3 and reports a sequencer step.
	 */
	class PausePlayTask implements Runnable {
		int mode;
		
		PausePlayTask(int mod) {
			this.mode=mod;
		}
		
		@Override
		public void run() {

            Log.i(logTag, "RRRPlayer RunnableDelayedPause() ");
            pausePlaybackNow(mode);
			playbackStatus.setTrackStatus(playerId,3);
			notifySequencerChange(playerId);
		}
    }
}
