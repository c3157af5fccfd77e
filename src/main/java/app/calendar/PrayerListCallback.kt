/*
 * Reacts to prayer-list data for a `FragmentPrayerList`. Kind 0 swaps the adapter's list for the
 * visible prayers and marks notifications as off when either permission is missing. Every other
 * kind only casts its argument to ScheduledAlarm and changes nothing.
 */
package app.calendar

import app.model.ScheduledAlarm
import app.prayer3.PrayerDto
import com.welredex.islamprayertime.fragment.FragmentPrayerList

class PrayerListCallback(val fragment: FragmentPrayerList, val kind: Int) : Function1<Any, Any?> {
    override fun invoke(p1: Any): Any? {
        fragment.apply {
            when (kind) {
                0 -> {
                    val prayers = p1 as List<PrayerDto>
                    // Throws if the fragment has no adapter yet.
                    with (adapter!!) {
                        // True if notifications are blocked or exact alarms can't be scheduled.
                        val offToday = !viewModel.permissionChecker.areNotificationsAllowed() || !viewModel.permissionChecker.canScheduleAlarms()
                        val visiblePrayers = this.prayers
                        // The adapter's own list is cleared and refilled in place, not replaced.
                        visiblePrayers.clear()
                        visiblePrayers.addAll(prayers.filter { it.isVisible })
                        this.offToday = offToday
                        notifyDataSetChanged()
                    }
                }
                else -> {
                    p1 as ScheduledAlarm
                }
            }
        }
        return Unit
    }
}
