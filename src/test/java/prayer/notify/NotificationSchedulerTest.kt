/*
 * Checks how NotificationScheduler turns per-prayer settings into events and arms the next one,
 * for Karachi as the stored place with only Zuhr enabled. buildEventMap keys events by epoch
 * seconds. scheduleNextAlarm sets an alarm clock and stores the ScheduledAlarm for
 * ScheduledAlarmReader. EventNotificationReceiver takes the epoch extra, starts
 * EventNotificationService with the stored alarm and arms the next one. Settings are changed
 * through PrayerSettingsRepository or through raw prefs keys.
 */
package prayer.notify

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import app.alarm2.ScheduledAlarmReader
import app.model.AdjustmentType
import app.model.AlarmDay
import app.model.AlarmType
import app.model.Prayer
import app.model.ScheduledAlarm
import app.prayer.PrayerTimes2
import app.prayer.settings.PrayerSettingsRepository
import com.welredex.prayerlibrary.eventnotification.EventNotificationReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.TestApp
import start.TestApp.prefs
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class NotificationSchedulerTest {
    private val context: Context = TestApp.app
    private val zone = ZoneId.of("Asia/Karachi")
    /**
     * A getter, so the repository is resolved on each use rather than when the test instance is
     * built.
     */
    private val repository get() = TestApp.get<PrayerSettingsRepository>()

    @Before
    fun start() {
        // The stored place is Karachi, in a zone other than the device's.
        TestApp.place(24.86, 67.01, zone.id)
        // Only Zuhr rings, without its reminder.
        for (prayer in Prayer.values()) prefs.edit().putBoolean("${prayer}DEFAULT_ENABLED", prayer == Prayer.ZUHR).commit()
        prefs.edit().putBoolean("ZUHRDEFAULT_REMINDER_ENABLED", false).commit()
    }

    @After
    fun stop() = stopKoin()

    private val scheduler get() = TestApp.get<NotificationScheduler>()

    /** Zuhr of the place's day [days] from today, as epoch seconds. */
    private fun zuhr(days: Long, minutesAdded: Int = 0): Long {
        val day = ZonedDateTime.now(zone).plusDays(days)
        val minutes = PrayerTimes2(context, day).getPrayerTime(Prayer.ZUHR)!! + minutesAdded
        return day.truncatedTo(ChronoUnit.DAYS).plusMinutes(minutes.toLong()).toEpochSecond()
    }

    private fun save(change: (app.model.AlarmSettings) -> Unit) {
        // Each save starts from what the previous save stored, so later changes build on earlier
        // ones.
        val settings = repository.loadSettings(Prayer.ZUHR, AlarmDay.DEFAULT)
        change(settings)
        repository.saveSettings(settings)
    }

    @Test
    fun nextAlarmIsSetForTheNextPrayerAtItsTimeAtTheStoredPlace() {
        scheduler.scheduleNextAlarm()

        // This uses today's Zuhr if it is still ahead, otherwise tomorrow's.
        val expected = zuhr(0).takeIf { it > System.currentTimeMillis() / 1000 } ?: zuhr(1)
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        // The alarm clock reports milliseconds, while the scheduler works in seconds.
        assertEquals(expected * 1000, alarmManager.nextAlarmClock.triggerTime)
        // The first shadow gives the scheduled alarm, and the second unwraps its PendingIntent to
        // the intent it will fire.
        val fired = shadowOf(shadowOf(alarmManager).nextScheduledAlarm!!.operation).savedIntent
        assertEquals(EventNotificationReceiver::class.java.name, fired.component!!.className)
        assertEquals(expected, fired.getLongExtra("EXTRA_SCHEDULED_ALARM_EPOC_SECONDS", 0))
        val stored = TestApp.get<ScheduledAlarmReader>().getScheduledAlarm(expected)!!
        assertEquals(Prayer.ZUHR, stored.prayer)
        assertEquals(AlarmType.DEFAULT, stored.type)
    }

    @Test
    fun receiverStartsTheServiceWithTheStoredAlarmAndArmsTheNextOne() {
        scheduler.scheduleNextAlarm()
        // The trigger time is brought back to the epoch seconds the receiver uses as its lookup
        // key.
        val epoch = context.getSystemService(AlarmManager::class.java).nextAlarmClock.triggerTime / 1000

        EventNotificationReceiver().onReceive(context,
            Intent("NOTIFICATION_ACTION_NEW_EVENT").putExtra("EXTRA_SCHEDULED_ALARM_EPOC_SECONDS", epoch))

        val started = shadowOf(TestApp.app).nextStartedService
        assertEquals("com.welredex.prayerlibrary.eventnotification.EventNotificationService", started.component!!.className)
        // getSerializableExtra(String) is deprecated on newer API levels.
        @Suppress("DEPRECATION")
        val alarm = started.getSerializableExtra("EXTRA_SCHEDULED_ALARM") as ScheduledAlarm
        assertEquals(epoch, alarm.epochSeconds)
        assertEquals(Prayer.ZUHR, alarm.prayer)
    }

    @Test
    fun offsetAndExactTimeMoveTheAlarmAndTheReminderComesBeforeIt() {
        // An offset of -10 moves Zuhr ten minutes earlier. Tomorrow's entry is checked because it
        // is ahead at any time of the run.
        save { it.timeAdjustType = AdjustmentType.OFFSET; it.timeOffset = -10 }
        var events = scheduler.buildEventMap()
        assertEquals(Prayer.ZUHR, events[zuhr(1, -10)]!!.prayer)
        assertNull(events[zuhr(1)])

        // 13 * 60 + 30 = 810 minutes past midnight, so the event falls at 13:30 Karachi time
        // tomorrow, whatever the computed Zuhr.
        save { it.timeAdjustType = AdjustmentType.EXACT; it.timeExact = 13 * 60 + 30 }
        val tomorrow = ZonedDateTime.now(zone).plusDays(1).truncatedTo(ChronoUnit.DAYS)
        assertEquals(Prayer.ZUHR, scheduler.buildEventMap()[tomorrow.plusMinutes(810).toEpochSecond()]!!.prayer)

        save { it.timeAdjustType = AdjustmentType.NONE; it.reminderEnabled = true; it.reminderDuration = 15 }
        events = scheduler.buildEventMap()
        // The reminder sits 15 minutes, that is 900 seconds, before the prayer's own event, which
        // stays at the unadjusted time.
        assertEquals(AlarmType.REMINDER, events[zuhr(1) - 15 * 60]!!.type)
        assertEquals(AlarmType.DEFAULT, events[zuhr(1)]!!.type)
    }

    @Test
    fun weekdaySettingsApplyOnlyWhenThePrayerUsesThem() {
        // Today's weekday name in the place's zone selects the AlarmDay constant of the same name.
        val tomorrow = AlarmDay.valueOf(ZonedDateTime.now(zone).plusDays(1).dayOfWeek.name)
        prefs.edit().putBoolean("ZUHR${tomorrow}_ENABLED", false).commit()
        // A disabled weekday setting has no effect while the prayer does not use daily settings.
        assertTrue(scheduler.buildEventMap().containsKey(zuhr(1)))

        prefs.edit().putBoolean("ZUHR_USE_DAILY_SETTINGS", true).commit()
        // Once daily settings are on, the disabled weekday removes tomorrow's Zuhr.
        assertFalse(scheduler.buildEventMap().containsKey(zuhr(1)))
    }

    @Test
    fun aStoredSnoozeCountsOnlyWhileItIsAhead() {
        // The snooze time is stored in epoch seconds, 600 ahead of now.
        val inTenMinutes = System.currentTimeMillis() / 1000 + 600
        prefs.edit().putLong("SNOOZE_ALARM_EPOCH_SECONDS", inTenMinutes).putString("SNOOZE_ALARM_PRAYER", "ASR").commit()
        assertEquals(Prayer.ASR, scheduler.buildEventMap()[inTenMinutes]!!.prayer)

        prefs.edit().putLong("SNOOZE_ALARM_EPOCH_SECONDS", inTenMinutes - 1200).commit()
        // Moving it 1200 seconds back leaves it 600 seconds in the past. Asr is otherwise
        // disabled, so no Asr event may remain.
        assertFalse(scheduler.buildEventMap().values.any { it.prayer == Prayer.ASR })
    }
}
