/*
 * Shows a Google map in the location settings flow, where the user can pick a place by
 * long-pressing the map. onViewCreated binds the toolbar, the text views and the progress
 * indicator, and then requests the map. onMapReady styles the map, installs the long-press
 * handler, stores the map and only then subscribes to five LiveData streams of the shared
 * LocationViewModel. The camera position is written to the saved state and read back in onCreate
 * into cameraPosition.
 */
package com.welredex.settings.location

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import app.animation.AnimatedFragment
import app.location.AutoLocationManager
import app.location2.LocationViewModel
import app.location2.MapCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.welredex.islamprayertime.R
import reporting.ErrorReporter

/**
 * The map arrives through getMapAsync(this) in onViewCreated, which calls back into onMapReady().
 */
class FragmentMap : AnimatedFragment(), OnMapReadyCallback {

    /**
     * navGraphViewModels gives every fragment in the nav_graph_location_settings graph the same
     * LocationViewModel while that graph is on the back stack.
     */
    val viewModel: LocationViewModel by navGraphViewModels(R.id.nav_graph_location_settings)

    /**
     * Lateinit fields: reading one before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progressItem: MenuItem

    lateinit var textViewCity: AppCompatTextView

    lateinit var countryView: AppCompatTextView

    lateinit var latLonView: AppCompatTextView

    /**
     * Stays null until onMapReady runs, so onSaveInstanceState must handle null.
     */
    var googleMap: GoogleMap? = null

    var mapListener: Marker? = null

    /**
     * Set in onCreate only when the saved state holds a CameraPosition under ARG_CAMERA_POSITION,
     * and null otherwise.
     */
    var cameraPosition: CameraPosition? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key can be present with a null value, because onSaveInstanceState stores null before
        // the map is ready. In that case cameraPosition stays null.
        if (savedInstanceState != null && savedInstanceState.containsKey(FragmentMap.ARG_CAMERA_POSITION)) {
            try {
                // API 33 and above use the typed getParcelable. Older versions use the
                // deprecated getParcelable, where as? turns any value that is not a CameraPosition
                // into null.
                val parcelable: Parcelable? = if (Build.VERSION.SDK_INT >= 33) {
                    savedInstanceState.getParcelable(ARG_CAMERA_POSITION, CameraPosition::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    savedInstanceState.getParcelable<Parcelable>(ARG_CAMERA_POSITION) as? CameraPosition
                }
                // By this point the value is a CameraPosition or null, so this nullable cast keeps
                // null instead of failing.
                cameraPosition = parcelable as CameraPosition?
            } catch (e: NullPointerException) {
                ErrorReporter.getInstance().report(e)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_map, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val map = googleMap
        // Until onMapReady() has stored the map, googleMap is null and null is saved under the key.
        outState.putParcelable(ARG_CAMERA_POSITION, map?.cameraPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_map)
        toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        textViewCity = view.findViewById(R.id.textview_location_map_city)
        countryView = view.findViewById(R.id.textview_location_map_country)
        latLonView = view.findViewById(R.id.textview_location_map_lat_lon)
        progressItem = toolbar.menu.findItem(R.id.action_progress)
        // An unchecked cast: the menu item's action view must be a CircularProgressIndicator, or
        // this throws ClassCastException.
        val progressView = progressItem.actionView as CircularProgressIndicator
        // The int returned by getTimeZoneIndex() is used as the indicator color and, on the next
        // line, as the city text color.
        progressView.setIndicatorColor(viewModel.getTimeZoneIndex())
        textViewCity.setTextColor(viewModel.getTimeZoneIndex())
        // The layout must hold a SupportMapFragment with id map_fragment, or this cast throws.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
        // Called last, so every lateinit view is already bound when onMapReady runs.
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        val viewModel = viewModel
        val applicationContext = viewModel.getApplication<android.app.Application>().applicationContext
        // The dark theme check uses the application context, while the raw style resource is
        // loaded with the fragment's context.
        if (viewModel.appPreferences.isDarkTheme(applicationContext)) {
            val nightMapStyle = MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style_night)
            map.setMapStyle(nightMapStyle)
        }
        map.mapType = GoogleMap.MAP_TYPE_NORMAL
        map.uiSettings.isCompassEnabled = true
        map.uiSettings.isMapToolbarEnabled = true
        // A long press chooses that point as the place, with the same progress and error handling
        // as the device location lookup.
        map.setOnMapLongClickListener { latLng ->
            viewModel.resolve((viewModel.locationRepository as AutoLocationManager).resolveLatLng(latLng))
        }
        // googleMap is assigned after the settings calls, and before the observers are
        // registered.
        googleMap = map
        // The observers are tied to viewLifecycleOwner, so they are removed when the view is
        // destroyed. Each MapCallback gets this fragment and its own index from 0 to 4, one per
        // LiveData.
        viewModel.progressLiveData.observe(viewLifecycleOwner, Observer(MapCallback(this, 0)))
        viewModel.timeZoneListLiveData.observe(viewLifecycleOwner, Observer(MapCallback(this, 1)))
        viewModel.cityLiveData.observe(viewLifecycleOwner, Observer(MapCallback(this, 2)))
        viewModel.countryLiveData.observe(viewLifecycleOwner, Observer(MapCallback(this, 3)))
        viewModel.latLonLiveData.observe(viewLifecycleOwner, Observer(MapCallback(this, 4)))
    }

    override fun finishTransition() {}

    companion object {
        /**
         * The bundle key under which the camera position is saved and restored.
         */
        private const val ARG_CAMERA_POSITION = "MapFragment_ARG_CAMERA_POSITION"
    }
}
