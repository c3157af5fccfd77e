package app.location

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.LocationManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.geo.TimeZones
import app.network.NetworkModule
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.preferences.AppPreferences
import app.prefs.PrefsModule
import app.storage.StorageModule
import com.welredex.api.IpGeoLocationTimeZone
import com.welredex.data.location.BackgroundLocationUpdateWorker
import com.welredex.data.location.exception.LocationDisabledException
import com.welredex.data.location.exception.MissingPermissionException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LocationRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()
    private val zone = TimeZone.getDefault()

    @Before
    fun device() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"))
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    @After
    fun stop() {
        stopKoin()
        Locale.setDefault(locale)
        TimeZone.setDefault(zone)
    }

    private fun start(): AutoLocationManager {
        stopKoin()
        startKoin {
            androidContext(app)
            modules(PrefsModule, StorageModule, NetworkModule,
                module { single<ExactAlarmPermissions> { PermissionChecker(androidContext()) } })
        }
        return GlobalContext.get().get<LocationProvider>() as AutoLocationManager
    }

    @Test
    fun theZoneOfAPointComesFromTheServiceThenThePolygonsThenTheDevice() {
        assertEquals("America/Argentina/Buenos_Aires", PolygonStore.findZoneId(-34.6037, -58.3816))
        val resolver = TimeZoneResolver(-34.6037, -58.3816)
        assertEquals("Asia/Dubai", resolver.apply(IpGeoLocationTimeZone("Asia/Dubai")))
        assertEquals("America/Argentina/Buenos_Aires", resolver.apply(IpGeoLocationTimeZone()))
        assertEquals("Europe/Paris", resolver.apply(IpGeoLocationTimeZone("unknown")))
    }

    @Test
    fun anUnknownCountryStartsAtMeccaAndABadZoneFallsBackToTheDevice() {
        Locale.setDefault(Locale("ar"))
        val manager = start()
        assertEquals(21.4224, manager.loadStoredLocation().latitude, 0.001)
        assertEquals("Asia/Riyadh", manager.resolveTimeZone().zoneId)
        AutoLocationManager.applyDetectedLocation(manager, Pair(Address(Locale.ROOT).apply { latitude = 1.0; longitude = 2.0 }, "Mars/Olympus_Mons"))
        assertEquals("Europe/Paris", manager.resolveTimeZone().zoneId)
        assertEquals(TimeZones.parseCoordinate("+404251-0740023").latitude, 40.7142, 0.0001)
    }

    @Test
    fun withAutoTimeZoneOffTheZonePickedByHandIsUsed() {
        val manager = start()
        manager.setAutoTimeZoneEnabled(false)
        GlobalContext.get().get<AppPreferences>().setTimeZoneId("Asia/Kolkata")
        assertEquals("Asia/Kolkata", manager.resolveTimeZone().zoneId)
    }

    @Test
    fun deviceLocationFailsWithoutPermissionOrWithLocationOff() {
        val manager = start()
        manager.locateWithTimeout(10_000).test().assertError(MissingPermissionException::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        manager.locateWithTimeout(10_000).test().assertError(LocationDisabledException::class.java)
    }

    @Test
    fun theWorkerTurnsAutoLocationOffWithoutBackgroundPermission() {
        val manager = start()
        manager.setAutoLocationEnabled(true)
        TestListenableWorkerBuilder<BackgroundLocationUpdateWorker>(app).build().doWork()
        assertFalse(manager.autoLocationState.value!!)
    }
}
