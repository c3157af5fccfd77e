/*
 * Tests the location settings screen's two ways of choosing a place: from the device's position
 * and from the Places autocomplete search. Setup grants fine location, opens the screen and waits
 * until the country label reads Deutschland, so each test starts after the stored place has loaded
 * under the German locale. Location services are driven through Robolectric's LocationManager
 * shadow and the geocoder through the shadow on the repository's geocoder. The search runs in an
 * autocomplete activity built from the intent the screen started, and its result is fed back to
 * the screen.
 */
package com.welredex.settings.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.welredex.islamprayertime.R
import com.welredex.settings.SettingsScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Device
import start.TestApp
import start.TestApp.app
import start.TestApp.location
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocationSettingsScreenTest {
    @get:Rule
    val device = Device(Locale.GERMANY)

    private val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private lateinit var screen: SettingsScreens.Screen

    @Before
    fun start() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        screen = SettingsScreens.open(R.id.nav_graph_location_settings)
        // The label is awaited because the place loads off the main thread, and the German country
        // name matches the Locale.GERMANY device.
        screen.awaitText(R.id.textview_location_settings_country, "Deutschland")
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun theDeviceRowTakesTheDevicesPlace() {
        // Location on, the network provider enabled and a fix stamped with the current time give
        // the screen a device position at these coordinates.
        shadowOf(locations).setLocationEnabled(true)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.1372; longitude = 11.5756; time = System.currentTimeMillis()
        })
        // The geocoder turns any coordinates into this address, so the city label must read
        // München.
        shadowOf(location.locationRepository.geocoder).setFromLocation(listOf(Address(Locale.GERMANY).apply { locality = "München" }))
        screen.view<View>(R.id.settings_view_location_device).performClick()
        screen.awaitText(R.id.textview_location_settings_city, "München")
    }

    @Test
    fun withLocationOffTheDeviceRowOpensTheLocationSettings() {
        // With location switched off, the device row cannot get a position, and the test expects
        // it to open the system's location source settings instead.
        shadowOf(locations).setLocationEnabled(false)
        screen.view<View>(R.id.settings_view_location_device).performClick()
        TestApp.idle()
        // The settings screen is started for a result, so the request appears as the activity's
        // next started activity for result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen.activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun theSearchRowTakesTheFoundPlaceAndItsZone() {
        screen.view<View>(R.id.settings_view_location_search).performClick()
        // The search row starts the autocomplete activity for a result, and its intent is used to
        // build that activity under Robolectric.
        val request = shadowOf(screen.activity).nextStartedActivityForResult
        val search = Robolectric.buildActivity(AutocompleteActivity::class.java, request.intent).setup().get()
        search.findViewById<EditText>(android.R.id.edit).setText("Nairobi")
        val list = search.findViewById<ListView>(android.R.id.list)
        // Typing Nairobi and then clicking the first suggestion picks the place, and the search
        // activity sets its result intent.
        list.performItemClick(null, 0, 0)
        // The search result is handed back to the settings activity by hand, as the system would
        // do on return.
        shadowOf(screen.activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        screen.awaitText(R.id.textview_location_settings_city, "Nairobi")
        // The stored place must carry Kenya's country code, and the zone resolved for it must be
        // Africa/Nairobi.
        assertEquals("KE", location.loadStoredLocation().countryCode)
        assertEquals("Africa/Nairobi", location.resolveTimeZone().zoneId)
    }
}
