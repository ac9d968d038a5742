package unnamed;

/**
 * Told by a VisualizerStream when the waveform bitmap of its track is drawn.
 */
public interface SequencerListener {

    void onVisualizerComplete();
}
