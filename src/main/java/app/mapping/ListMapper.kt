/*
 * Turns one store product into the donation screen's row and wraps it in a one-item Single, so the
 * object can serve directly as an Rx flatMap function over a stream of products.
 */
package app.mapping

import app.billing.PurchaseResult
import com.android.billingclient.api.ProductDetails
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/** The store's product details as the donation screen shows them: name, description, price. */
object ListMapper : Function<ProductDetails, SingleSource<PurchaseResult>> {
    /**
     * Single.just builds the row when apply runs, not when the Single is subscribed to.
     */
    override fun apply(details: ProductDetails): SingleSource<PurchaseResult> =
        Single.just(
            PurchaseResult(details.name, details.description, details.getOneTimePurchaseOfferDetails().formattedPrice)
        )
}
