package unnamed;

import android.os.SystemClock;
import android.util.Log;

import com.fenvatec.release.beta.FullscreenActivity;

/**
 *	singleton Class to hold and handle the overall Play/status of all Tracks
 *	as well as the general status of the main Activity
 *	and further shared values that need to be known by all classes of project
 */
public class PlaybackStatus {

	private final String logTag = "StatusOfActivity";
	private final int globalTempoFactor = 8;
	private final int trackSequenzerSteps = 8; //maximal amount of buttons in Track Layout

	private static PlaybackStatus instance;

	private int[] trackSequencerIndex; //hold current index position
	private int[] trackSequencerButtonCount; //hold amount of buttons on GUI
	private int[] trackRepMode;
	private boolean[] trackEnabled; //set on or off status
	private boolean mergingModeEnabled;
	private boolean[] trackMuted; //set Mute on or off status
	private int lastTrackIndex;
	private boolean[] trackLooped;
	private boolean playing;
	private boolean mergeEnabledSwitch;
	private int activeTrackIndex0_15;
	private boolean isRecordingEnabled;

	private float[] trackVolume;
	private float[] trackPan;

	private boolean isCurrentlyLooping;
	private int globalBuffer;
	private boolean recordButtonEnabled;
	private boolean busy;
	private boolean readyToSync;
	private boolean isMergingEnabled;
	private boolean redirectTrackStatus; //maps status 5 to 2 and 6 to 3
	private int[] trackAssignment;

	int[] trackStatus; // Trackstatus of every track
	int[] rrrGroup; // Trackgroup of every track
	int loadingTrackCount;
	int hTrackInt;
	int[] trackLevels;

	boolean progressBlock;
	boolean optionsView;
	boolean sequencerViewBlock;
	boolean overdub;
	boolean playAllTracks;

	float[][] amplitudes;
	int[][] trackSequencerData; //sequencer values of every track
	long[] trackTimingMillis; //next Start timing in millis
	long[] rrSavedTimingMillis; //recent saved Start timing in millis

	private int audioBufferSize; // Holds value of Buffer size
	private AppSettings settings;
	private GlobalClock globalClock;

	private int globalActivityStatus; //holds the overall status of the MainActivity
	private int trackMenuOpenNumber; //Tracknumber of open track Menu.

	boolean[] mergeProgressBlock = new boolean[FullscreenActivity.trackCount];
	int trackPosition = -1;
	long globalClockLength = 0;
	long microSecReadable = 0;
	private int focusedTrack = -1;
	private int globalMode = 0; //global mode that switches the button layout of all tracks
	private boolean[] trackUntouchedFlag = new boolean[FullscreenActivity.trackCount];
	private int selectedTrackInt = -1;
	private int previousGlobalMode = 0;
	private int pageIndex = -1;
	private boolean menuTransition;
	private boolean trackMenuTransition;
	private boolean backsideMenuOpen;
	private boolean uiBlocked;
	private boolean tempoRestricted;
	private boolean directThrough;

	private PlaybackStatus() {
		initialize();
	}

	public static synchronized PlaybackStatus getInstance() {
		if (instance == null) {
			instance = new PlaybackStatus();
		}
		return instance;
	}

