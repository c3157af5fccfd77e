/*
 * Collects differently by kind: kind 0 routes the flow in arg through a kind-0 StoreCollector,
 * kind 1 combines the array of flows in arg within a coroutine scope, and any other kind runs arg
 * as a flow builder block.
 */
package app.datastore

import app.combine.CombineBlock
import app.transform.ArrayTransform
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

class StoreFlow(
    val arg: Any?,
    val kind: Int,
) : Flow<Any?> {
    /**
     * Kind 2 falls into the builder branch, so the store collector's invoke becomes the flow body.
     */
    constructor(store: StoreStateCollector) : this(store, 2)

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> (arg as Flow<Any?>).collect(StoreCollector(collector, 0))
            1 -> {
                val flows = arg as Array<Flow<Any?>>
                val arrayFactory = StartupAdRequest(flows, 6)
                val transform = ArrayTransform(0, null)
                coroutineScope(CombineBlock(null, arrayFactory, transform, collector, flows))
            }
            // Runs the block against a safe collector wrapping the given one.
            else -> flow(arg as suspend FlowCollector<Any?>.() -> Unit).collect(collector)
        }
    }
}
