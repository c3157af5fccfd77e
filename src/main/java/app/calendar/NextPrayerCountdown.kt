package app.calendar

import android.content.Context
import app.prayer.PrayerTimes2
import java.time.Duration
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * Milliseconds from now until the next visible prayer of the day in the given zone; past the
 * day's last prayer the next one is taken from tomorrow's times. 0 when no prayer is visible.
 */
fun millisToNextPrayer(context: Context, zoneId: String): Long {
    val now = ZonedDateTime.now(ZoneId.of(zoneId))
    val today = PrayerTimes2(context, now)
    val next = today.nextPrayer ?: return 0L
    var minutes = today.getPrayerTime(next) ?: return 0L
    var day = now.truncatedTo(ChronoUnit.DAYS)
    if (minutes <= now.getLong(java.time.temporal.ChronoField.MINUTE_OF_DAY)) {
        day = day.plusDays(1)
        minutes = PrayerTimes2(context, day).getPrayerTime(next) ?: minutes
    }
    return Duration.between(now, day.plusMinutes(minutes.toLong())).toMillis()
}
