package unnamed;

/**
 * Events LoopEngine passes on to the main screen (FullscreenActivity).
 */
public interface PlayerCallbacks {

    void onSelectionChanged(int track, boolean restoreAudioSession);

    void notifyOfTempoIsSet(int tempoEvent);

    void onSettingsChanged(boolean success, int changeType, int track, int areaLeft, int areaRight, int loopLeft, int loopRight, int headPosition);

    void onLevelChanged(int track);

    void onVolumeChanged(int track);

    void onEnabledChanged(boolean loadWasCalledByUser);

    void notifyOfAllButtonChange();

    void onTimeChanged(int track);

    void onRateChanged(int track);

    void onPause2();

    void onModeChanged(int track, boolean pushButton, boolean undoButton, int sequencerCell);

    void onIndexChanged(int track);

    void onTrackLoaded(boolean ok, String mergedFile, int track1, int track2, boolean isMergeComplete);

    void onCloseTrackMenu();

    void onPositionChanged(int track, int sequencerNow, int headPosition);
}
