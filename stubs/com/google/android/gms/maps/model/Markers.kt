// Stand-ins for Google Maps' MarkerOptions, Marker and MapStyleOptions (the Maps SDK needs the
// Play services app): a marker is a point the stand-in map holds until it is removed; a style is
// the JSON text of a raw resource.
package com.google.android.gms.maps.model

import android.content.Context

class MarkerOptions {
    private var position: LatLng? = null
    fun position(latLng: LatLng) = apply { position = latLng }
    fun getPosition() = position
}

class Marker internal constructor(private val position: LatLng, private val onRemove: (Marker) -> Unit) {
    fun getPosition() = position
    fun remove() = onRemove(this)
}

class MapStyleOptions(private val json: String) {
    fun getJson() = json

    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int) =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