	/**
	 * sets all tracks and states to their default values
	 */
	public void initialize() {
		// init Helperclasses AppSettings and master clock
		settings = AppSettings.getInstance();
		globalClock = GlobalClock.getInstance();
		audioBufferSize = settings.getBufferSize(); // get Buffer size
		globalActivityStatus = 0;

		trackStatus = new int[FullscreenActivity.trackCount];
		rrrGroup = new int[FullscreenActivity.trackCount];
		trackLevels = new int[5];
		progressBlock = false;
		optionsView = false;
		sequencerViewBlock = false;
		overdub = false;
		trackMenuOpenNumber = -1;
		playAllTracks = true;
		trackPosition = -1;
		globalClockLength = 0;
		microSecReadable = 0;

		amplitudes = new float[FullscreenActivity.trackCount][500];
		trackSequencerData = new int[FullscreenActivity.trackCount][8];
		trackSequencerIndex = new int[FullscreenActivity.trackCount];
		trackSequencerButtonCount = new int[FullscreenActivity.trackCount];
		trackRepMode = new int[FullscreenActivity.trackCount];
		trackEnabled = new boolean[FullscreenActivity.trackCount];
		trackMuted = new boolean[FullscreenActivity.trackCount];
		lastTrackIndex = -1;
		trackLooped = new boolean[FullscreenActivity.trackCount];
		activeTrackIndex0_15 = -1;
		trackTimingMillis = new long[FullscreenActivity.trackCount];
		rrSavedTimingMillis = new long[FullscreenActivity.trackCount];
		trackVolume = new float[FullscreenActivity.trackCount];
		trackPan = new float[FullscreenActivity.trackCount];
		isCurrentlyLooping = false;
		trackAssignment = new int[FullscreenActivity.trackCount];

		for (int i = 0; i < FullscreenActivity.trackCount; i++) {
			trackSequencerButtonCount[i] = 8;
			//standard volume level is 1.0
			trackVolume[i] = 1.0f;
			trackPan[i] = 0.0f;
			trackEnabled[i] = true;
			trackTimingMillis[i] = 0;
			rrSavedTimingMillis[i] = 0;
			mergeProgressBlock[i] = false;
			trackAssignment[i] = -1;
		}
	}

	public void setLoopActive(boolean loop) {
		isCurrentlyLooping = loop;
	}
	public boolean isLoopActive()
	{	return isCurrentlyLooping;}

	public void setProgressBlock(boolean status) {
		Log.i(logTag, "StatusOfActivity StatusOfActivity: ProgressBlock= " + status);
		progressBlock = status;
	}

	public boolean isProgressBlock() {
		return progressBlock;
	}

	public void setReadyToSync(boolean status){
		readyToSync=status;
	}

	public void setTrackMergeProgress(int nrr, boolean state) {
		Log.i(logTag, "StatusOfActivity StatusOfActivity: setMergeProgressBlock= " + state);
		for (int i = 0; i < FullscreenActivity.trackCount; i++) {
			if (nrr == i) {
				mergeProgressBlock[i] = state;
			}
		}
	}
	public boolean isTrackMergeProgress(int nrr) {
		boolean k = false;
		for (int i = 0; i < FullscreenActivity.trackCount; i++) {
			if (nrr == i) {
				k = mergeProgressBlock[i];
			}
		}
		return k;
	}

	//a track being merged is locked
	public boolean isTrackLocked(int nrr) {
		return isTrackMergeProgress(nrr);
	}

	// Method for setting ActivityStatus
	public void setActivityStatus(int globalActStatus) {
		Log.i(logTag, "StatusOfActivity setActivityStatus= " + globalActStatus);
		this.globalActivityStatus = globalActStatus;
	}

	//getter
	public int getActivityStatus(){
		return globalActivityStatus;
	}

	public void setTrackStatus(int nrr, int status) {
		//overdub check
		if (status==5 && redirectTrackStatus)  status=2;
		//merge check
		if (status==6 && redirectTrackStatus)  status=3;

		//write global status
		trackStatus[nrr] = status;
		isRecordingEnabled = false;

		//initialize timing on idle
		if (trackStatus[nrr]==0){trackTimingMillis[nrr]=0; rrSavedTimingMillis[nrr]=0; }

		//are all tracks in idle state?
		playAllTracks=true;
		if (status==1 || status==0)
		{
			int i=0;
			for (i=0;i<FullscreenActivity.trackCount;i++) {
				if (trackStatus[i]!=0) {playAllTracks = false; }}
		}else{playAllTracks = false;}

		//writing the current state
		Log.i(logTag, "StatusOfActivity StatusOfActivity: TrackStatus= " + trackStatus[nrr]);
	}

	/*
	* return the current status of a requested Track
	 */
	public int getTrackStatus(int nrr){
		return trackStatus[nrr];
	}

