/*
 * Runnable for the map screen that turns its progress item off when it runs.
 */
package app.location2

import com.welredex.settings.location.FragmentMap

/** Hides the map screen's progress item. */
class FragmentMapRunnable(val map: FragmentMap, val kind: Int) : Runnable {
    override fun run() {
        map.progressItem.isVisible = false
    }
}
