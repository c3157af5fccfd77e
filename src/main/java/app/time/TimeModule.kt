package app.time

import app.hijri.HijriCalendarProvider
import org.koin.dsl.module
import settings.HijriPrefs

/** The clock-related objects: Hijri dates, the scheduler of the next alarm, wakelocks. */
val TimeModule = module {
    single { HijriPrefs(get()) }
    single { HijriCalendarProvider() }
}
