package app.settings

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import app.permission.ExactAlarmPermissions
import app.lockscreen.LockscreenNotifier
import prayer.prefs.PrayerPreferences
import app.preferences.AppPreferences
import app.theme.ThemeMode

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SettingsViewModel(application: Application) : AndroidViewModel(application),
    KoinComponent {

    val quoteRepository: PrayerPreferences = get()
    val prayerRepository: AppPreferences = get()
    val localeRepository: ExactAlarmPermissions = get()
    val analyticsRepository: LockscreenNotifier = get()

    val disposables = CompositeDisposable()
    /** The accent colour's shades, now and after each theme or colour change. */
    val themeLiveData: MutableLiveData<IntArray> = MutableLiveData()

    init {
        themeLiveData.value = prayerRepository.colors
        // The subscription is kept in disposables so onCleared can dispose it.
        disposables.add(
            prayerRepository.changes
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // setValue must run on the main thread, so the chain must deliver here on it.
                    themeLiveData.setValue(prayerRepository.colors)
                }, { error: Throwable ->
                    error.printStackTrace()
                })
        )
    }

    fun setTheme(theme: ThemeMode) {
        // The theme is stored by name, so renaming a ThemeMode constant changes the stored value.
        prayerRepository.preferences.edit().putString("PREF_THEME", theme.name).apply()
        // The theme's position selects the default night mode
        when (theme.ordinal) {
            // Reordering ThemeMode changes each theme's mode; ordinals above 2 change nothing.
            0 -> AppCompatDelegate.setDefaultNightMode(2)
            1 -> AppCompatDelegate.setDefaultNightMode(1)
            2 -> AppCompatDelegate.setDefaultNightMode(-1)
        }
    }

    public override fun onCleared() {
        disposables.dispose()
    }
}
