/*
 * Coordinates a fixed set of TrackPlayer objects, one AudioRecorder and several shared objects
 * obtained through getInstance (PlaybackStatus, GlobalClock, CountExecutor, TrackMerger) to
 * record, play, load, save and merge loops. UI entry points such as handleCall, loadTracks and
 * mergeTracks read and change per-track status codes and flags held in PlaybackStatus, then drive
 * the matching player or the recorder. Players, recorder, clock and merger report back through the
 * listener callbacks further down. Those callbacks move the status on, clear the progress-block
 * and busy flags, and forward events to the single PlayerCallbacks listener. A recording runs
 * through startRecording, a second handleCall that stops the recorder, onRecordStopComplete that
 * hands the bytes to the selected track, and onPlayingStarted that saves it on a background
 * thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.fenvatec.release.beta.FullscreenActivity;
import com.fenvatec.release.beta.R;

/**
 * Registers itself as the listener of the clock, settings, every track player, the recorder and
 * the merger, so all asynchronous results come back into this one object.
 */
public class LoopEngine  extends Thread implements ClockListener, MergeListener, TrackPlayerListener, RecorderListener, ProgressListener {


    private final String logTag = "RRR1";

    /**
     * Both times come from the synced time passed to handleCall; recordStartTime is later handed
     * to the track in onRecordStopComplete, so the new loop lines up with the moment recording
     * began.
     */
    long recordStartTime;
    long recordStopTime;

    /**
     * Sized once to FullscreenActivity.trackCount; slots are replaced with fresh players rather
     * than resized, and destroyAll sets every slot to null.
     */
    private TrackPlayer tracks[];

    /**
     * Null until initRecorderOnResume creates it, and set back to null by releaseAudioRecord when
     * its destroyAll call succeeds.
     */
    public  AudioRecorder recorder;

    /**
     * Target of every notify method below; each one checks it for null and only logs when it is
     * unset.
     */
    public PlayerCallbacks listener = null;
    private boolean started = false;
    private CountExecutor countExecutor;

    /**
     * Counts completion callbacks (onNotBusy, onLoadComplete) and is compared with the
     * loading-track count from PlaybackStatus; loadTracks resets it to zero for each track it
     * loads.
     */
    int completedCount;
    /**
     * Set when a count-in starts on a looped track whose status is 2 or 3, and cleared when
     * recording starts or the count-in is cancelled.
     */
    private boolean pendingStart;

    DelayHelper delayHelper;

    private PlaybackStatus trackState;
    private AppSettings settings;
    private UserStatus userStatus;
    private GlobalClock globalClock;
    private TrackMerger mergeHandler;
    private final Handler handler;
    private Toast toast;

    Context context;

    /**
     * Pause length in milliseconds used by destroyMergeHandler after releasing the merger.
     */
    private long mergeSleepMillis = 30;

    /**
     * Zero until setCanvasSize is called; sendTrackStreamArray refuses to start a stream while the
     * width is zero.
     */
    public int canvasWidth;
    public int canvasHeight;

    private int[] streamValues = new int[FullscreenActivity.trackCount];

    /**
     * Remembered by loadTracks so that notifyLoopComplete can tell the listener whether the
     * finished load came from the user.
     */
    private boolean loadWasByUser;

    /**
     * Lazily created single instance; getInstance builds it on first use with the activity's
     * application context.
     */
    private static LoopEngine inst;

    private double speedFactor = 1.0d;


    /**
     * The Handler created here is bound to the Looper of the thread running this constructor, so
     * the first getInstance call must come from a thread that has one; every postDelayed runnable
     * in this class runs on that thread.
     */
    LoopEngine(Context context)
    {
        this.context = context;
        // Process.setThreadPriority without a thread id changes the priority of the calling
        // thread, which is the thread executing this constructor.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);


        delayHelper = DelayHelper.getInstance();
        countExecutor = CountExecutor.getInstance();
        trackState =  PlaybackStatus.getInstance();
        userStatus = UserStatus.getInstance();
        this.globalClock = GlobalClock.getInstance();
        // Clock and settings callbacks are routed here before the tracks exist, so callbacks that
        // touch tracks are only safe once createTracks has run.
        globalClock.setListener(this);
        settings = AppSettings.getInstance();
        settings.setListener(this);

        // Players must exist before the thread starts and before any UI call indexes into tracks.
        createTracks();

        //CREATES Thread LOOP which calls run()
        super.start();
        this.handler = new Handler();

        Log.i(logTag , "RRR1 super.start() OK! ");



    }


    /**
     * Not guarded against concurrent first calls; callers are expected to reach it first from one
     * thread.
     */
    public static LoopEngine getInstance() {

        if(inst == null) {inst = new LoopEngine(FullscreenActivity.appContext);

        }

        return inst;
    }








    /**
     * Fills every slot with a new player for its index and subscribes this engine to its
     * callbacks.
     */
    private void createTracks() {

        tracks = new TrackPlayer[FullscreenActivity.trackCount];

        for (int i = 0; i < FullscreenActivity.trackCount; i++) {
            tracks[i] = new TrackPlayer(i, context);
            tracks[i].setListener(this);

        }
    }




