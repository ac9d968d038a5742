/*
 * Wraps a purchase JSON string and reads named fields from it, turning every org.json failure, in
 * parsing or in a missing field, into the checked PurchaseParseException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase data the store returns with a purchase (the JSON of "INAPP_PURCHASE_DATA").
 */
public class PurchaseData {

    private final JSONObject json;

    public PurchaseData(String jsonPurchaseData) throws PurchaseParseException {
        try {
            // Null is read as empty text, which is no JSON object, so it also ends in
            // PurchaseParseException.
            json = new JSONObject(jsonPurchaseData == null ? "" : jsonPurchaseData);
        } catch (JSONException e) {
            throw new PurchaseParseException("PurchaseData unreadable: " + jsonPurchaseData, e);
        }
    }

    public String getString(String name) throws PurchaseParseException {
        try {
            return json.getString(name);
        } catch (JSONException e) {
            throw new PurchaseParseException("PurchaseData has no " + name, e);
        }
    }
}
