package app.location;

import android.location.Location;

public final class ReverseGeocodeMapper implements ub.d_2 {
    public final AutoLocationManager owner;

    public ReverseGeocodeMapper(AutoLocationManager autoLocationManager) {
        this.owner = autoLocationManager;
    }

    @Override
    public final Object apply(Object obj) {
        // Only the coordinates are passed on. ReverseGeocodeTask always emits an address, so
        // geocoder failures never fail this step.
        Location location = (Location) obj;
        LocationRepository locationRepository = this.owner.repository;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        ReverseGeocodeTask task = new ReverseGeocodeTask(locationRepository, latitude, longitude);
        return new bc.a_2(task, 0);
    }
}
