/*
 * Maps a billing response code to text by using it as an index: code n is entry n.
 */
package unnamed;

/**
 * The store's billing response codes.
 */
public class BillingResponses {

    public static final int BILLING_UNAVAILABLE = 3;

    private static final String[] DESCRIPTIONS = {
            "OK",
            "User canceled",
            "Service unavailable",
            "Billing unavailable",
            "Item unavailable",
            "Developer error",
            "Error",
            "Item already owned",
            "Item not owned"
    };

    /**
     * Codes outside 0 to 8, e.g. -1 or 12, give "Unknown response " followed by the code.
     */
    public static String describe(int responseCode) {
        if (responseCode >= 0 && responseCode < DESCRIPTIONS.length) {
            return DESCRIPTIONS[responseCode];
        }
        return "Unknown response " + responseCode;
    }
}
