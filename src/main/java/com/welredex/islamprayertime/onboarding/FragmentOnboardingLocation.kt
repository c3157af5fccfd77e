/*
 * Lets the user set the location used for prayer times in three ways: GPS, picking coordinates in
 * a dialog, or a place search in the Places autocomplete screen. The GPS path runs through
 * ensureLocationReady, which is called again after each prerequisite is met: after the permission
 * dialog reports a grant and after the system location settings dialog returns OK. Each path hands
 * its result to the activity-scoped LocationViewModel. That view model's loading, error, city,
 * country and coordinate LiveData drive the views here, and it keeps the running GPS request so a
 * new tap can cancel it.
 */
package com.welredex.islamprayertime.onboarding

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import app.geo.isAlive
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import app.location.AutoLocationManager
import app.permission.PermissionDialogFragment
import app.permission.PermissionResult
import app.permission.PermissionStatus
import app.permission.PermissionType
import app.onboarding.LocationViewModel
import app.onboarding.OnboardingViewModel

/**
 * Onboarding step for location selection (GPS or manual).
 */
class FragmentOnboardingLocation : Fragment(), KoinComponent {

    /**
     * Both view models are activity-scoped, so the chosen location and the map request flag can be
     * read by the activity and by its other fragments.
     */
    private val sharedViewModel: OnboardingViewModel by activityViewModels()
    private val locationViewModel: LocationViewModel by activityViewModels()

    private lateinit var buttonGps: MaterialButton
    private lateinit var buttonMap: MaterialButton
    private lateinit var buttonSearch: MaterialButton
    private lateinit var layoutLocation: ConstraintLayout
    private lateinit var textViewCity: AppCompatTextView
    private lateinit var textViewCountry: AppCompatTextView
    private lateinit var textViewLatLon: AppCompatTextView

