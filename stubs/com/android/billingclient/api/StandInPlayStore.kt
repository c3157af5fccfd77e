// Part of the Play Billing stand-in (not a class of the real library): what the Play Store would
// hold for this app. The listing is the app's one in-app product as set up in the Play Console;
// the purchase record is empty, and only a test's own call adds to it.
package com.android.billingclient.api

object StandInPlayStore {

    internal val listing = listOf(
        ProductDetails(
            productId = "donate_prayer_times",
            productType = "inapp",
            name = "Donate",
            description = "Support the development of Prayer Times.",
            formattedPrice = "$1.99",
        )
    )

    internal val purchases = mutableListOf<Purchase>()

    /** Puts a purchase of [productId] on this device's record (test use). */
    @JvmStatic
    @JvmOverloads
    fun addPurchase(productId: String, state: Int = Purchase.PurchaseState.PURCHASED, acknowledged: Boolean = false) {
        purchases += Purchase(listOf(productId), state, "token-${purchases.size + 1}", acknowledged)
    }

    /** Empties the purchase record (test use). */
    @JvmStatic
    fun clear() = purchases.clear()
}