    /**
     * Dispatches a button press on one track. The outer condition picks between toggling an
     * existing track and starting a new recording or count-in. For example, with track 2 at status
     * 3 and direct play mode, the status becomes 2, the progress block is set and playback starts.
     * Statuses not matched by any branch, such as 8, fall through and nothing happens.
     */
    public void handleCall(int tracknr, long synchedTime) {
        Log.i(logTag, "RRR1 handleAufruf() Nr: " + tracknr);
        // True for any status except 0 and 7, and except a looped track at status 2 or 3, which
        // instead goes to the recording branch so a count-in can be armed without stopping it.
        if (trackState.getTrackStatus(tracknr) != 0 && (trackState.getTrackStatus(tracknr) != 7 && !(trackState.isTrackLooped(tracknr) && (trackState.getTrackStatus(tracknr) == 2 || trackState.getTrackStatus(tracknr) == 3)))) {

            if (trackState.getTrackStatus(tracknr) == 1) {

                Log.i(logTag , "RRR1 : --------------------------STOP Recording ");

                // The synced stop time is kept and passed to the recorder so the cut point matches
                // the clock, not the moment this code runs.
                recordStopTime = synchedTime;

                // Blocks further progress actions until a completion callback clears the flag.
                trackState.setProgressBlock(true);

                trackState.setTrackStatus(tracknr,2);

                notifyTrackEvent(tracknr);

                // The recorded bytes are collected later in onRecordStopComplete, which reads the
                // recorder's output stream.
                recorder.stopRecording(trackState.getTrackLengthSamples(1), recordStopTime);

            } else if (trackState.getTrackStatus(tracknr) == 2) {

                Log.i(logTag , "RRR1 : --------------------------STOP Playing ");

                // In direct mode the pause happens at once (status 3); otherwise status 6 marks a
                // pending pause that a second press on the same track cancels through the status-6
                // branch.
                if (userStatus.isPlayModeDirect()) {
                    trackState.setTrackStatus(tracknr,3);
                }
                else
                {
                    trackState.setTrackStatus(tracknr,6);
                }

                notifyTrackEvent(tracknr);
                // The pause request is issued after the status change and UI notification, so
                // listeners already see the new status.
                tracks[tracknr].pausePlayback(2);

            } else if (trackState.getTrackStatus(tracknr) == 3) {

                Log.i(logTag , "RRR1 : --------------------------START Playing ");

                // Direct mode starts at once and sets the progress block; otherwise status 5 marks
                // a pending start that a second press turns back into status 3.
                if (userStatus.isPlayModeDirect()) {

                    trackState.setProgressBlock(true);
                    trackState.setTrackStatus(tracknr,2);

                }
                else
                {
                    trackState.setTrackStatus(tracknr,5);
                }
                notifyTrackEvent(tracknr);
                tracks[tracknr].startPlayback();

            }
            else if (trackState.getTrackStatus(tracknr) == 5) {

                // Second press on a pending start: go back to status 3 and pause the player.
                trackState.setTrackStatus(tracknr,3);
                notifyTrackEvent(tracknr);
                tracks[tracknr].pausePlayback(2);

            }
            else if (trackState.getTrackStatus(tracknr) == 6) {

                // Second press on a pending pause: return to status 2 and cancel the pause inside
                // the player.
                trackState.setTrackStatus(tracknr,2);
                notifyTrackEvent(tracknr);
                tracks[tracknr].cancelPendingPause();

            }

        } else {

            try {
                // Waits 5 ms on the calling thread before checking the busy flag; an interrupt is
                // only logged and execution continues.
                Thread.sleep(5);
            } catch (Exception e) {e.printStackTrace(); Log.e("ERROR", "------------------------------------->Thread.sleep(5) failed with Exception !"); }


            Log.i(logTag , "RRR1 handleAufruf(): XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

            // startRecording sets busy and the playing-started callbacks clear it, so a press
            // during a recording or merge only shows a toast.
            if(!trackState.isBusy()) {

                if (trackState.isSequencerActive()) {

                    // Activity status 13 is set outside this class; it leads straight to recording
                    // and closes the options.
                    if (trackState.getActivityStatus() == 13) {

                        trackState.setOptionsOpen(false);

                        Log.i(logTag , "RRR1 handleAufruf(): ------------------START REC AFTER COUNTIN ");
                        startRecording(tracknr, synchedTime);

                    }
                    else if (trackState.getActivityStatus() == 11 && trackState.getTrackStatus(tracknr) == 7) {

                        countExecutor.stopCounting();
                        trackState.setActivityStatus(12);
                        trackState.setTrackStatus(tracknr, 8);
                        trackState.setOptionsOpen(false);
                        pendingStart = false;
                        notifyTrackEvent(tracknr);
                    }
                    else if (!trackState.isOptionsOpen()){ ///NORMAL STARTCOUNTIN


                        // Starts a count-in: activity 11 together with track status 7 is the state
                        // that the cancel branch above recognises.
                        trackState.setActivityStatus(11);

                        // A looped track that is already playing or paused keeps its status, so
                        // only pendingStart records that a count-in is running for it.
                        if (trackState.isTrackLooped(tracknr) && (trackState.getTrackStatus(tracknr)==2 || trackState.getTrackStatus(tracknr)==3)) {
                            pendingStart = true;
                        }
                        else
                        {
                            trackState.setTrackStatus(tracknr, 7);
                        }

                        trackState.setOptionsOpen(true);
                        // The count-in is anchored to the same synced time the button press
                        // carried.
                        countExecutor.startCountInTime(synchedTime, tracknr);

                        notifyTrackEvent(tracknr);
                    }


                }
                else if (!trackState.isSequencerActive())
                {
                    // Without the sequencer there is no count-in, and recording begins immediately
                    // at the synced time.
                    startRecording(tracknr, synchedTime);
                }

            }
            else
            {

                showResourceToast(R.string.dialog_you_are_recording);
            }
        }
    }

    /**
     * Sets the shared flags in order (progress block, activity 2, status 1, selected track, busy)
     * before asking the recorder to start. onRecordStopComplete later reads the selected track to
     * know where the take goes.
     */
    private void startRecording(int tracknr, long synchedTime) {

        recordStartTime = synchedTime;
        Log.i(logTag , "RRR1 handleAufruf(): -------------------startRec-------------test: "  );
        pendingStart = false;

        try {

            trackState.setProgressBlock(true);
            trackState.setActivityStatus(2);
            trackState.setTrackStatus(tracknr, 1);
            trackState.setSelectedTrack(tracknr);
            trackState.setBusy(true);
            // If recorder is null the resulting NullPointerException also lands in the catch
            // below.
            recorder.startRecording(recordStartTime, tracknr);

            notifyTrackEvent(tracknr);

        } catch (Exception e) {
            // Rolls the track back to status 0 and clears both flags, so the UI is not left
            // blocked and busy after a failed start.
            Log.e("ERROR", "RRR1 AudioRecord startRecording failed!" );
            e.printStackTrace();
            trackState.setTrackStatus(tracknr, 0);
            trackState.setProgressBlock(false);
            trackState.setBusy(false);
            notifyTrackEvent(tracknr);

        }
    }

    /**
     * Loads an audio file into a track slot, first removing whatever the slot held. Index -1 is
     * ignored.
     */
    public void startNewBeat(String filePath, int tracknr) {
        trackState.setProgressBlock(true);

        if (tracknr != -1) {

            // An empty slot (status 0) just gets a fresh player that starts from the file at the
            // current global time.
            if(trackState.getTrackStatus(tracknr) == 0)
            {
                //INITIAL LOAD OF A Beat INTO FREE TRACK


                Log.i(logTag , "RRR1 start New Beat first Time");
                tracks[tracknr] = new TrackPlayer(tracknr, context);
                tracks[tracknr].setListener(this);
                tracks[tracknr].startFromFile(filePath, globalClock.getGlobalTime());
            }
            else {
                Log.i(logTag , "RRR1 start New Beat --> delete Old one first");


                // Replacing the only active track also clears the global tempo, so the new file
                // can define its own length.
                if(trackState.countActiveTracks()==1)
                {
                    resetTempo();

                }

                // The old player is captured before the slot is overwritten below, so the
                // background deletion destroys the old object while the new one takes its place
                // without waiting.
                Runnable myRunnable = new DeleteTrackTask(tracknr, tracks[tracknr]);
                new Thread(myRunnable).start();


                Log.i(logTag , "RRR1 start New Beat --> load new one");

                trackState.setProgressBlock(true);
                tracks[tracknr] = new TrackPlayer(tracknr, context);
                tracks[tracknr].setListener(this);
                tracks[tracknr].startFromFile(filePath, globalClock.getGlobalTime());

            }

            //REGISTER THE NEW TRACK
            trackState.setSelectedTrack(tracknr);


        }
    }



    /**
     * Turns the sequencer and merge mode off and sets the global audio length to zero. loadTracks
     * then takes the length of the first track it loads, since it only sets it while the readable
     * length is zero.
     */
    public void resetTempo() {

        Log.i(logTag , "RRR1  resetTempo() ");

        trackState.setSequencerActive(false);
        trackState.setMergeMode(false);

        trackState.setGlobalAudioLength(0, 0, false);

    }

    /**
     * Asks the track's sequencer to go to step 0; stopTrack passes -1 instead. Index -1 and empty
     * slots are ignored.
     */
    public void playTrack(int tracknr) {

        Log.i(logTag, "RRR1 sequenzerPlayTrack() ");

        if (tracknr != -1) {
            if (tracks[tracknr] != null) {

                tracks[tracknr].setSequencerNow(0);
            }
        }
    }

    public void stopTrack(int tracknr) {

        Log.i(logTag , "RRR1 sequenzerStopTrack() ");

        if (tracknr != -1) {
            if (tracks[tracknr] != null) {
                tracks[tracknr].setSequencerNow(-1);
            }
        }
    }

    /**
     * Unlike startNewBeat, the old player is destroyed synchronously on the calling thread before
     * the slot is reset to status 0 with a fresh player, and only then are the progress-block and
     * busy flags cleared.
     */
    public void resetTrack(int tracknr) {

        Log.i(logTag, "RRR1 deleteLoopInitNew" + tracknr);

        if (tracknr != -1) {

            deleteLoop(tracknr, tracks[tracknr]);

            trackState.setTrackStatus(tracknr, 0);

            tracks[tracknr] = new TrackPlayer(tracknr, context);
            tracks[tracknr].setListener(this);
            trackState.setProgressBlock(false);

            trackState.setBusy(false);

            Log.i(logTag , "RRR1 :  AudioRecord delete Track Executor finished " );

            notifyTrackDeleted(tracknr);

        }
    }

    /**
     * Holds the player to delete as its own field, so the slot in tracks can be reused while this
     * task runs on another thread.
     */
    class DeleteTrackTask implements Runnable {

        int tracknr;
        TrackPlayer track;

        DeleteTrackTask(int tracknr, TrackPlayer track){
            this.tracknr = tracknr;
            this.track = track;
        }

        @Override
        public void run()
        {
            deleteLoop(tracknr, track);
            notifyTrackDeleted(tracknr);
        }

    }
    /**
     * Destroys the given player with selfDestruct(true); any exception is logged and swallowed, so
     * callers always go on to notify the deletion.
     */
    private void deleteLoop(int tracknr, TrackPlayer track) {

        Log.i(logTag , "RRR1 deleteLoop(" + tracknr + ")");

        if (tracknr != -1) {

            if(track != null) {

                try {

                    track.selfDestruct(true);

                } catch (Exception e) {

                    Log.e("ERROR", "RRR1 ERROR trying to build new track");
                }
            }


        }

    }


    /**
     * Saves every slot with its timing from PlaybackStatus. A failed save is only logged, and the
     * loop goes on to the remaining tracks. Every slot must hold a player, which is not the case
     * after destroyAll. The progress block is cleared at the end whether or not the saves
     * succeeded.
     */
    public void saveTracks(boolean byUser)
    {

        Log.i(logTag, "RRR1 saveTracks() was called by User " + byUser);

        for (int i = 0; i < FullscreenActivity.trackCount; i++) {


            if (!tracks[i].saveTrack(trackState.getTrackTiming(i), byUser)) {

                Log.i("RRRHandler", "RRR1 saveTrack(" + i + ") == false");

            }



        }

        // Only user-triggered saves show a confirmation toast; automatic saves stay silent.
        if(byUser) {
            showToast("Project saved!");
        }
        trackState.setProgressBlock(false);

    }

    /**
     * Called on a background thread from the playing-started callbacks; an index of -1 skips both
     * the save and clearing the progress block.
     */
    private void saveSingleTrack(int number) {

        if (number != -1) {


            if (!tracks[number].saveTrack(trackState.getTrackTiming(number), false)) {

                Log.i("RRRHandler", "RRR1 saveSingleTrack(" + number + ") == false");

            }

            trackState.setProgressBlock(false);
        }
    }

    /**
     * Waits 300 ms on the handler's thread, then moves the refresh to a new worker thread so
     * reading saved data does not run on the handler's Looper.
     */
    public void updateTracks() {

        int milliSec = 300;

        Runnable runnable2 = new Runnable() {
            @Override
            public void run() {

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        trackState.setProgressBlock(false);

                        for (int i = 0; i < FullscreenActivity.trackCount; i++) {

                            if (!tracks[i].refreshSavedData(trackState.getTrackTiming(i))) {
                                Log.i("RRRHandler", "RRR1 saveTrack(" + i + ") == null");

                            }
                        }
                        trackState.setProgressBlock(false);
                    }
                };

                new Thread(myRunnable).start();

            }
        };

