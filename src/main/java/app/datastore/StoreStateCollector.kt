/*
 * Collects the store's state: a non-Success current state first posts a StateNotice, then the
 * state is followed through a StateSource and unwrapped by a kind-0 StoreFlow into collector.
 */
package app.datastore

import app.common.StateSource
import kotlinx.coroutines.flow.FlowCollector

class StoreStateCollector(
    val store: CacheFile,
) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        val storeResult = store.state.value
        if (storeResult !is Success) {
            store.messages.post(StateNotice(storeResult))
        }
        val valueFlow = ValueTransform(storeResult, null)
        val stateFlow = StateSource(store.state, valueFlow, 1)
        val storeFlow = StoreFlow(stateFlow, 0)
        storeFlow.collect(collector)
    }
}
