package unnamed;

/**
 * Told by FFmpegManager.loadBinary() whether the ffmpeg binary can run; onFinish() comes last.
 */
public class FFmpegLoadListener {

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
