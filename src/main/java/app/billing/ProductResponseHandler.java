package app.billing;

import com.google.android.gms.internal.ads.cl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProductResponseHandler {
    public final rb.n_2 emitter;
    public final BillingClient owner;

    public ProductResponseHandler(BillingClient billingClient, yb.a_2 emitter) {
        this.owner = billingClient;
        this.emitter = emitter;
    }

    public final void handleProductDetails(p3.g_2 billingResult, ArrayList productDetailsList) {
        rb.n_2 emitter = this.emitter;
        oc.f_2.j(emitter, "$emitter");
        oc.f_2.j(this.owner, "this$0");
        oc.f_2.j(billingResult, "billingResult");
        p3.j_2 details = null;
        int code = billingResult.b;
        // On success, the first entry whose id is "donate_prayer_times" is emitted, and the rest
        // are ignored.
        if (code == 0) {
            Iterator it = productDetailsList.iterator();
            while (it.hasNext()) {
                p3.j_2 candidate = (p3.j_2) it.next();
                if (oc.f_2.c(candidate.c, "donate_prayer_times")) {
                    details = candidate;
                    break;
                }
            }
            // A success with no matching product, including an empty list, is reported as a code 4
            // error.
            if (details == null) {
                cl notFound = BillingClient.toException(4);
                ((yb.a_2) emitter).b(notFound);
                return;
            } else {
                ((yb.a_2) emitter).d(details);
                return;
            }
        }
        // Any non-zero code is turned into an error through BillingClient.toException.
        cl error = BillingClient.toException(code);
        ((yb.a_2) emitter).b(error);
    }

    public final void handlePurchases(p3.g_2 billingResult, List purchasesList) {
        rb.n_2 emitter = this.emitter;
        oc.f_2.j(emitter, "$emitter");
        oc.f_2.j(this.owner, "this$0");
        oc.f_2.j(billingResult, "billingResult");
        oc.f_2.j(purchasesList, "purchasesList");
        int code = billingResult.b;
        // With code 0, an empty purchase list is still emitted as a value.
        if (code != 0) {
            cl error = BillingClient.toException(code);
            ((yb.a_2) emitter).b(error);
        } else {
            ((yb.a_2) emitter).d(purchasesList);
        }
    }
}
