/*
 * Maps each Location to a deferred Single that reverse-geocodes its coordinates through the
 * owner's LocationRepository, using ReverseGeocodeTask. A new task is built for each location, and
 * no geocoding runs until the Single is subscribed.
 */
package app.location;

import android.location.Address;
import android.location.Location;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;

public final class ReverseGeocodeMapper implements Function<Object, SingleSource<Address>> {
    public final AutoLocationManager owner;

    public ReverseGeocodeMapper(AutoLocationManager autoLocationManager) {
        this.owner = autoLocationManager;
    }

    @Override
    public final SingleSource<Address> apply(Object obj) {
        // The cast throws ClassCastException for anything other than a Location.
        Location location = (Location) obj;
        LocationRepository locationRepository = this.owner.locationRepository;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        ReverseGeocodeTask task = new ReverseGeocodeTask(locationRepository, latitude, longitude);
        return Single.create(task);
    }
}