	/*
	 * count all Tracks whose status is not 0
	 */
	public int countActiveTracks(){
		int i = 0, count = 0;
		for (i=0;i<FullscreenActivity.trackCount;i++) {
			if (trackStatus[i]!=0) count++;
		}
		return count;
	}

	public void setGlobalMode(int globalMode) {
		Log.i(logTag, "setGlobalMode is set to " + globalMode);
		this.previousGlobalMode = this.globalMode;
		this.globalMode = globalMode;
	}
	public int getGlobalMode(){
		return this.globalMode;
	}
	public int getPreviousGlobalMode(){
		return this.previousGlobalMode;
	}

	// stores the new global length and writes the master clock
	// tempoRestricted keeps the readable length in a narrower range
	public boolean setGlobalAudioLength(long newLengthMicro, long time0, boolean tempoRestricted) {
		Log.i(logTag, "StatusOfActivity setGlobalAudioLengthMicro() micros = " + newLengthMicro
						  + " set restricted Tempo: " + tempoRestricted);

		globalClockLength = newLengthMicro;
		microSecReadable = globalClockLength;

		if (newLengthMicro !=0) {
			// Tweak to keep global Length in restricted range
			if (tempoRestricted) {
				while (microSecReadable>=857000) {
					microSecReadable = (int)Math.round(microSecReadable / 2.0);	}
				while (microSecReadable<=428500) {
					microSecReadable = microSecReadable * 2;	}
			}else{
				while (microSecReadable>=1500000) {
					microSecReadable = (int)Math.round(microSecReadable / 4.0); }
				while (microSecReadable<=187500) {
					microSecReadable = microSecReadable * 2;   }
			}
			}

		Log.i(logTag, "StatusOfActivity setGlobalAudioLengthMicro() microSecReadable = " + microSecReadable);
		//write the master clock to the new Length
		if (globalClock.isStarted()) {
			globalClock.setLength(globalTempoFactor*globalClockLength);
		} else {
			if (time0 == 0) {
				globalClock.startGlobalClock(globalTempoFactor*globalClockLength, SystemClock.uptimeMillis());
			} else {
				globalClock.startGlobalClock(globalTempoFactor*globalClockLength, time0);
			}
		}
		return true;
	}

	public int getTrackLengthSamples(int track){return (settings.calculateTrackLength(globalClockLength, audioBufferSize, track));}
	public int getTrackHalfLength(int track){return (int)(settings.calculateTrackLength(globalClockLength, audioBufferSize, track)/ 2.0 );}

	public long getReadableAudioLength(){
		return microSecReadable;
	}

	//when was recording to Track nrr started in reference to globalTime
	public void setTimingFromRecordStart(int nrr, long recStartTime, long recPointMillis){
		Log.i(logTag, "StatusOfActivity setTimingOfPlayerDirectFromRecordStartPointMillis() timing of Track " + nrr + " recStartTime= " + recStartTime);
		Log.i(logTag, "StatusOfActivity setTimingOfPlayerDirectFromRecordStartPointMillis() GlobalTimeMillis was " + globalClock.getGlobalTime());
		if (globalClock.getGlobalTime() == -1) {
			trackTimingMillis[nrr] = 0;
		} else {
			trackTimingMillis[nrr]= (recStartTime - globalClock.getGlobalTime());
			while (trackTimingMillis[nrr] < 0) {
				Log.e(logTag,"StatusOfActivity  WHILE ERROR setTimingOfPlayerDirectFromRecordStartPointMillis() while 1 : rrrTimingMillis[nrr]: " + trackTimingMillis[nrr]);
				trackTimingMillis[nrr] = (trackTimingMillis[nrr] + recPointMillis);
				Log.i(logTag, "StatusOfActivity setTimingOfPlayerDirectFromRecordStartPointMillis() new while 1 rrrTimingMillis[nrr]: " + trackTimingMillis[nrr]);
			}
		}
		rrSavedTimingMillis[nrr]=trackTimingMillis[nrr];
		Log.i(logTag, "StatusOfActivity setTimingOfPlayerDirectFromRecordStartPointMillis() new timing " + trackTimingMillis[nrr]);
	}

