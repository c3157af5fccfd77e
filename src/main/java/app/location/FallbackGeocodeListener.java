/*
 * Receives asynchronous reverse-geocoding results and always completes the Single with success, so
 * a geocoding failure never becomes a stream error. Whatever address is emitted, its latitude and
 * longitude are overwritten with the requested coordinates.
 */
package app.location;

import android.location.Address;
import android.location.Geocoder.GeocodeListener;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.List;
import java.util.Locale;

public final class FallbackGeocodeListener implements GeocodeListener {
    public final SingleEmitter<Address> callback;
    public final double latitude;
    public final double longitude;

    public FallbackGeocodeListener(double d, double d2, SingleEmitter<Address> emitter) {
        this.latitude = d;
        this.longitude = d2;
        this.callback = emitter;
    }

    /**
     * The error message is discarded. The emitted address uses the default locale and carries only
     * the requested coordinates.
     */
    public final void onError(String str) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(this.latitude);
        address.setLongitude(this.longitude);
        this.callback.onSuccess(address);
    }

    public final void onGeocode(List list) {
        Address address;
        // Only the first result is used. An empty list yields the same coordinate-only address
        // that onError emits.
        if (!list.isEmpty()) {
            address = (Address) list.get(0);
        } else {
            address = new Address(Locale.getDefault());
        }
        address.setLatitude(this.latitude);
        address.setLongitude(this.longitude);
        this.callback.onSuccess(address);
    }
}
