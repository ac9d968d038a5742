package unnamed;

/**
 * A billing session an IabModule works on (IabTestModule is its only user and has none itself).
 */
public interface IabSession {
}
