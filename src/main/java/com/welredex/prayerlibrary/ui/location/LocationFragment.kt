/*
 * Shows and changes the user's location from a GPS button and an address search. The GPS path runs
 * ensureLocationReady, which checks permission, then system location settings, then asks the view
 * model for the current position. The search path opens Places autocomplete and passes the chosen
 * place to the view model. Answers come back through two activity-result launchers and a child
 * fragment result listener, each of which re-enters ensureLocationReady or the view model.
 * LiveData observers toggle the buttons, progress bar and save icon and fill the texts, so
 * onViewCreated binds the views before registering them.
 */
package com.welredex.prayerlibrary.ui.location

import android.app.Activity
import android.content.IntentSender
import android.location.Address
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.viewModels
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welredex.prayerlibrary.R
import formatter.AddressFormatter
import formatter.TimeZoneFormatter
import permission.PermissionDialogs
import state.Resource
import viewmodel.LocationViewModel

class LocationFragment : Fragment() {

    // region ViewModel & Views

    private val viewModel: LocationViewModel by viewModels()

    private lateinit var mapContainer: FragmentContainerView
    /**
     * Each lateinit view is assigned only in onViewCreated, and reading one before that throws
     * UninitializedPropertyAccessException; the observers rely on this order.
     */
    private lateinit var textViewLocality: TextView
    private lateinit var textViewLatLon: TextView
    private lateinit var textViewTimeZone: TextView
    private lateinit var buttonGps: MaterialButton
    private lateinit var buttonSearch: MaterialButton
    private lateinit var progressBar: LinearProgressIndicator
    private lateinit var cardLocationControls: MaterialCardView
    private lateinit var imageViewSave: AppCompatImageView

    // endregion

    // region Activity Result Launchers

