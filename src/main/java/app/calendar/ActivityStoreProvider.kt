/*
 * Returns, as a no-argument function, the fragment itself for selector 0, the host activity's
 * ViewModelStore for odd selectors 1 to 11, and the activity's default ViewModel factory
 * otherwise.
 */
package app.calendar

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(val fragment: Fragment, val selector: Int) : () -> Any {
    override fun invoke(): Any {
        return when (selector) {
            0 -> fragment
            1, 3, 5, 7, 9, 11 -> store()
            else -> defaultFactory()
        }
    }

    fun store(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }

    fun defaultFactory(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
