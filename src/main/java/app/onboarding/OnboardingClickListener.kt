/*
 * Advances onboarding by one page per tap and finishes it on the last page; in its other role, it
 * closes the map child screen.
 */
package app.onboarding

import android.view.View
import com.welredex.islamprayertime.onboarding.FragmentOnboarding

// kind 0: the save button of a nested child screen (the map), which closes it; any other kind:
// the Next/Finish button.
class OnboardingClickListener(
    private val onboarding: FragmentOnboarding,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // The map sets the place on a long press, so saving only closes it.
            0 -> onboarding.handleBack()
            else -> {
                val viewModel = onboarding.viewModel
                // The notification page (3) is last when it is used, otherwise the location page (2).
                val lastPage = if (onboarding.hasNextStep) 3 else 2
                // Example: without the notification step, a tap on page 2 completes onboarding,
                // and a tap on page 1 moves to page 2.
                if (viewModel.currentPage >= lastPage) {
                    viewModel.completeOnboarding()
                } else {
                    // Moves exactly one page per tap, so every page in between is visited.
                    viewModel.setPage(viewModel.currentPage + 1)
                }
            }
        }
    }
}
