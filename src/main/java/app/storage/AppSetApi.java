/*
 * Gives callers an app set ID as a pending task through the Play services client framework. A
 * static descriptor names the API and ties it to its client factory and token. getAppSetId first
 * checks that Play services meets the minimum version, then issues a call whose invoker is an
 * ActionDispatcher that runs requestAppSetId.
 */
package app.storage;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.o0_2;

import api.ApiDescriptor;
import appset.AppSetIdProvider;
import factories.ClientFactory;
import keys.ClientToken;
import playservices.AvailabilityChecker;
import playservices.ServiceFeature;
import remote.ApiCallBuilder;
import service.ApiOptionsHolder;
import service.ApiSettings;
import service.ServiceApi;
import service.ServiceApiException;
import tasks.PendingTask;
import taskutil.TaskFactory;

public final class AppSetApi extends ServiceApi implements AppSetIdProvider {
    public static final ApiDescriptor API;
    public final Context context;
    public final AvailabilityChecker availability;

    static {
        ClientToken token = new ClientToken(4);
        ClientFactory factory = new ClientFactory(1);
        API = new ApiDescriptor("AppSet.API", factory, token);
    }

    public AppSetApi(Context context2, AvailabilityChecker checker) {
        super(context2, API, ApiOptionsHolder.NO_OPTIONS, ApiSettings.DEFAULT);
        this.context = context2;
        this.availability = checker;
    }

    @Override
    public final PendingTask getAppSetId() {
        // A check result of 0 means the required version is available. Any other result returns an
        // already-failed task with status 17 and never contacts the service.
        if (0 == this.availability.checkAvailability(this.context, 212800000)) {
            ApiCallBuilder builder = new ApiCallBuilder();
            builder.features = new ServiceFeature[]{o0_2.n};
            builder.invoker = new ActionDispatcher(this, 0);
            builder.resolveMissingFeatures = false;
            builder.methodKey = 27601;
            return doCall(0, builder.build());
        }
        return TaskFactory.forFailure(new ServiceApiException(new Status(17, null)));
    }
}
