package unnamed;

/**
 * Thrown by FFmpegManager.loadBinary() when the ffmpeg binary cannot be started on this machine.
 */
public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