	public void setTrackTiming(int nrr, long elapsedTimeMillis){
		Log.i(logTag, "StatusOfActivity setTimingOfPlayerDirectMillis() new timing " + nrr + " = " + elapsedTimeMillis);
		trackTimingMillis[nrr]= (elapsedTimeMillis);
		 rrSavedTimingMillis[nrr]=trackTimingMillis[nrr];
	}

	/**
	 * changes the player start timing by a value, relative to master Clock,
	 * and wraps it into the range of the track length
	 */
	public boolean changeTrackTiming(int nrr, long lengthOfTrackMicros, long newTimingMillis){
		Log.i(logTag, "StatusOfActivity changeTimingOfPlayerMillis() is called by Track " + nrr + " with plusMinus: " + newTimingMillis);
		Log.i(logTag, "StatusOfActivity changeTimingOfPlayerMillis() Looptiming of " + nrr + " in Relation to Master Clock was: " + trackTimingMillis[nrr]);
		long globalTime = globalClock.getGlobalTime();
		long tmpPlayerStartTimerValueMillisOld = trackTimingMillis[nrr] + globalTime;
		Log.i(logTag, "StatusOfActivity changeTimingOfPlayerMillis() globalClocklength: " + globalClock.getLength() / 1000 );
		Log.i(logTag, "StatusOfActivity changeTimingOfPlayerMillis() this Tracklength: " + lengthOfTrackMicros);
		trackTimingMillis[nrr] = tmpPlayerStartTimerValueMillisOld - globalTime;
		trackTimingMillis[nrr] += newTimingMillis;
		Log.i(logTag, "StatusOfActivity changeTimingOfPlayerMillis() new timing " + trackTimingMillis[nrr]);
		while (trackTimingMillis[nrr] < 0) {
			Log.e(logTag,"StatusOfActivity WHILE ERROR while()1 : changeTimingOfPlayerMillis() new timing " + trackTimingMillis[nrr] + " ??? this does not seem to be correct!");
			trackTimingMillis[nrr] += lengthOfTrackMicros;
		}
		while (trackTimingMillis[nrr] >= lengthOfTrackMicros) {
			Log.i(logTag,"StatusOfActivity WHILE ERROR while()2 : changeTimingOfPlayerMillis() new timing " + trackTimingMillis[nrr] + " ??? this does not seem to be correct!");
			trackTimingMillis[nrr] += -lengthOfTrackMicros;
		}
		Log.i(logTag, "StatusOfActivity setTimingOfPlayerMillis() new timing " + trackTimingMillis[nrr]);
		return true;
	}

	/**
	 * returns a position of Track inside a Loop in relation to master clock
	 */
	public long getTrackTiming(int nrr){
		return trackTimingMillis[nrr];
	}

	//Sets global clock length to the track length but only if it is bigger than the already set value
	public void setTrackLength(int nrr, long lengthOfTrackMicros){
		Log.i(logTag, "StatusOfActivity setLengthOfTrackMicros() " + nrr + " length= " + lengthOfTrackMicros);
		if (lengthOfTrackMicros*globalTempoFactor>globalClock.getLength()) {
			globalClock.setLength(lengthOfTrackMicros*globalTempoFactor);
		}
	}

	public boolean isAllTracksIdle() {
		return playAllTracks;
	}

	public void setOverdub(boolean status) {
		this.overdub = status;
	}

	public boolean isOverdub() {
		return overdub;
	}

	//variable indicates if sequencerView is active or not
	public void setSequencerActive(boolean status) {
		this.sequencerViewBlock = status;
	}

	public boolean isSequencerActive() { return sequencerViewBlock; }

	public void setLoadingTrackCount(int count) {
		this.loadingTrackCount = count;
	}

	public int getLoadingTrackCount() {
		return loadingTrackCount;
	}

	public void setHTrackInt(int track) {
		this.hTrackInt = track;
	}

	public int getHTrackInt() {
		return hTrackInt;
	}

	public int getTrackLoopIndex() {
		return focusedTrack;
	}

	public void setTrackLoopIndex(int track) {
		focusedTrack = track;
	}

