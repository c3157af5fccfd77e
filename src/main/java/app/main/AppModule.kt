/*
 * Declares the Koin singletons; each one is built on its first request and then shared.
 */
package app.main

import app.billing.BillingClient
import app.billing2.BillingHost
import app.billing2.BillingViewModel
import app.lockscreen.LockscreenNotifier
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.prayer.reminder.ReminderHelper
import app.review.LocaleFormatter
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import app.widget.prefs.WidgetPreferences
import app.widget.scheduler.WidgetUpdateScheduler
import com.welredex.widgets.utilities.WidgetWorkManager
import settings.BillingPreferencesRepository
import settings.PurchasePreferences
import settings.ReviewPreferences

/** The app-wide objects: permissions, billing, review state, lockscreen notification. */
val AppModule = module {
    single { ReminderHelper(androidContext()) }
    // Bound under ExactAlarmPermissions only, so callers must ask for that type, not for
    // PermissionChecker.
    single<ExactAlarmPermissions> { PermissionChecker(androidContext()) }
    single { BillingClient(androidContext()) }
    single<BillingPreferencesRepository> { PurchasePreferences(get()) }
    // The single BillingHost that EventViewModel receives.
    single<BillingHost> { BillingViewModel() }
    // ReviewPreferences is handed out as a LocaleFormatter. Its argument, like that of
    // PurchasePreferences, is resolved from this graph by type.
    single<LocaleFormatter> { ReviewPreferences(get()) }
    single { LockscreenNotifier(androidContext()) }
    // widgets: each widget's settings, the next-update alarm, the 15-minute refresh
    single { WidgetPreferences(androidContext(), get(), get()) }
    single { WidgetUpdateScheduler(androidContext()) }
    single { WidgetWorkManager(androidContext()) }
}
