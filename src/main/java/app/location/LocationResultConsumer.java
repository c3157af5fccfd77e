package app.location;

import android.location.Address;

import app.model.LocationInfo;
import app.model.TimeZoneInfo;
import settings.SettingsStore;

import java.util.TimeZone;

public final class LocationResultConsumer implements ub.c_2 {
    public final AutoLocationManager owner;
    public final int type;

    /**
     * Types 1 and 2 both take an Address and zone pair; only type 0 takes a bare Address.
     */
    public final void applyResult(jc.f_2 result) {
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
    public final void a(Object obj) {
        switch (this.type) {
            case 0:
                {
                    // The zone comes from the device, not from the address. The default-location
                    // flag is cleared before the address is saved. Location is published before
                    // the time zone, and setLocationUpdated runs last, after both subjects hold
                    // new values.
                    Address address = (Address) obj;
                    String zoneId = TimeZone.getDefault().getID();
                    AutoLocationManager owner = this.owner;
                    SettingsStore settings = (SettingsStore) owner.settings;
                    settings.preferences.edit().putBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", false).apply();
                    settings.saveAddress(address);
                    LocationInfo locationInfo = AutoLocationManager.toLocationInfo(address);
                    owner.locationSubject.h(locationInfo);
                    // An invalid id falls back to the device id read again.
                    if (!AutoLocationManager.isValidTimeZoneId(zoneId)) {
                        zoneId = TimeZone.getDefault().getID();
                    }
                    settings.saveTimeZoneId(zoneId);
                    TimeZoneInfo timeZoneInfo = new TimeZoneInfo(zoneId);
                    owner.timeZoneSubject.h(timeZoneInfo);
                    owner.setLocationUpdated(true);
                    return;
                }
            case 1:
                applyResult((jc.f_2) obj);
                return;
            default:
                applyResult((jc.f_2) obj);
                return;
        }
    }

    public LocationResultConsumer(AutoLocationManager autoLocationManager, int i) {
        this.type = i;
        this.owner = autoLocationManager;
    }
}
