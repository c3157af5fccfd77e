/*
 * Maps the details of a chosen product to a Single of its PurchaseState. It first launches the
 * store purchase flow from the stored activity. Only if that launch succeeds does it subscribe to
 * a Single whose emitter is parked on the billing wrapper. A failed launch errors the chain, so no
 * emitter is stored for it.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.welredex.settings.billing.BillingActivity;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;

public final class BillingFlowFunction implements Function<ProductDetails, SingleSource<PurchaseState>> {
    public final Activity activity;
    public final BillingClient owner;

    public BillingFlowFunction(BillingActivity billingActivity, BillingClient billingClient) {
        this.activity = billingActivity;
        this.owner = billingClient;
    }

    @Override
    public final SingleSource<PurchaseState> apply(ProductDetails productDetails) {
        // BillingSetupHandler type 3 falls to the default branch of subscribe(SingleEmitter), which
        // only stores the purchase emitter. It follows the launch of the store's purchase flow for
        // the product: the flow's outcome then arrives as a purchase update.
        Completable launch = Completable.create(emitter -> {
            // Wraps the one incoming product in a one-element list, the form the params builder
            // takes.
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()))
                    .build();
            // The launch runs inside the Completable's subscribe, so it happens on whichever
            // thread subscribes.
            BillingResult result = this.owner.client.launchBillingFlow(this.activity, params);
            // A non-zero code fails the chain through toException, and the following Single is
            // never subscribed.
            if (result.getResponseCode() == 0) {
                emitter.onComplete();
            } else {
                emitter.onError(BillingClient.toException(result.getResponseCode()));
            }
        });
        return launch.andThen(Single.create(new BillingSetupHandler<PurchaseState>(this.owner, 3)));
    }
}
