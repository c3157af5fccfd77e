/*
 * Resolves AppPreferences from the global Koin container at construction, so Koin must be started
 * before this ViewModel is created.
 */
package app.state

import androidx.lifecycle.ViewModel
import app.preferences.AppPreferences
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

class SettingsViewModel : ViewModel(), KoinComponent {
    val appPreferences: AppPreferences =
        GlobalContext.get().get<AppPreferences>()

    override fun getKoin(): Koin = GlobalContext.get()
}
