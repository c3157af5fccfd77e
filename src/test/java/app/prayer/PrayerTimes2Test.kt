package app.prayer

import android.content.SharedPreferences
import org.robolectric.RuntimeEnvironment
import app.location.LocationProvider
import app.model.LocationInfo
import app.model.Prayer
import app.prefs.PrefsModule
import app.settings.SettingsModule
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
import org.robolectric.RobolectricTestRunner
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class PrayerTimes2Test {
    private var place = LocationInfo(null, null, null, null, null, null, null, 51.5074, -0.1278)
    private lateinit var prefs: SharedPreferences

    @Before
    fun startApp() {
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(PrefsModule, SettingsModule, module {
                single<LocationProvider> { object : LocationProvider { override fun loadStoredLocation() = place } }
            })
        }
        prefs = GlobalContext.get().get()
    }

    @After
    fun stopApp() = stopKoin()

    private fun times(date: String, zone: String) =
        PrayerTimes2(RuntimeEnvironment.getApplication(), ZonedDateTime.of(java.time.LocalDate.parse(date).atTime(12, 0), ZoneId.of(zone)))

    private fun assertNear(expectedMinutes: Int, actual: Int?, slack: Int = 2) =
        assertTrue("expected $expectedMinutes ±$slack, got $actual", abs(expectedMinutes - actual!!) <= slack)

    @Test
    fun computesTheDaysTimesForTheStoredPlace() {
        // NOAA's solar calculator for London, 20 March 2024: sunrise 06:04, noon 12:08, sunset 18:13
        val t = times("2024-03-20", "Europe/London")
        assertNear(6 * 60 + 4, t.getPrayerTime(Prayer.SUNRISE))
        assertNear(12 * 60 + 8, t.getPrayerTime(Prayer.ZUHR))
        assertNear(18 * 60 + 13, t.getPrayerTime(Prayer.SUNSET))
        assertEquals("Dhuhr", t.getPrayerName(Prayer.ZUHR))
        assertEquals("Jumu'ah", times("2024-03-22", "Europe/London").getPrayerName(Prayer.ZUHR))
    }

    @Test
    fun midnightRuleEndsTheNightAtSunriseOrFajr() {
        place = LocationInfo(null, null, null, null, null, null, null, 21.4225, 39.8262)
        prefs.edit().putString("midnight_time_method", "SUNRISE").commit()
        var t = times("2024-06-21", "Asia/Riyadh")
        val sunset = t.getPrayerTime(Prayer.SUNSET)!!
        assertNear((sunset + (t.getPrayerTime(Prayer.SUNRISE)!! + 1440 - sunset) / 2) % 1440, t.getPrayerTime(Prayer.MIDNIGHT), 1)
        prefs.edit().putString("midnight_time_method", "FAJR").commit()
        t = times("2024-06-21", "Asia/Riyadh")
        assertNear((sunset + (t.getPrayerTime(Prayer.FAJR)!! + 1440 - sunset) / 2) % 1440, t.getPrayerTime(Prayer.MIDNIGHT), 1)
    }

    @Test
    fun highLatitudeRuleLimitsFajrToItsShareOfTheNight() {
        // At London in June the sun never reaches 18° below the horizon, so fajr falls to the limit
        val shares = mapOf("ANGLE" to 18.0 / 60, "SEVENTH" to 1.0 / 7, "MIDNIGHT" to 0.5)
        for ((rule, share) in shares) {
            prefs.edit().putString("high_lat_adj_method", rule).commit()
            val t = times("2024-06-21", "Europe/London")
            val sunrise = t.getPrayerTime(Prayer.SUNRISE)!!
            val night = sunrise + 1440 - t.getPrayerTime(Prayer.SUNSET)!!
            assertNear((sunrise - share * night).toInt(), t.getPrayerTime(Prayer.FAJR), 1)
        }
    }

    @Test
    fun hanafiAsrIsLaterAndOffsetsMoveOnlyTheirPrayer() {
        val standard = times("2024-03-20", "Europe/London")
        prefs.edit().putString("juristic_method", "HANAFI").putInt("custom_offset_fajr", 5)
            .putInt("custom_offset_maghrib", -3).commit()
        val hanafi = times("2024-03-20", "Europe/London")
        assertTrue(hanafi.getPrayerTime(Prayer.ASR)!! - standard.getPrayerTime(Prayer.ASR)!! > 30)
        assertEquals(standard.getPrayerTime(Prayer.FAJR)!! + 5, hanafi.getPrayerTime(Prayer.FAJR))
        assertEquals(standard.getPrayerTime(Prayer.MAGHRIB)!! - 3, hanafi.getPrayerTime(Prayer.MAGHRIB))
        assertEquals(standard.getPrayerTime(Prayer.SUNSET), hanafi.getPrayerTime(Prayer.SUNSET))
    }
}
