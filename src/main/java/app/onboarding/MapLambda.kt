/*
 * Observer callback for the onboarding map fragment, where kind chooses what each value does. A
 * camera target replaces the location marker and then either restores a saved camera or animates
 * to the target. Loading shows the progress bar at once or hides it after a delay, and text values
 * fill the city, country or coordinates views. It dereferences googleMap, which is set before the
 * fragment registers these observers in onMapReady.
 */
package app.onboarding

import android.os.Handler
import android.os.Looper
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import app.location.AutoLocationManager
import settings.LocationStorage

// kind 0: camera target, 1: loading state, 2: city, 3: country, otherwise: coordinates.
class MapLambda(
    private val mapFragment: OnboardingMapFragment,
    private val kind: Int,
) : (Any?) -> Unit {

    private val handler = Handler(Looper.getMainLooper())
    private val hide = Runnable { mapFragment.progressBar.visibility = View.GONE }

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val latLng = value as LatLng
                // The old marker is always removed, but a new one is added only when the
                // default-location flag is false, so a default location shows no marker.
                mapFragment.locationMarker?.remove()
                if (!((mapFragment.mapViewModel.locationProvider as AutoLocationManager).locationPrefs as LocationStorage)
                        .preferences.getBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", false)
                ) {
                    // Create a new marker for the current location
                    val markerOptions = MarkerOptions().position(latLng)
                    mapFragment.locationMarker = mapFragment.googleMap!!.addMarker(markerOptions)
                }
                // A camera restored from saved state is applied once without animation and then
                // cleared, so only the first target after recreation keeps the saved view.
                if (mapFragment.pendingCameraPosition != null) {
                    mapFragment.googleMap!!.moveCamera(
                        CameraUpdateFactory.newCameraPosition(mapFragment.pendingCameraPosition!!)
                    )
                    mapFragment.pendingCameraPosition = null
                } else {
                    val previousCamera = mapFragment.googleMap!!.cameraPosition
                    val zoomLevel =
                        if (((mapFragment.mapViewModel.locationProvider as AutoLocationManager).locationPrefs as LocationStorage)
                                .preferences.getBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", false)
                        ) 3f else 9f
                    val adjustedCamera = CameraPosition.builder(previousCamera)
                        .target(latLng)
                        .zoom(zoomLevel)
                        .build()
                    mapFragment.googleMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(adjustedCamera))
                }
            }

            1 -> if (value as Boolean) {
                // Cancelling a pending hide keeps the bar visible when loading flips false then
                // true within 500 ms.
                handler.removeCallbacks(hide)
                mapFragment.progressBar.visibility = View.VISIBLE
            } else {
                // The bar hides after a 500 ms delay. Loading turning true again cancels a
                // pending hide.
                handler.postDelayed(hide, 500)
            }

            else -> updateText(value as String)
        }
    }

    fun updateText(text: String) {
        when (kind) {
            2 -> mapFragment.textViewCity.text = text
            3 -> mapFragment.textViewCountry.text = text
            else -> {
                mapFragment.textViewLatLon.text = text
                if (!((mapFragment.mapViewModel.locationProvider as AutoLocationManager).locationPrefs as LocationStorage)
                        .preferences.getBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", false)
                ) {
                    mapFragment.cardViewLocation.visibility = View.VISIBLE
                }
            }
        }
    }
}
