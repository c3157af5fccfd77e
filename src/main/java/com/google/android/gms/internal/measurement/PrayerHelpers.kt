/*
 * Two small helpers for widgets and notifications. One finds the milliseconds left until the next
 * visible prayer by checking today's times and then tomorrow's. The other maps each prayer to the
 * drawable shown for it.
 */
package com.google.android.gms.internal.measurement

import android.content.Context
import app.model.Prayer
import app.prayer.PrayerTimes2
import com.welredex.islamprayertime.R
import java.time.Duration
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * The app's own prayer helpers (in the Play-services package where the app's code imports them):
 * the time left until the next prayer, and the icon of a prayer.
 */
object PrayerHelpers {

    /**
     * Milliseconds from now until the next visible prayer in the zone [zoneId], looking at today
     * and then tomorrow; 0 when no visible prayer lies ahead. Callers add it to elapsedRealtime for
     * a countdown base.
     */
    @JvmStatic
    fun millisUntilNextPrayer(context: Context, zoneId: String): Long {
        val now = ZonedDateTime.now(ZoneId.of(zoneId))
        // Day 0 is today and day 1 is tomorrow; tomorrow is only built when nothing visible is
        // left today.
        for (day in 0L..1L) {
            val date = now.plusDays(day)
            val prayerTimes = PrayerTimes2(context, date)
            val startOfDay = date.truncatedTo(ChronoUnit.DAYS)
            // Prayers without a time drop out. Times are read as minutes past midnight, so 930 at
            // 13:00 gives 15:30, which is 9,000,000 ms ahead.
            val next = Prayer.values()
                .filter { prayerTimes.isPrayerVisible(it) }
                .mapNotNull { prayerTimes.getPrayerTime(it) }
                .map { startOfDay.plusMinutes(it.toLong()) }
                .filter { it.isAfter(now) }
                .minOrNull()
            if (next != null) return Duration.between(now, next).toMillis()
        }
        return 0L
    }

    /** The drawable shown for [prayer]: night, twilight, sun, afternoon cloud or midnight. */
    @JvmStatic
    fun iconOf(prayer: Prayer): Int = when (prayer) {
        // Any prayer not named in these branches falls to the midnight icon.
        Prayer.FAJR, Prayer.ISHA -> R.drawable.ic_night
        Prayer.SUNRISE, Prayer.SUNSET, Prayer.MAGHRIB -> R.drawable.ic_twilight
        Prayer.ZUHR -> R.drawable.ic_sunny
        Prayer.ASR -> R.drawable.ic_cloudy
        else -> R.drawable.ic_midnight
    }
}