	//the track whose menu is open for editing
	public int getEditedTrack() {
		return focusedTrack;
	}

	public void setEditedTrack(int track) {
		focusedTrack = track;
	}

	public void setMergeMode(boolean status) {
		mergeEnabledSwitch = status;
	}

	public boolean isMergeMode() {
		return mergeEnabledSwitch;
	}

	//variable indicates if optionsView is active or not
	public void setOptionsOpen(boolean status) {
		this.optionsView = status;
	}

	public boolean isOptionsOpen() { return optionsView; }

	public void setTrackPosition(int trackPosition){
		this.trackPosition = trackPosition;
	}

	public int getTrackPosition(){
		return this.trackPosition;
	}

	/**
	 * analyses the last saved TimerValues of Tracksequencer and adjusts this times
	 * in relation to master clock. (So that all tracks snap the same way)
	 *
	 * @param nrrInt
	 * @param timeMilliNow
	 * @return latest adjusted time, or timeMilliNow if no valid time was found
	 */
	public long getLatestSaveTime(int nrrInt, long timeMilliNow, long timeMicroGlobalNew){
		Log.i(logTag, "StatusOfActivity getLatestSaveTimeOfPlayer() is called " + nrrInt);
		Log.i(logTag, "StatusOfActivity getLatestSaveTimeOfPlayer() milliseconds " + timeMicroGlobalNew);
		long millis;
		long millisSeq;
		long globalTimerMillis =globalClock.getGlobalTime();

		millis= timeMicroGlobalNew;

		millisSeq = timeMicroGlobalNew * getTrackSequencerButtonCount(nrrInt);
		Log.i(logTag, "StatusOfActivity getLatestSaveTimeOfSequnezer() millis  " + millis);
		Log.i(logTag, "StatusOfActivity getLatestSaveTimeOfSequnezer() millisSeq  " + millisSeq);
		long timeMilli = rrSavedTimingMillis[nrrInt]+globalTimerMillis;
		Log.i(logTag, "StatusOfActivity getLatestSaveTimeOfSequnezer() playerSaveTime  " + timeMilli);

		while ( timeMilliNow<timeMilli){
			Log.i(logTag, "StatusOfActivity WHILE check S11  getLatestSaveTimeOfSequnezer() playerSaveTime of " + nrrInt + " in Relation to Master Clock: " + (timeMilli-globalTimerMillis) + " ??? this does not seem to be correct!");
			timeMilli=timeMilli-millisSeq;
			Log.i(logTag, "StatusOfActivity WHILE check S11  getLatestSaveTimeOfSequnezer() playerSaveTime of " + nrrInt + " in Relation to Master Clock: " + (timeMilli-globalTimerMillis) + " NEW !");
		}

		int counter=0;
		while ( timeMilliNow>(timeMilli+millisSeq) && counter<1000){
			Log.i(logTag, "StatusOfActivity WHILE check S22  getLatestSaveTimeOfSequnezer() playerSaveTime of " + nrrInt + " in Relation to now: " + timeMilli + " ??? this does not seem to be correct!");
			timeMilli=timeMilli+millisSeq;
			Log.i(logTag, "StatusOfActivity WHILE check S22  getLatestSaveTimeOfSequnezer() playerSaveTime of " + nrrInt + " in Relation to now: " + timeMilli + "  NEW !");
			counter++;
		}

		//Error Handling
		if ((timeMilliNow-timeMilli)<=0){
			Log.e(logTag, "StatusOfActivity getLatestSaveTimeOfPlayer() ERROR 33 ");
			Log.e(logTag, "StatusOfActivity getLatestSaveTimeOfPlayer() ERROR 33 set playerSaveTime " + timeMilliNow);
			timeMilli=timeMilliNow;

		} else {
			if ((timeMilliNow - timeMilli) > millisSeq) {
				Log.e(logTag, "StatusOfActivity getLatestSaveTimeOfPlayer() ERROR 44 ");
				Log.e(logTag, "StatusOfActivity getLatestSaveTimeOfPlayer() ERROR 44 set playerSaveTime " + timeMilliNow);
				timeMilli = timeMilliNow;
			}
		}

		return timeMilli;
	}

