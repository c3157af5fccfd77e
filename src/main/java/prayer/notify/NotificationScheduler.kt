/*
 * Works out the next prayer alarm and hands it to the system alarm clock. buildEventMap computes
 * alarm, reminder and snooze times as epoch seconds for the days around today. It keys them in a
 * TreeMap so the earliest comes first. scheduleNextEvent takes that first entry, saves its details
 * to the alarm preferences and sets one alarm that broadcasts to EventNotificationReceiver, or
 * cancels the existing alarm when nothing is upcoming. Each emission from either settings stream
 * reruns the whole computation on an io thread.
 */
package prayer.notify

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.welredex.prayerlibrary.eventnotification.EventNotificationReceiver
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.prayer.PrayerTimes2
import app.prayer.settings.PrayerSettingsRepository
import app.prayer2.CalculationSettings
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.model.AlarmDay
import app.model.AdjustmentType
import app.model.AlarmType
import app.model.Prayer
import app.model.ScheduledAlarm
import app.alarm2.ScheduledAlarmReader
import app.intents.AlarmIntents
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.time.DayOfWeek
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.TreeMap
import java.util.concurrent.TimeUnit

class NotificationScheduler(val context: Context) : KoinComponent {

    /**
     * scheduleNextEvent casts this to PermissionChecker, so the bound ExactAlarmPermissions must
     * also implement that type or the cast throws ClassCastException.
     */
    private val settings = get<ExactAlarmPermissions>()
    private val preferences = get<PrayerSettingsRepository>()
    val alarmStore = get<ScheduledAlarmReader>()
    /**
     * buildEventMap casts this to AutoLocationManager to resolve the location's time zone, so any
     * other LocationProvider makes that cast throw.
     */
    private val prayerSource = get<LocationProvider>()

    init {
        // Reschedule whenever alarm or calculation settings change
        preferences.helper.hide()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe { scheduleNextEvent() }
        get<CalculationSettings>().settingsChanged.hide()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe { scheduleNextEvent() }
    }