    /** Launcher pour la recherche d'adresse (Autocomplete API). */
    private val permissionLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onAutocompleteResult(result)
    }

    /** Launcher pour l'activation du GPS (Location Settings). */
    private val settingsLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        onLocationEnabled(result)
    }

    // endregion

    // region Initialisation Places SDK

    private fun initPlaces() {
        // Places is process-wide, so this guard makes initialize run once per process even though
        // onViewCreated calls this on every view creation.
        if (!Places.isInitialized()) {
            Places.initialize(
                requireContext().applicationContext,
                getString(R.string.places_api_key)
            )
            Places.createClient(requireContext())
        }
    }

    /** Ouvre l'autocomplétion d'adresses. */
    private fun openAutocomplete() {
        // When Places is not yet initialized, the click retries initialization and shows a message
        // instead of opening the search. The next click finds Places ready if initialize
        // succeeded.
        if (!Places.isInitialized()) {
            initPlaces()
            Toast.makeText(requireContext(), R.string.places_not_ready, Toast.LENGTH_LONG).show()
            return
        }
        // Only these fields are filled in the returned Place, so onPlaceSelected can rely on
        // coordinates, address components and name alone.
        val fields = listOf(
            Place.Field.LAT_LNG,
            Place.Field.ADDRESS_COMPONENTS,
            Place.Field.NAME
        )
        // The built intent goes through permissionLauncher, so the chosen place or error arrives
        // in onAutocompleteResult.
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
            .build(requireContext())
        permissionLauncher.launch(intent)
    }

    // endregion

    // region LiveData Observers

    private fun observeLocationStatus() {
        // LOADING locks both buttons and the save icon and shows the bar. COMPLETE and FAILED make
        // the save icon clickable at once, but restore the buttons and hide the bar only after 500
        // ms. Any other status throws a RuntimeException.
        viewModel.locationUpdateStatus().observe(viewLifecycleOwner) { status ->
            when (status.status()) {
                Resource.Status.LOADING -> {
                    buttonGps.isEnabled = false
                    buttonSearch.isEnabled = false
                    progressBar.visibility = View.VISIBLE
                    imageViewSave.isClickable = false
                }

                Resource.Status.COMPLETE -> {
                    imageViewSave.isClickable = true
                    // The 500 ms delay keeps the progress bar on screen for half a second after
                    // completion before the buttons come back.
                    Handler(Looper.getMainLooper()).postDelayed({
                        buttonGps.isEnabled = true
                        buttonSearch.isEnabled = true
                        progressBar.visibility = View.GONE
                    }, 500)
                }

                Resource.Status.FAILED -> {
                    imageViewSave.isClickable = true
                    Toast.makeText(requireContext(), R.string.location_update_failed, Toast.LENGTH_LONG).show()
                    Handler(Looper.getMainLooper()).postDelayed({
                        buttonGps.isEnabled = true
                        buttonSearch.isEnabled = true
                        progressBar.visibility = View.GONE
                    }, 500)
                }
                else -> throw RuntimeException("unknown status on location update ${status.status()}")
            }
        }
    }

    /**
     * These observers drive the same buttons and bar as observeLocationStatus, so whichever fires
     * last sets their state. Any emission of locationLoading shows the loading state whatever its
     * value, and each address emission hides it after 500 ms.
     */
    private fun observeViewModel() {
        viewModel.address().observe(viewLifecycleOwner) { address: Address? ->
            updateLocationInfo(address)
            Handler(Looper.getMainLooper()).postDelayed({
                progressBar.visibility = View.GONE
                buttonSearch.isEnabled = true
                buttonGps.isEnabled = true
            }, 500)
        }
        viewModel.locationLoading().observe(viewLifecycleOwner) {
            progressBar.visibility = View.VISIBLE
            buttonSearch.isEnabled = false
            buttonGps.isEnabled = false
        }
    }

    private fun observeTimeZone() {
        // Each time-zone emission is formatted into the time-zone text; visibility is handled in
        // updateLocationInfo.
        viewModel.timeZone().observe(viewLifecycleOwner) { timeZone ->
            textViewTimeZone.text = TimeZoneFormatter.format(timeZone)
        }
    }

    // endregion

    // region Résultat des dialogs permission

    private fun listenPermissionResult() {
        // The dialog shown in ensureLocationReady is added to childFragmentManager and answers
        // under the key "PERMISSION_REQUEST". Registering with this fragment as lifecycle owner
        // ties delivery to its lifecycle.
        childFragmentManager.setFragmentResultListener("PERMISSION_REQUEST", this) { _, bundle ->
            onPermissionResult(bundle)
        }
    }

    private fun onPermissionResult(bundle: Bundle) {
        val result = PermissionDialogs.parseResponse(bundle)
        // Only a granted location permission continues the flow. A null parse, another permission
        // type or a denial ends it with no message.
        if (result != null && result.permissionType() == PermissionDialogs.PermissionType.PERMISSION_LOCATION) {
            if (result.permissionResult() == PermissionDialogs.PermissionResult.PERMISSION_GRANTED) {
                ensureLocationReady()
            }
        }
    }

    // endregion

    // region Gestion clics

    /** Clic sur bouton GPS. */
    private fun onGpsClick(view: View) {
        ensureLocationReady()
    }

    /** Clic sur bouton de recherche d'adresse. */
    private fun onSearchClick(view: View) {
        openAutocomplete()
    }

    /** Clic sur icône sauvegarde. */
    private fun onSaveClick(view: View) {
        // Action : retour en arrière
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    // endregion

    // region Location Settings

    /** Vérifie la résolution des paramètres de localisation. */
    private fun checkLocationSettings() {
        // The request is used only to ask whether current settings can satisfy high accuracy with
        // a 30 s interval (30 × 1000 ms) and a 5 s fastest interval; no updates are received here.
        val request = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 30L * 1000
            fastestInterval = 5L * 1000
        }
        // setAlwaysShow(true) asks for the settings dialog to be shown even when the user declined
        // it before.
        val settingsRequest = LocationSettingsRequest.Builder().addLocationRequest(request).apply { setAlwaysShow(true) }.build()
        val client = LocationServices.getSettingsClient(requireContext()).checkLocationSettings(settingsRequest)

        client.addOnCompleteListener { onSettingsChecked(it) }
    }

    /** Gestion de la réponse des paramètres de localisation. */
    private fun onSettingsChecked(task: Task<LocationSettingsResponse>) {
        try {
            // getResult throws ApiException when the settings are not satisfied. On success
            // nothing more runs here, so the flow does not reach requestCurrentLocation from this
            // path.
            task.getResult(ApiException::class.java)
        } catch (exception: ApiException) {
            when (exception.statusCode) {
                // The resolution dialog is launched through settingsLauncher, and its answer
                // arrives in onLocationEnabled. A failed send or cast ends the flow silently.
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    try {
                        val resolvable = exception as ResolvableApiException
                        val intentSenderRequest = IntentSenderRequest
                            .Builder(resolvable.resolution)
                            .build()
                        settingsLauncher.launch(intentSenderRequest)
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // Envoi impossible
                    } catch (e: ClassCastException) {
                        // Cast impossible
                    }
                }

                // Here the settings cannot be changed from a dialog, so the user only gets a
                // message; other status codes are ignored.
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    Toast.makeText(requireContext(), R.string.location_settings_unavailable, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** Gestion du résultat de l'activation du GPS. */
    private fun onLocationEnabled(result: ActivityResult) {
        // On RESULT_OK the flow restarts at ensureLocationReady, which should now pass the
        // isLocationEnabled check and request the position. A cancel ends the flow.
        if (result.resultCode == Activity.RESULT_OK) {
            ensureLocationReady()
        }
    }

    // endregion

    // region Résultat Autocomplete

    /** Gère le retour de la recherche d'adresse. */
    private fun onAutocompleteResult(result: ActivityResult) {
        // RESULT_OK with data forwards the place to the view model. RESULT_ERROR shows the failure
        // message and records the status message in Crashlytics. A cancel, any other code, or null
        // data does nothing.
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                result.data?.let {
                    val place = Autocomplete.getPlaceFromIntent(it)
                    viewModel.onPlaceSelected(place)
                }
            }

            AutocompleteActivity.RESULT_ERROR -> {
                result.data?.let {
                    Toast.makeText(requireContext(), R.string.location_update_failed, Toast.LENGTH_LONG).show()
                    val status = Autocomplete.getStatusFromIntent(it)
                    FirebaseCrashlytics.getInstance().recordException(Throwable(status.statusMessage))
                }
            }
        }
    }

    // endregion

    // region UI Update

    /** Met à jour l'affichage de la localisation. */
    private fun updateLocationInfo(address: Address?) {
        // All four conditions must hold. For example, an address at latitude 0.0 and longitude
        // 2.35 is treated as unavailable, as is any address while the view model reports the
        // location unset.
        val hasValidLocation = !viewModel.isLocationUnset() &&
                address != null &&
                address.latitude != 0.0 &&
                address.longitude != 0.0

        if (hasValidLocation) {
            textViewTimeZone.visibility = View.VISIBLE
            // address!! cannot throw here because hasValidLocation already required address !=
            // null.
            textViewLatLon.text = AddressFormatter.formatLatLon(requireContext(), address!!)
            textViewLocality.text = AddressFormatter.formatLocality(requireContext(), address)
            // The locality view is hidden when the formatter returns an empty string, so no blank
            // line is shown.
            textViewLocality.visibility =
                if (textViewLocality.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        } else {
            // This branch changes only the locality text. Visibility and the coordinate and
            // time-zone texts keep their previous state.
            textViewLocality.text = resources.getString(R.string.location_unavailable)
        }
    }

    // endregion

    // region Gestion GPS & Permissions

    /** Vérifie la localisation et active le GPS si nécessaire. */
    private fun ensureLocationReady() {
        // The order matters: permission, then settings, then the request. Each step that needs the
        // user stops here and re-enters later from onPermissionResult or onLocationEnabled.
        when {
            !viewModel.hasLocationPermission() -> {
                PermissionDialogs
                    .newInstance(PermissionDialogs.PermissionType.PERMISSION_LOCATION)
                    .show(childFragmentManager, "PERMISSION_DIALOG_FRAGMENT")
            }

            !viewModel.isLocationEnabled() -> {
                checkLocationSettings()
            }

            else -> {
                viewModel.requestCurrentLocation()
            }
        }
    }

    // endregion

    // region UI Animation

    /** Joue l'animation de l'icône de sauvegarde. */
    private fun playSaveAnimation() {
        val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.save_button_enter)
        // startOffset delays the enter animation by 150 ms after the view appears.
        animation.startOffset = 150L
        imageViewSave.startAnimation(animation)
    }

    // endregion

    // region Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initPlaces()

        // Indices 1 and 2 are read below, so the returned list must hold at least three colors.
        val colors = viewModel.themeColors()

        // Initialisation des vues
        mapContainer = view.findViewById(R.id.container_map_fragment)
        textViewLocality = view.findViewById(R.id.textview_locality)
        textViewLatLon = view.findViewById(R.id.textview_lat_lon)
        textViewTimeZone = view.findViewById(R.id.textview_time_zone)
        buttonGps = view.findViewById(R.id.button_location_gps)
        buttonSearch = view.findViewById(R.id.button_location_search)
        progressBar = view.findViewById(R.id.progressbar_location)
        cardLocationControls = view.findViewById(R.id.cardview_location_controls)

        // Couleurs dynamiques
        textViewLocality.setTextColor(colors[2])
        progressBar.setIndicatorColor(colors[1])

        // Listeners
        buttonGps.setOnClickListener { onGpsClick(it) }
        buttonSearch.setOnClickListener { onSearchClick(it) }

        // Icône de sauvegarde masquée si indisponible, sinon retour en arrière au clic
        imageViewSave = view.findViewById(R.id.imageview_location_save)
        // When saving is disabled the icon is hidden and gets no click listener. The status
        // observer still toggles its isClickable flag.
        if (!viewModel.isSaveEnabled()) {
            imageViewSave.visibility = View.GONE
        } else {
            imageViewSave.setOnClickListener { onSaveClick(it) }
        }

        // Observers
        observeLocationStatus()
        observeViewModel()
        observeTimeZone()
        listenPermissionResult()

        // savedInstanceState is null only on first creation, so the animation does not replay
        // after the view is recreated from saved state.
        if (savedInstanceState == null) {
            playSaveAnimation()
        }
    }

    // endregion
}
