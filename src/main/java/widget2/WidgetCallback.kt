/*
 * Turns LiveData values into updates on a WidgetTwoFragment's views, with one instance per
 * observed stream and the type number choosing which views a value reaches. invoke casts each
 * value and routes it: types 0, 5 and 6 take Int values through applyPrayerState, types 1, 2, 4
 * and 7 take Boolean values through applyVisibility, and types 3, 8 and 9 set text, colors or
 * sizes directly. Any other type acts as a start signal: a true value sizes the background, sets
 * the Hijri date and registers observers for types 0 to 9 on the fragment's view lifecycle.
 */
package widget2

import android.content.res.ColorStateList
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Lambda

// The type selects which part of the widget this observer updates.
class WidgetCallback(val fragment: WidgetTwoFragment, val type: Int) : Lambda<Unit>(1), (Any?) -> Unit {
    /**
     * LiveData calls this with each new value; a value of another type than the branch expects,
     * such as a String on type 1, makes the cast throw ClassCastException.
     */
    override operator fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                applyPrayerState(p1 as Int?)
            }
            1 -> {
                applyVisibility(p1 as Boolean?)
            }
            2 -> {
                applyVisibility(p1 as Boolean?)
            }
            3 -> {
                fragment.textViewGregorianDate.text = p1 as String?
            }
            4 -> {
                applyVisibility(p1 as Boolean?)
            }
            5 -> {
                applyPrayerState(p1 as Int?)
            }
            6 -> {
                applyPrayerState(p1 as Int?)
            }
            7 -> {
                applyVisibility(p1 as Boolean?)
            }
            8 -> {
                // Only indexes 0 and 2 are read, so the array needs at least three entries; a null
                // value fails this non-null cast.
                val colors = p1 as IntArray
                fragment.textViewPrayerName.setTextColor(colors[0])
                fragment.textViewPrayerTime.setTextColor(colors[0])
                fragment.textViewHijriDate.setTextColor(colors[0])
                fragment.textViewGregorianDate.setTextColor(colors[0])
                fragment.chronometer.setTextColor(colors[2])
            }
            9 -> {
                // Indexes 0, 2 and 3 are read, so at least four entries are needed; sizes are
                // applied as dip, so 14f means 14dp whatever the user's font scale.
                val textSizes = p1 as FloatArray
                fragment.textViewHijriDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[0])
                fragment.textViewGregorianDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[0])
                fragment.textViewPrayerName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[2])
                fragment.textViewPrayerTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[3])
                fragment.chronometer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizes[0])
            }
            else -> {
                applyVisibility(p1 as Boolean?)
            }
        }
    }

    /**
     * The same Int means different things per type: a drawable resource id for 0, a prayer
     * selector for 5 and an ARGB color for 6.
     */
    private fun applyPrayerState(state: Int?) {
        when (type) {
            0 -> {
                // A null id throws NullPointerException through the !!.
                fragment.background.setBackgroundResource(state!!)
            }
            5 -> {
                // A state of 1 shows nextPrayer and 0 shows currentPrayer; any other value, null
                // included, shows dash placeholders and clears the icon by passing resource id 0.
                when (state) {
                    1 -> {
                        fragment.textViewPrayerName.text = fragment.viewModel.nextPrayer.displayName
                        fragment.textViewPrayerTime.text = fragment.viewModel.nextPrayer.displayTime
                        fragment.imageViewIcon.setImageResource(fragment.viewModel.nextPrayer.iconRes)
                    }
                    0 -> {
                        fragment.textViewPrayerName.text = fragment.viewModel.currentPrayer.displayName
                        fragment.textViewPrayerTime.text = fragment.viewModel.currentPrayer.displayTime
                        fragment.imageViewIcon.setImageResource(fragment.viewModel.currentPrayer.iconRes)
                    }
                    else -> {
                        fragment.textViewPrayerName.text = "-----"
                        fragment.textViewPrayerTime.text = "--:--"
                        fragment.imageViewIcon.setImageResource(0)
                    }
                }
            }
            else -> {
                // Reached for type 6; the single color becomes a tint list that applies in every
                // view state.
                fragment.imageViewIcon.imageTintList = ColorStateList.valueOf(state!!)
            }
        }
    }

    /**
     * For types 1, 2, 4 and 7, false uses GONE rather than INVISIBLE, so the hidden view also
     * gives up its layout space; a null value throws at the !!.
     */
    private fun applyVisibility(isVisible: Boolean?) {
        when (type) {
            1 -> {
                fragment.textViewHijriDate.visibility = if (isVisible!!) View.VISIBLE else View.GONE
            }
            2 -> {
                fragment.textViewGregorianDate.visibility = if (isVisible!!) View.VISIBLE else View.GONE
            }
            4 -> {
                fragment.chronometer.visibility = if (isVisible!!) View.VISIBLE else View.GONE
                if (isVisible) {
                    // Chronometer shows elapsedRealtime minus base, so a base refreshInterval
                    // milliseconds in the future makes it start below zero and climb; with 60000
                    // it starts one minute below zero and reaches zero when the interval has
                    // passed.
                    fragment.chronometer.base = SystemClock.elapsedRealtime() + fragment.viewModel.refreshInterval
                    fragment.chronometer.start()
                }
            }
            7 -> {
                fragment.imageViewIcon.visibility = if (isVisible!!) View.VISIBLE else View.GONE
            }
            else -> {
                // False leaves everything untouched, so the widget keeps its inflated state until
                // a later true.
                if (isVisible!!) {
                    fragment.background.layoutParams.width = fragment.viewModel.widgetSize.width
                    fragment.background.layoutParams.height = fragment.viewModel.widgetSize.height
                    fragment.textViewHijriDate.text = fragment.viewModel.hijriDate
                    // Each call adds fresh observer instances, so a second true adds a second set
                    // alongside the first. While the view lifecycle is already started, each
                    // observe delivers its stream's current value at once, in the order registered
                    // here.
                    fragment.viewModel.backgroundLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetCallback(fragment, 0)))
                    fragment.viewModel.textSizesLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetCallback(fragment, 9)))
                    fragment.viewModel.accentColorLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetCallback(fragment, 6)))
                    fragment.viewModel.textColorsLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetCallback(fragment, 8)))
                    fragment.viewModel.prayerTypeLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetCallback(fragment, 5)))
                    fragment.viewModel.chronometerVisibleLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetCallback(fragment, 4)))
                    fragment.viewModel.iconVisibleLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetCallback(fragment, 7)))
                    fragment.viewModel.hijriDateVisibleLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetCallback(fragment, 1)))
                    fragment.viewModel.gregorianDateVisibleLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetCallback(fragment, 2)))
                    fragment.viewModel.gregorianDateLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetCallback(fragment, 3)))
                }
            }
        }
    }
}
