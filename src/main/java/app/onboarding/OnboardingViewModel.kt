package app.onboarding

import app.permission.ExactAlarmPermissions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.f0_2

import appsettings.AppPreferences
import app.prayer2.CalculationSettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import prefs.PreferenceUtils

class OnboardingViewModel : ViewModel(), KoinComponent {
    val billingStore = get<BillingStore>()
    val calculationSettings = get<CalculationSettings>()
    val appPreferences = get<AppPreferences>()
    val exactAlarmPermissions = get<ExactAlarmPermissions>()

    var currentPage = 0

    val onboardingComplete = f0_2<Boolean>(1)
    val settingsSaved = f0_2<Boolean>(1)

    fun setPage(page: Int) {
        // Pages 0, 1, 2 and 4 map to stored steps 0, 11, 13 and 3. Any other page leaves the step
        // unchanged but still updates currentPage.
        when (page) {
            0 -> appPreferences.setStep(0)
            1 -> appPreferences.setStep(11)
            2 -> appPreferences.setStep(13)
            4 -> appPreferences.setStep(3)
        }
        currentPage = page
    }

    fun completeOnboarding() {
        // The step is reset before the completion flag is written and observers are notified.
        appPreferences.setStep(0)
        PreferenceUtils.putBoolean(billingStore.prefs, "prefs_onboarding_complete", true)
        onboardingComplete.j(true)
    }
}
