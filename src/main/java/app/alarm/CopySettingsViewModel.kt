package app.alarm

import androidx.lifecycle.ViewModel
import app.model.AlarmDay
import app.model.Prayer
import app.preferences.AppPreferences
import app.prayer.settings.PrayerSettingsRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CopySettingsViewModel : ViewModel(), KoinComponent {

    val settingsStore : PrayerSettingsRepository = get()
    val prayerStore : AppPreferences = get()

    /**
     * Defaults only: CopyAllDialogFragment overwrites day, prayer and type from its arguments in
     * onCreateView.
     */
    var copyDay = AlarmDay.DEFAULT
    var copyPrayer = Prayer.FAJR
    var copyType = CopyType.ALL
    val copyScope = SoundSelection.ALL

}
