package app.billing;

import android.app.Activity;

import com.welredex.settings.billing.BillingActivity;

public final class BillingFlowFunction implements ub.d_2 {
    public final Activity activity;
    public final BillingClient owner;

    public BillingFlowFunction(BillingActivity billingActivity, BillingClient billingClient) {
        this.activity = billingActivity;
        this.owner = billingClient;
    }

    @Override // ub.d_2
    public final Object apply(Object it) {
        p3.j_2 productDetails = (p3.j_2) it;
        oc.f_2.j(productDetails, "it");
        // BillingSetupHandler type 3 falls to the default branch of c(), which only stores the
        // purchase emitter. It is chained with a step built from the activity and product details.
        return new ac.l_2(1, new bc.a_2(new BillingSetupHandler(this.owner, 3), 0), new yb.b_2(new y3.a_2(this.activity, productDetails, this.owner, 5), 0));
    }
}