	/**
	 * set Button of sequencer on or off by toggle
	 *
	 * @param nrrInt
	 * @param index
     */
	public void toggleTrackSequencerButton(int nrrInt, int index) {
		Log.i(logTag, "StatusOfActivity toggleTrackSequenzerButton() is called " + nrrInt +" "+index);

		if (trackSequencerData[nrrInt][index] ==-1){
			trackSequencerData[nrrInt][index]=0;}
		else{
			trackSequencerData[nrrInt][index] =-1;}

		Log.i(logTag, "StatusOfActivity toggleTrackSequenzer: index: " + index + " value: " + trackSequencerData[nrrInt][index]);
	}

	/**
	 * shifts the saved timing back by the current index steps and resets the index
	 */
	public void resetTrackSequencerIndex(int nrrInt, long timeMilli) {
		Log.i(logTag, "StatusOfActivity resetTrackSequenzerIndex() is called " + nrrInt);
		long globalTime = globalClock.getGlobalTime();
		long rrSequencerMicro = timeMilli * getTrackSequencerButtonCount(nrrInt);
		Log.i(logTag, "StatusOfActivity resetTrackSequenzerIndex() timing was " + rrSavedTimingMillis[nrrInt]);
		int actSequencerSavedIndex0_16 = trackSequencerIndex[nrrInt];

		//shift Sequencer value back to beat 0 by n-repetition
		for (int i = 0; i < actSequencerSavedIndex0_16; i++) {
			long savedTime = globalTime+rrSavedTimingMillis[nrrInt];
			savedTime += timeMilli;
			if (savedTime >= globalTime+rrSequencerMicro) {
				savedTime -= rrSequencerMicro;
            }
			rrSavedTimingMillis[nrrInt] = savedTime - globalTime;
			Log.i(logTag, "StatusOfActivity resetTrackSequenzerIndex() timing " + rrSavedTimingMillis[nrrInt]);
		}
		trackSequencerIndex[nrrInt] = 0;
		Log.i(logTag, "StatusOfActivity resetTrackSequenzerIndex() index set " + trackSequencerIndex[nrrInt]);
	}

	/**
	 * increase index of sequencer if possible
	 */
	public int advanceTrackSequencerIndex(int nrrInt, int stepSize) {
		if (trackSequencerIndex[nrrInt] + stepSize>= trackSequencerButtonCount[nrrInt]) {
			trackSequencerIndex[nrrInt]=0; //set Sequenzer to the begin
		} else if (trackSequencerIndex[nrrInt] + stepSize< 0) {
			trackSequencerIndex[nrrInt] = trackSequencerButtonCount[nrrInt] - 1; //set Sequenzer to the End
		} else {
			trackSequencerIndex[nrrInt] = trackSequencerIndex[nrrInt] + stepSize;
		}
		return trackSequencerIndex[nrrInt];
	}

	/**
	 * set index of sequencer if possible
	 */
	public int setTrackSequencerIndex(int nrrInt, int indexInt) {
		Log.i(logTag, "StatusOfActivity setTrackSequenzerIndex() nrr: " + nrrInt + " position: "+ indexInt + " trackSequenzerAmountOfButtons[nrr]: " + trackSequencerButtonCount[nrrInt]);
		if (indexInt >= trackSequencerButtonCount[nrrInt]) {
			trackSequencerIndex[nrrInt]=0; //set Sequenzer to the begin
		}   else {
			trackSequencerIndex[nrrInt] = indexInt;
		}
		return trackSequencerIndex[nrrInt];
	}

	/**
	 * return if a button from sequencer is enabled or disabled
	 */
	public int getTrackSequencerCell(int nrrInt, int indexInt) {
		return trackSequencerData[nrrInt][indexInt];
	}

	/**
	 * return if a button from sequencer is enabled or disabled
	 */
	public int peekTrackSequencerCell(int nrrInt, int indexInt) {
		return trackSequencerData[nrrInt][indexInt];
	}

