package view.animation

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Source observer that stores each value in [first] and emits a [Pair] with the
 * value held in [second] once both are set. A null value clears [combined].
 * Mode 0 emits (new value, second); any other mode emits (second, new value).
 */
class LiveDataCombiner(
    private val combined: MediatorLiveData<Any?>,
    private val first: Ref.ObjectRef<Any?>,
    private val second: Ref.ObjectRef<Any?>,
    private val mode: Int
) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(data: Any?) {
        when (mode) {
            0 -> {
                // The null check avoids setting null again, so observers of an already-null value
                // are not notified twice.
                if (data == null && combined.value != null) combined.value = null
                // Stored even when null, so this side counts as unset until a new non-null value
                // arrives.
                first.element = data
                if (data != null) {
                    val other = second.element
                    if (other != null) {
                        // Emits only when both sides are non-null, with this source's value first.
                        combined.value = Pair(data, other)
                    }
                }
            }

            else -> {
                if (data == null && combined.value != null) combined.value = null
                first.element = data
                val other = second.element
                if (other != null && data != null) {
                    // Same rule as mode 0, but this source's value goes second.
                    combined.value = Pair(other, data)
                }
            }
        }
    }
}
