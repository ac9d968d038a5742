package unnamed;

/**
 * Told by FFmpegManager.execute() what the ffmpeg run does: onStart, onProgress per output line,
 * onSuccess or onFailure with the whole output, then onFinish.
 */
public interface FFmpegExecuteListener {

    void onStart();

    void onProgress(String output);

    void onSuccess(String output);

    void onFailure(String output);

    void onFinish();
}
