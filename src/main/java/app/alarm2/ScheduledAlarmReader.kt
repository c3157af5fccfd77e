/*
 * Rebuilds the one scheduled alarm saved in AlarmPreferences, but only when the caller asks for
 * exactly the epoch second that was stored; any other time gives null.
 */
package app.alarm2

import app.model.AlarmDay
import app.model.Prayer
import app.model.AlarmType
import app.model.ScheduledAlarm

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import settings.AlarmPreferences

class ScheduledAlarmReader : KoinComponent {
    val alarmPreferences: AlarmPreferences = get()

    /**
     * If nothing has been stored, the time defaults to 0, so a request for 0 builds an alarm
     * entirely from defaults (FAJR, DEFAULT, "----", "--:--"). valueOf throws
     * IllegalArgumentException if a stored name matches no enum constant.
     */
    fun getScheduledAlarm(epochSeconds: Long): ScheduledAlarm? {
        val preferences = alarmPreferences.prefs
        val storedEpochSeconds = preferences.getLong("SCHEDULED_ALARM_EPOCH_SECONDS", 0L)
        val scheduledAlarm: ScheduledAlarm?
        // Only the alarm stored for the requested time is returned
        if (storedEpochSeconds == epochSeconds) {
            val prayer = Prayer.valueOf(preferences.getString("SCHEDULED_ALARM_PRAYER", "FAJR")!!)
            val dayOfWeek = AlarmDay.valueOf(preferences.getString("SCHEDULED_ALARM_DAY_OF_WEEK", "DEFAULT")!!)
            val type = AlarmType.valueOf(preferences.getString("SCHEDULED_ALARM_TYPE", "DEFAULT")!!)
            val displayName = preferences.getString("SCHEDULED_ALARM_DISPLAY_NAME", "----")!!
            val displayTime = preferences.getString("SCHEDULED_ALARM_DISPLAY_TIME", "--:--")!!
            scheduledAlarm = ScheduledAlarm(storedEpochSeconds, prayer, dayOfWeek, type, displayName, displayTime)
        } else {
            scheduledAlarm = null
        }
        return scheduledAlarm
    }
}
