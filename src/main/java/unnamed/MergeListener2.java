package unnamed;

/**
 * Progress listener that LoopEngine implements (it passes the value on as a tempo event).
 */
public interface MergeListener2 {

    void onProgress(int percent);
}
