package app.location;

import android.location.Location;

public final class LocationFreshnessMapper implements ub.d_2 {
    public final long maxAgeMillis;
    public final AutoLocationManager owner;

    public LocationFreshnessMapper(long j, AutoLocationManager autoLocationManager) {
        this.maxAgeMillis = j;
        this.owner = autoLocationManager;
    }

    @Override
    public final Object apply(Object obj) {
        Location location = (Location) obj;
        bc.a_2 currentLocation;
        // A stale fix triggers a fresh location request.
        if (System.currentTimeMillis() - location.getTime() > this.maxAgeMillis) {
            LocationRepository repository = this.owner.repository;
            // Kind 0 is used, so the new request can be cancelled through the repository.
            CurrentLocationRequester requester = new CurrentLocationRequester(repository, 0);
            currentLocation = new bc.a_2(requester, 0);
        } else {
            currentLocation = rb.m_2.a(location);
        }
        return currentLocation;
    }
}
