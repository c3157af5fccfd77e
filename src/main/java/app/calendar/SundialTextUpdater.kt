package app.calendar

import android.os.SystemClock
import androidx.core.view.doOnLayout
import app.model.HijriDate
import app.prayer3.PrayerDto
import com.google.android.gms.internal.measurement.o4_2
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.fragment.FragmentSundial

/**
 * Updates one part of the sundial screen; kind picks which part and fixes the type p1 is cast to.
 * A mismatched value throws ClassCastException.
 */
class SundialTextUpdater(
    private val sundial: FragmentSundial, private val kind: Int
) : (Any?) -> Unit {

    private fun setHeaderText(text: String) {
        // Kind 1 writes the Gregorian date and kind 3 the location. Every other kind, in practice
        // 4, writes the timezone.
        when (kind) {
            1 -> sundial.textViewGregorianDate.text = text
            3 -> sundial.textViewLocation.text = text
            else -> sundial.textViewTimezone.text = text
        }
    }

    private fun updateEventLabels(event: PrayerDto?) {
        // Kind 5 drives the current-event row and any other kind the next-event row. A null event
        // shows dash placeholders and the generic label.
        when (kind) {
            5 -> {
                if (event == null) {
                    sundial.textViewCurrentEventLabel.text =
                        sundial.getString(R.string.previous_event)
                    sundial.textViewCurrentEventName.text = "-----"
                    sundial.textViewCurrentEventTime.text = "--:--"
                } else {
                    sundial.textViewCurrentEventName.text = event.displayName
                    sundial.textViewCurrentEventTime.apply {
                        amPmScale = .65f
                        setTime(event.time)
                    }
                    // Only these prayer types count as prayers; other events keep the generic label
                    when (event.prayer.ordinal) {
                        0, 2, 3, 5, 6 -> sundial.textViewCurrentEventLabel.text =
                            sundial.getString(R.string.current_prayer)
                        else -> sundial.textViewCurrentEventLabel.text =
                            sundial.getString(R.string.previous_event)
                    }
                }
            }
            else -> {
                if (event == null) {
                    sundial.textViewNextEventLabel.text = sundial.getString(R.string.next_event)
                    sundial.textViewNextEventName.text = "-----"
                    sundial.textViewNextEventTime.text = "--:--"
                } else {
                    sundial.textViewNextEventName.text = event.displayName
                    sundial.textViewNextEventTime.apply {
                        amPmScale = .65f
                        setTime(event.time)
                    }
                    // Only these prayer types count as prayers; other events keep the generic label
                    when (event.prayer.ordinal) {
                        0, 2, 3, 5, 6 -> sundial.textViewNextEventLabel.text =
                            sundial.getString(R.string.next_prayer)
                        else -> sundial.textViewNextEventLabel.text =
                            sundial.getString(R.string.next_event)
                    }
                }
            }
        }
    }

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> (p1 as HijriDate).apply { sundial.textViewHijriDate.text = displayName }
            1 -> setHeaderText(p1 as String)
            2 -> {
                val prayers = p1 as List<PrayerDto>
                sundial.sundial.apply {
                    // Reset first so a list with no current or next flag does not keep the
                    // previous values. If several items are flagged, the last one wins.
                    currentPrayer = null
                    nextPrayer = null
                    for (prayer in prayers) {
                        // One slot per prayer type, by ordinal
                        when (prayer.prayer.ordinal) {
                            0 -> slot0 = prayer
                            1 -> slot1 = prayer
                            2 -> slot2 = prayer
                            3 -> slot3 = prayer
                            4 -> slot4 = prayer
                            5 -> slot5 = prayer
                            6 -> slot6 = prayer
                            7 -> slot7 = prayer
                            8 -> slot8 = prayer
                            9 -> slot9 = prayer
                        }
                        if (prayer.isCurrent) currentPrayer = prayer.prayer
                        if (prayer.isNext) nextPrayer = prayer.prayer
                    }
                    // Redraw is posted after the next layout so the dial paints with the slots
                    // just assigned.
                    doOnLayout { view -> view.post { view.invalidate() } }
                }
                val adapter = sundial.adapterPrayerList
                with(adapter.prayers) {
                    // The list is rebuilt in full from the visible items only. Hidden prayers
                    // still fill dial slots above.
                    clear()
                    prayers.filter { it.isVisible }
                        .toCollection(this)
                    adapter.notifyDataSetChanged()
                }

                val viewModel = sundial.viewModel
                val context = viewModel.context.applicationContext
                val timeLeft = o4_2.c(context, viewModel.locationUtil.resolveTimeZone().zoneId)

                sundial.chronometerRemainingTime.apply {
                    // The base is placed timeLeft past the current elapsed-realtime clock. The
                    // chronometer is started only when that offset is positive.
                    base = SystemClock.elapsedRealtime() + timeLeft
                    if (timeLeft > 0) {
                        start()
                    } else {
                        // When the offset is zero or negative the ticker is not started and shows
                        // placeholders instead.
                        text = "--:--:--"
                    }
                }
            }
            3 -> setHeaderText(p1 as String)
            4 -> setHeaderText(p1 as String)
            5 -> updateEventLabels(p1 as PrayerDto?)
            else -> updateEventLabels(p1 as PrayerDto?)
        }
    }
}
