package com.welredex.settings.alarms

import android.app.AlarmManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.prayer.PrayerTimes2
import prayer.notify.NotificationScheduler
import org.robolectric.android.controller.ActivityController
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import androidx.navigation.fragment.NavHostFragment
import app.main.AppModule
import app.model.Prayer
import app.network.NetworkModule
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.sound.SoundModule
import app.storage.StorageModule
import app.time.TimeModule
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AlarmSettingsScreensTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var prefs: SharedPreferences

    @Before
    fun start() {
        stopKoin()
        startKoin {
            androidContext(context)
            modules(PrefsModule, SettingsModule, StorageModule, NetworkModule, TimeModule, SoundModule, AppModule)
        }
        prefs = GlobalContext.get().get()
        prefs.edit().putBoolean("LOCATION_STORAGE_INITIALIZED", true).putFloat("LOCATION_STORAGE_LAT", 51.51f)
            .putFloat("LOCATION_STORAGE_LON", -0.13f).putString("LOCATION_ZONE_ID", "Europe/London").commit()
    }

    @After
    fun stop() = stopKoin()

    /** The alarm settings of Zuhr, opened as from the prayer list, on [destination]. */
    private fun open(action: Int): Pair<ActivityController<AppCompatActivity>, Fragment> {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val host = NavHostFragment.create(R.xml.nav_graph_alarm_settings, Bundle().apply { putSerializable("tag_prayer", Prayer.ZUHR) })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        assertEquals("Dhuhr", (host.childFragmentManager.primaryNavigationFragment as FragmentAlarmSettings).textViewTitle.text.toString())
        host.navController.navigate(action)
        ShadowLooper.idleMainLooper()
        return controller to host.childFragmentManager.primaryNavigationFragment!!
    }

    @Test
    fun aSnoozeLengthPickedOnItsScreenIsSaved() {
        val (controller, snooze) = open(R.id.action_navigate_alarm_snooze)
        (snooze as FragmentAlarmSnooze).settingsViewSnoozeDuration30.performClick()
        ShadowLooper.idleMainLooper()
        controller.pause()

        assertEquals(30, prefs.getInt("ZUHRDEFAULT_SNOOZE_DURATION", 0))
    }

    @Test
    fun aTimeAdjustmentMovesTheNextAlarm() {
        for (prayer in Prayer.values()) prefs.edit().putBoolean("${prayer}DEFAULT_ENABLED", prayer == Prayer.ZUHR)
            .putBoolean("${prayer}DEFAULT_REMINDER_ENABLED", false).commit()
        val scheduler = GlobalContext.get().get<NotificationScheduler>()
        val (controller, adjust) = open(R.id.action_navigate_alarm_time_adjust)
        adjust as FragmentAlarmTimeAdjust
        adjust.settingsViewTimeAdjustOffset.performClick()
        repeat(10) { adjust.settingsViewTimeAdjustCounter.minusButton.performClick() }
        ShadowLooper.idleMainLooper()
        controller.pause()

        assertEquals("OFFSET", prefs.getString("ZUHRDEFAULT_TIME_ADJUST_TYPE", null))
        assertEquals(-10, prefs.getInt("ZUHRDEFAULT_TIME_ADJUSTMENT", 0))
        val day = ZonedDateTime.now(ZoneId.of("Europe/London"))
        val expected = listOf(day, day.plusDays(1)).map {
            it.truncatedTo(ChronoUnit.DAYS).plusMinutes(PrayerTimes2(context, it).getPrayerTime(Prayer.ZUHR)!! - 10L).toEpochSecond()
        }.first { it > System.currentTimeMillis() / 1000 }
        // The saved change reschedules on a background thread.
        val alarms = context.getSystemService(AlarmManager::class.java)
        val deadline = System.currentTimeMillis() + 5000
        while (alarms.nextAlarmClock?.triggerTime != expected * 1000 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(expected * 1000, alarms.nextAlarmClock!!.triggerTime)
    }
}
