package com.welredex.islamprayertime.fragment

import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import app.hijri.CalendarEvent
import app.hijri.HijriCalendarProvider
import app.main.AppModule
import app.network.NetworkModule
import app.storage.StorageModule
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.time.TimeModule
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class FragmentCalendarTest {
    @Before
    fun start() {
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(TimeModule, AppModule, SettingsModule, NetworkModule, StorageModule, PrefsModule)
        }
        GlobalContext.get().get<SharedPreferences>().edit().putBoolean("LOCATION_STORAGE_INITIALIZED", true)
            .putFloat("LOCATION_STORAGE_LAT", 21.42f).putFloat("LOCATION_STORAGE_LON", 39.83f)
            .putString("LOCATION_ZONE_ID", "Asia/Riyadh").commit()
    }

    @After
    fun stop() = stopKoin()

    private fun dayCells(view: View): List<AppCompatTextView> = when {
        view is AppCompatTextView && view.id == R.id.textview_calendar_day -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { dayCells(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheMonthWithEventDotsAndMovesMonthsForwardAndBack() {
        // The stored adjustment makes today the first of Ramadan.
        val today = LocalDate.now()
        val hijri = GlobalContext.get().get<HijriCalendarProvider>()
        val toRamadan = (0..400).first {
            CalendarEvent.RAMADAN_START in hijri.toHijriDate(today.plusDays(it.toLong()).atStartOfDay(ZoneId.systemDefault()), 0).events
        }
        GlobalContext.get().get<SharedPreferences>().edit().putInt("hijri_adj", toRamadan).commit()

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val fragment = FragmentCalendar()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        shadowOf(Looper.getMainLooper()).idle()

        val month = YearMonth.from(today)
        assertEquals(month.month.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.getDefault()), fragment.monthTitleView.text)
        // Today carries one dot (one event); the next day, 2 Ramadan, carries none.
        val cells = dayCells(fragment.calendarView).filter { it.alpha > 0.5f }
        assertNotNull(cells.first { it.text == "${today.dayOfMonth}" }.compoundDrawablesRelative[3])
        if (today.plusDays(1).month == today.month) {
            assertNull(cells.first { it.text == "${today.dayOfMonth + 1}" }.compoundDrawablesRelative[3])
        }
        // The bottom-sheet list holds today's event.
        assertEquals(listOf(CalendarEvent.RAMADAN_START), fragment.listAdapter.events.eventsToday)

        root.findViewById<View>(R.id.imageview_arrow_forward).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(month.plusMonths(1), fragment.calendarView.findFirstVisibleMonth()?.yearMonth)
        root.findViewById<View>(R.id.imageview_arrow_back).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        root.findViewById<View>(R.id.imageview_arrow_back).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(month.minusMonths(1), fragment.calendarView.findFirstVisibleMonth()?.yearMonth)
    }
}
