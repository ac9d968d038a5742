/*
 * Callbacks from one TrackPlayer to its owner. Every method names the track it concerns, and the
 * two playback-start events also carry a time in microseconds and a start offset.
 */
package unnamed;

/**
 * Events a TrackPlayer reports to its owner (LoopEngine).
 */
public interface TrackPlayerListener {

    void onPlayingStarted(int track, boolean preloaded, long microseconds, long startOffset);

    void onPlayingStartedAfterReading(int track, boolean preloaded, long microseconds, long startOffset);

    void onPlayingAgainComplete(int track);

    void onLoadComplete(int track);

    void onNotBusy(int track);

    void onSequencerLed(int track, boolean pushButton, boolean undoButton, int sequencerCell);

    void onTrackStreamValue(int track);

    void onLoopPointChanged(boolean redraw, int changeType, int track, int areaLeft, int areaRight, int loopLeft, int loopRight, int headPosition);

    void onSequencerNowChanged(int track, int sequencerNow, int headPosition);

    void onSequencerStep(int track);
}
