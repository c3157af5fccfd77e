/*
 * Publishes single days into CalendarViewModel and reads its uiState, checking the events on that
 * day and the next two events with their day counts.
 */
package app.calendar

import app.hijri.CalendarEvent
import app.hijri.HijriCalendarProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class CalendarViewModelTest {
    @After
    fun stop() = stopKoin()

    /**
     * Each call builds a fresh model and passes the day's Hijri date computed with 0, so no
     * Maghrib day change applies.
     */
    private fun day(date: String): CalendarEvents {
        val viewModel = CalendarViewModel(TestApp.app)
        val zoned = LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault())
        viewModel.publishDay(zoned, TestApp.get<HijriCalendarProvider>().toHijriDate(zoned, 0))
        return viewModel.uiState.value!!
    }

    /**
     * Every next entry must be a CalendarNextEvent, or the cast throws.
     */
    private fun next(events: CalendarEvents) = events.eventsNext.map { (it as CalendarNextEvent).calendarEvent to it.numDays }

    @Test
    fun nextTwoEventsCountDaysAcrossMonthsAndYears() {
        // 1 Ramadan 1445: Laylat al-Qadr on the 27th, Eid al-Fitr after the month's 30 days.
        val ramadan = day("2024-03-11")
        assertEquals(listOf(CalendarEvent.RAMADAN_START), ramadan.eventsToday)
        assertEquals(listOf(CalendarEvent.LAYLAT_AL_QADR to 26, CalendarEvent.EID_AL_FITR to 30), next(ramadan))
        assertEquals(6, ramadan.prayerList.size)

        // Eid al-Adha 1445: the days of Tashreeq are skipped and the count runs into 1446.
        val eid = day("2024-06-16")
        assertEquals(listOf(CalendarEvent.EID_AL_ADHA), eid.eventsToday)
        // From 10 Dhu al-Hijjah, 21 days reach 1 Muharram, which means that Dhu al-Hijjah has 30
        // days; Ashura on the 10th is 9 days further, at 30.
        assertEquals(listOf(CalendarEvent.ISLAMIC_NEW_YEAR to 21, CalendarEvent.ASHURA to 30), next(eid))
    }
}
