package com.welredex.settings.location

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.p_2
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import app.animation.AnimatedFragment
import app.location2.LocationViewModel
import app.location2.MapCallback
import com.google.android.gms.internal.ads.pa_2
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.welredex.islamprayertime.R
import j.h_2
import q1.j_2
import q5.e_2
import r5.d_2
import r5.f_2
import s5.b_2
import s5.c_2

/**
 * The map arrives through getMapAsync(this) in onViewCreated, which calls back into b().
 */
class FragmentMap : AnimatedFragment(), e_2 {

    val viewModel: LocationViewModel by navGraphViewModels(R.id.nav_graph_location_settings)

    lateinit var progressItem: MenuItem

    lateinit var textViewCity: AppCompatTextView

    lateinit var countryView: AppCompatTextView

    lateinit var latLonView: AppCompatTextView

    var googleMap: h_2? = null

    var mapListener: c_2? = null

    var cameraPosition: CameraPosition? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key can be present with a null value when state was saved before the map was ready,
        // and cameraPosition then stays null.
        if (savedInstanceState != null && savedInstanceState.containsKey(FragmentMap.ARG_CAMERA_POSITION)) {
            try {
                // API 33 and above read the bundle through p_2.i. Older versions use the
                // deprecated getParcelable, where as? turns any value that is not a CameraPosition
                // into null.
                val parcelable: Parcelable? = if (Build.VERSION.SDK_INT >= 33) {
                    p_2.i(savedInstanceState) as Parcelable?
                } else {
                    @Suppress("DEPRECATION")
                    savedInstanceState.getParcelable<Parcelable>(ARG_CAMERA_POSITION) as? CameraPosition
                }
                cameraPosition = parcelable as CameraPosition?
            } catch (e: NullPointerException) {
                p7.d_2.a().b(e)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_map, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val map = googleMap
        // Until b() has stored the map, googleMap is null and null is saved under the key.
        outState.putParcelable(ARG_CAMERA_POSITION, map?.n())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_map)
        toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        textViewCity = view.findViewById(R.id.textview_location_map_city)
        countryView = view.findViewById(R.id.textview_location_map_country)
        latLonView = view.findViewById(R.id.textview_location_map_lat_lon)
        progressItem = toolbar.menu.findItem(R.id.action_progress)
        val progressView = progressItem.actionView as CircularProgressIndicator
        progressView.setIndicatorColor(viewModel.getTimeZoneIndex())
        textViewCity.setTextColor(viewModel.getTimeZoneIndex())
        val mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun b(map: h_2) {
        val viewModel = viewModel
        val applicationContext = viewModel.j().applicationContext
        if (viewModel.timeZoneRepository.isDarkTheme(applicationContext)) {
            val nightMapStyle = b_2.h(requireContext())
            map.s(nightMapStyle)
        }
        // Map and UI settings are configured through their binder delegates
        try {
            // Each block writes 1 and sends it with its own code (16, 2, 18). A RemoteException is
            // rethrown wrapped in a0_2, so b() stops before googleMap is set or any observer is
            // added.
            val delegate: pa_2 = map.y as f_2
            val parcel = delegate.I0()
            parcel.writeInt(1)
            delegate.v3(16, parcel)
        } catch (e: RemoteException) {
            throw androidx.fragment.app.a0_2(7, e)
        }
        val uiSettings = map.p()
        try {
            val delegate: pa_2 = uiSettings.y as d_2
            val parcel = delegate.I0()
            o5.d_2.a
            parcel.writeInt(1)
            delegate.v3(2, parcel)
        } catch (e: RemoteException) {
            throw androidx.fragment.app.a0_2(7, e)
        }
        val toolbarSettings = map.p()
        try {
            val delegate: pa_2 = toolbarSettings.y as d_2
            val parcel = delegate.I0()
            parcel.writeInt(1)
            delegate.v3(18, parcel)
        } catch (e: RemoteException) {
            throw androidx.fragment.app.a0_2(7, e)
        }
        map.t(p7.c_2(this, 25))
        // googleMap is assigned only after all three settings calls succeed, and before the
        // observers are registered.
        googleMap = map
        // Observers are tied to viewLifecycleOwner, so they are dropped when the view is
        // destroyed. Each MapCallback gets its own index, 0 to 4.
        viewModel.timeZoneNameLiveData.e(viewLifecycleOwner, j_2(20, MapCallback(this, 0)))
        viewModel.timeZoneListLiveData.e(viewLifecycleOwner, j_2(20, MapCallback(this, 1)))
        viewModel.cityLiveData.e(viewLifecycleOwner, j_2(20, MapCallback(this, 2)))
        viewModel.countryLiveData.e(viewLifecycleOwner, j_2(20, MapCallback(this, 3)))
        viewModel.latLonLiveData.e(viewLifecycleOwner, j_2(20, MapCallback(this, 4)))
    }

    override fun onEnterAnimationEnd() {}

    companion object {
        private const val ARG_CAMERA_POSITION = "MapFragment_ARG_CAMERA_POSITION"
    }
}
