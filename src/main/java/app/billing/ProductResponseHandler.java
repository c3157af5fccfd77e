/*
 * Bridges two asynchronous billing queries, product details and owned in-app purchases, to the
 * SingleEmitter of the Single that started them. Each response settles that emitter once. It
 * succeeds with the found product or the purchase list, or fails with the error
 * BillingClient.toException builds from the response code.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.Iterator;
import java.util.List;

import io.reactivex.rxjava3.core.SingleEmitter;

public final class ProductResponseHandler implements ProductDetailsResponseListener, PurchasesResponseListener {
    public final SingleEmitter emitter;
    public final BillingClient owner;

    public ProductResponseHandler(BillingClient billingClient, SingleEmitter emitter) {
        this.owner = billingClient;
        this.emitter = emitter;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
        SingleEmitter emitter = this.emitter;
        ProductDetails details = null;
        int code = billingResult.getResponseCode();
        if (code == 0) {
            Iterator it = productDetailsList.iterator();
            while (it.hasNext()) {
                ProductDetails candidate = (ProductDetails) it.next();
                // Only a product with this id is accepted; the first match wins and any other
                // entries are ignored.
                if ("donate_prayer_times".equals(candidate.getProductId())) {
                    details = candidate;
                    break;
                }
            }
            // A successful query without the product, including an empty list, fails with the
            // error for code 4 instead of succeeding with null.
            if (details == null) {
                BillingException notFound = BillingClient.toException(4);
                emitter.onError(notFound);
                return;
            } else {
                emitter.onSuccess(details);
                return;
            }
        }
        // Reached only for a non-zero code, and the list is not read then.
        BillingException error = BillingClient.toException(code);
        emitter.onError(error);
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {
        SingleEmitter emitter = this.emitter;
        int code = billingResult.getResponseCode();
        if (code != 0) {
            BillingException error = BillingClient.toException(code);
            emitter.onError(error);
        } else {
            // The list is passed on as received, possibly empty, with no filtering here.
            emitter.onSuccess(purchasesList);
        }
    }
}
