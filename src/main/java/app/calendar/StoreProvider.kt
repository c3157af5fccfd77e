/*
 * Returns, for selector 0, the ViewModelStoreOwner produced by calling the source as a function;
 * otherwise it passes the source as a Lazy to x5_2.a and returns that owner's viewModelStore.
 */
package app.calendar

import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.gms.internal.measurement.x5_2
import java.io.Serializable

class StoreProvider(val source: Serializable, val selector: Int) : () -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        return when (selector) {
            0 -> (source as () -> ViewModelStoreOwner).invoke()
            else -> x5_2.a(source as Lazy<ViewModelStoreOwner>).viewModelStore
        }
    }
}
