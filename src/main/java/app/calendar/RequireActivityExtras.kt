/*
 * Hands a fragment's ViewModel factory the hosting activity's default creation extras. `kind` is
 * ignored, and calling it throws if the fragment has no activity.
 */
package app.calendar

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class RequireActivityExtras(
    val fragment: Fragment,
    @Suppress("unused") val kind: Int,
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
