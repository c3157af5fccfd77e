/*
 * Checks PrayerTimes2 against the app's stored place and settings under Robolectric. Each test
 * writes preferences, builds a PrayerTimes2 for one day and reads the times back as minutes after
 * local midnight. Every settings change is followed by a new PrayerTimes2, so the tests only rely
 * on settings being read when an instance is built.
 */
package app.prayer

import app.model.Prayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp
import start.TestApp.place
import start.TestApp.prefs
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.abs

/** The day's times as the app computes them: MainApp's Koin, the stored place and settings. */
@RunWith(RobolectricTestRunner::class)
class PrayerTimes2Test {
    @Before
    fun startApp() {
        // commit() writes synchronously, so the setting is stored before any PrayerTimes2 is
        // built.
        prefs.edit().putString("calc_method", "MWL").commit()
        place(51.5074, -0.1278, "Europe/London")
    }

    @After
    fun stopApp() = stopKoin()

    /**
     * Anchoring the day at local noon keeps the calendar date fixed in the given zone, away from
     * midnight and clock-change edges.
     */
    private fun times(date: String, zone: String) =
        PrayerTimes2(TestApp.app, ZonedDateTime.of(LocalDate.parse(date).atTime(12, 0), ZoneId.of(zone)))

    /**
     * Times are minutes after midnight, so 06:04 is 364. A null time fails at the !! before the
     * comparison is made.
     */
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
        // Two days later falls on a Friday, when the noon prayer takes the Jumu'ah name instead.
        assertEquals("Jumu'ah", times("2024-03-22", "Europe/London").getPrayerName(Prayer.ZUHR))
    }

    @Test
    fun midnightRuleEndsTheNightAtSunriseOrFajr() {
        place(21.4225, 39.8262, "Asia/Riyadh")
        prefs.edit().putString("midnight_time_method", "SUNRISE").commit()
        var t = times("2024-06-21", "Asia/Riyadh")
        val sunset = t.getPrayerTime(Prayer.SUNSET)!!
        // Midnight is halfway from sunset to the next sunrise, wrapped past 1440. For example,
        // sunset 1140 and sunrise 340 give a night of 340 + 1440 − 1140 = 640, so the expected
        // value is (1140 + 320) % 1440 = 20, or 00:20.
        assertNear((sunset + (t.getPrayerTime(Prayer.SUNRISE)!! + 1440 - sunset) / 2) % 1440, t.getPrayerTime(Prayer.MIDNIGHT), 1)
        prefs.edit().putString("midnight_time_method", "FAJR").commit()
        t = times("2024-06-21", "Asia/Riyadh")
        // The first instance's sunset is reused, since only the midnight rule changed.
        assertNear((sunset + (t.getPrayerTime(Prayer.FAJR)!! + 1440 - sunset) / 2) % 1440, t.getPrayerTime(Prayer.MIDNIGHT), 1)
    }

    @Test
    fun highLatitudeRuleLimitsFajrToItsShareOfTheNight() {
        // At London in June the sun never reaches 18° below the horizon, so fajr falls to the limit
        val shares = mapOf("ANGLE" to 18.0 / 60, "SEVENTH" to 1.0 / 7, "MIDNIGHT" to 0.5)
        // With ANGLE the share is 0.3. For example, sunset 1281 and sunrise 283 give a 442-minute
        // night, and 283 − 0.3 × 442 = 150.4, which toInt truncates to 150.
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
        // This instance is built before the preferences change, so it keeps the standard Asr and
        // no offsets.
        val standard = times("2024-03-20", "Europe/London")
        prefs.edit().putString("juristic_method", "HANAFI").putInt("custom_offset_fajr", 5)
            .putInt("custom_offset_maghrib", -3).commit()
        val hanafi = times("2024-03-20", "Europe/London")
        assertTrue(hanafi.getPrayerTime(Prayer.ASR)!! - standard.getPrayerTime(Prayer.ASR)!! > 30)
        assertEquals(standard.getPrayerTime(Prayer.FAJR)!! + 5, hanafi.getPrayerTime(Prayer.FAJR))
        assertEquals(standard.getPrayerTime(Prayer.MAGHRIB)!! - 3, hanafi.getPrayerTime(Prayer.MAGHRIB))
        // The unchanged sunset shows that the maghrib offset moves only maghrib.
        assertEquals(standard.getPrayerTime(Prayer.SUNSET), hanafi.getPrayerTime(Prayer.SUNSET))
    }
}
