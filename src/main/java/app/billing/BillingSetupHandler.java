package app.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.s4_2;
import com.google.android.gms.internal.play_billing.o_2;

import app.core.q0_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import m5.b0_2;

import p3.q_2;
import p3.r_2;

/**
 * b() always runs connection setup. In c(), type 0 queries the donation product, 1 queries in-app
 * purchases, and any other value stores the purchase emitter.
 */
public final class BillingSetupHandler implements rb.p_2, rb.d_2 {
    public final int type;
    public final BillingClient value;

    public BillingSetupHandler(BillingClient billingClient, int type) {
        this.type = type;
        this.value = billingClient;
    }

    @Override
    public final void b(yb.a_2 emitter) {
        BillingClient owner = this.value;
        oc.f_2.j(owner, "this$0");
        // State 2 completes the emitter at once. States 0 and 3 go on to the logic below. Any
        // other state, such as 1, returns with no signal, so the emitter stays pending.
        int state = owner.client.a;
        if (state != 0) {
            if (state == 2) {
                emitter.a();
                return;
            }
            if (state != 3) {
                return;
            }
        }
        p3.b_2 client = owner.client;
        BillingResultHandler billingResultHandler = new BillingResultHandler(owner, emitter);
        // When the connection is already valid, success (r_2.i) is reported without binding again.
        if (client.a()) {
            o_2.d("BillingClient", "Service connection is valid. No need to re-initialize.");
            client.f.m(b0_2.E(6));
            billingResultHandler.handleBillingResult(r_2.i);
        } else {
            int connectionState = client.a;
            // errorCode stays 1 when the resolved entry has no serviceInfo.
            int errorCode = 1;
            // A connect already in progress (1) or a closed client (3) is reported as an error
            // result and is not retried.
            if (connectionState == 1) {
                o_2.e("BillingClient", "Client is already in the process of connecting to billing service.");
                s4_2 logger = client.f;
                p3.g_2 connecting = r_2.d;
                logger.l(b0_2.A(37, 6, connecting));
                billingResultHandler.handleBillingResult(connecting);
            } else if (client.a == 3) {
                o_2.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                s4_2 logger = client.f;
                p3.g_2 closed = r_2.j;
                logger.l(b0_2.A(38, 6, closed));
                billingResultHandler.handleBillingResult(closed);
            } else {
                // State moves to 1 before binding, so overlapping calls take the "already
                // connecting" branch.
                client.a = 1;
                o_2.d("BillingClient", "Starting in-app billing setup.");
                client.h = new q_2(client, billingResultHandler);
                // The intent is limited to the Play Store package. The resolved service must also
                // belong to that package before it is bound.
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> queryIntentServices = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                    ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String serviceName = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && serviceName != null) {
                            ComponentName componentName = new ComponentName(packageName, serviceName);
                            Intent intent2 = new Intent(intent);
                            intent2.setComponent(componentName);
                            intent2.putExtra("playBillingLibraryVersion", client.b);
                            // Flag 1 is Context.BIND_AUTO_CREATE. On success the method returns
                            // here, and the result arrives later through client.h.
                            if (client.e.bindService(intent2, client.h, 1)) {
                                o_2.d("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            o_2.e("BillingClient", "Connection to Billing service is blocked.");
                            errorCode = 39;
                        } else {
                            o_2.e("BillingClient", "The device doesn't have valid Play Store.");
                            errorCode = 40;
                        }
                    }
                } else {
                    errorCode = 41;
                }
                // Every failure path resets state to 0 so a later call can retry. It reports r_2.c
                // with code 39 (bind refused), 40 (wrong package or no service name), 41 (nothing
                // resolved) or 1.
                client.a = 0;
                o_2.d("BillingClient", "Billing service unavailable on device.");
                s4_2 logger = client.f;
                p3.g_2 unavailable = r_2.c;
                logger.l(b0_2.A(errorCode, 6, unavailable));
                billingResultHandler.handleBillingResult(unavailable);
            }
        }
    }

    @Override
    public final void c(yb.a_2 emitter) {
        int type = this.type;
        BillingClient owner = this.value;
        switch (type) {
            case 0: {
                oc.f_2.j(owner, "this$0");
                // This builds a query for the single in-app product "donate_prayer_times".
                q0_2 paramsBuilder = new q0_2((Object) null);
                v2.l_2 productBuilder = new v2.l_2((Object) null);
                productBuilder.y = "donate_prayer_times";
                productBuilder.z = "inapp";
                List productList = q5.d_2.J(new p3.l_2(productBuilder));
                // An empty list throws, and so do mixed product types. play_pass_subs entries do
                // not count toward the type check.
                if (productList.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                HashSet productTypes = new HashSet<>();
                for (p3.l_2 product : (List<p3.l_2>) productList) {
                    if (!"play_pass_subs".equals(product.b)) {
                        productTypes.add(product.b);
                    }
                }
                if (productTypes.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
                paramsBuilder.y = com.google.android.gms.internal.play_billing.e_2.q((List) productList);
                p3.m_2 params = new p3.m_2(paramsBuilder);
                ProductResponseHandler productResponseHandler = new ProductResponseHandler(owner, emitter);
                p3.b_2 client = owner.client;
                // Every failure path still calls the handler with an empty list, so the emitter is
                // answered, not left waiting.
                if (!client.a()) {
                    s4_2 logger = client.f;
                    p3.g_2 disconnected = r_2.j;
                    logger.l(b0_2.A(2, 7, disconnected));
                    productResponseHandler.handleProductDetails(disconnected, new ArrayList<>());
                } else if (!client.p) {
                    o_2.e("BillingClient", "Querying product details is not supported.");
                    s4_2 logger = client.f;
                    p3.g_2 unsupported = r_2.o;
                    logger.l(b0_2.A(20, 7, unsupported));
                    productResponseHandler.handleProductDetails(unsupported, new ArrayList<>());
                } else if (client.f(new p3.o_2(client, params, productResponseHandler, 3), 30000L,
                        new androidx.appcompat.widget.j_2(client, productResponseHandler, 13), client.b()) == null) {
                    // client.f was given the query, a 30000 ms limit and a timeout callback. When
                    // it returns null, client.d() supplies the result reported here with code 25.
                    p3.g_2 result = client.d();
                    client.f.l(b0_2.A(25, 7, result));
                    productResponseHandler.handleProductDetails(result, new ArrayList<>());
                }
                return;
            }
            case 1: {
                oc.f_2.j(owner, "this$0");
                ProductResponseHandler purchasesHandler = new ProductResponseHandler(owner, emitter);
                p3.b_2 client = owner.client;
                if (!client.a()) {
                    s4_2 logger = client.f;
                    p3.g_2 disconnected = r_2.j;
                    logger.l(b0_2.A(2, 9, disconnected));
                    com.google.android.gms.internal.play_billing.c_2 listDefault = com.google.android.gms.internal.play_billing.e_2.y;
                    // Failure paths pass i_2.B as the purchase list instead of null.
                    purchasesHandler.handlePurchases(disconnected, com.google.android.gms.internal.play_billing.i_2.B);
                } else if (TextUtils.isEmpty("inapp")) {
                    o_2.e("BillingClient", "Please provide a valid product type.");
                    s4_2 logger = client.f;
                    p3.g_2 invalidType = r_2.e;
                    logger.l(b0_2.A(50, 9, invalidType));
                    com.google.android.gms.internal.play_billing.c_2 listDefault = com.google.android.gms.internal.play_billing.e_2.y;
                    purchasesHandler.handlePurchases(invalidType, com.google.android.gms.internal.play_billing.i_2.B);
                } else if (client.f(new p3.o_2(client, "inapp", purchasesHandler, 2), 30000L,
                        new androidx.appcompat.widget.j_2(client, purchasesHandler, 12), client.b()) == null) {
                    p3.g_2 result = client.d();
                    client.f.l(b0_2.A(25, 9, result));
                    com.google.android.gms.internal.play_billing.c_2 listDefault = com.google.android.gms.internal.play_billing.e_2.y;
                    purchasesHandler.handlePurchases(result, com.google.android.gms.internal.play_billing.i_2.B);
                }
                return;
            }
            default:
                oc.f_2.j(owner, "this$0");
                // This only stores the emitter, so ValueConsumer can later push purchase updates
                // and errors to it.
                owner.purchaseEmitter = emitter;
                return;
        }
    }
}
