/*
 * Registers a listener on a StateOwner's tracker for a producer scope, sends it the current state,
 * and removes it once the channel closes.
 */
package workstate

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import logging.Logger
import tracker.TAG

suspend fun <T> StateCollector(
  scope: ProducerScope<T>,
  stateOwner: StateOwner<T>,
) {
  val stateListener = StateListener(stateOwner, scope)
  
  val stateTracker = stateOwner.tracker
  
  // Holding the lock keeps the first-listener setup and the initial emission atomic against other
  // collectors. A listener already in the set gets no emission.
  synchronized(stateTracker.lock) {
    with(stateTracker) {
      if (listeners.add(stateListener)) {
        // The first listener starts tracking from a freshly read state
        if (listeners.size == 1) {
          state = initialState()
          Logger.get().debug(TAG, "${javaClass.simpleName}: initial state = $state")
          startTracking()
        }
        
        stateListener.onState(state)
      }
    }
  }
  
  scope.awaitClose { stateTracker.removeListener(stateListener) }
}
