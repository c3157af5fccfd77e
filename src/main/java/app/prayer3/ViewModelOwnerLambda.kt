/*
 * Supplies either the activity's default view-model factory or its view-model store, chosen by
 * kind.
 */
package app.prayer3

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

class ViewModelOwnerLambda(
    val owner: ComponentActivity,
    val kind: Int,
) : () -> Any {
    fun getDefaultFactory(): ViewModelProvider.Factory {
        return owner.defaultViewModelProviderFactory
    }

    fun getStore(): ViewModelStore {
        return owner.viewModelStore
    }

    override fun invoke(): Any {
        return when (kind) {
            // Even kinds 0 through 8 get the factory; every other kind, including 10 or any
            // negative value, gets the store.
            0, 2, 4, 6, 8 -> getDefaultFactory()
            else -> getStore()
        }
    }
}
