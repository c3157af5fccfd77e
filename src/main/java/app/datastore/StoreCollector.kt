/*
 * Routes each emitted value by kind: kind 0 unwraps a StoreResult and forwards only a Success
 * value to the collector in arg, while any other kind stores each PrefsSnapshot into the current
 * holder of the PrefsHolder in arg.
 */
package app.datastore

import androidx.fragment.app.a0_2
import app.common.PrefsHolder
import app.common.PrefsSnapshot
import kotlinx.coroutines.flow.FlowCollector

class StoreCollector(
    val arg: Any?,
    val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val result = value as StoreResult
                // Failure and Cancelled rethrow their own error, and a ClosedResult or any other
                // non-Success type ends collection with an exception, so nothing reaches the
                // downstream collector.
                when (result) {
                    is Failure -> throw result.error
                    is Cancelled -> throw result.error
                    !is Success -> {
                        if (result is ClosedResult) {
                            throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542".toString())
                        }
                        throw a0_2(null)
                    }
                    else -> {}
                }
                val data = (result as Success).value
                (arg as FlowCollector<Any?>).emit(data)
                return
            }
            else -> {
                val data = value as PrefsSnapshot
                (arg as PrefsHolder).current.set(data)
                return
            }
        }
    }
}
