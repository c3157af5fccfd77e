/*
 * Applies a detected location to AutoLocationManager state. Type 0 takes an Address and saves it
 * with the device time zone to LocationPrefs. It then pushes both into the manager's location and
 * time zone subjects and enables auto time zone. Any other type takes a Pair and passes it to
 * AutoLocationManager.applyDetectedLocation.
 */
package app.location;

import android.location.Address;

import app.model.LocationInfo;
import app.model.TimeZoneInfo;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;
import settings.LocationPrefs;

import java.util.TimeZone;

public final class LocationResultConsumer implements Consumer<Object> {
    public final AutoLocationManager owner;
    public final int type;

    /**
     * Both type branches make the same call, and the Pair's contents are not checked here.
     */
    public final void applyResult(Pair result) {
        switch (this.type) {
            case 1:
                AutoLocationManager.applyDetectedLocation(this.owner, result);
                return;
            default:
                AutoLocationManager.applyDetectedLocation(this.owner, result);
                return;
        }
    }

    @Override
    public final void accept(Object obj) {
        // A type 0 consumer given anything other than an Address, or any other type given a
        // non-Pair, throws ClassCastException.
        switch (this.type) {
            case 0:
                {
                    // The zone comes from the device, not from the address. The default-location
                    // flag is cleared before the address is saved. Location is published before
                    // the time zone, and auto time zone is turned on last, after both subjects hold
                    // new values.
                    Address address = (Address) obj;
                    String zoneId = TimeZone.getDefault().getID();
                    AutoLocationManager owner = this.owner;
                    LocationPrefs settings = (LocationPrefs) owner.locationPrefs;
                    // SharedPreferences apply updates the in-memory value at once and writes to
                    // disk asynchronously.
                    settings.getPreferences().edit().putBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", false).apply();
                    settings.saveAddress(address);
                    // The converted location data is published on locationState before the time
                    // zone is resolved and saved.
                    LocationInfo locationInfo = AutoLocationManager.toLocationData(address);
                    owner.locationState.onNext(locationInfo);
                    if (!AutoLocationManager.isValidZoneId(zoneId)) {
                        zoneId = TimeZone.getDefault().getID();
                    }
                    settings.saveTimeZoneId(zoneId);
                    TimeZoneInfo timeZoneInfo = new TimeZoneInfo(zoneId);
                    owner.timeZoneState.onNext(timeZoneInfo);
                    owner.setAutoTimeZoneEnabled(true);
                    return;
                }
            case 1:
                applyResult((Pair) obj);
                return;
            default:
                applyResult((Pair) obj);
                return;
        }
    }

    /**
     * Type values other than 0 and 1 behave like type 1.
     */
    public LocationResultConsumer(AutoLocationManager autoLocationManager, int i) {
        this.type = i;
        this.owner = autoLocationManager;
    }
}
