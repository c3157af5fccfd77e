/*
 * Observer callback for the onboarding screen. Kind 0 calls handleBack whatever the value; any
 * other kind, given true, pushes the map fragment onto the child back stack and shows the save
 * button, and given false does nothing.
 */
package app.onboarding

import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.onboarding.FragmentOnboarding

// kind 0 handles a back press; any other kind shows the map fragment when the value is true.
class OnboardingBackHandler(
    private val onboarding: FragmentOnboarding,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> onboarding.handleBack()
            else -> if (value as Boolean) {
                onboarding.childFragmentManager.beginTransaction().apply {
                    addToBackStack("TAG_MAP_FRAGMENT")
                    // Set before add so that the enter slide and, on back, the pop-exit slide
                    // apply to this transaction.
                    setCustomAnimations(
                        R.anim.slide_in_right,
                        0,
                        0,
                        R.anim.slide_out_right
                    )
                    add(
                        R.id.container_child_fragment_onboarding,
                        OnboardingMapFragment(),
                        "TAG_MAP_FRAGMENT"
                    )
                }.commit()
                onboarding.showSaveButton()
            }
        }
    }
}
