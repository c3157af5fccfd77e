/*
 * Wraps the app set service's binder; requestAppSetId transacts on it directly, because the proxy
 * has no call methods.
 */
package app.storage;

import android.os.IBinder;
import android.os.IInterface;

public final class AppSetServiceProxy implements IInterface {
    public final IBinder binder;

    public AppSetServiceProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    public final IBinder asBinder() {
        return this.binder;
    }
}
