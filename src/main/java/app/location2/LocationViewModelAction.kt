/*
 * Action that sets progressLiveData to false, undoing the true set when a lookup started.
 */
package app.location2

import io.reactivex.rxjava3.functions.Action

/** Ends a lookup's progress once it has finished, whatever the outcome. */
class LocationViewModelAction(val viewModel: LocationViewModel, val kind: Int) : Action {
    override fun run() {
        viewModel.progressLiveData.value = false
    }
}
