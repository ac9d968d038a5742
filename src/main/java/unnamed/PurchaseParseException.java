package unnamed;

/**
 * Purchase data from the store could not be read.
 */
public class PurchaseParseException extends Exception {

    public PurchaseParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