    /**
     * Keys are epoch seconds, so two events at the same second share one entry and the one
     * inserted later replaces it. This includes the snooze alarm, which is added last.
     */
    fun buildEventMap(): TreeMap<Long, ScheduledAlarm> {
        val pt = TreeMap<Long, ScheduledAlarm>()

        val timezone =
            (prayerSource as AutoLocationManager).resolveTimeZone()
        val currentDate: ZonedDateTime = ZonedDateTime.now()
        // This is taken once, so every "still upcoming" test compares against the same instant,
        // while each day's date below is recomputed in the location zone.
        val trueCurrentDate: Long = currentDate.toEpochSecond()

        // Day -1 lets yesterday's settings still count when an adjusted time falls after now. For
        // example, a prayer at 1400 minutes with a 60-minute offset lands at 1460 minutes, which
        // is 00:20 today.
        days@ for (i in -1..7) {
            val currentDateTimezone = ZonedDateTime.now(ZoneId.of(timezone.zoneId))
                .plusDays(i.toLong())
            val prayerTimes = PrayerTimes2(context, currentDateTimezone)

            // The branches cover all seven DayOfWeek values, so the else branch is never taken.
            val day: AlarmDay = when (currentDateTimezone.dayOfWeek) {
                DayOfWeek.MONDAY -> AlarmDay.MONDAY
                DayOfWeek.TUESDAY -> AlarmDay.TUESDAY
                DayOfWeek.WEDNESDAY -> AlarmDay.WEDNESDAY
                DayOfWeek.THURSDAY -> AlarmDay.THURSDAY
                DayOfWeek.FRIDAY -> AlarmDay.FRIDAY
                DayOfWeek.SATURDAY -> AlarmDay.SATURDAY
                DayOfWeek.SUNDAY -> AlarmDay.SUNDAY
                else -> AlarmDay.DEFAULT
            }

            for (prayer in Prayer.values()) {
                val prayer_time = prayerTimes.getPrayerTime(prayer)
                // Per-day settings are read only when the prayer uses daily settings; otherwise
                // the DEFAULT settings apply to every day.
                val settings =
                    preferences.loadSettings(prayer, if (!preferences.usesDailySettings(prayer)) AlarmDay.DEFAULT else day)

                if (prayerTimes.isPrayerVisible(prayer)
                    && settings.enabled && prayer_time != null
                ) {
                    // For example, prayer_time 300 with OFFSET -15 gives 04:45 on that date. EXACT
                    // ignores the computed time and uses timeExact minutes after midnight instead.
                    val alarmTimeEpoch: Long = when (settings.timeAdjustType) {
                        // Minutes from midnight are applied to the location zone's date, the zone
                        // the prayer times come from; times past midnight (>= 1440) fall on the
                        // next day.
                        AdjustmentType.NONE -> currentDateTimezone.truncatedTo(ChronoUnit.DAYS)
                            .plusMinutes(prayer_time.toLong())
                            .toEpochSecond()

                        AdjustmentType.EXACT -> currentDateTimezone.truncatedTo(ChronoUnit.DAYS)
                            .plusMinutes(settings.timeExact.toLong())
                            .toEpochSecond()

                        AdjustmentType.OFFSET -> currentDateTimezone.truncatedTo(ChronoUnit.DAYS)
                            .plusMinutes(prayer_time.toLong())
                            .plusMinutes(settings.timeOffset.toLong())
                            .toEpochSecond()
                    }

                    if (alarmTimeEpoch > trueCurrentDate) {
                        // The 28-hour window (100800 s) is measured from the current earliest
                        // entry, which may be a reminder. With the earliest at 05:00, an event at
                        // 09:01 the next day ends the whole day loop, skipping that prayer's
                        // reminder and all later days. The snooze check below still runs.
                        if (pt.isNotEmpty()) {
                            val first = pt.firstEntry()
                            // Stop collecting once events lie more than 28 hours past the earliest one
                            if (alarmTimeEpoch - first.key > 28 * 60 * 60)
                                break@days
                        }
                        // The entry carries the prayer's display name and formatted time, which
                        // scheduleNextEvent writes to preferences if this event is the earliest.
                        pt[alarmTimeEpoch] = ScheduledAlarm(
                            alarmTimeEpoch,
                            prayer,
                            settings.dayOfWeek,
                            AlarmType.DEFAULT,
                            prayerTimes.getPrayerName(prayer),
                            prayerTimes.formatTime(prayerTimes.getPrayerTime(prayer))
                        )
                    }

                    // The reminder fires reminderDuration minutes before the alarm, so an alarm at
                    // 12:30 with 10 minutes gives 12:20. It needs only its own after-now test and
                    // is never checked against the 28-hour window.
                    if (settings.reminderEnabled) {
                        val alarmTime = alarmTimeEpoch - settings.reminderDuration.toLong() * 60
                        if (alarmTime > trueCurrentDate) {
                            pt[alarmTime] = ScheduledAlarm(
                                alarmTime,
                                prayer,
                                settings.dayOfWeek,
                                AlarmType.REMINDER,
                                prayerTimes.getPrayerName(prayer),
                                prayerTimes.formatTime(prayerTimes.getPrayerTime(prayer))
                            )
                        }
                    }
                }
            }
        }

        // check for snooze alarms
        val snoozePrefs = alarmStore.alarmPreferences.prefs
        // The snooze alarm is rebuilt from preferences with defaults. A missing epoch reads as 0,
        // which is never after now, so no snooze is added. Stored names must match enum constants
        // or valueOf throws IllegalArgumentException. The snooze type is always DEFAULT.
        val snoozeAlarm = ScheduledAlarm(
            snoozePrefs.getLong("SNOOZE_ALARM_EPOCH_SECONDS", 0L),
            Prayer.valueOf(snoozePrefs.getString("SNOOZE_ALARM_PRAYER", "FAJR")!!),
            AlarmDay.valueOf(snoozePrefs.getString("SNOOZE_ALARM_DAY_OF_WEEK", "DEFAULT")!!),
            AlarmType.DEFAULT,
            snoozePrefs.getString("SNOOZE_ALARM_DISPLAY_NAME", "----")!!,
            snoozePrefs.getString("SNOOZE_ALARM_DISPLAY_TIME", "--:--")!!
        )
        if (snoozeAlarm.epochSeconds > trueCurrentDate) {
            pt[snoozeAlarm.epochSeconds] = snoozeAlarm
        }

        return pt
    }

