// Stand-in for Google Maps' SupportMapFragment (the Maps SDK needs the Play services app): a
// fragment holding one stand-in GoogleMap in a plain view. getMapAsync hands the map over once the
// view exists. A long press on the view is passed to the map as a point.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Draws nothing, where the real fragment shows the map; a long press hands the map its offset in
 * dp from the view's centre.
 */
class SupportMapFragment : Fragment() {
    private val map = GoogleMap()
    private val waiting = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MapView(inflater.context, map)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val callbacks = ArrayList(waiting)
        waiting.clear()
        callbacks.forEach { it.onMapReady(map) }
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) {
            Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
        } else {
            waiting.add(callback)
        }
    }

    private class MapView(context: Context, private val map: GoogleMap) : View(context) {
        init {
            isLongClickable = true
            setOnLongClickListener { true }
        }

        override fun performLongClick(x: Float, y: Float): Boolean {
            val density = resources.displayMetrics.density
            map.longPressAt(((x - width / 2f) / density).toDouble(), ((y - height / 2f) / density).toDouble())
            return super.performLongClick(x, y)
        }
    }
}
