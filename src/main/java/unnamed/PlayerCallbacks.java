/*
 * Contract from LoopEngine to the main screen. Most methods report one engine event for a given
 * track index, such as a finished recording, a loop point move, a sequencer step or a completed
 * merge; notifyOfAllButtonChange and onCloseTrackMenu take no track.
 */
package unnamed;

/**
 * Events LoopEngine passes on to the main screen (FullscreenActivity).
 */
public interface PlayerCallbacks {

    void notifyOfTrackRecorded(int track, boolean restoreAudioSession);

    void notifyOfTempoIsSet(int tempoEvent);

    /**
     * Carries both the visible area bounds and the loop bounds together with the head position, so
     * one call describes the whole new state of the track.
     */
    void notifyOfLoopPointChange(boolean success, int changeType, int track, int areaLeft, int areaRight, int loopLeft, int loopRight, int headPosition);

    void notifyOfPlayingAgainComplete(int track);

    void notifyOfButtonChange(int track);

    void notifyOfTracksLoaded(boolean loadWasCalledByUser);

    void notifyOfAllButtonChange();

    void notifyOfTrackDeleted(int track);

    void notifyOfTrackStreamArrayValue(int track);

    void notifyOfRecordTimeOut();

    void notifyOfSequenzerLED(int track, boolean pushButton, boolean undoButton, int sequencerCell);

    void notifyOfUndoStatusChanged(int track);

    void notifyOfMergeComplete(boolean ok, String mergedFile, int track1, int track2, boolean isMergeComplete);

    void onCloseTrackMenu();

    void notifyOfSequenzerNowChanged(int track, int sequencerNow, int headPosition);
}