    /**
     * Registered as a property initializer so it exists before the fragment starts, as the
     * activity result API requires. An OK from the settings resolution re-runs the readiness
     * check, which reaches the GPS branch once services are on.
     */
    private val locationSettingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                ensureLocationReady()
            }
        }

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                ensureLocationReady()
            }
        }

    /**
     * Checks prerequisites in order and acts on the first one missing. Without the permission it
     * shows the permission dialog; with location services off it asks the system to turn them on;
     * with both in place it requests a GPS fix. Only one step runs per call, and the next step
     * runs only when a callback calls this method again.
     */
    private fun ensureLocationReady() {
        if (!locationViewModel.permissionChecker.hasLocationPermission()) {
            // When UiUtils.isAlive(activity) is false, no dialog is shown and the tap has
            // no effect.
            if (isAlive(activity)) {
                val permissionDialogFragment = PermissionDialogFragment()
                val arguments = Bundle()
                // The permission kind travels in the arguments under PERMISSION_TYPE. A grant
                // comes back through the PERMISSION_REQUEST listener registered on the same
                // childFragmentManager in onViewCreated.
                arguments.putSerializable("PERMISSION_TYPE", PermissionType.PERMISSION_LOCATION)
                permissionDialogFragment.arguments = arguments
                permissionDialogFragment.show(childFragmentManager, "PERMISSION_DIALOG_FRAGMENT")
            }
        } else if (locationViewModel.permissionChecker.isLocationEnabled2()) {
            // Start GPS directly, cancelling any pending location request
            val viewModel = locationViewModel
            // Disposing the stored request first keeps repeated taps from stacking lookups; the
            // new disposable replaces it below.
            viewModel.locationDisposable.dispose()
            // The lookup gives up after 10_000 ms, that is 10 seconds. Work runs on the io
            // scheduler and callbacks on the main thread, and the doOnSubscribe/doFinally pair
            // marks the start and end of the request whether it succeeds, fails or is disposed.
            val disposable = (viewModel.locationProvider as AutoLocationManager).locateWithTimeout(10_000L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewModel.onLocationRequestStarted() }
                .doFinally { viewModel.onLocationRequestFinished() }
                .subscribe({ }, { error -> viewModel.onLocationError(error) })
            // The composite ties the request to the view model's disposables, while the separate
            // reference lets the next call cancel just this one.
            viewModel.compositeDisposable.add(disposable)
            viewModel.locationDisposable = disposable
        } else {
            // Ask to enable location services
            val locationRequest = LocationRequest.Builder(30 * 1000L).build()
            val locationRequests = arrayListOf(locationRequest)
            val settingsClient = LocationServices.getSettingsClient(requireContext())
            settingsClient
                .checkLocationSettings(
                    LocationSettingsRequest.Builder()
                        .addAllLocationRequests(locationRequests.toList())
                        .setAlwaysShow(true)
                        .build()
                )
                .addOnFailureListener { exception ->
                    if (exception is ResolvableApiException) {
                        locationSettingsLauncher.launch(
                            IntentSenderRequest.Builder(exception.resolution).build()
                        )
                    }
                }
        }
    }

    /**
     * Places must be initialized before an autocomplete intent is built. The guard turns repeat
     * calls, including the one in OnboardingActivity, into no-ops.
     */
    private fun initPlaces() {
        if (!Places.isInitialized()) {
            Places.initialize(requireContext().applicationContext, getString(R.string.maps_api_key))
            Places.createClient(requireContext())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initPlaces()
        buttonGps = view.findViewById(R.id.button_onboarding_location_gps)
        buttonMap = view.findViewById(R.id.button_onboarding_location_map)
        buttonSearch = view.findViewById(R.id.button_onboarding_location_search)
        layoutLocation = view.findViewById(R.id.layout_onboarding_location)
        textViewCity = view.findViewById(R.id.textview_onboarding_location_city)
        textViewCountry = view.findViewById(R.id.textview_onboarding_location_country)
        textViewLatLon = view.findViewById(R.id.textview_onboarding_location_lat_lon)

        buttonGps.setOnClickListener {
            ensureLocationReady()
        }
        buttonMap.setOnClickListener {
            CoordinatesSelectionDialogFragment(
                getString(R.string.dialogfragment_coordinates_onboarding_title)
            ) { lat, lon ->
                locationViewModel.setCoordinates(lat, lon)
                // Only this tap opens the map sub-step; a view rebuilt later reads false.
                sharedViewModel.mapRequested.value = true
                sharedViewModel.mapRequested.value = false
            }.show(childFragmentManager, "MANUAL_COORDINATES_FRAGMENT")
        }
        buttonSearch.setOnClickListener {
            // The returned Place carries only these four fields, and that is what setPlace
            // receives.
            val placeFields = listOf(
                Place.Field.ID,
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )
            val intent =
                Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, placeFields)
                    .build(requireContext())
            // Uses the request-code flow, and onActivityResult matches the same 721 code.
            startActivityForResult(intent, 721)
        }

        // observers
        locationViewModel.loading.observe(viewLifecycleOwner) { shouldShowLoading ->
            layoutLocation.visibility = if (shouldShowLoading) View.INVISIBLE else View.VISIBLE
        }
        locationViewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
        locationViewModel.cityName.observe(viewLifecycleOwner) { text ->
            textViewCity.text = text
        }
        locationViewModel.countryName.observe(viewLifecycleOwner) { text ->
            textViewCountry.text = text
        }
        locationViewModel.latLonText.observe(viewLifecycleOwner) { text ->
            textViewLatLon.text = text
        }

        // Handle result from permission dialog
        childFragmentManager.setFragmentResultListener(
            "PERMISSION_REQUEST",
            this
        ) { _, bundle ->
            val result = bundle.getParcelable<PermissionResult>("PERMISSION_REQUEST_RESULT")
            // The dialog has already asked the system, so a granted location permission resumes
            // the flow at the location services check.
            if (result?.permissionType == PermissionType.PERMISSION_LOCATION &&
                result.result == PermissionStatus.PERMISSION_GRANTED) {
                ensureLocationReady()
            }
        }
    }

    /** The place search (request 721) hands its place to the location view model. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search or a missing intent leaves the current location unchanged.
        if (requestCode == 721 && resultCode == Activity.RESULT_OK && data != null) {
            locationViewModel.setPlace(Autocomplete.getPlaceFromIntent(data))
        }
    }
}
