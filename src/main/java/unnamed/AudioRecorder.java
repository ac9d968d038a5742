/*
 * Captures 16-bit PCM from the microphone on its own thread and echoes each read buffer to an
 * AudioTrack when direct-through is on. It keeps buffers in a ByteArrayOutputStream only between
 * startRecording and the end of a round. The expected order is setListener, then initAudioRecord
 * (builds and starts the recorder and reports through onInitComplete), then start to run the read
 * loop. startRecording and stopRecording are called from another thread and steer the loop only
 * through shared fields such as outputStream, stopRequested and firstAudioSize. When a round ends
 * the loop reports stopCutBytes through onRecordStopComplete, and releaseRecorder and destroyAll
 * tear everything down.
 */
package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records and plays device microphone
 */

public class AudioRecorder extends Thread implements RecorderListener {

    // Recorder settings defaults
    private final int sampleRate = 22050;
    private int channelConfig = 2;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private final int channelCount = 1;
    private int recordRate;
    private int encoding;
    private int channelMask;
    private int stopCutBytes = 0; // Data to cut off in the end
    public ByteArrayOutputStream outputStream = null;

    // Record settings from extras or defaults
    private AudioRecord audioRecord = null;
    /**
     * Size in bytes of both the AudioRecord internal buffer and the read buffer; initAudioRecord
     * sets it to the configured size times 2 with direct-through or times 8 without.
     */
    private int bufferSize;

    // Operation controlling
    private boolean stopRequested=false;
    private boolean recordingDone = false; //Default recordingDone
    private boolean running = false;
    private Context context;
    /**
     * Byte size of the first saved round, passed to stopRecording; 0 means the current take is the
     * first round, which changes both the stop rule in run and whether stopCutBytes is recomputed.
     */
    private int firstAudioSize;
    private int bufferIndex = 0;

    // Linking to the app instances
    LoopCalculator roundController = LoopCalculator.getInstance();
    DelayHelper logger;
    public AppSettings audioConfig;
    /**
     * Bytes at the head of the take that fall before the requested start time; computed in
     * startRecording, subtracted from the running size in run and exposed through
     * getCutFirstBytes.
     */
    private int cutFirstBytes=0;
    private int bytesRead=0;
    /**
     * Bytes counted since startRecording minus cutFirstBytes, recomputed after every read.
     */
    private int audioSizeTemp = 0;
    private int sessionId;


    //For audio Stream
    private AudioTrack playbackTrack;

    private PlaybackStatus playbackStatus;

    /**
     * Wait between stopping and releasing the recorder, and between releasing and interrupting in
     * destroyAll.
     */
    private long recorderSleepMillis=30;

    // For listener
    public RecorderListener listener = null;
    /**
     * Read buffer, allocated in initAudioRecord; run, the direct-through write and isStillAlive
     * all use this one array.
     */
    private byte[] buffer;
    /**
     * Uptime in milliseconds that the take is counted from; used for the 16 second limit and for
     * stopCutBytes.
     */
    private long startTime;
    private long usedMemory;
    /**
     * Uptime bounds of the latest loop pass; startRecording compares the requested start with
     * readStartMillis to find how much of the current buffer came before it.
     */
    private long readStartMillis;
    private long readEndMillis;



    public AudioRecorder(Context context) {
        //1.Priority setzen

        super();
        this.context = context;
        // Process.setThreadPriority with one argument applies to the thread running this
        // constructor, since the recorder thread has not been started yet.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        logger = DelayHelper.getInstance();
        audioConfig = AppSettings.getInstance();
        playbackStatus = PlaybackStatus.getInstance();
        this.recordRate = audioConfig.getSampleRate();
        this.encoding = audioConfig.getAudioFormat();
        channelMask = audioConfig.getChannelMask();
        Log.i("RRRRecorder", "RRRRecorder : super.start() OK! ");
    }


