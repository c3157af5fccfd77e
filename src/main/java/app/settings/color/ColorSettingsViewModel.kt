package app.settings.color

import androidx.lifecycle.ViewModel
import fe.KoinComponent
import fe.get
import l9.AppPreferences

/**
 * Exposes AppPreferences so the color screen reads and saves the color index through this view
 * model.
 */
class ColorSettingsViewModel : ViewModel(), KoinComponent {
    val appPreferences: AppPreferences = get()
}
