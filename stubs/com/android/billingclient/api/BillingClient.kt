// Stand-in for Google Play Billing's client (com.android.billingclient:billing), which needs the
// Play Store app and Google's servers. It keeps the calls the app makes. It connects, answers
// product queries from StandInPlayStore's listing and purchase queries from its record of this
// device's purchases, and completes no purchase: launchBillingFlow answers BILLING_UNAVAILABLE.
// Only a test's own call (StandInPlayStore.addPurchase) puts a purchase on the record.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    private var state = DISCONNECTED

    fun getConnectionState(): Int = state

    fun isReady(): Boolean = state == CONNECTED

    fun startConnection(listener: BillingClientStateListener) {
        if (state == CLOSED) {
            listener.onBillingSetupFinished(BillingResult(SERVICE_DISCONNECTED, "client closed"))
            return
        }
        state = CONNECTED
        // This stub never calls onBillingServiceDisconnected; the library calls it when its
        // service connection drops.
        listener.onBillingSetupFinished(BillingResult(OK, ""))
    }

    fun endConnection() {
        state = CLOSED
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        if (!isReady()) {
            listener.onProductDetailsResponse(BillingResult(SERVICE_DISCONNECTED, "not connected"), ArrayList())
            return
        }
        val found = StandInPlayStore.listing.filter { details ->
            params.products.any { it.productId == details.productId && it.productType == details.productType }
        }
        listener.onProductDetailsResponse(BillingResult(OK, ""), ArrayList(found))
    }

    fun queryPurchasesAsync(productType: String, listener: PurchasesResponseListener) {
        if (!isReady()) {
            listener.onQueryPurchasesResponse(BillingResult(SERVICE_DISCONNECTED, "not connected"), ArrayList())
            return
        }
        val owned = StandInPlayStore.purchases.filter { purchase ->
            StandInPlayStore.listing.any { it.productType == productType && it.productId in purchase.products }
        }
        listener.onQueryPurchasesResponse(BillingResult(OK, ""), ArrayList(owned))
    }

    /** No Play Store stands behind this client, so no purchase flow can be shown. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady()) return BillingResult(SERVICE_DISCONNECTED, "not connected")
        return BillingResult(BILLING_UNAVAILABLE, "purchases can't be made without the Play Store")
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = StandInPlayStore.purchases.firstOrNull { it.purchaseToken == params.purchaseToken }
        when {
            !isReady() -> listener.onAcknowledgePurchaseResponse(BillingResult(SERVICE_DISCONNECTED, "not connected"))
            purchase == null -> listener.onAcknowledgePurchaseResponse(BillingResult(ITEM_NOT_OWNED, "no such purchase"))
            else -> {
                purchase.isAcknowledged = true
                listener.onAcknowledgePurchaseResponse(BillingResult(OK, ""))
            }
        }
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        /**
         * This only returns the builder here; in the library, build() fails unless pending
         * purchases were enabled.
         */
        fun enablePendingPurchases(): Builder = this

        /**
         * A missing listener is accepted here; the library's build() rejects it.
         */
        fun build(): BillingClient = BillingClient(listener)
    }

    companion object {
        const val DISCONNECTED = 0
        const val CONNECTED = 2
        const val CLOSED = 3

        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_NOT_OWNED = 8

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}
