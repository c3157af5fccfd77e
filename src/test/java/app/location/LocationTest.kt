/*
 * Runs every test against TestApp's location object, with a German default locale and the Paris
 * device zone set by the Device rule. The tests cover the first-run place taken from the locale,
 * the periodic background update and the order of zone lookup. They also cover the fallbacks for
 * unknown countries and zones, the errors of a device fix, and the worker turning auto location
 * off without background permission.
 */
package app.location

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.geo.TimeZones
import com.welredex.api.IpGeoLocationTimeZone
import com.welredex.data.location.BackgroundLocationUpdateWorker
import com.welredex.data.location.exception.LocationDisabledException
import com.welredex.data.location.exception.MissingPermissionException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Device
import start.TestApp
import start.TestApp.app
import start.TestApp.location
import java.util.Locale

/** The stored place's own jobs (first run, the background update) and the rules the place screens rest on. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {
    /**
     * Europe/Paris is the device zone that every fallback below returns to.
     */
    @get:Rule
    val device = Device(Locale.GERMANY, "Europe/Paris")

    private val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @After
    fun stop() = stopKoin()

    @Test
    fun firstRunTakesThePlaceAndZoneOfTheLocalesCountry() {
        // With nothing stored yet, the locale's country picks the place and its zone, here Berlin;
        // timeZoneState carries the same zone.
        val place = location.loadStoredLocation()
        assertEquals("DE", place.countryCode)
        assertEquals(52.5, place.latitude, 0.01)
        assertEquals("Europe/Berlin", location.resolveTimeZone().zoneId)
        assertEquals("Europe/Berlin", location.timeZoneState.value!!.zoneId)
    }

    @Test
    fun theBackgroundWorkerUpdatesThePlace() {
        // the test driver lets the periodic work run at once
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Fine and background location are granted, the provider is on, and one network fix at
        // Hamburg is simulated, which the geocoder turns into an address.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(locations).setLocationEnabled(true)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 53.5511; longitude = 9.9937; time = System.currentTimeMillis()
        })
        shadowOf(location.locationRepository.geocoder).setFromLocation(listOf(Address(Locale.GERMANY).apply {
            locality = "Hamburg"; latitude = 53.5511; longitude = 9.9937
        }))
        // Turning auto location on enqueues the unique periodic work named
        // LOCATION_UPDATE_WORK_NAME; single() fails unless exactly one entry exists.
        location.setAutoLocationEnabled(true)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("LOCATION_UPDATE_WORK_NAME").get().single()
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        driver.setInitialDelayMet(work.id)
        driver.setPeriodDelayMet(work.id)
        // The update can finish after the driver calls, so the loop idles and sleeps 10 ms until
        // the place changes or 10 seconds pass; the assert after it reports a timeout.
        val until = System.currentTimeMillis() + 10_000
        while (location.loadStoredLocation().locality != "Hamburg" && System.currentTimeMillis() < until) {
            TestApp.idle()
            Thread.sleep(10)
        }
        assertEquals("Hamburg", location.loadStoredLocation().locality)
    }

    @Test
    fun theZoneOfAPointComesFromTheServiceThenThePolygonsThenTheDevice() {
        // The polygon store finds the point on its own. The resolver prefers the zone given in
        // IpGeoLocationTimeZone, uses the polygons when none is given, and returns the device
        // zone, not the polygon one, for an unrecognised id.
        assertEquals("America/Argentina/Buenos_Aires", PolygonStore.findZoneId(-34.6037, -58.3816))
        val resolver = TimeZoneResolver(-34.6037, -58.3816)
        assertEquals("Asia/Dubai", resolver.apply(IpGeoLocationTimeZone("Asia/Dubai")))
        assertEquals("America/Argentina/Buenos_Aires", resolver.apply(IpGeoLocationTimeZone()))
        assertEquals("Europe/Paris", resolver.apply(IpGeoLocationTimeZone("unknown")))
    }

    @Test
    fun anUnknownCountryStartsAtMeccaAndABadZoneFallsBackToTheDevice() {
        // A language-only locale has no country, so the place starts at Mecca, latitude 21.4224,
        // in Asia/Riyadh.
        Locale.setDefault(Locale("ar"))
        assertEquals(21.4224, location.loadStoredLocation().latitude, 0.001)
        assertEquals("Asia/Riyadh", location.resolveTimeZone().zoneId)
        // A stored zone id that does not exist resolves to the device zone.
        TestApp.place(1.0, 2.0, "Mars/Olympus_Mons")
        assertEquals("Europe/Paris", location.resolveTimeZone().zoneId)
        // The text reads as degrees, minutes and seconds: 40 + 42/60 + 51/3600 ≈ 40.7142.
        assertEquals(TimeZones.parseCoordinate("+404251-0740023").latitude, 40.7142, 0.0001)
    }

    @Test
    fun deviceLocationFailsWithoutPermissionOrWithLocationOff() {
        // Order matters: without any permission the fix fails on permission; once coarse
        // permission is granted, location switched off gives the second error.
        location.locateWithTimeout(10_000).test().assertError(MissingPermissionException::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locations).setLocationEnabled(false)
        location.locateWithTimeout(10_000).test().assertError(LocationDisabledException::class.java)
    }

    @Test
    fun theWorkerTurnsAutoLocationOffWithoutBackgroundPermission() {
        // doWork is called directly, without WorkManager, and no location permission has been
        // granted, so auto location ends up off.
        location.setAutoLocationEnabled(true)
        TestListenableWorkerBuilder<BackgroundLocationUpdateWorker>(app).build().doWork()
        assertFalse(location.autoLocationState.value!!)
    }
}
