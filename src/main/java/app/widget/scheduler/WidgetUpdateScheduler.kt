/*
 * Finds the next visible prayer time after now in the location's time zone and sets an exact alarm
 * that broadcasts the widget update action at that moment. The location provider and permission
 * checker come from Koin and are cast to AutoLocationManager and PermissionChecker, so other
 * implementations would throw ClassCastException. Nothing is scheduled when no future time is
 * found or when alarms are not allowed.
 */
package app.widget.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import app.model.Prayer
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.prayer.PrayerTimes2
import com.welredex.widgets.utilities.WidgetUpdateReceiver
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoField
import java.util.concurrent.TimeUnit

class WidgetUpdateScheduler(private val context: Context) : KoinComponent {
    private val preferences: ExactAlarmPermissions = get()
    private val repository: LocationProvider = get()

    fun scheduleNextUpdate() {
        val timeZone = (repository as AutoLocationManager).resolveTimeZone()
        val zoneOffset = timeZone.zoneId
        // Now in the location's zone, the zone the prayer minutes below are counted in.
        val now = ZonedDateTime.now(ZoneId.of(zoneOffset))

        val todayOffset = now.toEpochSecond()
        var nextEpochSecondOffset = 0L

        // Tries yesterday, today and tomorrow in order and stops after the first day that yields a
        // future time. For example, at 22:00 after the last prayer, day 0 finds nothing and day 1
        // picks the earliest prayer of tomorrow.
        for (dayOffset in -1..1) {
            val prayerTimes = PrayerTimes2(
                context, ZonedDateTime.now(ZoneId.of(zoneOffset))
                    .plusDays(dayOffset.toLong())
            )

            for (prayer in Prayer.values()) {
                val prayerMinutes = prayerTimes.getPrayerTime(prayer)
                if (!prayerTimes.isPrayerVisible(prayer) || prayerMinutes == null) continue

                // The prayer's minutes become the minute of day on that date, with seconds
                // cleared, so 330 minutes becomes 05:30:00.
                val prayerEpochSecond =
                    now.plusDays(dayOffset.toLong())
                        .with(ChronoField.MINUTE_OF_DAY, prayerMinutes.toLong())
                        .withSecond(0)
                        .toEpochSecond()

                // Keeps the earliest time strictly after now, where 0 means none has been found
                // yet.
                if (prayerEpochSecond > todayOffset &&
                    (nextEpochSecondOffset == 0L || prayerEpochSecond < nextEpochSecondOffset)
                ) {
                    nextEpochSecondOffset = prayerEpochSecond
                }
            }
            if (nextEpochSecondOffset > 0) break
        }

        if (nextEpochSecondOffset > 2000) {
            Log.d("WidgetScheduler", "scheduling next update for: $nextEpochSecondOffset")

            val intent = Intent(context, WidgetUpdateReceiver::class.java)
            intent.action = "widgets_ACTION_UPDATE_WIDGETS"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new
            // setExact replaces the earlier pending update instead of adding another.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            if ((preferences as PermissionChecker).canScheduleAlarms()) {

                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                // RTC alarms fire at wall-clock time but do not wake a sleeping device.
                alarmManager.setExact(
                    AlarmManager.RTC, TimeUnit.SECONDS.toMillis(
                        nextEpochSecondOffset
                    ), pendingIntent
                )
            }

        }
    }
}
