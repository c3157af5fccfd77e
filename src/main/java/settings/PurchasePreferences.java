/*
 * Reads the stored purchase state and billing start time from shared preferences, with a fixed
 * fallback when either is absent.
 */
package settings;

import android.content.SharedPreferences;

import app.billing.PurchaseState;

public final class PurchasePreferences implements BillingPreferencesRepository {
    public final SharedPreferences prefs;

    public PurchasePreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public final PurchaseState getPurchaseState() {
        PurchaseState purchased = PurchaseState.PURCHASED;
        String state = prefs.getString("PREFS_PURCHASE_STATE", "NOT_PURCHASED");
        // With nothing stored this resolves NOT_PURCHASED; valueOf throws IllegalArgumentException
        // if the stored string matches no PurchaseState constant.
        return PurchaseState.valueOf(state);
    }

    @Override
    public final long getBillingStartTime() {
        return prefs.getLong("BILLING_START_TIME", 0L);
    }
}
