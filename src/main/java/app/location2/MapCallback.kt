/*
 * Applies values from the map screen's streams to FragmentMap, with the integer kind fixed at
 * construction deciding the expected value type and the target. Kind 0 shows or later hides the
 * progress item, and kind 1 replaces the marker and moves the camera to a new LatLng. Other kinds
 * write text through applyText. Kind 1 dereferences googleMap with !!, so it must only arrive
 * after the map is ready.
 */
package app.location2

import android.os.Handler
import android.os.Looper
import app.location.AutoLocationManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.welredex.settings.location.FragmentMap
import kotlin.jvm.internal.Lambda
import settings.LocationStorage

class MapCallback(
    val map: FragmentMap,
    val kind: Int) : Lambda<Unit>(1), Function1<Any?, Unit> {
  override fun invoke(value: Any?) {
    when (kind) {
      0 -> {
        val b = value as Boolean
        if (b) {
          map.progressItem.isVisible = true
        } else {
          // Hiding is posted 750 ms later on the main looper instead of being done at once.
          Handler(Looper.getMainLooper()).postDelayed(
              FragmentMapRunnable(map, 0),
              750)
        }
      }
      1 -> {
        val latLng = value as LatLng
        // The previous marker is removed before a new one is added, so this callback leaves at
        // most one marker on the map.
        if (map.mapListener != null) {
          // Removes the current marker from the map
          map.mapListener!!.remove()
        }

        // When the default-location flag is set, the map gets no marker for the point.
        if (!((map.viewModel.locationRepository as AutoLocationManager).locationPrefs as LocationStorage)
                .preferences.getBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", false)) {
          map.mapListener = map.googleMap!!.addMarker(MarkerOptions().position(latLng))
        }

        // A saved camera position is applied once without animation and then cleared, so later
        // updates animate to the point instead.
        if (map.cameraPosition != null) {
          map.googleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(map.cameraPosition!!))
          map.cameraPosition = null
        } else {
          val cameraPosition = map.googleMap!!.cameraPosition

          // The default location zooms out to 3 and a real location zooms in to 9. Tilt and
          // bearing are kept from the current camera.
          val latLngZoom = if (((map.viewModel.locationRepository as AutoLocationManager).locationPrefs as LocationStorage)
                  .preferences.getBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", false)) 3f else 9f

          val cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition(
              latLng,
              latLngZoom,
              cameraPosition.tilt, cameraPosition.bearing))

          map.googleMap!!.animateCamera(cameraUpdate)
        }
      }
      // Kinds 2, 3 and every other kind all go through applyText, which dispatches again: 2 sets
      // the city, 3 sets the country, and any other value sets the lat/lon text.
      2 -> applyText(value as String?)
      3 -> applyText(value as String?)
      else -> applyText(value as String?)
    }
  }

  fun applyText(s: String?) {
    when (kind) {
      2 -> map.textViewCity.text = s
      3 -> map.countryView.text = s
      else -> map.latLonView.text = s
    }
  }
}
