/*
 * A function object used as a callback by the sundial fragment, where `kind` fixes both the
 * payload type and the views it updates. Kind 0 takes a HijriDate. Kinds 1, 3 and 4 take header
 * strings. Kind 2 takes the day's prayer list. Kind 5 takes the current event, and any other kind
 * takes the next event. Payloads are cast without checks, so a wrong type throws
 * ClassCastException. A prayer list feeds three consumers in turn: the dial's slots and highlight
 * styles, the list adapter, and the countdown chronometer.
 */
package app.calendar

import android.app.Application
import android.os.SystemClock
import androidx.core.view.doOnLayout
import app.animation.DelayedAction
import app.location.AutoLocationManager
import app.model.HijriDate
import app.prayer3.PrayerDto
import com.google.android.gms.internal.measurement.PrayerHelpers
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.fragment.FragmentSundial

class SundialTextUpdater(
    private val sundial: FragmentSundial, private val kind: Int
) : (Any?) -> Unit {

    /**
     * Kind 1 writes the Gregorian date and kind 3 the location. Every other kind, which in
     * practice means 4, writes the timezone.
     */
    private fun setHeaderText(text: String) {
        when (kind) {
            1 -> sundial.textViewGregorianDate.text = text
            3 -> sundial.textViewLocation.text = text
            else -> sundial.textViewTimezone.text = text
        }
    }

    /**
     * Kind 5 fills the "current" row of the bottom sheet and any other kind the "next" row. A null
     * event shows dashes and the generic event label.
     */
    private fun updateEventLabels(event: PrayerDto?) {
        when (kind) {
            5 -> {
                if (event == null) {
                    sundial.textViewBottomSheetCurrentLabel.text =
                        sundial.getString(R.string.previous_event)
                    sundial.textViewBottomSheetCurrentName.text = "-----"
                    sundial.textViewBottomSheetCurrentTime.text = "--:--"
                } else {
                    sundial.textViewBottomSheetCurrentName.text = event.displayName
                    sundial.textViewBottomSheetCurrentTime.apply {
                        amPmScale = .65f
                        setTime(event.time)
                    }
                    // Only these prayer types count as prayers; other events keep the generic label
                    when (event.prayer.ordinal) {
                        0, 2, 3, 5, 6 -> sundial.textViewBottomSheetCurrentLabel.text =
                            sundial.getString(R.string.current_prayer)
                        else -> sundial.textViewBottomSheetCurrentLabel.text =
                            sundial.getString(R.string.previous_event)
                    }
                }
            }
            else -> {
                // Mirrors the kind 5 branch above, but for the "next" row and its next-prayer or
                // next-event labels.
                if (event == null) {
                    sundial.textViewBottomSheetNextLabel.text = sundial.getString(R.string.next_event)
                    sundial.textViewBottomSheetNextName.text = "-----"
                    sundial.textViewBottomSheetNextTime.text = "--:--"
                } else {
                    sundial.textViewBottomSheetNextName.text = event.displayName
                    sundial.textViewBottomSheetNextTime.apply {
                        amPmScale = .65f
                        setTime(event.time)
                    }
                    // Only these prayer types count as prayers; other events keep the generic label
                    when (event.prayer.ordinal) {
                        0, 2, 3, 5, 6 -> sundial.textViewBottomSheetNextLabel.text =
                            sundial.getString(R.string.next_prayer)
                        else -> sundial.textViewBottomSheetNextLabel.text =
                            sundial.getString(R.string.next_event)
                    }
                }
            }
        }
    }

    override fun invoke(p1: Any?) {
        when (kind) {
            // Shows the date's displayName in the Hijri date view.
            0 -> (p1 as HijriDate).apply { sundial.textViewHijriDate.text = displayName }
            1 -> setHeaderText(p1 as String)
            2 -> {
                // The cast is unchecked on the element type. A list of another element type fails
                // only when an element is read in the loop.
                val prayers = p1 as List<PrayerDto>
                sundial.sundial.apply {
                    // Both styles are cleared before the loop, so a list with no current or next
                    // prayer leaves no stale highlight. If several entries are flagged, the last
                    // one wins.
                    primaryStyle = null
                    secondaryStyle = null
                    // Only slots whose type appears in the list are assigned. Slots for absent
                    // types keep whatever an earlier call set.
                    for (prayer in prayers) {
                        // One slot per prayer type, by ordinal
                        when (prayer.prayer.ordinal) {
                            0 -> fajr = prayer
                            1 -> sunrise = prayer
                            2 -> dhuhr = prayer
                            3 -> asr = prayer
                            4 -> sunset = prayer
                            5 -> maghrib = prayer
                            6 -> isha = prayer
                            7 -> tahajjud = prayer
                            8 -> midnight = prayer
                            9 -> lastThird = prayer
                        }
                        if (prayer.isCurrent) primaryStyle = prayer.prayer
                        if (prayer.isNext) secondaryStyle = prayer.prayer
                    }
                    // After the next layout the angles are recomputed from the slots just assigned
                    // and the dial is redrawn.
                    doOnLayout { view -> view.post(DelayedAction(view, 1)) }
                }
                // The adapter receives only the visible prayers, while the dial gets every entry.
                // A full notifyDataSetChanged also rebinds every row with the adapter's current
                // offToday.
                val adapter = sundial.adapter
                with(adapter.prayers) {
                    clear()
                    prayers.filter { it.isVisible }
                        .toCollection(this)
                    adapter.notifyDataSetChanged()
                }

                val viewModel = sundial.viewModel
                val context = viewModel.getApplication<Application>().applicationContext
                // The cast requires the view model's data source to be an AutoLocationManager, or
                // it throws. The remaining time is computed in the zone that manager resolves.
                val timeLeft = PrayerHelpers.millisUntilNextPrayer(context, (viewModel.prayerDataSource as AutoLocationManager).resolveTimeZone().zoneId)

                sundial.chronometerRemainingTime.apply {
                    // The base is set timeLeft ms after the current elapsedRealtime, e.g. 90000 ms
                    // left puts it 90 s ahead. A value of zero or less is never started and shows
                    // a placeholder instead.
                    base = SystemClock.elapsedRealtime() + timeLeft
                    if (timeLeft > 0) {
                        start()
                    } else {
                        text = "--:--:--"
                    }
                }
            }
            // Location header, routed through setHeaderText's kind 3 case.
            3 -> setHeaderText(p1 as String)
            // Timezone header, the fallback case in setHeaderText.
            4 -> setHeaderText(p1 as String)
            // Kind 5 updates the current-event row. Any other unlisted kind falls to the
            // next-event row, with null allowed for both.
            5 -> updateEventLabels(p1 as PrayerDto?)
            else -> updateEventLabels(p1 as PrayerDto?)
        }
    }
}
