// Stand-in for Google Maps' LatLng (the Maps SDK needs the Play services app): a point in degrees.
package com.google.android.gms.maps.model

/**
 * Keeps both values as given, where the real LatLng clamps latitude to ±90 and wraps longitude
 * into the range -180 to 180.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
