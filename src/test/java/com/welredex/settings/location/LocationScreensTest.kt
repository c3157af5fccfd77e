package com.welredex.settings.location

import android.Manifest
import android.location.Address
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.network.NetworkModule
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.storage.StorageModule
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import java.util.Locale

/** Hosts the location settings graph, starting at the screen a test names. */
class LocationGraphHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FragmentContainerView(this).apply { id = R.id.nav_graph_location_settings })
        val host = NavHostFragment()
        supportFragmentManager.beginTransaction().replace(R.id.nav_graph_location_settings, host)
            .setPrimaryNavigationFragment(host).commitNow()
        host.navController.graph = host.navController.navInflater.inflate(R.xml.nav_graph_location_settings)
            .apply { setStartDestination(intent.getIntExtra("start", 0)) }
    }
}

@RunWith(RobolectricTestRunner::class)
class LocationScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()
    private lateinit var manager: AutoLocationManager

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
    }

    @After
    fun stop() {
        stopKoin()
        Locale.setDefault(locale)
    }

    private fun open(start: Int) = Robolectric.buildActivity(LocationGraphHost::class.java,
        android.content.Intent(app, LocationGraphHost::class.java).putExtra("start", start)).setup().get()

    private fun awaitText(activity: AppCompatActivity, id: Int, text: String) {
        val until = System.currentTimeMillis() + 10_000
        val view = activity.findViewById<TextView>(id)
        while (view.text.toString() != text && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(text, view.text.toString())
    }

    @Test
    fun aLongPressOnTheMapChoosesThePlace() {
        val activity = open(R.id.nav_fragment_map)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(manager.locationRepository.geocoder).setFromLocation(listOf(Address(Locale.GERMANY).apply { locality = "Mitte" }))
        val map = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment!!
            .childFragmentManager.findFragmentById(R.id.map_fragment)!!.requireView()
        map.performLongClick(map.width / 2f, map.height / 2f)
        awaitText(activity, R.id.textview_location_map_city, "Mitte")
        assertEquals("Mitte", manager.loadStoredLocation().locality)
        assertEquals(52.5, manager.loadStoredLocation().latitude, 0.01)
    }

    @Test
    fun theAutoUpdateScreenTurnsAutoLocationOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val activity = open(R.id.nav_fragment_auto_update)
        activity.findViewById<Button>(R.id.button_auto_location_enable).performClick()
        assertTrue(manager.autoLocationState.value!!)
        assertEquals(app.getString(R.string.disable), activity.findViewById<Button>(R.id.button_auto_location_enable).text)
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("LOCATION_UPDATE_WORK_NAME").get().size)
    }
}
