/*
 * Reverse-geocodes one coordinate pair into a single Address and always completes with success. On
 * API 33 and later it uses the listener form of Geocoder.getFromLocation with
 * FallbackGeocodeListener. Below that it uses the blocking form on the subscribing thread. Every
 * path sets the requested coordinates on the emitted address, so downstream code has them even
 * when no address was found.
 */
package app.location;

import android.location.Address;
import android.os.Build;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.util.List;
import java.util.Locale;

public final class ReverseGeocodeTask implements SingleOnSubscribe<Address> {
    public final LocationRepository owner;
    public final double latitude;
    public final double longitude;

    public ReverseGeocodeTask(LocationRepository locationRepository, double d, double d2) {
        this.owner = locationRepository;
        this.latitude = d;
        this.longitude = d2;
    }

    @Override
    public final void subscribe(SingleEmitter<Address> emitter) {
        double latitude = this.latitude;
        double longitude = this.longitude;
        LocationRepository repository = this.owner;
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                // Asks for at most one result. The Single completes later, when the listener is
                // called.
                repository.geocoder.getFromLocation(latitude, longitude, 1, new FallbackGeocodeListener(latitude, longitude, emitter));
            } else {
                // This call blocks the subscribing thread until the geocoder answers or throws.
                List<Address> addresses = repository.geocoder.getFromLocation(latitude, longitude, 1);
                Address address;
                // A null or empty result falls back to an empty default-locale address, matching
                // the listener's behaviour on API 33 and later.
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                } else {
                    address = new Address(Locale.getDefault());
                }
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                emitter.onSuccess(address);
            }
        } catch (Exception e) {
            // On failure, still emit an address carrying the coordinates.
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            emitter.onSuccess(address);
        }
    }
}