	/**
	 * resets the amount of sequencer buttons to new value
	 *
	 * @param newAmountOfButtons
	 */
	public void setTrackSequencerButtonCount(int nrrInt, int newAmountOfButtons) {
		Log.i(logTag, "StatusOfActivity setTrackSequenzerAmountOfButtons() amount: " + newAmountOfButtons);
		if (newAmountOfButtons > 8) {
			newAmountOfButtons = 8; // max 8 Buttons
		}
		trackSequencerButtonCount[nrrInt] = newAmountOfButtons;
	}

	/**
	 * calculates max Amount of Sequencerbuttons related to track length
	 * (32000 or more) --> 2
	 * (16000 or more) --> 4
	 * (other) --> 8
	 */
	public int maxTrackSequencerButtons(int nrr, long rrrLength) {
		int tmpAmountOfButtonsMax = 8;
		if (rrrLength >= 32000) {
			tmpAmountOfButtonsMax = 2;
		} else if (rrrLength >= 16000) {
			tmpAmountOfButtonsMax = 4;
		}
		Log.i(logTag, "StatusOfActivity setTrackSequenzerAmountOfButtonsMaximal() nrr= "+ nrr+ " amount= " + tmpAmountOfButtonsMax);
		return tmpAmountOfButtonsMax;
	}

	public int getTrackSequencerButtonCount(int nrrInt) {
		return trackSequencerButtonCount[nrrInt];
	}

	/**
	 * increases the amount of buttons up to the maximum, then starts again at 2
	 */
	public int increaseTrackSequencerButtons(int nrrInt, long trackLengthMilli) {
		Log.i(logTag, "StatusOfActivity setTrackSequenzerAmountOfButtonsUp()");
		// always check the possible BUTTONS based on actual trackLength
		if (trackSequencerButtonCount[nrrInt]<  maxTrackSequencerButtons(nrrInt,trackLengthMilli) ) {
			if (trackSequencerButtonCount[nrrInt]==2){
				trackSequencerButtonCount[nrrInt]=3;}
			else if (trackSequencerButtonCount[nrrInt]==3){
				trackSequencerButtonCount[nrrInt]=4;}
			else if (trackSequencerButtonCount[nrrInt]==4){
				trackSequencerButtonCount[nrrInt]=5;}
			else if (trackSequencerButtonCount[nrrInt]==5){
				trackSequencerButtonCount[nrrInt]=6;}
			else if (trackSequencerButtonCount[nrrInt]==6){
				trackSequencerButtonCount[nrrInt]=7;}
			else if (trackSequencerButtonCount[nrrInt]==7){
				trackSequencerButtonCount[nrrInt]=8;}
			else if (trackSequencerButtonCount[nrrInt]==8){
				trackSequencerButtonCount[nrrInt]=11;}
			else if (trackSequencerButtonCount[nrrInt]==11){
				trackSequencerButtonCount[nrrInt]=12;}
			else if (trackSequencerButtonCount[nrrInt]==12){
				trackSequencerButtonCount[nrrInt]=16;}
		}else{trackSequencerButtonCount[nrrInt]=2;}
		return trackSequencerButtonCount[nrrInt];
	}

	/**
	 * set Statestore of a Sequencer
	 * @param nrr
	 * @param newSequencerStatus
     */
	public void setTrackSequencerArray(int nrr, int[] newSequencerStatus) {
		int[] tmpSequencerStatus;

		if (newSequencerStatus.length < 8) {
			//the rest is filled by zeros
			tmpSequencerStatus = new int[8];
			System.arraycopy(newSequencerStatus,0,tmpSequencerStatus,0,newSequencerStatus.length);
		} else{
			tmpSequencerStatus= newSequencerStatus;
		}
		Log.i(logTag, "StatusOfActivity setTrackSequenzerArray() is called " + nrr);
		for (int j = 0; j < 8; j++) {
			trackSequencerData[nrr][j] = tmpSequencerStatus[j]; //write Array to Track
		}
		}

