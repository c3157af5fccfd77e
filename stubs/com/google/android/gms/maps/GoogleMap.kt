// Stand-ins for Google Maps' GoogleMap, UiSettings, CameraUpdate(Factory) and the map callbacks
// (the Maps SDK needs the Play services app). The map keeps its camera, markers, type, style and
// settings; it draws no tiles. A long press on the map view (SupportMapFragment) is turned into
// the LatLng under the finger with the Web Mercator projection of the current camera and handed
// to the long-click listener.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class GoogleMap internal constructor() {
    fun interface OnMapLongClickListener {
        fun onMapLongClick(point: LatLng)
    }

    private var camera = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
    private val markers = ArrayList<Marker>()
    private var longClickListener: OnMapLongClickListener? = null
    private var style: MapStyleOptions? = null
    val uiSettings = UiSettings()
    var mapType: Int = MAP_TYPE_NORMAL

    val cameraPosition: CameraPosition get() = camera
    fun setMapStyle(options: MapStyleOptions?): Boolean { style = options; return true }
    fun setOnMapLongClickListener(listener: OnMapLongClickListener?) { longClickListener = listener }
    fun moveCamera(update: CameraUpdate) { camera = update.apply(camera) }
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker? {
        val position = options.getPosition() ?: return null
        return Marker(position) { markers.remove(it) }.also { markers.add(it) }
    }

    /** A long press at ([dx], [dy]) dp from the centre of the map view. */
    internal fun longPressAt(dx: Double, dy: Double) {
        val size = 256 * 2.0.pow(camera.zoom.toDouble())
        val x = (camera.target.longitude + 180) / 360 * size + dx
        val centerY = (1 - ln(tan(PI / 4 + Math.toRadians(camera.target.latitude) / 2)) / PI) / 2 * size
        val y = (centerY + dy).coerceIn(0.0, size)
        val longitude = ((x / size * 360) % 360 + 360) % 360 - 180
        val latitude = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y / size))) - PI / 2)
        longClickListener?.onMapLongClick(LatLng(latitude, longitude))
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}

class UiSettings internal constructor() {
    var isCompassEnabled = false
    var isMapToolbarEnabled = false
}

class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(camera: CameraPosition) = CameraUpdate { camera }
}
