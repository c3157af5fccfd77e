/*
 * Keeps the onboarding flow's page and completion state. setPage stores a color index for some
 * pages before publishing the page. completeOnboarding resets the color, persists the completion
 * flag and publishes completion.
 */
package app.onboarding

import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import app.preferences.AppPreferences
import app.prayer2.CalculationSettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import preferences.PreferenceUtils

class OnboardingViewModel : ViewModel(), KoinComponent {
    val billingStore = get<BillingStore>()
    val calculationSettings = get<CalculationSettings>()
    val appPreferences = get<AppPreferences>()
    val permissionChecker = get<ExactAlarmPermissions>() as PermissionChecker

    var currentPage = 0

    val completed = MutableLiveData<Boolean>()
    val settingsSaved = MutableLiveData<Boolean>()
    val pageLiveData = MutableLiveData<Int>()
    /** True for the tap that opens the map sub-step of the location page. */
    val mapRequested = MutableLiveData<Boolean>()

    fun setPage(page: Int) {
        // Pages not listed, such as 3, leave the previously saved color index in place.
        when (page) {
            0 -> appPreferences.saveColorIndex(0)
            1 -> appPreferences.saveColorIndex(11)
            2 -> appPreferences.saveColorIndex(13)
            4 -> appPreferences.saveColorIndex(3)
        }
        currentPage = page
        pageLiveData.value = page
    }

    fun completeOnboarding() {
        appPreferences.saveColorIndex(0)
        // The flag is written to billingStore.prefs, so any code that reads it must use those same
        // preferences.
        PreferenceUtils.putBoolean(billingStore.prefs, "prefs_onboarding_complete", true)
        completed.value = true
    }
}
