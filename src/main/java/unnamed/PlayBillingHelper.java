package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.UUID;

/**
 * In-app billing for the activity that makes it: startPurchase(0) buys ad removal (drawer),
 * startPurchase(2) premium feature 1 (the import screen's cut wheels).
 * This build has no store: no billing service is bound and no purchase screen is started, so every
 * purchase ends as "billing unavailable", no result comes back, and the app stays unpaid.
 * No licence key is made.
 */
public class PlayBillingHelper {

    private Activity activity;

    public PlayBillingHelper(Activity activity) {
        this.activity = activity;
    }

    /** Makes the user's id for purchases once (first run) and keeps it. */
    public void createUserId() {
        SharedPreferences billingPrefs = activity.getSharedPreferences("billing", Context.MODE_PRIVATE);
        if (billingPrefs.getString("userId", null) == null) {
            billingPrefs.edit().putString("userId", UUID.randomUUID().toString()).apply();
        }
        Log.i("PlayBillingHelper", "PlayBillingHelper createUserId() ");
    }

    /** Would prepare the key a purchase is checked with; with no store there is none, so none is made. */
    public void createLicenceKey2() {
        Log.i("PlayBillingHelper", "PlayBillingHelper createLicenceKey2() no store, no key made");
    }

    public void startPurchase(int item) {
        String description = BillingResponses.describe(BillingResponses.BILLING_UNAVAILABLE);
        Log.i("PlayBillingHelper", "PlayBillingHelper startPurchase() item " + item + ": " + description);
        Toast.makeText(activity, "Purchase not possible: " + description, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns whether the result belongs to a purchase this helper started; it starts none, so
     * every result is left to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("PlayBillingHelper", "PlayBillingHelper handleActivityResult() requestCode " + requestCode + " not a purchase of this helper");
        return false;
    }

    public void dispose() {
        Log.i("PlayBillingHelper", "PlayBillingHelper dispose() ");
        activity = null;
    }
}
