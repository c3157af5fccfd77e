package app.time

import org.koin.dsl.module

/** The clock-related objects: Hijri dates, the scheduler of the next alarm, wakelocks. */
val TimeModule = module {
}
