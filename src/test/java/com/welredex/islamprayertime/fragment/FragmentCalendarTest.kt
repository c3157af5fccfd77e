/*
 * Shows the month calendar with today forced to be the first of Ramadan through the stored Hijri
 * adjustment. It then checks the month title, the event dots, the day's event list and paging
 * between months with the arrows. Paging scrolls, so each arrow click is followed by two seconds
 * of main-looper time before the visible month is read.
 */
package com.welredex.islamprayertime.fragment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.hijri.CalendarEvent
import app.hijri.HijriCalendarProvider
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class FragmentCalendarTest {
    @After
    fun stop() = stopKoin()

    /**
     * Walks the view tree depth first and collects every day-number text view, whatever layouts
     * wrap them.
     */
    private fun dayCells(view: View): List<AppCompatTextView> = when {
        view is AppCompatTextView && view.id == R.id.textview_calendar_day -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { dayCells(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheMonthWithEventDotsAndMovesMonthsForwardAndBack() {
        // The stored adjustment makes today the first of Ramadan.
        val today = LocalDate.now()
        val hijri = TestApp.get<HijriCalendarProvider>()
        // Searches at most 401 days ahead, more than a Hijri year, for the first day carrying
        // RAMADAN_START. The result is 0 when today already is that day, and first throws if no
        // day matches.
        val toRamadan = (0..400).first {
            CalendarEvent.RAMADAN_START in hijri.toHijriDate(today.plusDays(it.toLong()).atStartOfDay(ZoneId.systemDefault()), 0).events
        }
        TestApp.prefs.edit().putInt("hijri_adj", toRamadan).commit()

        val activity = TestApp.activity()
        val fragment = FragmentCalendar()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        TestApp.idle()

        val month = YearMonth.from(today)
        assertEquals(month.month.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.getDefault()), fragment.monthTitleView.text)
        // Today carries one dot (one event); the next day, 2 Ramadan, carries none.
        val cells = dayCells(fragment.calendarView).filter { it.alpha > 0.5f }
        // Only cells drawn above half opacity are kept, so a day number shown faded from a
        // neighbouring month is not matched by first. Index 3 of compoundDrawablesRelative is the
        // bottom drawable, which holds the dot.
        assertNotNull(cells.first { it.text == "${today.dayOfMonth}" }.compoundDrawablesRelative[3])
        // This check is skipped on a month's last day, when tomorrow's number is not in this
        // month.
        if (today.plusDays(1).month == today.month) {
            assertNull(cells.first { it.text == "${today.dayOfMonth + 1}" }.compoundDrawablesRelative[3])
        }
        // The bottom-sheet list holds today's event.
        assertEquals(listOf(CalendarEvent.RAMADAN_START), fragment.listAdapter.events.eventsToday)

        root.findViewById<View>(R.id.imageview_arrow_forward).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // After one month forward, two clicks back end one month before the starting month.
        assertEquals(month.plusMonths(1), fragment.calendarView.findFirstVisibleMonth()?.yearMonth)
        root.findViewById<View>(R.id.imageview_arrow_back).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        root.findViewById<View>(R.id.imageview_arrow_back).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(month.minusMonths(1), fragment.calendarView.findFirstVisibleMonth()?.yearMonth)
    }
}
