/*
 * Shows the onboarding map, where a long press chooses coordinates, and keeps the camera across
 * recreation. The camera is saved in onSaveInstanceState and read back in onCreate into
 * pendingCameraPosition, which the camera-target observer applies once. Views are looked up in
 * onViewCreated, and then the map is requested. The MapLambda observers are registered only once
 * the map is ready, because they dereference googleMap and these views.
 */
package app.onboarding

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.welredex.islamprayertime.R
import reporting.ErrorReporter
import org.koin.core.component.KoinComponent

class OnboardingMapFragment : Fragment(), OnMapReadyCallback, KoinComponent {

    /**
     * viewModels() scopes this LocationViewModel instance to this fragment and its lifetime.
     */
    val mapViewModel by viewModels<LocationViewModel>()

    lateinit var cardViewLocation: MaterialCardView
    lateinit var textViewCity: AppCompatTextView
    lateinit var textViewCountry: AppCompatTextView
    lateinit var textViewLatLon: AppCompatTextView
    lateinit var progressBar: LinearProgressIndicator

    var googleMap: GoogleMap? = null
    var locationMarker: Marker? = null
    var pendingCameraPosition: CameraPosition? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState?.containsKey(ARG_CAMERA_POSITION) == true) {
            try {
                // From API 33 the typed getParcelable is used; older versions cast with as?, so a
                // value of another type becomes null.
                val parcelable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getParcelable(ARG_CAMERA_POSITION, CameraPosition::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    savedInstanceState.getParcelable<Parcelable>(ARG_CAMERA_POSITION) as? CameraPosition
                }
                pendingCameraPosition = parcelable
            } catch (e: NullPointerException) {
                ErrorReporter.getInstance().recordException(e)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_onboarding_map, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Before the map is ready googleMap is null, so a null is stored and the next onCreate
        // restores nothing.
        outState.putParcelable(ARG_CAMERA_POSITION, googleMap?.cameraPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cardViewLocation = view.findViewById(R.id.cardview_onboarding_map)
        textViewCity = view.findViewById(R.id.textview_onboarding_map_city)
        textViewCountry = view.findViewById(R.id.textview_onboarding_map_country)
        textViewLatLon = view.findViewById(R.id.textview_onboarding_map_lat_lon)
        progressBar = view.findViewById(R.id.progressbar_onboarding_map)

        val mapFragment =
            childFragmentManager.findFragmentById(R.id.map_fragment_onboarding) as SupportMapFragment
        // onMapReady is called back once the map is available; until then googleMap stays null.
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        val applicationContext = mapViewModel.getApplication<Application>().applicationContext
        // The night map style is applied only in the dark theme.
        if (mapViewModel.appPreferences.isDarkTheme(applicationContext)) {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style_night))
        }
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        googleMap.uiSettings.isCompassEnabled = true
        googleMap.uiSettings.isMapToolbarEnabled = true
        googleMap.setOnMapLongClickListener { latLng -> mapViewModel.setCoordinates(latLng.latitude, latLng.longitude) }
        // Assigned before observing, since LiveData may deliver a held value as soon as the owner
        // is active and MapLambda uses googleMap!!.
        this.googleMap = googleMap
        mapViewModel.cameraTarget.observe(viewLifecycleOwner, Observer(MapLambda(this, 0)))
        // Loading and text observers are registered only when the land boolean resource is false;
        // the camera target is observed in every configuration.
        if (!requireContext().resources.getBoolean(R.bool.land)) {
            mapViewModel.loading.observe(viewLifecycleOwner, Observer(MapLambda(this, 1)))
            mapViewModel.cityName.observe(viewLifecycleOwner, Observer(MapLambda(this, 2)))
            mapViewModel.countryName.observe(viewLifecycleOwner, Observer(MapLambda(this, 3)))
            mapViewModel.latLonText.observe(viewLifecycleOwner, Observer(MapLambda(this, 4)))
        }
    }

    companion object {
        private const val ARG_CAMERA_POSITION = "MapFragment_ARG_CAMERA_POSITION"
    }
}
