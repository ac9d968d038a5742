package unnamed;

/**
 * Receives an IabModule's billing events (IabTestModule is its only user and has none itself).
 */
public interface IabListener {
}
