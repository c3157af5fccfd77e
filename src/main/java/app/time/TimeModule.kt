/*
 * Koin module sharing one instance each of the scheduling, wakelock and Hijri objects.
 */
package app.time

import app.alarm2.ScheduledAlarmReader
import app.prayer.settings.PrayerSettingsRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import prayer.notify.NotificationScheduler
import wakelock.WakeLockUtil
import app.hijri.HijriCalendarProvider
import settings.HijriPrefs

/** The clock-related objects: Hijri dates, the scheduler of the next alarm, wakelocks. */
val TimeModule = module {
    single { PrayerSettingsRepository() }
    single { ScheduledAlarmReader() }
    // WakeLockUtil and NotificationScheduler receive Koin's Android context; the others are built
    // without it or from other bindings.
    single { WakeLockUtil(androidContext()) }
    single { NotificationScheduler(androidContext()) }
    single { HijriPrefs(get()) }
    single { HijriCalendarProvider() }
}

