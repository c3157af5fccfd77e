/*
 * Read-only access to the stored purchase state and the billing start time, behind one interface.
 */
package settings

import app.billing.PurchaseState

/** The stored purchase state and the time billing was first started (BILLING_START_TIME). */
interface BillingPreferencesRepository {
    fun getPurchaseState(): PurchaseState
    fun getBillingStartTime(): Long
}