    /**
     * Builds a fresh AudioRecord from AppSettings and starts it; it must run before start, because
     * run reads from audioRecord and buffer without checking them. Failures in the setup block are
     * only logged, so a failed constructor shows up in the startRecording call below, which
     * reports false to the listener and skips direct-through setup.
     */
    public void initAudioRecord() {
        Log.i("RRRRecorder", "RRRRecorder : initAudioRecord()");
        try {
            // Check if audio recorder is working
            if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                Log.i("RRRRecorder", "RRRRecorder : audioRecord was initialized before");
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    audioRecord.stop();
                }
                // The old recorder is stopped, given 30 ms, then released before a new one is
                // created.
                try {
                    sleep(30);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("RRRPlayer", "RRRPlayer: " + this.sessionId + " sleep() failed");
                }
                try {
                    Log.i("RRRRecorder", "RRRRecorder : AudioRecord: try: release Recorder --->");
                    audioRecord.release();
                    Log.i("RRRRecorder", "RRRRecorder : AudioRecord: release Recorder = Ok!");
                } catch (Exception ex) {
                    Log.e("RRRRecorder", "RRRRecorder ERROR : AudioRecord: release Recorder failed!");
                    ex.printStackTrace();
                }
            }
            //4. Puffergröße
            bufferSize = (audioConfig.getBufferSize());
            // Example: a configured size of 4096 bytes gives 8192 with direct-through and 32768
            // without.
            if (playbackStatus.isDirectThrough()) {
                Log.e("RRRRecorder", "RRRRecorder init Recorder with BufferSize " + bufferSize);
                bufferSize = bufferSize * 2;
                Log.i("RRRRecorder", "RRRRecorder init Recorder with bufferFaktor 2 size " + bufferSize);
            } else {
                bufferSize = bufferSize * 8;
                Log.i("RRRRecorder", "RRRRecorder init Recorder with bufferFaktor 8 size " + bufferSize);
            }
            try {
                Log.i("RRRRecorder", "RRRRecorder : AudioRecord: try: get new Recorder --->");
                //6. Recorder neu erstellen
                audioRecord = new AudioRecord(audioConfig.getAudioSource(), this.recordRate, audioConfig.getChannelConfig(), audioConfig.getAudioFormat(), this.bufferSize);
                Log.i("RRRRecorder", "RRRRecorder : AudioRecord: get new Recorder = OK! ");
            } catch (Exception ex) {
                Log.e("RRRRecorder", "RRRRecorder ERROR : AudioRecord: new AudioRecord failed!");
                ex.printStackTrace();
            }
            // Initialize the buffer
            buffer = new byte[bufferSize];
        } catch (Exception ex) {
            Log.e("RRRRecorder", "RRRRecorder ERRORRRRhandler: Init AudioRecorder failed!");
        }
        // Aufnehmen
        try {
            Log.i("RRRRecorder", "RRRRecorder : AudioRecord: try: start recording --->");
            // Throws if audioRecord is null or not initialized; the catch turns that into
            // onInitComplete(false).
            audioRecord.startRecording();
            Log.i("RRRRecorder", "RRRRecorder : AudioRecord: start recording = OK!");
        } catch (Exception ex) {
            Log.e("RRRRecorder", "RRRRecorder ERROR : AudioRecord startRecording failed!");
            notifyInitComplete(false);
            ex.printStackTrace();
            return;
        }
        Log.i("RRRRecorder", "RRRRecorder : AudioRecord startRecording OK!");
        // The playback track is set up only after recording has started, using the same
        // bufferSize.
        if (playbackStatus.isDirectThrough()) {
            initDirectThrough();
        }
        notifyInitComplete(true);
        Log.i("RRRRecorder", "RRRRecorder : initAudioRecord() OK");
    }

    /**
     * Reuses an initialized AudioTrack by flushing its queued data; otherwise creates a streaming
     * track at the record rate with the settings' channel mask and encoding and starts it playing,
     * so the writes in run are played as they arrive.
     */
    public void initDirectThrough() {
        // If direct through is set, than AudioTrack will be initialized here.
        //Use AudioTrack.flush()
        Log.i("RRRRecorder", "RRRRecorder initDirectThrough()");
        if (playbackTrack != null && playbackTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            Log.i("RRRRecorder", "RRRRecorder initDirectThrough() AudioTrack is already there! --- flush()");
            playbackTrack.flush();
        } else {
            Log.i("RRRRecorder", "RRRRecorder initDirectThrough() new creation of AudioTrack");
            playbackTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    this.recordRate,
                    channelMask,
                    this.encoding,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
            playbackTrack.setPlaybackRate(this.recordRate);
            playbackTrack.play();
        }
    }

    @Override
    public void start() {
        // Start the thread
        super.start();
    }

    @Override
    public void run() {
        Log.i("RRRRecorder", "RRRRecorder : run()");
        //3. Reset all recording variables
        recordingDone = false;
        // Resets the take state so a restarted loop does not inherit a stop request or a kept
        // stream.
        stopRequested = false;
        running = true;
        this.outputStream = null;
        bufferIndex = 0;

        try {
            // RECORDING

            while (!recordingDone) {
                // Take time
                readStartMillis = SystemClock.uptimeMillis();
                // Blocks until bufferSize bytes or an error; a negative result leaves run without
                // calling onRecordStopComplete.
                bytesRead = audioRecord.read(buffer, 0, bufferSize);
                if (bytesRead < 0) return; // the recorder was released or failed: no more sound comes

                this.bufferIndex++;
                // Example: bufferSize 8192, sixth buffer, cutFirstBytes 1000 gives 49152 - 1000 =
                // 48152. startRecording resets bufferIndex, so the count starts with the take;
                // passes before any stream exists still advance it but keep nothing.
                audioSizeTemp = (bufferSize * this.bufferIndex) - cutFirstBytes;

                //Use the buffer to send it again
                if (playbackStatus.isDirectThrough()) {
                    // Every buffer is written to the track, whether or not it is kept.
                    if (playbackTrack != null && playbackTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        playbackTrack.write(buffer, 0, buffer.length);
                    }
                }
                // Check if outputStream is ready to get the buffer
                if (outputStream != null) {
                    // The whole buffer array is appended, followed by a 2 ms pause for each kept
                    // buffer.
                    outputStream.write(buffer);
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e("RRRRecorder", "RRRRecorder ERROR: AudioRecord  Thread.sleep() failed!");
                    }

                }
                // Marks the end of this pass for the comparison in startRecording.
                readEndMillis = SystemClock.uptimeMillis();

                // Round end reached - stop recording on audioSize
                if (outputStream != null) {
                    // Check if recording is running, bytes are received and a stop is requested
                    if (stopRequested && audioSizeTemp >= 44100) {
                        // Stopping needs both a stop request and at least 44100 bytes after
                        // cutFirstBytes. A first round (firstAudioSize 0) ends on the first buffer
                        // meeting that; later rounds keep reading until
                        // roundController.needsOneMoreRound(firstAudioSize, audioSizeTemp) returns
                        // false.
                        Log.i("RRRRecorder", "RRRRecorder : stop Rec !!! at bufferindex " + this.bufferIndex + " buffersize " + bufferSize + " audioSizeTempLong " + audioSizeTemp);

                        // Always record a full first round
                        if (firstAudioSize == 0) {
                            Log.i("RRRRecorder", "RRRRecorder : stop FIRST Rec !!!");
                            recordingDone = true;
                            // For the possible next round
                        } else {
                            // Check if enoughMeasurements have been taken for a round or more
                            if (!roundController.needsOneMoreRound(firstAudioSize, audioSizeTemp)) {
                                Log.i("RRRRecorder", "RRRRecorder : stop Rec Next Round !!!");
                                recordingDone = true;
                            }
                        }
                    }
                }

                // Preventing for memory overflow
                if (outputStream != null && this.bufferIndex % 40 == 0) {
                    // Every 40th buffer while a stream is kept, heap use and elapsed time are
                    // checked. Both only send onRecordTimeOut; the loop itself goes on, and the
                    // notice repeats every 40 buffers until stopRequested becomes true.
                    usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                    double maxMemory = Runtime.getRuntime().maxMemory(); // Returns the maximum amount of memory that the virtual machine will attempt to use, in bytes
                    // Example: a maxMemory of 256 MB gives a limit of about 102.4 MB.
                    double memoryLimit = maxMemory * 0.4;
                    Log.i("RRRRecorder", "RRRRecorder UsedBytesOfMemory: " + usedMemory + " MaxBytesOfMemory: " + memoryLimit);
                    if (usedMemory > memoryLimit && !stopRequested) {
                        this.notifyRecordTimeOut();
                        Log.v("RRRRecorder", "RRRRecorder ++++++++++++++++++++ UsedBytesOfMemory is BIG --> stopRecording +++++++++++++");
                        Log.v("RRRRecorder", "RRRRecorder +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    }
                    // Preventing for maximum recording time ~16sec
                    long recordingTime = (SystemClock.uptimeMillis() - startTime);
                    // Elapsed time counts from startTime, so a take is flagged once it runs past
                    // 16000 ms of uptime.
                    if (recordingTime > 16000 && !stopRequested) {
                        this.notifyRecordTimeOut();
                        Log.v("RRRRecorder", "RRRRecorder ++++++++++++++++++++ Recording time is BIG --> stopRecording +++++++++++++");
                        Log.v("RRRRecorder", "RRRRecorder +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    }
                }
            }
            // Reached only when recordingDone is set; passes the stopCutBytes from the last
            // stopRecording call that had a first-round size of 0.
            this.notifyRecordStopComplete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("RRRRecorder", "RRRRecorder ERROR: AudioRecord recorder.read failed!");
        }
    }


    /**
     * Begins keeping buffers: a new stream is created and the counters are reset, then
     * cutFirstBytes is derived from how far the requested start lies after the start of the
     * current read.
     */
    public void startRecording(long startUptimeMillis, int session) {
        Log.i("RRRRecorder", "RRRRecorder : startRec() time: " + startUptimeMillis);
        this.startTime = startUptimeMillis;
        this.sessionId = session;
        this.outputStream = new ByteArrayOutputStream();
        bufferIndex = 0;
        audioSizeTemp = 0;
        if (readEndMillis > readStartMillis) {
            cutFirstBytes = 0;
            Log.i("RRRRecorder", "RRRRecorder : SPEZIALFALL 1: cutFirstBytes: " + cutFirstBytes);
        }
        // When the start comes after the read began, the gap goes through microsecondsToBytes at
        // the record rate with one channel; a 12 ms gap, for example, is passed as 12000
        // microseconds. When the two are equal, neither branch runs.
        if (this.startTime > readStartMillis){
            cutFirstBytes = audioConfig.microsecondsToBytes((this.startTime - readStartMillis) * 1000L, this.recordRate, 1);
            Log.i("RRRRecorder", "RRRRecorder : NORMALFALL : cutFirstBytes: " + cutFirstBytes);
        }
        else if (this.startTime < readStartMillis){
            // When the requested start lies before the current read, startTime moves to the
            // present uptime, so the gap to readStartMillis is not negative; the time limit and
            // stopCutBytes then count from this new start.
            this.startTime = SystemClock.uptimeMillis();
            cutFirstBytes = audioConfig.microsecondsToBytes((this.startTime - readStartMillis) * 1000L, this.recordRate, 1);
                Log.e("RRRRecorder", "RRRRecorder : SPEZIALFALL 2: cutFirstBytes: " + cutFirstBytes);
        }



        this.notifyStartRecord();
    }


    /**
     * Stores the first round's size and requests a stop that run acts on at its next buffer.
     * stopCutBytes is recomputed from the time between startTime and stopUptimeMillis only when
     * firstSavedAudioSize is 0; otherwise the earlier value is reported again.
     */
    public void stopRecording(int firstSavedAudioSize, long stopUptimeMillis) {
        Log.i("RRRRecorder", "RRRRecorder : stopRecording firstAudioSize(Bytes): " + firstSavedAudioSize);
        this.firstAudioSize = firstSavedAudioSize;
        if (firstSavedAudioSize == 0) {
            long cutTimeMillis = (stopUptimeMillis - this.startTime);
            stopCutBytes = audioConfig.microsecondsToBytes(cutTimeMillis * 1000L, this.recordRate, 1);
            // Forced even to stay on a 16-bit sample boundary, e.g. 88201 becomes 88200.
            if (stopCutBytes % 2 != 0) {
                stopCutBytes--;
            }
        }
        stopRequested = true;
    }

    /**
     * Returns the live stream, which the loop may still be writing to; the size log needs a stream
     * to exist.
     */
    public ByteArrayOutputStream getByteArrayOutputStream() {
        Log.i("RRRRecorder", "RRRRecorder : getByteArrayOutputStream() baos.size(): " + outputStream.size());
        return outputStream;
    }

    /**
     * Dropping the stream stops buffers being kept and also turns off the stop and limit checks in
     * run, so a pending stop is not acted on until startRecording sets a new stream.
     */
    public void clearByteArrayOutputStream() {
        Log.i("RRRRecorder", "RRRRecorder : getByteArrayOutputStream() baos.size(): " + outputStream.size());
        outputStream = null;
    }

    public int getCutFirstBytes() {
        Log.i("RRRRecorder", "RRRRecorder : getCutFirstBytes() " + cutFirstBytes);
        return cutFirstBytes;
    }

    /**
     * Stops, flushes and releases the playback track, then nulls it so the next initDirectThrough
     * builds a new one. The recorder is stopped, given recorderSleepMillis and released; the field
     * still holds the released object, which initAudioRecord replaces.
     */
    public void releaseRecorder() {
        Log.i("RRRRecorder", "RRRRecorder : AudioRecord: release RecorderObject");

        if (playbackTrack != null) {
            playbackTrack.stop();
            playbackTrack.flush();
            playbackTrack.release();
            playbackTrack = null;
        }

        // Check if recorder is present
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                Log.i("RRRRecorder", "RRRRecorder : AudioRecord: try: stop Recorder -->");
                audioRecord.stop();
                Log.i("RRRRecorder", "RRRRecorder : AudioRecord: Recorder was stopped!");
            }
            try {
                Thread.sleep(recorderSleepMillis);
            } catch (Exception ex) {
                Log.e("RRRRecorder", "RRRRecorder ERROR : AudioRecord: Thread.sleep failed!");
                ex.printStackTrace();
            }
            try {
                Log.i("RRRRecorder", "RRRRecorder : AudioRecord: try: release Recorder -->");
                audioRecord.release();
                Log.i("RRRRecorder", "RRRRecorder : AudioRecord: release Recorder  Ok!");
            } catch (Exception ex) {
                Log.e("RRRRecorder", "RRRRecorder ERROR : AudioRecord: audioRecord.release() failed!");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Releases the recorder and track, waits recorderSleepMillis, then interrupts this thread; an
     * interrupt that lands in the 2 ms pause in run is caught and logged there.
     */
    public void destroyAll() {
        Log.i("RRRRecorder", "RRRRecorder : destroyAll()");
        this.releaseRecorder();
        try {
            Thread.sleep(recorderSleepMillis);
        } catch (Exception ex) {
            Log.e("RRRRecorder", "RRRRecorder ERROR : AudioRecord: Thread.sleep failed!");
            ex.printStackTrace();
        }
        try {
            Log.i("RRRRecorder", "RRRRecorder : this interrupt() --> ");
            this.interrupt();
        } catch (Exception ex) {
            Log.e("RRRRecorder", "RRRRecorder ERROR : AudioRecord: release Recorder failed!");
            ex.printStackTrace();
        }
    }


    /**
     * Reads the latest buffer as little-endian 16-bit samples and returns true at the first of the
     * first 100 samples that is not 0, -1 or -2. It needs initAudioRecord to have allocated a
     * buffer of at least 200 bytes.
     */
    public boolean isStillAlive() {
        Log.i("RRRRecorder", "RRRRecorder : isStillAlive() ");

        short sData[] = new short[buffer.length / 2];
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sData);
        int i = 0;
        // Prüfe die ersten 100 Werte, ob einer davon nicht 0, -1 oder -2 ist
        while (i < 100) {
            if (sData[i] != 0 && sData[i] != -1 && sData[i] != -2) {
                Log.i("RRRRecorder", "RRRRecorder testIfRecorderIsStillAlive recorder  shorts= " + sData[i]);
                return true;
        } else i++;
        }
        Log.e("RRRRecorder", "RRRRecorder ERROR: testIfRecorderIsStillAlive recorder is dead   shorts " + sData[i] );
        return false;
    }

    //record
    private void notifyRecordStopComplete() {
        // Notices go to the listener field; when none is set, each one is only logged.
        if (this.listener != null) {
            listener.onRecordStopComplete(stopCutBytes);
        } else {
            Log.e("RRRRecorder", "RRRRecorder notifyOfRecordStopComplete() not activated");
        }
    }
    /**
     * AudioRecorder also implements RecorderListener with empty bodies; these run only if an
     * instance is set as its own listener.
     */
    @Override
    public void onRecordStopComplete(int mCutLastBytes) {}


    /**
     * Must be set before initAudioRecord, or the init result is only logged.
     */
    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    //INIT
    private void notifyInitComplete(boolean mInitRecorderCompleteOk) {
        // Runs on whichever thread called initAudioRecord.
        if (this.listener != null) {
            listener.onInitComplete(mInitRecorderCompleteOk);
        } else {
            Log.e("RRRRecorder", "ERROR notifyInitRecorderCompleteListener not activated yet");
        }
    }

    @Override
    public void onInitComplete(boolean bool) {    }

    //Start
    private void notifyStartRecord() {
        // Runs on the thread that called startRecording, after cutFirstBytes has been set.
        if (this.listener != null) {
            listener.onStartRecord();
        } else {
            Log.e("RRRRecorder", "ERROR notifyStartRecordListener not activated");
        }
    }

    @Override
    public void onStartRecord() {    }

    //TimeOut
    private void notifyRecordTimeOut() {
        // Runs on the recorder thread inside run, possibly several times per take.
        if (this.listener != null) {
            listener.onRecordTimeOut();
        } else {
            Log.e("RRRRecorder", "ERROR notifyOfRecordTimeOut not activated");
        }
    }

    @Override
    public void onRecordTimeOut() {    }
}
