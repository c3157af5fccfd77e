/*
 * Writes a geocoded Address and the two zone ids into the preferences it shares through
 * LocationStorage, and reads the found zone back. Each write uses apply, which updates the
 * in-memory values at once and saves to disk later, so a read right after a write already sees the
 * new value.
 */
package settings

import android.content.SharedPreferences
import android.location.Address
import java.util.TimeZone

/**
 * The location keys (LOCATION_STORAGE_*, LOCATION_ZONE_ID, LOCATION_ZONE_ID_CUSTOM) in the app's
 * preferences, the same keys SettingsMigrator fills from the older ones.
 */
class LocationPrefs(override val preferences: SharedPreferences) : LocationStorage {

    /** Coordinates are kept as floats, as SettingsMigrator writes them. */
    fun saveAddress(address: Address) {
        // Floats keep about seven significant digits, so a latitude like 53.5511 is stored to
        // within about 2e-6 degrees. A null text field goes through putString(key, null), which
        // removes that key, so an older value does not linger.
        preferences.edit()
            .putFloat("LOCATION_STORAGE_LAT", address.latitude.toFloat())
            .putFloat("LOCATION_STORAGE_LON", address.longitude.toFloat())
            .putString("LOCATION_STORAGE_LOCALITY", address.locality)
            .putString("LOCATION_STORAGE_SUB_LOCALITY", address.subLocality)
            .putString("LOCATION_STORAGE_ADMIN_AREA", address.adminArea)
            .putString("LOCATION_STORAGE_SUB_ADMIN_AREA", address.subAdminArea)
            .putString("LOCATION_STORAGE_FEATURE", address.featureName)
            .putString("LOCATION_STORAGE_COUNTRY_NAME", address.countryName)
            .putString("LOCATION_STORAGE_COUNTRY_CODE", address.countryCode)
            .apply()
    }

    /** The zone found for the stored place. */
    fun saveTimeZoneId(zoneId: String) {
        preferences.edit().putString("LOCATION_ZONE_ID", zoneId).apply()
    }

    /** The zone used while auto time zone is off; it starts out as the found one. */
    fun saveAutoTimeZoneId(zoneId: String) {
        preferences.edit().putString("LOCATION_ZONE_ID_CUSTOM", zoneId).apply()
    }

    /**
     * An absent key gives the device's current default zone, so the result follows the device
     * until a zone has been saved.
     */
    fun getDetectedZoneId(): String = preferences.getString("LOCATION_ZONE_ID", TimeZone.getDefault().id)!!
}
