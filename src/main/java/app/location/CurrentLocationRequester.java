package app.location;

import android.os.WorkSource;

import app.billing.BillingEmitterListener;
import app.permission.PermissionChecker;
import com.welredex.data.location.exception.LocationDisabledException;
import com.welredex.data.location.exception.MissingPermissionException;
import n2.i0_2;
import x5.s_2;

public final class CurrentLocationRequester implements rb.p_2 {
    public final int kind;
    public final LocationRepository owner;

    public CurrentLocationRequester(LocationRepository locationRepository, int i) {
        this.kind = i;
        this.owner = locationRepository;
    }

    @Override
    public final void c(yb.a_2 emitter) {
        LocationRepository repository = this.owner;
        // Permission is checked before the enabled state, so a missing permission is reported even
        // when location is also off. Each error path emits once and never touches the client.
        switch (this.kind) {
            case 0:
                {
                    PermissionChecker permissionChecker = (PermissionChecker) repository.permissionChecker;
                    if (!permissionChecker.hasLocationPermission()) {
                        emitter.b(new MissingPermissionException());
                    } else if (!permissionChecker.isLocationEnabled()) {
                        emitter.b(new LocationDisabledException());
                    } else {
                        // The source is stored on the repository so TaskRunnable kind 0 can cancel
                        // it. Each call replaces the previous one, so only the latest request can
                        // be cancelled that way.
                        x5.b_2 tokenSource = repository.cancellationTokenSource = new x5.b_2();
                        y4.g_2 client = repository.locationClient;
                        // This uses the same 104 as the request below; change both together.
                        rb.a_2.e0(104);
                        p5.a_2 request = new p5.a_2(10000L, 0, 104, Long.MAX_VALUE, false, 0, new WorkSource(null), null);
                        x5.o_2 token = tokenSource.a;
                        if (token != null) {
                            // A token that is already cancelled fails this check, which is why a
                            // fresh source is made just above.
                            i0_2.b("cancellationToken may not be already canceled", !token.a.k());
                        }
                        z4.n_2 builder = new z4.n_2();
                        builder.e = new v2.l_2(9, request, token);
                        builder.d = 2415;
                        s_2 task = client.d(0, builder.a());
                        // Route the result through the token so cancelling it ends the request.
                        if (token != null) {
                            x5.l_2 completionSource = new x5.l_2(token);
                            task.f(new n5.d_2(completionSource, 2));
                            // The listeners below attach to the wrapped task, not to the client's
                            // original one.
                            task = completionSource.a;
                        }
                        // This branch pairs listener kinds 1, 3 and 4; the other branch uses 0, 1
                        // and 2. Keep each set matched to its branch.
                        LocationEmitterCallback callback = new LocationEmitterCallback(emitter, 1);
                        CallbackSuccessListener successListener = new CallbackSuccessListener(1, callback);
                        l0.j_2 executor = x5.m_2.a;
                        task.d(executor, successListener);
                        task.c(executor, new BillingEmitterListener(emitter, 3));
                        task.a(executor, new BillingEmitterListener(emitter, 4));
                    }
                    return;
                }
            default:
                {
                    // No cancellation source is created here, so this request cannot be cancelled
                    // through the repository.
                    PermissionChecker permissionChecker = (PermissionChecker) repository.permissionChecker;
                    if (!permissionChecker.hasLocationPermission()) {
                        emitter.b(new MissingPermissionException());
                    } else if (!permissionChecker.isLocationEnabled()) {
                        emitter.b(new LocationDisabledException());
                    } else {
                        y4.g_2 client = repository.locationClient;
                        z4.n_2 builder = new z4.n_2();
                        builder.e = u6.e_2.Q;
                        builder.d = 2414;
                        s_2 task = client.d(0, builder.a());
                        LocationEmitterCallback callback = new LocationEmitterCallback(emitter, 0);
                        CallbackSuccessListener successListener = new CallbackSuccessListener(0, callback);
                        l0.j_2 executor = x5.m_2.a;
                        task.d(executor, successListener);
                        task.c(executor, new BillingEmitterListener(emitter, 1));
                        task.a(executor, new BillingEmitterListener(emitter, 2));
                    }
                    return;
                }
        }
    }
}
