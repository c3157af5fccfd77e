/*
 * Configures the bound-service client for the app set service. It supplies the descriptor and
 * start action used to find and bind the service, the minimum Play services version, the required
 * features, and the conversion of the bound binder into a proxy.
 */
package app.storage;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.internal.measurement.o0_2;

import client.BoundServiceClient;
import client.ClientConfig;
import playservices.ServiceFeature;
import remote.ConnectionFailureListener;
import remote.ConnectionListener;

public final class AppSetServiceClient extends BoundServiceClient {
    public AppSetServiceClient(Context context, Looper looper, ClientConfig config, ConnectionListener connectionListener, ConnectionFailureListener failureListener) {
        super(context, looper, 300, config, connectionListener, failureListener);
    }

    @Override
    public final int getMinApkVersion() {
        // The same version that AppSetApi.getAppSetId checks before making a call.
        return 212800000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        AppSetServiceProxy proxy;
        // A null binder gives a null proxy. An in-process object that is already a proxy is
        // reused, and any other binder is wrapped so that requestAppSetId can call transact on it.
        if (iBinder == null) {
            proxy = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
            if (queryLocalInterface instanceof AppSetServiceProxy) {
                proxy = (AppSetServiceProxy) queryLocalInterface;
            } else {
                proxy = new AppSetServiceProxy(iBinder);
            }
        }
        return proxy;
    }

    @Override
    public final ServiceFeature[] getFeatures() {
        return o0_2.o;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final boolean requiresGooglePlayServices() {
        return true;
    }
}
