/*
 * Wires the settings holders into Koin and binds two of them to interfaces.
 */
package app.prefs

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.onboarding.BillingStore
import app.preferences.AppPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import settings.CalculationPrefs
import settings.DisplayPreferences
import settings.DisplayPrefs
import settings.PrefsStore
import settings.AlarmPreferences

/**
 * The app's one preferences file (the default preferences of device-protected storage, readable
 * in direct boot) and the holders that read it.
 */
val PrefsModule = module {
    single<SharedPreferences> {
        PreferenceManager.getDefaultSharedPreferences(androidContext().createDeviceProtectedStorageContext())
    }
    // Each get() here resolves to the SharedPreferences above, so every holder reads and writes
    // the same file.
    single<PrefsStore> { CalculationPrefs(get()) }
    // Bound as DisplayPreferences, so callers asking for that interface receive DisplayPrefs.
    single<DisplayPreferences> { DisplayPrefs(androidContext(), get()) }
    single { AppPreferences(androidContext(), get()) }
    single { BillingStore(get()) }
    single { AlarmPreferences(get()) }
}
