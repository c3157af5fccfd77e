package com.welredex.settings.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.testing.WorkManagerTestInitHelper
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.network.NetworkModule
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.storage.StorageModule
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocationSettingsScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val locale = Locale.getDefault()
    private lateinit var manager: AutoLocationManager
    private lateinit var activity: AppCompatActivity

    @Before
    fun start() {
        Locale.setDefault(Locale.GERMANY)
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        stopKoin()
        startKoin {
            androidContext(app)
            modules(PrefsModule, SettingsModule, StorageModule, NetworkModule,
                module { single<ExactAlarmPermissions> { PermissionChecker(androidContext()) } })
        }
        manager = GlobalContext.get().get<LocationProvider>() as AutoLocationManager
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The screen is reached by navigation, as from the settings tab: its enter transition is
        // what attaches the observers (finishTransition).
        activity = Robolectric.buildActivity(LocationGraphHost::class.java,
            Intent(app, LocationGraphHost::class.java).putExtra("start", R.id.nav_fragment_auto_update)).setup().get()
        (activity.supportFragmentManager.primaryNavigationFragment as androidx.navigation.fragment.NavHostFragment)
            .navController.navigate(R.id.nav_fragment_location_settings)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        awaitText(R.id.textview_location_settings_country, "Deutschland")
    }

    @After
    fun stop() {
        stopKoin()
        Locale.setDefault(locale)
    }

    private fun awaitText(id: Int, text: String) {
        val until = System.currentTimeMillis() + 10_000
        fun shown() = activity.findViewById<TextView>(id)?.text?.toString()
        while (shown() != text && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(text, shown())
    }

    @Test
    fun theDeviceRowTakesTheDevicesPlace() {
        shadowOf(locations).setLocationEnabled(true)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.1372; longitude = 11.5756; time = System.currentTimeMillis()
        })
        shadowOf(manager.locationRepository.geocoder).setFromLocation(listOf(Address(Locale.GERMANY).apply { locality = "München" }))
        activity.findViewById<View>(R.id.settings_view_location_device).performClick()
        awaitText(R.id.textview_location_settings_city, "München")
    }

    @Test
    fun withLocationOffTheDeviceRowOpensTheLocationSettings() {
        shadowOf(locations).setLocationEnabled(false)
        activity.findViewById<View>(R.id.settings_view_location_device).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun theSearchRowTakesTheFoundPlaceAndItsZone() {
        activity.findViewById<View>(R.id.settings_view_location_search).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val search = Robolectric.buildActivity(AutocompleteActivity::class.java, request.intent).setup().get()
        search.findViewById<EditText>(android.R.id.edit).setText("Nairobi")
        val list = search.findViewById<ListView>(android.R.id.list)
        list.performItemClick(null, 0, 0)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        awaitText(R.id.textview_location_settings_city, "Nairobi")
        assertEquals("Africa/Nairobi", manager.resolveTimeZone().zoneId)
    }
}
