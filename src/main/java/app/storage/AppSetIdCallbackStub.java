/*
 * Receives the app set service's reply on the binder and completes the waiting task. The reply
 * arrives as transaction code 1 carrying an optional Status and an optional ID parcel; both are
 * decoded and handed, with the callback's TaskSource, to CountryCodes.setResultOrError.
 */
package app.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import appset.AppSetIdParcel;
import appset.AppSetIdValue;
import taskresults.CountryCodes;

public abstract class AppSetIdCallbackStub extends Binder implements IInterface {
    public AppSetIdCallbackStub() {
        // Attaching under the callback descriptor lets in-process lookups find this object and
        // lets enforceInterface check incoming calls.
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return dispatchTransact(code, data, reply, flags);
    }

    public final boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above this bound go first to Binder's own handling; lower codes must carry this
        // interface's token, or enforceInterface throws.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        if (code != 1) {
            return false;
        }
        Parcelable.Creator<Status> creator = Status.CREATOR;
        int marker = MediaSettingsType.initMarker;
        // Each parcelable is preceded by an int: 0 means null, and anything else means a body
        // follows.
        Status status = (Status) (data.readInt() == 0 ? null : creator.createFromParcel(data));
        Parcelable.Creator<AppSetIdParcel> creator2 = AppSetIdParcel.CREATOR;
        AppSetIdParcel idParcel = (AppSetIdParcel) (data.readInt() == 0 ? null : creator2.createFromParcel(data));
        // Only a TaskAppSetIdCallback can handle code 1; any other subclass fails this cast.
        TaskAppSetIdCallback callback = (TaskAppSetIdCallback) this;
        AppSetIdValue idValue;
        if (idParcel != null) {
            idValue = new AppSetIdValue(idParcel.id, idParcel.scope);
        } else {
            idValue = null;
        }
        CountryCodes.setResultOrError(status, idValue, callback.completionSource);
        return true;
    }
}
