/*
 * Works as a lambda that, for the given owner and id, supplies either a default view-model factory
 * or a ViewModelStore, chosen by id.
 */
package app.feedback

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.d1_2

import com.google.android.gms.internal.measurement.x5_2

import v2.OwnerLookup

class ViewModelSupplier(val owner: Lazy<*>, val id: Int) : Function0<Any> {
    // Ids 4, 6 and 8 supply the owner's default factory, all others its view model store
    override fun invoke(): Any {
        return when (id) {
            4, 6, 8 -> getDefaultViewModelFactory()
            else -> getViewModelStore()
        }
    }

    fun getDefaultViewModelFactory(): d1_2 {
        return OwnerLookup.resolve(owner).I
    }

    fun getViewModelStore(): ViewModelStore {
        return when (id) {
            // Ids 3, 5 and 7 get their store through OwnerLookup; every other id outside 4, 6 and
            // 8 gets it through x5_2.
            3, 5, 7 -> OwnerLookup.resolve(owner).getViewModelStore()
            else -> x5_2.a(owner).getViewModelStore()
        }
    }
}
