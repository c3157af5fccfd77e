package app.main

import app.prayer.reminder.ReminderHelper
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** The app-wide objects: permissions, billing, review state, lockscreen notification. */
val AppModule = module {
    single { ReminderHelper(androidContext()) }
}
