/*
 * Turns a last known location into a Single. The Single reuses that location if it is recent
 * enough; otherwise it asks the owner's repository for a current fix through
 * CurrentLocationRequester kind 0.
 */
package app.location;

import android.location.Location;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;

public final class LocationFreshnessMapper implements Function<Object, SingleSource<Location>> {
    public final long maxAgeMillis;
    public final AutoLocationManager owner;

    public LocationFreshnessMapper(long j, AutoLocationManager autoLocationManager) {
        this.maxAgeMillis = j;
        this.owner = autoLocationManager;
    }

    @Override
    public final SingleSource<Location> apply(Object obj) {
        Location location = (Location) obj;
        Single<Location> currentLocation;
        // A stale fix triggers a fresh location request.
        if (System.currentTimeMillis() - location.getTime() > this.maxAgeMillis) {
            LocationRepository repository = this.owner.locationRepository;
            CurrentLocationRequester requester = new CurrentLocationRequester(repository, 0);
            currentLocation = Single.create(requester);
        } else {
            currentLocation = Single.just(location);
        }
        return currentLocation;
    }
}
