/*
 * Holds the copy dialog's state: the day, prayer and copy type it is filled with, a fixed
 * SoundSelection.ALL scope, and two stores taken from Koin when the model is built.
 */
package app.alarm

import androidx.lifecycle.ViewModel
import app.model.AlarmDay
import app.model.Prayer
import app.preferences.AppPreferences
import app.prayer.settings.PrayerSettingsRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CopySettingsViewModel : ViewModel(), KoinComponent {

    @JvmField
    val settingsStore : PrayerSettingsRepository = get()
    val prayerStore : AppPreferences = get()

    @JvmField
    var copyDay = AlarmDay.DEFAULT
    @JvmField
    var copyPrayer = Prayer.FAJR
    @JvmField
    var copyType = CopyType.ALL
    @JvmField
    val copyScope = SoundSelection.ALL

}
