package app.settings

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import app.core.s_2

import app.permission.ExactAlarmPermissions
import app.lockscreen.LockscreenNotifier
import gc.e_2
import qb.c_2
import sb.a_2
import prayer.prefs.PrayerPreferences
import app.preferences.AppPreferences
import app.preferences.AppTheme

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SettingsViewModel(application: Application) : AndroidViewModel(application),
    KoinComponent {

    val quoteRepository: PrayerPreferences = get()
    val prayerRepository: AppPreferences = get()
    val localeRepository: ExactAlarmPermissions = get()
    val analyticsRepository: LockscreenNotifier = get()

    val disposables = a_2(0)
    val themeLiveData: MutableLiveData<AppTheme> = MutableLiveData()

    init {
        prayerRepository.loadColors()
        // The subscription is kept in disposables so onCleared can dispose it.
        disposables.a(
            prayerRepository.changes
                .l(e_2.b)
                .f(c_2.a())
                .c {
                    // setValue must run on the main thread, so the chain must deliver here on it.
                    themeLiveData.setValue(it)
                }
                .g { error: Throwable ->
                    error.printStackTrace()
                }
        )
    }

    fun setTheme(theme: AppTheme) {
        // The theme is stored by name, so renaming an AppTheme constant changes the stored value.
        prayerRepository.preferences.edit().putString("PREF_THEME", theme.name).apply()
        // The theme's position selects the default night mode
        when (theme.ordinal) {
            // Reordering AppTheme changes each theme's mode; ordinals above 2 change nothing.
            0 -> s_2.l(2)
            1 -> s_2.l(1)
            2 -> s_2.l(-1)
        }
    }

    public override fun onCleared() {
        disposables.c()
    }
}