    /** The name the home screen calls. */
    fun scheduleNextAlarm() = scheduleNextEvent()

    @SuppressLint("ScheduleExactAlarm", "DefaultLocale")
    fun scheduleNextEvent() {
        Log.d("NotificationScheduler", "scheduleNextEvent")
        val pt = buildEventMap()

        // Only the single earliest event is scheduled; later ones wait for the next call.
        val nextAlarmEntry =
            if (pt.isNotEmpty()) pt.firstEntry() else null
        val nextAlarm: ScheduledAlarm?

        if (nextAlarmEntry != null) {
            nextAlarm = nextAlarmEntry.value
        } else {
            // No upcoming events: cancel a previously scheduled alarm, if any
            val alarmIntent = Intent(context, EventNotificationReceiver::class.java)
            alarmIntent.action = "NOTIFICATION_ACTION_NEW_EVENT"
            alarmIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // FLAG_NO_CREATE returns the existing PendingIntent or null without creating one.
            // Matching uses request code 66 and the intent's action and component, not its extras,
            // so this finds the alarm set below.
            val alarmPendingIntent = PendingIntent.getBroadcast(
                context,
                66,
                alarmIntent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            if (alarmPendingIntent != null) {
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).apply {
                    // AlarmManager drops the pending alarm and the PendingIntent itself is
                    // cancelled, so a later FLAG_NO_CREATE lookup returns null.
                    cancel(alarmPendingIntent)
                    alarmPendingIntent.cancel()
                }
            }
            nextAlarm = null
        }

        if (nextAlarm != null) {
            val trueAlarmTime = nextAlarm.epochSeconds
            val alarmIntent = Intent(context, EventNotificationReceiver::class.java)
            alarmIntent.action = "NOTIFICATION_ACTION_NEW_EVENT"
            alarmIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            alarmIntent.putExtra("EXTRA_SCHEDULED_ALARM_EPOC_SECONDS", trueAlarmTime)
            // The request code and intent are the same as in the cancel path, so
            // FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the new epoch extra.
            // setAlarmClock then replaces any earlier alarm, so at most one is pending.
            val alarmPendingIntent = PendingIntent.getBroadcast(
                context,
                66,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // The event's fields are saved through six separate apply() edits, before the
            // permission check below and regardless of its result.
            val prefs = alarmStore.alarmPreferences.prefs

            prefs
                .edit()
                .putLong("SCHEDULED_ALARM_EPOCH_SECONDS", nextAlarm.epochSeconds)
                .apply()
            prefs.edit()
                .putString("SCHEDULED_ALARM_PRAYER", nextAlarm.prayer.name)
                .apply()
            prefs.edit()
                .putString("SCHEDULED_ALARM_DAY_OF_WEEK", nextAlarm.dayOfWeek.name)
                .apply()
            prefs.edit()
                .putString("SCHEDULED_ALARM_TYPE", nextAlarm.type.name)
                .apply()
            prefs.edit()
                .putString("SCHEDULED_ALARM_DISPLAY_NAME", nextAlarm.displayName)
                .apply()
            prefs.edit()
                .putString("SCHEDULED_ALARM_DISPLAY_TIME", nextAlarm.displayTime)
                .apply()

            // AlarmClockInfo takes milliseconds, hence the conversion, and its show intent is what
            // the system offers for viewing the alarm. Without permission nothing is scheduled,
            // though the preferences already hold the event.
            if ((settings as PermissionChecker).canScheduleAlarms()) {
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setAlarmClock(
                    AlarmManager.AlarmClockInfo(
                        TimeUnit.SECONDS.toMillis(nextAlarm.epochSeconds),
                        AlarmIntents.createShowIntent(context)
                    ),
                    alarmPendingIntent
                )
            }
        }
    }
}
