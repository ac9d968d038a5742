package unnamed;

/**
 * Progress listener that LoopEngine implements (it passes the value on as a tempo event).
 */
public interface ProgressListener {

    void onProgress(int percent);
}
