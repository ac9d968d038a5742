package unnamed;

/**
 * Told by the TrackMerger when the merged track has been written.
 */
public interface MergeListener {

    void notifyOfMergeComplete(boolean ok, String mergedFile, int track1, int track2, boolean isMergeComplete);
}
