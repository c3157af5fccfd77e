package app.main

import app.billing.BillingClient
import app.billing2.BillingHost
import app.billing2.BillingViewModel
import app.lockscreen.LockscreenNotifier
import app.prayer.reminder.ReminderHelper
import app.review.LocaleFormatter
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import settings.BillingPreferencesRepository
import settings.PurchasePreferences
import settings.ReviewPreferences

/** The app-wide objects: permissions, billing, review state, lockscreen notification. */
val AppModule = module {
    single { ReminderHelper(androidContext()) }
    single { BillingClient(androidContext()) }
    single<BillingPreferencesRepository> { PurchasePreferences(get()) }
    single<BillingHost> { BillingViewModel() }
    single<LocaleFormatter> { ReviewPreferences(get()) }
    single { LockscreenNotifier(androidContext()) }
}