        handler.postDelayed(runnable2, milliSec);


    }

    /**
     * A user load destroys and rebuilds every slot; an automatic load only creates players for
     * empty slots. Each player's loadTrack returns a timing, or -1 when nothing was loaded. Loaded
     * tracks get status 3 and raise the loading count that the completion callbacks compare
     * against. If any track ended up non-idle, the global clock starts with the longest length and
     * every loaded track's scheduler is started.
     */
    public void loadTracks(boolean loadWasCalledByUser) {

        Log.i(logTag, "RRR1 loadTracks() loadWasCalledByUser " + loadWasCalledByUser);


        this.loadWasByUser = loadWasCalledByUser;
        trackState.setLoadingTrackCount(0);


        for (int i = 0; i < FullscreenActivity.trackCount; i++) {


            if (loadWasCalledByUser) {

                if(tracks[i] != null) {

                    tracks[i].selfDestruct(false);
                    // The listener hears about each removed track before the slot is rebuilt and
                    // its status reset to 0.
                    notifyTrackDeleted(i);

                }

                Log.i("RRRhandler", "RRR1 Track " + i + " init new! ");

                trackState.setTrackStatus(i, 0);

                tracks [i] = new TrackPlayer(i, context);
                tracks[i].setListener(this);


            } else {

                if (tracks[i] == null) {
                    Log.i("RRRhandler", "RRR1 Track " + i + " init new! ");

                    trackState.setTrackStatus(i, 0);

                    tracks[i] = new TrackPlayer(i, context);
                    tracks[i].setListener(this);

                }

            }


            long trackTiming = tracks[i].loadTrack(loadWasCalledByUser);
            Log.i(logTag, "RRR1 loadTracks() trackTiming of " + i + " " + trackTiming);

            if (trackTiming != -1) {

                trackState.setTrackTiming(i, trackTiming);
                trackState.setTrackLength(i, tracks[i].getMicroseconds());
                trackState.setTrackStatus(i, 3);
                trackState.setLoadingTrackCount(trackState.getLoadingTrackCount() + 1);
                // Reset for each loaded track so the completion callbacks count only from this
                // load.
                completedCount = 0;

                // Only the first loaded track sets the global audio length, while the readable
                // length is still zero.
                if(trackState.getReadableAudioLength()==0) {

                    trackState.setGlobalAudioLength(tracks[i].getMicroseconds(), SystemClock.uptimeMillis(), true);

                }

                Log.i("RRRhandler", "RRR1 new Looptiming of " + i + " in Relation to Other Loops: " + trackState.getTrackTiming(i));

            }
        }

        if(!trackState.isAllTracksIdle()) {


            long length = 0;
            int master = -1;

            //GET LONGEST TRACK

            for (int i = 0; i < FullscreenActivity.trackCount; i++) {

                // Picks the track with the largest length times sequencer-button count, skipping
                // status 0. For example, track 0 at 2000 ms with 4 buttons gives 8,000,000 and
                // beats track 1 at 3000 ms with 2 buttons (6,000,000). Because the comparison is
                // strict, ties keep the lower index.
                if ((((getTrackLength(i) * 1000) * trackState.getTrackSequencerButtonCount(i)) > length) && (trackState.getTrackStatus(i) != 0)) {

                    Log.i(logTag, "RRR1 loadTracks() getLength(i) of " + i + " " + (getTrackLength(i) * 1000));

                    length = ((getTrackLength(i) * 1000) * trackState.getTrackSequencerButtonCount(i));
                    master = i;
                }
            }


            Log.i(logTag, "RRR1 loadTracks() startGlobalClock **********************************************" + "master: " + master);

            // The clock is started with the product from the loop above and the current uptime, so
            // every scheduler started next shares this reference.
            globalClock.startGlobalClock(length, SystemClock.uptimeMillis());

            // A leftover count-in is stopped before the loaded tracks are scheduled.
            countExecutor.stopCounting();
            startWithoutPlaying();

        }



    }

    /**
     * One timestamp is taken before the loop and given to every non-idle track, so all schedulers
     * start from exactly the same reference.
     */
    private void startWithoutPlaying() {
        Log.i(logTag, "RRR1 startWithoutPlaying() is called ");

        long globSynchTime = SystemClock.uptimeMillis();

        for (int i = 0; i < FullscreenActivity.trackCount; i++) {

            if(trackState.getTrackStatus(i)!=0) {

                tracks[i].startSchedulerAfterLoad(globSynchTime);
            }
        }

        notifyPlaybackFinished();



    }

    /**
     * Touches only tracks at status 2: they resume when toPause is false, or are set to 3 when it
     * is true. The player is not paused in that case, only the status changes. Afterwards every
     * button and the tempo indicator are refreshed.
     */
    public void startByStatus(boolean toPause)
    {
        Log.i(logTag , "RRR1 startByStatus() is called ");

        for (int i = 0; i < FullscreenActivity.trackCount; i++) {

            if(trackState.getTrackStatus(i)!=0) {

                if(!toPause && trackState.getTrackStatus(i)==2) {

                    tracks[i].startPlayback();
                }
                else if(toPause && trackState.getTrackStatus(i)==2) {

                    trackState.setTrackStatus(i, 3);
                }
            }
        }
        notifyPlaybackFinished();
        notifyTempoSet(3);

    }

    /**
     * Stops the recorder at the current uptime instead of a synced time; nr is only logged.
     */
    public void stopRecordingEmergencyCall(int nr)
    {
        Log.i(logTag , "RRR1 stopRecordingEmergencyCall() is called " + nr );

        recorder.stopRecording(trackState.getTrackLengthSamples(1), SystemClock.uptimeMillis());
    }


    /**
     * Stops a running recording through the recorder. Tracks at status 2 are set to 3, but only
     * players that have an audio track are paused and reported to the listener.
     */
    public void stopAllPlaying()
    {
        Log.i(logTag, "RRR1 stopAllPlaying() is called ");

        for (int i = 0; i < FullscreenActivity.trackCount; i++) {


            if(trackState.getTrackStatus(i)==1) {

                this.stopRecordingEmergencyCall(i);
            }
            else if (trackState.getTrackStatus(i)==2) {

                trackState.setTrackStatus(i, 3);


                if(tracks[i].hasAudioTrack())
                {

                    tracks[i].pausePlayback(2);
                    notifyTrackEvent(i);
                }

            }
        }
    }

    /**
     * Index -1 and empty slots are ignored; otherwise the volume is stored in PlaybackStatus and
     * applied to the player.
     */
    public void setVolume(int vol, float volume)
    {
        if(vol != -1) {
            if (tracks[vol] != null) {

                trackState.setTrackVolume(vol, volume);
                tracks[vol].setVolume(volume);
            }
        }
    }

    /**
     * Returns -1 for an empty slot and 0 for index -1; otherwise it returns the player's current
     * volume.
     */
    public float getVolume(int nr)
    {
        if(nr!=-1 )
        {
            if(tracks[nr] == null )
            {
                return -1f; // Wert -1
            }
            else {
                return tracks[nr].getVolume();
            }
        }
        else
        {
            return 0f; // Wert 0
        }
    }


    /**
     * Like the other sound edits below, a change on a muted track unmutes it and tells the
     * listener so its undo state can refresh.
     */
    public void setPlayRate(int vol, int rate)
    {
        if(vol != -1) {
            if (tracks[vol] != null) {

                Log.i(logTag, "RRR1 LLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL setPlayRate() " + rate);

                if(!tracks[vol].setPlayRate(rate))
                {

                }

                if (trackState.isTrackMuted(vol)) {

                    trackState.setTrackMuted(vol, false);
                    notifyUndoStatus(vol);
                }

            }
        }
    }

    public void setAreaSecond(int vol, int second)
    {
        if(vol != -1) {
            if (tracks[vol] != null) {

                // The delay tracker for area changes is reset before the player changes its area.
                delayHelper.resetDelay("AreaChange", 0 );

                Log.i(logTag, "RRR1 AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA setAbsAreaSecond() ");

                tracks[vol].changeAreaBounce(second);

                if (trackState.isTrackMuted(vol)) {

                    trackState.setTrackMuted(vol, false);
                    notifyUndoStatus(vol);
                }

            }
        }
    }


    /**
     * Refused while the progress block is set, so a loop is not saved while a load, record or save
     * is still running; the refusal is only logged.
     */
    public void saveSingleLoop(int toVol, boolean setLoop)
    {

        if(toVol != -1)
        {

            Log.i(logTag, "RRR1 saveSingleLoop()");

            if (!trackState.isProgressBlock()) {
                tracks[toVol].saveSingleLoop(setLoop);
            } else {
                Log.e(logTag, "RRR1 getProgressBlock() == true");
            }
        }
    }

    /**
     * Same guard as saveSingleLoop, but a refusal is silent.
     */
    public void sendSingleLoop(int toVol)
    {

        if(toVol != -1)
        {

            Log.i(logTag, "RRR1 sendSingleLoop()");

            if (!trackState.isProgressBlock()) {
                tracks[toVol].sendSingleLoop();
            }
        }
    }



    /**
     * Marks the engine busy and both tracks as merging, then asks each player in turn to merge.
     * Between the two calls it requests garbage collection and sleeps 200 ms on the calling
     * thread. The busy flag and merge marks are cleared in notifyOfMergeComplete.
     */
    public void mergeTracks(int nr1, int nr2){


        Log.i(logTag, "RRR1 mergeTracks()  " + nr1 + " and " + nr2);

        mergeHandler = TrackMerger.getInstance();
        mergeHandler.setListener(this);
        trackState.setBusy(true);
        trackState.setTrackMergeProgress(nr1, true);
        trackState.setTrackMergeProgress(nr2, true);

        tracks[nr1].mergeTracks();

        try {

            Log.i(logTag, "RRR1 mergeTracks() System.gc() ");
            System.gc();
            Thread.sleep(200);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "RRR1 mergeTracks() ------------------------------------->Thread.sleep(200) failed with Exception !");
        }

        tracks[nr2].mergeTracks();
        Log.i(logTag, "RRR1 mergeTracks() has been called asynchroniusly");

    }


    /**
     * Returns true only when a non-zero shift was handed to the player. Index -1, an empty slot or
     * a zero shift clear the progress block and return false, because nothing else would clear it.
     */
    public boolean moveTrackPosition(int track, int relativeChangeMillis)
    {
        boolean activated = false;


        Log.i(logTag, "RRR1 *************************************************************** ");
        Log.i(logTag, "RRR1 moveTrackPosition() nrr: " + track + " relativeChangeMillis: " + relativeChangeMillis);


        if(track == -1 || tracks[track] == null )
        {
            trackState.setProgressBlock(false);
            return activated;
        }
        else if(track != -1 && relativeChangeMillis != 0)
        {


            tracks[track].moveOriginalPosition(relativeChangeMillis);
            return true;


        }
        else
        {
            trackState.setProgressBlock(false);

            return activated;
        }
    }

    /**
     * Splits the signed shift into a rounded magnitude and a direction. For example, -12.6 becomes
     * (13, -1) and 4.4 becomes (4, 1). The zero test is on the float, so 0.3 still calls
     * setPosition with (0, 1).
     */
    public boolean moveTrackPositionMillis(int track, float relativeChangeMillis)
    {
        boolean activated = true;

        Log.i(logTag, "RRR1 moveTrackPosition() nrr: " + track + " relativeChangeMillis: " + relativeChangeMillis);

        long laengeMicroInMilli =0;
        int direction = -1;

        if(track == -1 || tracks[track] == null )
        {
            trackState.setProgressBlock(false);
            return activated = false;
        }
        else if(track != -1 && relativeChangeMillis != 0f)
        {
            if(relativeChangeMillis<0f)
            {
                laengeMicroInMilli = Math.round(Math.abs(relativeChangeMillis));
                direction = -1;
            }
            else {

                laengeMicroInMilli = Math.round(relativeChangeMillis);
                direction = 1;
            }

            tracks[track].setPosition(laengeMicroInMilli, direction);

        }
        else
        {
            trackState.setProgressBlock(false);

            return activated = false;
        }

        return activated;
    }

    /**
     * Returns -1 for an empty slot; the index must be a valid array index, since -1 is not guarded
     * here or in the area getters.
     */
    public int getLoopLeft(int vol)
    {
        if(tracks[vol] != null )
        {
            return tracks[vol].getLoopLeft();

        }
        else
        {
            return -1;
        }
    }

    public int getLoopRight(int vol)
    {
        if(tracks[vol] != null )
        {
            return tracks[vol].getLoopRight();

        }
        else
        {
            return -1;
        }
    }

    public int getAreaLeft(int nr)
    {
        if(tracks[nr] != null )
        {
            return tracks[nr].getAreaLeft();

        }
        else
        {
            return -1;
        }
    }
    public int getAreaRight(int nr)
    {
        if(tracks[nr] != null )
        {
            return tracks[nr].getAreaRight();

        }
        else
        {
            return -1;
        }
    }

    /**
     * Reports only whether the slot holds a player, not whether that player has audio.
     */
    public boolean hasTrack(int nr)
    {


        if(tracks[nr] != null )
        {

            return true;

        }
        else
        {

            return false;
        }
    }

    /**
     * This and the following effect getters return -1 while anything is playing; otherwise they
     * read the player, which must not be null.
     */
    public int getBounceFactor(int nr)
    {

        if(!trackState.isPlaying() ) {

            return tracks[nr].getBounceFactor();
        }
        else
        {
            return -1;
        }
    }

    public int getHighPass(int nr)
    {

        if(!trackState.isPlaying() ) {

            return tracks[nr].getHighPass();
        }
        else
        {
            return -1;
        }
    }

    public void setHighPass(int nr, int value) {

        // An empty slot is ignored; otherwise the player gets the value and a muted track is
        // unmuted as in setPlayRate.
        if (tracks[nr] != null) {
            Log.i(logTag, "RRR1 LLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL highPass() " + value);

            tracks[nr].setHighPass(value);

            if (trackState.isTrackMuted(nr)) {

                trackState.setTrackMuted(nr, false);
                notifyUndoStatus(nr);
            }

        }

    }


    public int getLowPass(int nr)
    {

        if(!trackState.isPlaying() ) {

            return tracks[nr].getLowPass();
        }
        else
        {
            return -1;
        }
    }

    public void setLowPass(int nr, int value) {

        if (tracks[nr] != null) {

            Log.i(logTag, "RRR1 LLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL lowPass() " + value);


            tracks[nr].setLowPass(value);

            if (trackState.isTrackMuted(nr)) {

                trackState.setTrackMuted(nr, false);
                notifyUndoStatus(nr);
            }


        }
    }


    public float getGain(int nr)
    {

        if(!trackState.isPlaying() ) {

            return tracks[nr].getGain();

        }

        else
        {
            return -1f;
        }
    }


    public void setGain(int nr, float gain) {

        if (tracks[nr] != null) {

            Log.i(logTag, "RRR1 LLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL gain() " + gain);


            tracks[nr].setGain(gain);


            if (trackState.isTrackMuted(nr)) {

                trackState.setTrackMuted(nr, false);
                notifyUndoStatus(nr);
            }
        }
    }


    public double getPitch(int nr)
    {

        if(!trackState.isPlaying() ) {

            return tracks[nr].getRatio();

        }

        else
        {
            return -1d;
        }
    }

    public int getPlaybackRate(int nr)
    {
        if(!trackState.isPlaying() ) {

            return tracks[nr].getPlaybackRate();
        }
        else
        {
            return -1;
        }


    }


    /**
     * Returns the player's length in milliseconds, or -1 for an empty slot; loadTracks multiplies
     * this value by 1000.
     */
    public long getTrackLength(int nr) {

        if (tracks[nr] != null) {

            return tracks[nr].getMilliseconds();

        }
            return -1;

        }

    public int getBounceLength(int num)
    {

        if(!trackState.isPlaying() ) {

            return tracks[num].getBounceLength();
        }
        else
        {
            return -1;
        }


    }



    /**
     * Destroys and clears every slot, then releases the recorder, pending handler posts, the count
     * executor, the shared state and both database helpers. All of this sits in one try, so an
     * exception skips the remaining steps. The interrupt has its own try so it still runs. The
     * singleton instance itself stays in place with empty slots.
     */
    public void destroyAll() {



        Log.i(logTag, "RRR1 RRRhandler: destroyAll() is called");


        try {

            for (int i = 0; i < FullscreenActivity.trackCount; i++) {

                tracks[i].selfDestruct(false);

                tracks[i] = null;

            }

            releaseAudioRecord();
            handler.removeCallbacksAndMessages(null);
            countExecutor.release();
            trackState.initialize();
            mergeHandler = null;
            LoopDatabaseHelper.getInstance().release();
            LoopDatabase.getInstance().releaseResources();


        } catch (Exception e) {
            Log.e("ERROR", "RRR1 destroyAll() release Recorder failed!");
            e.printStackTrace();

        }


        try {
            this.interrupt();
        } catch (Exception e) {
            Log.e("ERROR", "RRR1 destroyAll() this.interrupt() failed!");
            e.printStackTrace();

        }

    }


    /**
     * False when no recorder exists, otherwise the recorder's own liveness check.
     */
    public boolean isRecorderAlive()
    {
        Log.i(logTag, "RRR1 testRecorderIsAlive() ");

        if (recorder != null) {
            return recorder.isStillAlive();

        } else {

            return false;
        }

    }


    /**
     * If the recorder's destroyAll throws, the assignment to null is skipped and the old recorder
     * stays in the field; the error is only logged.
     */
    public void releaseAudioRecord() {

        Log.i(logTag, "RRR1 releaseAudioRecord() ");
        try {

            if (recorder != null) {

                recorder.destroyAll();
            }
            recorder = null;
        } catch (Exception e) {

            Log.e(logTag, "RRR1 ERROR releaseAudioRecord() ERROR");
        }
        Log.i(logTag, "RRR1 releaseAudioRecord() END ");

    }

    /**
     * Replaces any existing recorder with a new one, registering this engine before
     * initAudioRecord so callbacks raised during initialisation can reach it. The 100 ms sleep
     * runs on the calling thread between creation and init.
     */
    public void initRecorderOnResume() {

        Log.i(logTag, "RRR1 initRecorderOnResume() ");

            releaseAudioRecord();
            recorder = new AudioRecorder(context);
            recorder.setListener(this);
            try {
                Thread.sleep(100);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "RRR1 Thread.sleep() failed");
            }
            recorder.initAudioRecord();
            recorder.start();

            Log.i(logTag, "RRR1 initRecorderOnResume() END ");

    }

    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        Log.i(logTag, "RRR1 setCanvas()" + canvasWidth + " " + canvasHeight );

       this.canvasWidth = canvasWidth;
       this.canvasHeight = canvasHeight;

    }

    /**
     * Needs setCanvasSize to have been called first; with a zero width the request is logged and
     * dropped, and the slot at nr must hold a player.
     */
    public void sendTrackStreamArray(int nr) {
        Log.i(logTag, "RRR1 setTrackStreamArrayValue Nr: " + nr + " widthOfBitmap: "  + canvasWidth );

        if(canvasWidth!=0) {

            tracks[nr].startTrackStream(canvasWidth, canvasHeight);
       }
        else
        {
            Log.e(logTag, "RRR1 setTrackStreamArrayValue ERROR canvasWidth is not ready! " + canvasWidth );
        }


    }


    /**
     * Counts completions. When the count reaches the loading-track count, for example the third
     * callback after loading three tracks, the block is cleared and both counters reset. With no
     * load pending (loading count 0), each callback clears the block. Any other count leaves the
     * block set.
     */
    @Override
    public void onNotBusy(int nr) {


        completedCount++;
        if(trackState.getLoadingTrackCount() == completedCount)
        {

            //COMPLETED AFTER LOAD TRACKS
            trackState.setProgressBlock(false);
            trackState.setLoadingTrackCount(0);
            completedCount = 0;

        }
        else if (trackState.getLoadingTrackCount() == 0)
        {
            //COMPLETED NORMAL LOOPING
            trackState.setProgressBlock(false);
            completedCount = 0;

        }
    }


    /**
     * On failure a retry is posted 300 ms later on the handler's thread and then moved to a worker
     * thread. The progress block is cleared right away whether or not initialisation succeeded.
     */
    @Override
    public void onInitComplete(boolean success) {




        if(!success)
        {

            // retry the recorder initialisation after a short delay
            Runnable runnable2 = new Runnable() {
                @Override
                public void run() {

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {

                            Log.i(logTag , "RRR1 SomethingWasWrong --> retryInitRecorder: restart RECORDER ");
                            Log.i(logTag , "RRR1 **************************************************1 ");

                            try {

                                ErrorReporter.report(" Init Audio Recorder could not Complete");

                                // Busy is held during the re-init so handleCall shows a toast
                                // instead of recording; the finally block clears it even when the
                                // retry throws.
                                trackState.setBusy(true);

                                releaseAudioRecord();

                                Log.i(logTag , "RRR1 **************************************************2 ");

                                initRecorderOnResume();

                                Log.i(logTag , "RRR1 **************************************************3 ");

                                trackState.setBusy(false);

                            } catch (Exception e) {

                                Log.e("ERROR", "RRR1 ERROR trying to --> restart RECORDER");
                                return;

                            }
                            finally {
                                trackState.setBusy(false);
                            }



                        }
                    };

                    new Thread(myRunnable).start();
                }
            };

            handler.postDelayed(runnable2, 300);
        }


        Log.i(logTag , "RRR1 : notifyOfInitRecorderComplete() OK! ");
        trackState.setProgressBlock(false);


    }

    @Override
    public void onStartRecord() {
        Log.i(logTag , "RRR1 : notifyOfRecordStartComplete() OK! ");
        trackState.setProgressBlock(false);
    }


    /**
     * Uses the track chosen in startRecording. Unless the tempo is restricted, the player receives
     * the start time, the recorded bytes, the sample rate and the number of leading bytes to cut.
     * The recorder buffer is then cleared so the next take starts empty. With a restricted tempo
     * nothing happens here.
     */
    @Override
    public void onRecordStopComplete(int sampleRate) {

        int toTrack = trackState.getSelectedTrack();

        if(!trackState.isTempoRestricted()) {

            Log.i(logTag, "RRR1 notifyOfRecordStopComplete() normal Recording " + toTrack);

            tracks[toTrack].startFromStream(recordStartTime, recorder.getByteArrayOutputStream(), sampleRate, recorder.getCutFirstBytes());
            recorder.clearByteArrayOutputStream();
        }


    }

    /**
     * Runs after a recorded take starts playing. It saves the selected track on a new thread,
     * clears the block and busy flags, and moves activity to 3 unless it is 6. A take made under
     * restricted tempo is muted and the restriction is lifted. The recorder runs again only when
     * no loop is active and nothing is playing; otherwise the loop-active flag is cleared.
     */
    @Override
    public void onPlayingStarted(int nrr, boolean newTempo, long microseconds, long globSynchTime) {


        Log.i(logTag, "RRR1 notifyOfPlayingStartedCompleteAfterRecording() nrr " + nrr );

        if(newTempo) {
            notifyTempoSet(1);
        }
        else {
            if(!trackState.isTempoRestricted()) {

            }
        }


        new Thread(new Runnable() {

            @Override
            public void run() {

                saveSingleTrack(trackState.getSelectedTrack());
            }
        }).start();

        trackState.setProgressBlock(false);
        trackState.setBusy(false);

        notifyTrackRecorded(nrr, false);

        if(trackState.getActivityStatus()!=6)
        {

            trackState.setActivityStatus(3);

        }

        if(trackState.isTempoRestricted()) {

            trackState.setTempoRestricted(false);
            trackState.setTrackMuted(nrr, true);
            notifyUndoStatus(nrr);

        }

        if(!trackState.isLoopActive() && !trackState.isPlaying()) {


            Log.i(logTag , "RRR1 recorder loop again");

            if(recorder != null) {
                recorder.run();
            }
        }
        else
        {
            trackState.setLoopActive(false);
        }

    }



    /**
     * Counterpart for tracks started from a file. Unlike onPlayingStarted it sets the track to
     * status 2 itself and reports restoreAudioSession as true.
     */
    @Override
    public void onPlayingStartedAfterReading(int nrr, boolean newTempo, long microseconds, long globSynchTime) {

        Log.i(logTag, "RRR1 notifyOfPlayingStartedCompleteAfterReading() nrr: " + nrr );

        Log.i(logTag, "RRR1 notifyOfPlayingStartedCompleteAfterReading() microSec: " + microseconds);

        if(newTempo) {
            notifyTempoSet(1);
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                saveSingleTrack(trackState.getSelectedTrack());
            }
        }).start();

        if(trackState.getActivityStatus()!=6)
        {

            trackState.setActivityStatus(3);

        }

        trackState.setTrackStatus(nrr,2);

        trackState.setProgressBlock(false);
        trackState.setBusy(false);

        notifyTrackRecorded(nrr, true);

            notifyTrackEvent(nrr);




    }

        public void onSelectionChanged ( int toggleID, boolean isChecked){

        }


        /**
         * ------------------------- TRIGGER / NOTIFY BELOW --------------------------------
         */

        private void notifyTrackRecorded(int nrr, boolean restoreAudioSession) {
            // Every notify method follows this pattern: forward to the listener when one is set,
            // otherwise log and drop the event.
            if (listener != null) {
                listener.notifyOfTrackRecorded(nrr, restoreAudioSession);

            } else {
                Log.e("RRR1", "RRR1 notifyOfTrackRecorded() not activated");
            }
        }
        @Override
        public void onProgress ( int percent){
            // Progress percentages go to the listener through the same method as tempo values.
            notifyTempoSet(percent);
        }

        private void notifyTempoSet ( final int newTempo){
            if (listener != null) {
                listener.notifyOfTempoIsSet(newTempo);

            } else {
                Log.e("RRR1", "RRR1 notifyOfTempoIsSet() not activated");
            }
        }

        @Override
        public void onLoopPointChanged ( boolean isLoopActive,int vol, int left, int right, int x, int low,
                                        int high, int progress){
            // Arguments are passed on by position in the same order, whatever names the helper's
            // parameters use.
            notifyLoopPointChange(isLoopActive, vol, left, right, x, low, high, progress);
        }

        private void notifyLoopPointChange ( boolean isLoopActive,final int vol, int left, int x, int sec, int high,
                                             int low, int progress){
            if (listener != null) {
                listener.notifyOfLoopPointChange(isLoopActive, vol, left, x, sec, high, low, progress);

            } else {
                Log.e("RRR1", "RRR1 notifyOfLoopPointChange() not activated");
            }
        }

       private void notifyPlayingAgain(final int nrr) {
            if (listener != null) {

                listener.notifyOfPlayingAgainComplete(nrr);

            } else {
                Log.e("RRR1", "RRR1 " + nrr + " notifyOfPlayingAgainComplete() not activated");
            }
        }

        @Override
        public void onPlayingAgainComplete ( int tracknr){
            notifyPlayingAgain(tracknr);
        }

        private void notifyTrackEvent(int tracknr) {

            if (listener != null) {

                // Tells the listener to redraw one track's button after a status change.
                listener.notifyOfButtonChange(tracknr);

            } else {
                Log.e("ERROR", "RRR1 listener not activated");
            }

        }


        @Override
        public void onSequencerStep(int trackID) {
            notifyTrackEvent(trackID);
        }



        @Override
        public void onLoadComplete(int progress) {

            // Shares completedCount with onNotBusy. The listener hears once the count equals the
            // loading-track count; unlike onNotBusy, this callback does not reset the counter.
            completedCount++;

            if (trackState.getLoadingTrackCount() == completedCount) {

                //COMPLETED LOOP AND PLAY / PAUSE CHANGE and TEMPO CHANGE
                trackState.setProgressBlock(false);
                notifyLoopComplete();

            }
        }

        private void notifyLoopComplete(){

            if (listener != null) {

                // Tells the listener whether the finished load came from the user, as stored by
                // loadTracks.
                listener.notifyOfTracksLoaded(loadWasByUser);


            } else {
                Log.e("ERROR", "RRR1 listener not activated");
            }


        }


        public void onEnabledChanged(boolean enabled) {

        }


        private void notifyPlaybackFinished() {
            if (listener != null) {


                // Asks the listener to refresh every button at once, used after bulk status
                // changes.
                listener.notifyOfAllButtonChange();

            } else {
                Log.e("ERROR", "RRR1 listener not activated");
            }



        }


        public void onStart() {

        }


        private void notifyTrackDeleted ( final int tracknr){

            if (listener != null) {

                listener.notifyOfTrackDeleted(tracknr);

            } else {
                Log.e("RRR1", "RRR1 notifyOfTrackDeleted() not activated");
            }



        }

        public void onTimeChanged ( int trackID){

        }

        @Override
        public void onTrackStreamValue ( int percent){

            notifyStreamValue(percent);
        }


        private void notifyStreamValue( int percent) {
            if (listener != null) {


                listener.notifyOfTrackStreamArrayValue(percent);

            } else {
                Log.e("RRR1", "RRR1 notifyOfTrackStreamArrayValue() not activated");
            }
        }

        /**
         * Accepts the activity type, which must be a PlayerCallbacks for the assignment to
         * compile.
         */
        public void setListener(FullscreenActivity listener) {

            this.listener = listener;
        }


        @Override
        public void onRecordTimeOut() {
            notifyRecordTimeout();
        }

        private void notifyRecordTimeout() {

            if (listener != null) {

                listener.notifyOfRecordTimeOut();

            } else {
                Log.e("RRR1", "RRR1 ERROR notifyOfRecordTimeOut not activated");
            }

        }

        public void notifySequenzerLed(int status, boolean isActive, boolean isHold, int arrayIndex) {
            if (listener != null) {

                listener.notifyOfSequenzerLED(status, isActive, isHold, arrayIndex);

            } else {
                Log.e("RRR1", "RRR1 notifyOfSequenzerLED() not activated");
            }
        }

        @Override
        public void onSequencerLed ( int i, boolean active, boolean loop, int sequ){

            notifySequenzerLed(i, active, loop, sequ);
        }

        private void notifyUndoStatus(int i) {
            if (listener != null) {

                listener.notifyOfUndoStatusChanged(i);

            } else {
                Log.e("RRR1", "RRR1 notifyOfUndoStatusChanged() not activated");
            }

        }
        public void onIndexChanged ( int index){

        }

        public void showToast(String messageString) {

            try {
                // throws while no toast has been created yet
                toast.getView().isShown();
                // Reuses the one Toast, updating its text and centring it; a newly created toast
                // keeps its default position.
                toast.setText(messageString);
                toast.setGravity(Gravity.CENTER, 0, 0);
            } catch (Exception e) {

                toast = Toast.makeText(context, messageString, Toast.LENGTH_SHORT);
            }

            toast.show();
        }

        public void showResourceToast(int messageID) {

            try {
                // throws while no toast has been created yet
                toast.getView().isShown();
                // Same reuse as showToast, but the text comes from a string resource id.
                toast.setText(messageID);
                toast.setGravity(Gravity.CENTER, 0, 0);
            } catch (Exception e) {

                toast = Toast.makeText(context, messageID, Toast.LENGTH_SHORT);
            }

            toast.show();
        }

        @Override
        public void notifyOfMergeComplete ( boolean ok, String refactoredTrack, int selectedTrack1, int selectedTrack2,
                                    boolean isMergeComplete){

            Log.i(logTag, "RRR1 notifyOfMergeComplete() " + ok);

            // Clears the merge marks and busy flag set in mergeTracks before the listener hears
            // the result.
            trackState.setTrackMergeProgress(selectedTrack1, false);
            trackState.setTrackMergeProgress(selectedTrack2, false);

            trackState.setBusy(false);

            notifyMergeComplete(ok, refactoredTrack, selectedTrack1, selectedTrack2, isMergeComplete);

        }


        public void notifyReady() {
            // Calls the listener directly without the null check the other notify methods use.
            listener.onCloseTrackMenu();
        }

        public void onUpdate () {

        }

        /**
         * Releases the merger and drops the reference, so the next mergeTracks fetches it again.
         * It then sleeps mergeSleepMillis on the calling thread.
         */
        public void destroyMergeHandler() {
            Log.i(logTag, "RRR1 destroyMergeHandler() ");
            if (mergeHandler != null) {
                mergeHandler.selfDestruct();

            }
            mergeHandler = null;
            try {
                Log.i(logTag, "RRR1 destroyMergeHandler() System.gc() ");
                Thread.sleep(mergeSleepMillis);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "RRR1  ------------------------------------->Thread.sleep(SLEEPTIMELong) failed with Exception !");
            }

        }


        private void notifyMergeComplete ( boolean mergeResult, String refactoredTrack, int selectedTrack1,
                                           int selectedTrack2, boolean isMergeComplete){

            if (listener != null) {

                listener.notifyOfMergeComplete(mergeResult, refactoredTrack, selectedTrack1, selectedTrack2, isMergeComplete);

            } else {
                Log.e("RRR1", "RRR1 notifyOfMergeComplete() not activated");
            }

        }


        @Override
        public void onSequencerNowChanged (int arrayInt, int newDelay, int newArea){

            // Forwards the sequencer's new step, delay and area to the listener unchanged.
            if (listener != null) {

                listener.notifyOfSequenzerNowChanged(arrayInt, newDelay, newArea);

            } else {
                Log.e("RRR1", "RRR1 notifyOfSequenzerNowChanged() not activated");
            }
        }



}
