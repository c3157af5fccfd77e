package app.location2

import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import androidx.fragment.app.a0_2
import app.location.AutoLocationManager
import com.google.android.gms.internal.ads.pa_2
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.welredex.settings.location.FragmentMap
import kotlin.jvm.internal.Lambda
import n2.i0_2
import settings.LocationStorage

/**
 * kind 0 takes a Boolean, kind 1 a LatLng, and every other kind a String that goes to applyText.
 */
class MapCallback(
    val map: FragmentMap,
    val kind: Int) : Lambda<Unit>(1), Function1<Any?, Unit> {
  override fun invoke(value: Any?) {
    when (kind) {
      0 -> {
        val b = value as Boolean
        if (b) {
          map.menuItemProgress.isVisible = true
        } else {
          Handler(Looper.getMainLooper()).postDelayed(
              FragmentMapRunnable(map, 0),
              750)
        }
      }
      1 -> {
        val latLng = value as LatLng
        if (map.mapListener != null) {
          // Removes the current marker from the map
          try {
            val delegate: pa_2 = map.mapListener!!.a as o5.a_2
            delegate.v3(1, delegate.I0())
          } catch (e: RemoteException) {
            // A remote failure is rethrown wrapped rather than ignored, so the steps below do not
            // run.
            throw a0_2(7, e)
          }
        }

        // With the default-location flag on, the old marker is still removed but no new one is
        // added.
        if (!((map.viewModel.locationRepository as AutoLocationManager).storage as LocationStorage)
                .preferences.getBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", false)) {
          map.mapListener = map.googleMap!!.f(s5.d_2().apply {
            x = latLng
          })
        }

        // A saved camera position is applied once and then cleared, so later updates centre on the
        // new point.
        if (map.cameraPosition != null) {
          map.googleMap!!.q(t7.g_2.B(map.cameraPosition!!))
          map.cameraPosition = null
        } else {
          val cameraPosition = map.googleMap!!.n()
          i0_2.l(cameraPosition, "previous must not be null.")

          // Zoom is 3 for the default location and 9 otherwise. Tilt and bearing are kept from the
          // current camera.
          val latLngZoom = if (((map.viewModel.locationRepository as AutoLocationManager).storage as LocationStorage)
                  .preferences.getBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", false)) 3f else 9f

          val cameraUpdate = t7.g_2.B(CameraPosition(
              latLng,
              latLngZoom,
              cameraPosition.tilt, cameraPosition.bearing))

          map.googleMap!!.g(cameraUpdate)
        }
      }
      2 -> applyText(value as String?)
      3 -> applyText(value as String?)
      else -> applyText(value as String?)
    }
  }

  /**
   * Kinds 2 and 3 fill city and country, and every other kind fills the latitude and longitude
   * text.
   */
  fun applyText(s: String?) {
    when (kind) {
      2 -> map.textViewCity.text = s
      3 -> map.textViewCountry.text = s
      else -> map.textViewLatLon.text = s
    }
  }
}
