package unnamed;

/**
 * Listener the main screen implements; nothing calls it, so it declares nothing.
 */
public interface PlaybackListener {
}
