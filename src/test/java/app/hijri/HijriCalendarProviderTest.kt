/*
 * Converts zoned date-times to Hijri dates through HijriCalendarProvider. It checks the year,
 * zero-based month and day, the events, the Maghrib day change, and the two stored settings,
 * hijri_adj and hijri_calendar_method.
 */
package app.hijri

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp
import start.TestApp.prefs
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class HijriCalendarProviderTest {
    /**
     * A fresh lookup from TestApp on each use.
     */
    private val hijri get() = TestApp.get<HijriCalendarProvider>()

    @After
    fun stop() = stopKoin()

    /**
     * Parses a local date-time and places it in the device zone.
     */
    private fun at(text: String) = LocalDateTime.parse(text).atZone(ZoneId.systemDefault())

    @Test
    fun umAlQuraDateWithEventsAdjustmentAndMaghribDayChange() {
        // 11 March 2024 is 1 Ramadan 1445 in Umm al-Qura (months count from 0).
        val first = hijri.toHijriDate(at("2024-03-11T12:00"), 0)
        assertEquals(listOf(1445, 8, 1), listOf(first.hijriYear, first.hijriMonthOfYear, first.hijriDayOfMonth))
        assertEquals(listOf(CalendarEvent.RAMADAN_START), first.events)
        assertTrue(first.displayName, first.displayName.contains("1445"))

        // The evening before is the last of Sha'ban until Maghrib (18:00 here) is passed.
        assertEquals(29, hijri.toHijriDate(at("2024-03-10T19:00"), 0).hijriDayOfMonth)
        // 19:00 is 1140 minutes past midnight, past the 1080 given for Maghrib, so the date moves
        // on to the next Hijri day; with 0 it stays on the 29th.
        assertEquals(1, hijri.toHijriDate(at("2024-03-10T19:00"), 18 * 60).hijriDayOfMonth)

        // One day back by the stored adjustment: the last day of Sha'ban, Ramadan begins at dusk.
        prefs.edit().putInt("hijri_adj", -1).apply()
        // With an adjustment of -1, the date is month 7, Sha'ban, one day short of Ramadan, and
        // the event becomes the dusk one.
        val eve = hijri.toHijriDate(at("2024-03-11T12:00"), 0)
        assertEquals(listOf(7, 29), listOf(eve.hijriMonthOfYear, eve.hijriDayOfMonth))
        assertEquals(listOf(CalendarEvent.RAMADAN_BEGINS_DUSK), eve.events)
    }

    @Test
    fun storedCalendarTypeIsUsed() {
        // apply updates the in-memory preferences at once, so the next conversion reads the new
        // method.
        prefs.edit().putString("hijri_calendar_method", "ISLAMIC_TBLA").apply()
        // The tabular calendar of astronomical epoch starts Ramadan 1445 one day earlier, on 10 March 2024.
        assertEquals(1, hijri.toHijriDate(at("2024-03-10T12:00"), 0).hijriDayOfMonth)
    }
}
