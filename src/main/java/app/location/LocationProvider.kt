/*
 * Lets callers read the stored place without depending on AutoLocationManager.
 */
package app.location

import app.model.LocationInfo

/** The stored place the prayer times are computed for; AutoLocationManager is the one kind. */
interface LocationProvider {
    fun loadStoredLocation(): LocationInfo
}
