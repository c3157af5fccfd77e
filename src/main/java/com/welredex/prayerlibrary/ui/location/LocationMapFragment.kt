/*
 * Shows a map that follows the address held by a LocationViewModel shared with the parent
 * fragment, and passes picked locations back to it through selectLocation. onCreate restores a
 * saved CameraPosition, onViewCreated hides the view and requests the map, and a(...) sets the map
 * up once it arrives. Address updates and the lambda given to h both lead into moveCamera.
 * moveCamera picks a zoom from the tracking and fixed flags, replaces the marker and animates the
 * camera, or applies a restored position once in place of that animation.
 */
package com.welredex.prayerlibrary.ui.location

import android.location.Address
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.welredex.prayerlibrary.R
import p4.b_2
import p4.c_2
import p4.e_2
import p4.h_2
import r4.d_2
import utils.dpToPx
import viewmodel.LocationViewModel

class LocationMapFragment : h_2(), e_2 {

    /**
     * Scoped to the parent fragment, so this map and its parent read and write the same
     * LocationViewModel instance.
     */
    private val viewModel: LocationViewModel by viewModels(ownerProducer = { requireParentFragment() })

    private var googleMap: c_2? = null
    private var marker: d_2? = null
    /**
     * Set only from saved state in onCreate; moveCamera applies it once and then clears it.
     */
    private var cameraPosition: CameraPosition? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is written even while googleMap is still null; onCreate then finds the key and
        // reads back null.
        outState.putParcelable(MAP_CAMERA_POSITION_KEY, googleMap?.c())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { bundle ->
            if (bundle.containsKey(MAP_CAMERA_POSITION_KEY)) {
                // The typed getParcelable overload exists only from API 33; older releases need
                // the untyped one.
                cameraPosition = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    bundle.getParcelable(MAP_CAMERA_POSITION_KEY, CameraPosition::class.java)
                else
                    bundle.getParcelable(MAP_CAMERA_POSITION_KEY)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.apply {
            // Kept invisible until animatedCamera runs, which fades it in over 750 ms after a 250
            // ms delay.
            alpha = 0f
            // request the map; it is delivered to a()
            this@LocationMapFragment.f(this@LocationMapFragment)
        }
    }

    override fun a(googleMap: c_2) {
        this.googleMap = googleMap
        googleMap.apply {
            if (viewModel.isNightMode()) f(r4.c_2.t(requireContext(), R.raw.map_style_night))
            // normal map type
            g(1)
            // top padding
            j(0, dpToPx(32).toInt(), 0, 0)
            d().a(true)
            d().b(false)
            e(b_2.b(7f))

            // Only runs from the lambda given to i, so addresses are observed from that point on;
            // tying the observer to viewLifecycleOwner stops delivery when the view is destroyed.
            val animatedCamera = {
                viewModel.addressLiveData().observe(viewLifecycleOwner) { moveToAddress(it) }
                requireView().animate().apply {
                    alpha(1f)
                    duration = 750L
                    startDelay = 250L
                }
            }

            h { moveCamera(it); viewModel.selectLocation(it) }
            i { animatedCamera() }
        }
    }

    private fun moveToAddress(address: Address) {
        val location = LatLng(address.latitude, address.longitude)
        // With no marker the left side is null, so the camera always moves.
        if (marker?.a()?.m != location.m) {
            moveCamera(location)
        }
    }

    private fun moveCamera(location: LatLng) {
        // set desired zoom
        val zoom: Float = when {
            viewModel.isTracking() && viewModel.isFixed() -> 3f
            viewModel.isTracking() -> {
                viewModel.setTracking(false)
                9f
            }
            else -> googleMap!!.c().n
        }

        // update marker position
        marker?.b()
        // b() is called on the old marker first; in fixed mode no new one is made and marker keeps
        // the old object.
        if (!viewModel.isFixed()) marker = googleMap!!.a(
            r4.e_2().G(location)
        )

        // restore camera position if activity recreated
        cameraPosition?.let { if (it.m.m != 0.0) {
            // A restored position whose it.m.m is 0.0 is left set for a later call; otherwise it
            // is applied and cleared, and the return skips the computed zoom and the 500 ms update
            // for this call.
            googleMap!!.e(b_2.a(it))
            cameraPosition = null
            return
        } }

        // update camera
        val update = b_2.a(
            CameraPosition.Builder(googleMap!!.c())
                .e(zoom).c(location).build()
        )
        // The builder starts from googleMap.c(), so every field not set on it is carried over.
        googleMap!!.b(update, 500, null)
    }

    companion object {
        private const val MAP_CAMERA_POSITION_KEY = "map_camera_position"
    }
}
