/*
 * Tests two location settings destinations under a German device locale: choosing a place by
 * long-pressing the map, and turning on automatic location updates. Both tests go through
 * SettingsScreens and then read the result from TestApp's location object. That object holds the
 * stored place, the auto-location state and the repository whose geocoder Robolectric shadows.
 */
package com.welredex.settings.location

import android.Manifest
import android.location.Address
import android.widget.Button
import androidx.work.WorkManager
import com.welredex.islamprayertime.R
import com.welredex.settings.SettingsScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Device
import start.TestApp.app
import start.TestApp.location
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocationScreensTest {
    @get:Rule
    val device = Device(Locale.GERMANY)

    @After
    fun stop() = stopKoin()

    private fun open(start: Int) = SettingsScreens.open(R.id.nav_graph_location_settings, start)

    @Test
    fun aLongPressOnTheMapChoosesThePlace() {
        val screen = open(R.id.nav_fragment_map)
        // The shadowed geocoder answers any reverse lookup with this one address, so the city
        // label comes from here and not from the pressed point.
        shadowOf(location.locationRepository.geocoder).setFromLocation(listOf(Address(Locale.GERMANY).apply { locality = "Mitte" }))
        val map = screen.fragment.childFragmentManager.findFragmentById(R.id.map_fragment)!!.requireView()
        // A long press at the map's centre picks the point there. The label is awaited rather than
        // read, because the result reaches it from other threads.
        map.performLongClick(map.width / 2f, map.height / 2f)
        screen.awaitText(R.id.textview_location_map_city, "Mitte")
        assertEquals("Mitte", location.loadStoredLocation().locality)
        // The address set above carries no coordinates, so a stored latitude within 0.01 of 52.5
        // must come from the pressed point.
        assertEquals(52.5, location.loadStoredLocation().latitude, 0.01)
    }

    @Test
    fun theAutoUpdateScreenTurnsAutoLocationOn() {
        // Robolectric creates the manifest's providers on first use only; a device starts WorkManager's at launch
        app.contentResolver.acquireContentProviderClient("com.welredex.islamprayertime.androidx-startup")!!.close()
        // Fine and background location are granted up front, so the enable button can act without
        // the screen asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val screen = open(R.id.nav_fragment_auto_update)
        screen.view<Button>(R.id.button_auto_location_enable).performClick()
        assertTrue(location.autoLocationState.value!!)
        assertEquals(app.getString(R.string.disable), screen.view<Button>(R.id.button_auto_location_enable).text)
        // Enabling must enqueue exactly one unique work under this name. get() blocks on the
        // future of work infos.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("LOCATION_UPDATE_WORK_NAME").get().size)
    }
}
