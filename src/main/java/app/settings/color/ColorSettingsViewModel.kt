/*
 * ViewModel exposing the injected AppPreferences, through which the color settings click listener
 * saves the chosen index.
 */
package app.settings.color

import androidx.lifecycle.ViewModel
import app.preferences.AppPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ColorSettingsViewModel : ViewModel(), KoinComponent {
    val appPreferences: AppPreferences = get()
}
