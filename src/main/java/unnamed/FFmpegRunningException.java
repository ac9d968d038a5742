package unnamed;

/**
 * Thrown by FFmpegManager.execute() while another ffmpeg command still runs.
 */
public class FFmpegRunningException extends Exception {

    public FFmpegRunningException(String message) {
        super(message);
    }
}
