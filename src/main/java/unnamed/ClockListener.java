package unnamed;

/**
 * Listener of the GlobalClock and of the AppSettings; neither calls it, so it declares nothing.
 */
public interface ClockListener {
}