	/**
	 * bring sequencer array to output
	 */
	public int[] getTrackSequencerArray(int nrr) {
		int[] tmpSequencerStatus = new int[8];
		for (int j = 0; j < 8; j++){
			tmpSequencerStatus[j]=trackSequencerData[nrr][j]; //write Array from Track
		}
		return tmpSequencerStatus;
	}

	/**
	 * resets a Sequencer to its default values
	 */
	public int resetTrackSequencer(int nrr){
		Log.i(logTag, "StatusOfActivity resetTrackSequenzer() is called");
		trackSequencerButtonCount[nrr]=8;
		trackSequencerIndex[nrr]=0; //set Index to 0
		Log.i(logTag, "StatusOfActivity resetTrackSequenzerNull() index set " + trackSequencerIndex[nrr]);
		int j=0; //filling with Zeros
		for (j=0;j<8;j++){

			trackSequencerData[nrr][j]=0; //write data
		}
		return 1;
	}

	/**
	 * gives actual index of sequencer
	 * @param nrrInt
	 * @return
     */
	public int getTrackSequencerIndex(int nrrInt) {
		return trackSequencerIndex[nrrInt];
	}

	public void setTrackMenuOpen(int nrr) {
		Log.i(logTag, "setTrackMenuOpen " + nrr);
		this.trackMenuOpenNumber = nrr;
	}

	public int getTrackMenuOpen() { return trackMenuOpenNumber; }

	public void setSelectedTrack(int track) {
		selectedTrackInt = track;
	}

	public int getSelectedTrack() {
		return selectedTrackInt;
	}

	public void setRecordEnabled(boolean recordEnabled ){
		recordButtonEnabled = recordEnabled;
	}

	public boolean getRecordEnabled(){
		return recordButtonEnabled;
	}

	public void setActiveTrackIndex0_15(int status){ activeTrackIndex0_15 = status; }
	public int getActiveTrackIndex0_15(){ return activeTrackIndex0_15; }
	public int getActiveTrack(){ return activeTrackIndex0_15; }
	public int getLastPlayedTrack(){ return lastTrackIndex; }

	public void setTrackVolume(int nrr, float level){
		this.trackVolume[nrr] = level;
	}

	public float getTrackVolume(int nrr){
		return this.trackVolume[nrr];
	}

	public void setMergingModeEnabled(boolean mode) {mergingModeEnabled = mode; }

	public void setTrackMuted(int track, boolean mute) {
		trackMuted[track]=mute;
	}
	public boolean isTrackMuted(int track) {
		return trackMuted[track];
	}

	public void setPlaying(boolean status) {
		playing = status;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setTrackLooped(int nrr, boolean looped) { trackLooped[nrr]=looped; }
	public boolean isTrackLooped(int nrr) { return trackLooped[nrr];}

	public void setGlobalBuffer(int value) {
		globalBuffer = value;
	}

	public int getGlobalBuffer() {
		return globalBuffer;
	}

	public boolean isBusy() {
		return busy;
	}

	//busy while a recording, a merge or a recorder restart runs
	public void setBusy(boolean status) {
		busy = status;
	}

	public void setMixMerging(boolean status){ isMergingEnabled = status; }

	public void setPageIndex(int index) { pageIndex = index; }
	public int getPageIndex() { return pageIndex; }

	public void setMenuTransition(boolean status) { menuTransition = status; }
	public void setTrackMenuTransition(boolean status) { trackMenuTransition = status; }
	public void setBacksideMenuOpen(boolean status) { backsideMenuOpen = status; }

	//while the ui is blocked the drawer does not open
	public void setUiBlocked(boolean status) { uiBlocked = status; }
	public boolean isDrawerBlocked() { return uiBlocked; }

	//when set, a finished recording is not played and the next one is muted
	public void setTempoRestricted(boolean status) { tempoRestricted = status; }
	public boolean isTempoRestricted() { return tempoRestricted; }

	//direct through: the recorder plays the microphone while recording (headset plugged)
	public void setDirectThrough(boolean status) { directThrough = status; }
	public boolean isDirectThrough() { return directThrough; }
}
