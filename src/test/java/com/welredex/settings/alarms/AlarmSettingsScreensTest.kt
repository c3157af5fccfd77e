/*
 * Robolectric tests that open Zuhr's alarm settings, drive a sub-screen with clicks, and check
 * what lands in shared preferences and the system alarm manager. Each test places the app in
 * London before it runs and stops Koin after it, so no test reuses another's dependency graph.
 * Every test starts from open, which reaches a sub-screen from the alarm settings root; back
 * leaves that screen, whose settings are saved as it pauses.
 */
package com.welredex.settings.alarms

import android.app.AlarmManager
import android.os.Bundle
import app.model.Prayer
import app.prayer.PrayerTimes2
import com.welredex.islamprayertime.R
import com.welredex.settings.SettingsScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp
import start.TestApp.app
import start.TestApp.prefs
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class AlarmSettingsScreensTest {
    @Before
    fun start() = TestApp.place(51.51, -0.13, "Europe/London")

    @After
    fun stop() = stopKoin()

    /** The alarm settings of Zuhr, opened as from the prayer list, on the screen [action] leads to. */
    private fun open(action: Int): SettingsScreens.Screen {
        val screen = SettingsScreens.open(R.id.nav_graph_alarm_settings, args = Bundle().apply { putSerializable("tag_prayer", Prayer.ZUHR) })
        // Checks the root screen is titled with Zuhr's "Dhuhr" spelling, so a wrong prayer
        // argument fails here before any navigation.
        assertEquals("Dhuhr", (screen.fragment as FragmentAlarmSettings).textViewTitle.text.toString())
        screen.nav.navigate(action)
        SettingsScreens.idle()
        return screen
    }

    /** Back from a screen of the alarm settings: its settings are saved as it pauses. */
    private fun back(screen: SettingsScreens.Screen) {
        screen.activity.onBackPressedDispatcher.onBackPressed()
        SettingsScreens.idle()
    }

    @Test
    fun aSnoozeLengthPickedOnItsScreenIsSaved() {
        val screen = open(R.id.action_navigate_alarm_snooze)
        (screen.fragment as FragmentAlarmSnooze).settingsViewSnoozeDuration30.performClick()
        back(screen)

        assertEquals(30, prefs.getInt("ZUHRDEFAULT_SNOOZE_DURATION", 0))
    }

    @Test
    fun aTimeAdjustmentMovesTheNextAlarm() {
        // Only Zuhr's alarm stays enabled and no reminder is set, so the next alarm clock can only
        // be Zuhr's adjusted time.
        for (prayer in Prayer.values()) prefs.edit().putBoolean("${prayer}DEFAULT_ENABLED", prayer == Prayer.ZUHR)
            .putBoolean("${prayer}DEFAULT_REMINDER_ENABLED", false).commit()
        val screen = open(R.id.action_navigate_alarm_time_adjust)
        val adjust = screen.fragment as FragmentAlarmTimeAdjust
        adjust.settingsViewTimeAdjustOffset.performClick()
        // Selecting the offset type and pressing minus ten times should store an offset of -10
        // minutes.
        repeat(10) { adjust.settingsViewTimeAdjustCounter.minusButton.performClick() }
        back(screen)

        assertEquals("OFFSET", prefs.getString("ZUHRDEFAULT_TIME_ADJUST_TYPE", null))
        assertEquals(-10, prefs.getInt("ZUHRDEFAULT_TIME_ADJUSTMENT", 0))
        val day = ZonedDateTime.now(ZoneId.of("Europe/London"))
        // getPrayerTime counts minutes from local midnight, so 780 gives 13:00 and, with the
        // offset, 12:50; today's time is used unless it has passed, then tomorrow's.
        val expected = listOf(day, day.plusDays(1)).map {
            it.truncatedTo(ChronoUnit.DAYS).plusMinutes(PrayerTimes2(app, it).getPrayerTime(Prayer.ZUHR)!! - 10L).toEpochSecond()
        }.first { it > System.currentTimeMillis() / 1000 }
        // The saved change reschedules on a background thread.
        val alarms = app.getSystemService(AlarmManager::class.java)
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 50 ms for up to five seconds; the expected epoch seconds are scaled by 1000
        // because triggerTime is in milliseconds.
        while (alarms.nextAlarmClock?.triggerTime != expected * 1000 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(expected * 1000, alarms.nextAlarmClock!!.triggerTime)
    }

    @Test
    fun aDisabledCounterKeepsItsButtonsOffWhenItsValueIsSet() {
        val counter = (open(R.id.action_navigate_alarm_time_adjust).fragment as FragmentAlarmTimeAdjust).settingsViewTimeAdjustCounter
        counter.isEnabled = false
        SettingsScreens.idle()
        // Sets a value midway between minValue and maxValue; the buttons must stay disabled
        // because the counter itself was disabled first.
        counter.setValue((counter.minValue + counter.maxValue) / 2)

        assertFalse(counter.minusButton.isEnabled || counter.plusButton.isEnabled)
    }
}
