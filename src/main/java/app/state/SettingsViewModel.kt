package app.state

import androidx.lifecycle.ViewModel
import app.settings.AppPreferences

class SettingsViewModel : ViewModel(), fe.a_2 {
    /**
     * Resolved once at construction, from the same root that getKoin returns.
     */
    val appPreferences: AppPreferences =
        v2.f_2.n().a.b.a(AppPreferences::class) as AppPreferences

    override fun getKoin(): ee.a_2 = v2.f_2.n()
}
