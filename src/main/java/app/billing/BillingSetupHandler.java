package app.billing;

import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.List;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

/**
 * subscribe(CompletableEmitter) always runs connection setup. In subscribe(SingleEmitter), type 0
 * queries the donation product, 1 queries in-app purchases, and any other value stores the
 * purchase emitter.
 */
public final class BillingSetupHandler<T> implements SingleOnSubscribe<T>, CompletableOnSubscribe {
    public final int type;
    public final BillingClient value;

    public BillingSetupHandler(BillingClient billingClient, int type) {
        this.type = type;
        this.value = billingClient;
    }

    @Override
    public final void subscribe(CompletableEmitter emitter) {
        BillingClient owner = this.value;
        // State 2 completes the emitter at once. States 0 and 3 go on to the logic below. Any
        // other state, such as 1, returns with no signal, so the emitter stays pending.
        int state = owner.client.getConnectionState();
        if (state != 0) {
            if (state == 2) {
                emitter.onComplete();
                return;
            }
            if (state != 3) {
                return;
            }
        }
        // The client reports the outcome to the handler, which ends the emitter.
        owner.client.startConnection(new BillingResultHandler(owner, emitter));
    }

    @Override
    public final void subscribe(SingleEmitter<T> emitter) {
        int type = this.type;
        BillingClient owner = this.value;
        switch (type) {
            case 0: {
                // This builds a query for the single in-app product "donate_prayer_times".
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("donate_prayer_times")
                        .setProductType("inapp")
                        .build();
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(List.of(product))
                        .build();
                ProductResponseHandler productResponseHandler = new ProductResponseHandler(owner, emitter);
                // Every failure is still answered to the handler, so the emitter is not left waiting.
                owner.client.queryProductDetailsAsync(params, productResponseHandler);
                return;
            }
            case 1: {
                ProductResponseHandler purchasesHandler = new ProductResponseHandler(owner, emitter);
                owner.client.queryPurchasesAsync("inapp", purchasesHandler);
                return;
            }
            default:
                // This only stores the emitter, so ValueConsumer can later push purchase updates
                // and errors to it.
                owner.purchaseEmitter = (SingleEmitter) emitter;
                return;
        }
    }
}
