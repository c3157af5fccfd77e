/*
 * Bridges the billing client's connection-setup callback to the CompletableEmitter that started
 * the connection, so a Completable chain can wait for the client to connect before querying or
 * buying.
 */
package app.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import io.reactivex.rxjava3.core.CompletableEmitter;

public final class BillingResultHandler implements BillingClientStateListener {
    public final CompletableEmitter emitter;
    public final BillingClient owner;

    public BillingResultHandler(BillingClient billingClient, CompletableEmitter emitter) {
        this.owner = billingClient;
        this.emitter = emitter;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        // Only code 0 together with state 2 completes the emitter. Every other outcome ends it
        // with the error of its code.
        if (code != 0) {
            this.emitter.onError(BillingClient.toException(code));
        } else if (this.owner.client.getConnectionState() == 2) {
            this.emitter.onComplete();
        } else {
            // This branch is reached only with code 0, so the error here is the one toException
            // builds for 0.
            int currentCode = billingResult.getResponseCode();
            this.emitter.onError(BillingClient.toException(currentCode));
        }
    }

    /**
     * A later disconnect is not forwarded; the emitter is left as the setup callback settled it.
     */
    @Override
    public final void onBillingServiceDisconnected() {
    }
}
