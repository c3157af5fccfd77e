/*
 * Shows the current city, country, coordinates and time zone details from LocationViewModel
 * LiveData and offers device location, map, search, auto location, auto time zone and time zone
 * list entries. onViewCreated binds and colors the views and hands clicks to listener classes
 * picked by an integer code. finishTransition then shows the entries, starts observing the
 * LiveData and, if auto location is on, calls requestLocation. requestLocation steps through the
 * location permission, then the device location setting, then a location fix with a timeout, and
 * each step reports through a listener. The view model is shared across the location settings
 * navigation graph.
 */
package com.welredex.settings.location

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.libraries.places.api.Places
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsView
import com.welredex.settings.settingsview.SettingsViewWithIcon
import com.welredex.settings.settingsview.SettingsViewWithSubSwitch
import com.welredex.settings.settingsview.SettingsViewWithSwitch
import app.alarm.ReminderLocationListener
import app.alarm.SettingsActionListener
import app.animation.AnimatedFragment
import app.geo.isAlive
import app.location.AutoLocationManager
import app.location2.LocationResultListener
import app.location2.LocationSettingsCallback
import app.location2.LocationSettingsClickListener
import app.location2.LocationViewModel
import app.location2.LocationViewModelAction
import app.location2.LocationViewModelConsumer
import app.permission.PermissionDialogFragment
import app.permission.PermissionType
import app.tasks.LocationSettingsCheckListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class FragmentLocationSettings : AnimatedFragment() {

    val viewModel: LocationViewModel by navGraphViewModels(R.id.nav_graph_location_settings)
    /**
     * registerForActivityResult must run before the fragment is created, and field initializers
     * meet that rule. This launcher sends results to LocationResultListener with code 0, and the
     * IntentSender launcher below uses code 1.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        LocationResultListener(this, 0)
    )
    val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
        LocationResultListener(this, 1)
    )
    lateinit var textViewCity: AppCompatTextView
    lateinit var textViewCountry: AppCompatTextView
    lateinit var textViewLatLon: AppCompatTextView
    lateinit var textViewTimeZoneName: AppCompatTextView
    lateinit var textViewTimeZoneOffset: AppCompatTextView
    lateinit var textViewTimeZoneDstInfo: AppCompatTextView
    lateinit var textViewMessage: AppCompatTextView
    lateinit var settingsViewDevice: SettingsViewWithIcon
    lateinit var settingsViewMap: SettingsViewWithIcon
    lateinit var settingsViewSearch: SettingsViewWithIcon
    lateinit var settingsViewAutoTimeZone: SettingsViewWithSwitch
    lateinit var settingsViewAutoLocation: SettingsViewWithSubSwitch
    lateinit var settingsViewTimeZoneList: SettingsView
    lateinit var progressMenuItem: MenuItem
    lateinit var progressBar: CircularProgressIndicator

    /**
     * Each call takes only one branch: it shows the permission dialog, or checks the location
     * settings, or starts a new lookup. The first two report later through listeners, not through
     * this method.
     */
    fun requestLocation() {
        if (!viewModel.permissionChecker.hasLocationPermission()) {
            // With a dead activity the method returns before its last line, so the auto location
            // entry's enabled state is not refreshed.
            if (!isAlive(activity)) {
                return
            }
            val dialog = PermissionDialogFragment()
            val args = Bundle()
            args.putSerializable(
                "PERMISSION_TYPE",
                PermissionType.PERMISSION_LOCATION
            )
            dialog.arguments = args
            // The dialog goes on childFragmentManager, the same manager that onViewCreated listens
            // on for "PERMISSION_REQUEST".
            dialog.show(childFragmentManager, "PERMISSION_DIALOG_FRAGMENT")
        } else {
            if (!viewModel.permissionChecker.isLocationEnabled2()) {
                // The 30000 ms request only describes what the settings check must support. No
                // location is requested from it here.
                val locationRequest: LocationRequest = LocationRequest.Builder(30000L).build()
                val requestList: MutableList<LocationRequest?> = ArrayList<LocationRequest?>()
                requestList.add(locationRequest)
                val context: Context = requireContext()
                val locationSettingsRequest: LocationSettingsRequest = LocationSettingsRequest.Builder()
                    .addAllLocationRequests(requestList)
                    .setAlwaysShow(true)
                    .build()
                // addOnCompleteListener fires on both success and failure, so
                // LocationSettingsCheckListener with code 1 sees every outcome of the check.
                LocationServices.getSettingsClient(context)
                    .checkLocationSettings(locationSettingsRequest)
                    .addOnCompleteListener(LocationSettingsCheckListener(this, 1))
            } else {
                // Replace the running location lookup with a new one
                val locationViewModel = viewModel
                // Disposing an already finished or disposed subscription does nothing, so this is
                // harmless on the first call.
                locationViewModel.locationDisposable.dispose()
                // The lookup is given 10000L as its timeout. Subscribing on the io scheduler and
                // observing on the main thread keeps the view-model callbacks on the main thread.
                val location = (locationViewModel.locationRepository as AutoLocationManager).locateWithTimeout(10000L)
                    .subscribeOn(Schedulers.io())
                val observed = location.observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(LocationViewModelConsumer(locationViewModel, 3))
                // The new disposable goes into disposables and also into locationDisposable. The
                // next call can then replace it through the step above.
                val disposable = observed.doFinally(LocationViewModelAction(locationViewModel, 0))
                    .subscribe({}, LocationViewModelConsumer(locationViewModel, 4))
                locationViewModel.disposables.add(disposable)
                locationViewModel.locationDisposable = disposable
            }
        }
        // Runs on every path except the early return above, so the auto location entry follows the
        // current permission state.
        settingsViewAutoLocation.isEnabled = viewModel.permissionChecker.hasLocationPermission()
    }

    /**
     * The isInitialized guard means the SDK is set up once per process with the maps_api_key
     * resource, not on every view creation.
     */
    fun initPlaces() {
        if (!Places.isInitialized()) {
            Places.initialize(
                requireContext().applicationContext,
                getString(R.string.maps_api_key)
            )
            Places.createClient(requireContext())
        }
    }

    /**
     * With true, which finishTransition passes when auto location is on, the auto time zone,
     * search and map entries are disabled and the message is shown. false reverses this. The
     * device and time zone list entries are never touched.
     */
    fun setSettingsEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            settingsViewAutoTimeZone.isEnabled = false
            settingsViewSearch.isEnabled = false
            settingsViewMap.isEnabled = false
            textViewMessage.visibility = View.VISIBLE
        } else {
            settingsViewAutoTimeZone.isEnabled = true
            settingsViewSearch.isEnabled = true
            settingsViewMap.isEnabled = true
            textViewMessage.visibility = View.GONE
        }
    }

    /**
     * Shows the entries and applies the auto location state first, then attaches one observer per
     * LiveData with codes 0 to 8, and only then may it start a lookup.
     */
    override fun finishTransition() {
        settingsViewDevice.visibility = View.VISIBLE
        settingsViewAutoLocation.visibility = View.VISIBLE
        settingsViewMap.visibility = View.VISIBLE
        settingsViewSearch.visibility = View.VISIBLE
        settingsViewAutoTimeZone.visibility = View.VISIBLE
        settingsViewTimeZoneList.visibility = View.VISIBLE
        setSettingsEnabled(viewModel.isAutoLocationEnabled())
        // The observers use viewLifecycleOwner, so they are removed when this fragment's view is
        // destroyed, not when the fragment is.
        viewModel.cityLiveData.observe(viewLifecycleOwner, LocationSettingsCallback(this, 0))
        viewModel.countryLiveData.observe(viewLifecycleOwner, LocationSettingsCallback(this, 1))
        viewModel.latLonLiveData.observe(viewLifecycleOwner, LocationSettingsCallback(this, 2))
        viewModel.progressLiveData.observe(viewLifecycleOwner, LocationSettingsCallback(this, 3))
        viewModel.locationErrorLiveData.observe(viewLifecycleOwner, LocationSettingsCallback(this, 4))
        viewModel.autoTimeZoneLiveData.observe(viewLifecycleOwner, LocationSettingsCallback(this, 5))
        viewModel.timeZoneNameLiveData.observe(viewLifecycleOwner, LocationSettingsCallback(this, 6))
        viewModel.timeZoneLiveData.observe(viewLifecycleOwner, LocationSettingsCallback(this, 7))
        viewModel.dstInfoLiveData.observe(viewLifecycleOwner, LocationSettingsCallback(this, 8))
        // When auto location is off, no lookup starts here.
        if (viewModel.isAutoLocationEnabled()) {
            requestLocation()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_location_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Places is set up before any entry gets a click listener, so a click on the map or search
        // entry comes after it.
        initPlaces()
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_location_settings)
        toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        textViewCity = view.findViewById<AppCompatTextView>(R.id.textview_location_settings_city)
        textViewCountry = view.findViewById<AppCompatTextView>(R.id.textview_location_settings_country)
        textViewLatLon = view.findViewById<AppCompatTextView>(R.id.textview_location_settings_lat_lon)
        textViewTimeZoneName = view.findViewById<AppCompatTextView>(R.id.textview_location_settings_time_zone_name)
        textViewTimeZoneOffset = view.findViewById<AppCompatTextView>(R.id.textview_location_settings_time_zone_offset)
        textViewTimeZoneDstInfo = view.findViewById<AppCompatTextView>(R.id.textview_location_settings_time_zone_dst_info)
        textViewMessage = view.findViewById<AppCompatTextView>(R.id.textview_settings_location_message)
        progressMenuItem = toolbar.menu.findItem(R.id.action_progress)
        // The indicator is the action view of the toolbar's action_progress item. The cast throws
        // if that action view is another type.
        progressBar = progressMenuItem.actionView as CircularProgressIndicator
        settingsViewDevice = view.findViewById<SettingsViewWithIcon>(R.id.settings_view_location_device)
        settingsViewDevice.setSettingsClickListener(LocationSettingsClickListener(this, 0))
        settingsViewMap = view.findViewById<SettingsViewWithIcon>(R.id.settings_view_location_map)
        settingsViewMap.setSettingsClickListener(LocationSettingsClickListener(this, 1))
        settingsViewSearch = view.findViewById<SettingsViewWithIcon>(R.id.settings_view_location_search)
        settingsViewSearch.setSettingsClickListener(LocationSettingsClickListener(this, 2))
        settingsViewAutoLocation = view.findViewById<SettingsViewWithSubSwitch>(R.id.settings_sub_view_location_auto)
        // The auto location entry is usable only with location permission. requestLocation
        // refreshes this after each call.
        settingsViewAutoLocation.isEnabled = viewModel.permissionChecker.hasLocationPermission()
        settingsViewAutoLocation.setChecked(viewModel.isAutoLocationEnabled())
        // Changes to the auto location sub-switch go to ReminderLocationListener with code 1, and
        // auto time zone changes go to SettingsActionListener with code 2.
        settingsViewAutoLocation.setSettingsSubSwitchListener(ReminderLocationListener(this, 1))
        settingsViewAutoTimeZone = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_location_timezone)
        settingsViewAutoTimeZone.setSettingsCheckChangeListener(SettingsActionListener(this, 2))
        settingsViewTimeZoneList = view.findViewById<SettingsView>(R.id.settings_view_location_timezone_list)
        settingsViewTimeZoneList.setSettingsClickListener(LocationSettingsClickListener(this, 3))
        // This one value from getTimeZoneIndex is used as the color for the progress bar, the
        // texts, the icons, the switch and the label.
        val currentColorIndex: Int = viewModel.getTimeZoneIndex()
        progressBar.setIndicatorColor(currentColorIndex)
        textViewCity.setTextColor(currentColorIndex)
        textViewTimeZoneName.setTextColor(currentColorIndex)
        settingsViewDevice.setIconTint(currentColorIndex)
        settingsViewSearch.setIconTint(currentColorIndex)
        settingsViewMap.setIconTint(currentColorIndex)
        settingsViewAutoTimeZone.setSwitchColor(currentColorIndex)
        settingsViewTimeZoneList.setLabelColor(currentColorIndex)
        settingsViewAutoLocation.setColor(currentColorIndex)
        // Results from the PermissionDialogFragment shown by requestLocation arrive on the child
        // manager under "PERMISSION_REQUEST" and go to LocationResultListener with code 2.
        childFragmentManager.setFragmentResultListener(
            "PERMISSION_REQUEST",
            this,
            LocationResultListener(this, 2)
        )
    }

}
