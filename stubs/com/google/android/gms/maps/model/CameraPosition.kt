// Stand-in for Google Maps' CameraPosition (the Maps SDK needs the Play services app): where the
// map looks, how near (zoom), its tilt and bearing. Parcelable, so a screen can keep it.
package com.google.android.gms.maps.model

import android.os.Parcel
import android.os.Parcelable

class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(target.latitude)
        dest.writeDouble(target.longitude)
        dest.writeFloat(zoom)
        dest.writeFloat(tilt)
        dest.writeFloat(bearing)
    }

    /**
     * Only target and zoom can be changed here, whereas the real Builder also sets tilt and
     * bearing and can start empty.
     */
    class Builder(private var target: LatLng, private var zoom: Float, private var tilt: Float, private var bearing: Float) {
        fun target(value: LatLng) = apply { target = value }
        fun zoom(value: Float) = apply { zoom = value }
        fun build() = CameraPosition(target, zoom, tilt, bearing)
    }

    companion object {
        @JvmStatic
        fun builder(camera: CameraPosition) = Builder(camera.target, camera.zoom, camera.tilt, camera.bearing)

        @JvmField
        val CREATOR = object : Parcelable.Creator<CameraPosition> {
            override fun createFromParcel(source: Parcel) = CameraPosition(
                LatLng(source.readDouble(), source.readDouble()), source.readFloat(), source.readFloat(), source.readFloat())

            override fun newArray(size: Int) = arrayOfNulls<CameraPosition>(size)
        }
    }
}
