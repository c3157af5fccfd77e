/*
 * Applies PrayerWidgetViewModel values to the views of a WidgetFourFragment, as a LiveData
 * observer whose kind picks the target. The fragment attaches one with kind 11 to readyLiveData.
 * When that emits true, the catch-all branch of applyVisibility sizes the background, writes the
 * one-off texts and registers a new handler for each remaining LiveData, each with its own kind.
 * invoke then routes each value by kind to a helper that casts it and applies it. The kind given
 * at registration must match the value type of its LiveData, or the cast throws
 * ClassCastException.
 */
package widget2

import android.content.res.ColorStateList
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.Observer
import app.graphics.RoundedBarView

class WidgetFourHandler(
    private val fragment: WidgetFourFragment,
    // Selects which view model value this handler applies to the widget views
    private val kind: Int
) : Function1<Any?, Unit> {

    /**
     * By kind, 0 and 5 take an Int, 3 a nullable String, 8 an IntArray, 9 a FloatArray and 10 a
     * Pair. Every other kind, including 1, 2, 4, 6, 7 and 11, takes a Boolean.
     */
    override fun invoke(p1: Any?) {
        when(kind) {
            0 -> applyIntValue(p1)
            3 -> fragment.textViewGregorianDate.text = p1 as String?
            5 -> applyIntValue(p1)
            8 -> applyTextColors(p1)
            9 -> applyTextSizes(p1)
            10 -> applyComplexValue(p1, 0.65f)
            else -> applyVisibility(p1)
        }
    }


    private fun applyVisibility(p1: Any?) {
        // The cast is to non-null Boolean, so a null value throws here.
        val visible = p1 as Boolean
        when(kind) {
            1 -> fragment.textViewGregorianDate.visibility = if (visible) View.VISIBLE else View.GONE
            2 -> fragment.textViewHijriDate.visibility = if (visible) View.VISIBLE else View.GONE
            4 -> {
                fragment.chronometer.visibility = if (visible) View.VISIBLE else View.GONE
                if (visible) {
                    // Chronometer shows the current time minus base, so a base refreshInterval ms
                    // ahead makes the reading start below zero and climb to zero. For example,
                    // 60000 starts one minute under zero and reaches zero after a minute.
                    fragment.chronometer.base = SystemClock.elapsedRealtime() + fragment.viewModel.refreshInterval
                    fragment.chronometer.start()
                }
            }
            6 -> fragment.imageViewIcon.visibility = if (visible) View.VISIBLE else View.GONE
            7 -> {
                fragment.textViewLocation.visibility = if (visible) View.VISIBLE else View.GONE
                // The location text and its icon always change visibility together.
                fragment.imageViewLocationIcon.visibility = if (visible) View.VISIBLE else View.GONE
            }
            else -> if (visible) {
                // Reached for kind 11, the ready signal; false does nothing. widgetSize, hijriDate,
                // locationString and the prayer texts are read once here and not observed, so later
                // changes to them do not reach the views.
                fragment.background.layoutParams.width = fragment.viewModel.widgetSize.width
                fragment.background.layoutParams.height = fragment.viewModel.widgetSize.height

                fragment.textViewHijriDate.text = fragment.viewModel.hijriDate
                fragment.textViewLocation.text = fragment.viewModel.locationString
                fragment.textViewCurrentName.text = fragment.viewModel.currentPrayer.displayName
                fragment.textViewCurrentTime.text = fragment.viewModel.currentPrayer.displayTime
                fragment.textViewNextName.text = fragment.viewModel.nextPrayer.displayName
                fragment.textViewNextTime.text = fragment.viewModel.nextPrayer.displayTime

                // Each call builds a separate handler instance, so every LiveData keeps its own
                // kind and routes to the matching helper.
                fragment.viewModel.textSizesLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 9)))
                fragment.viewModel.accentColorLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 5)))
                fragment.viewModel.backgroundLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 0)))
                fragment.viewModel.progressColorsLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 10)))
                fragment.viewModel.textColorsLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 8)))
                fragment.viewModel.chronometerVisibleLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 4)))
                fragment.viewModel.iconVisibleLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 6)))
                fragment.viewModel.gregorianDateVisibleLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 1)))
                fragment.viewModel.hijriDateVisibleLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 2)))
                fragment.viewModel.gregorianDateLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 3)))
                fragment.viewModel.locationVisibleLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetFourHandler(fragment, 7)))
            }
        }
    }

    private fun applyIntValue(p1: Any?) {
        // For kind 0 the Int is a drawable resource id. For kind 5 it is a color int, used to tint
        // the icon and to color both bullets.
        val index = p1 as Int
        when(kind) {
            0 -> fragment.background.setBackgroundResource(index)
            else -> {
                val color = ColorStateList.valueOf(index)
                fragment.imageViewIcon.imageTintList = color
                fragment.textViewCurrentBullet.setTextColor(index)
                fragment.textViewNextBullet.setTextColor(index)
            }
        }
    }

    private fun applyTextColors(p1: Any?) {
        // Index 1 colors the current time, the next time and the chronometer, and index 2 colors
        // the other texts. Index 0 is not read, but the array still needs at least three entries.
        val colors = p1 as IntArray
        fragment.textViewCurrentName.setTextColor(colors[2])
        fragment.textViewCurrentTime.setTextColor(colors[1])
        fragment.textViewNextName.setTextColor(colors[2])
        fragment.textViewNextTime.setTextColor(colors[1])
        fragment.textViewHijriDate.setTextColor(colors[2])
        fragment.textViewGregorianDate.setTextColor(colors[2])
        fragment.textClock.setTextColor(colors[2])
        fragment.chronometer.setTextColor(colors[1])
        fragment.textViewLocation.setTextColor(colors[2])
    }

    private fun applyTextSizes(p1: Any?) {
        // Values are in sp. Index 0 sizes every text except the chronometer, which takes index 3,
        // so the array needs at least four entries.
        val textSizes = p1 as FloatArray
        fragment.textViewHijriDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[0])
        fragment.textViewGregorianDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[0])
        fragment.textViewCurrentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[0])
        fragment.textViewCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[0])
        fragment.textViewNextName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[0])
        fragment.textViewNextTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[0])
        fragment.textClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[0])
        fragment.chronometer.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[3])
        fragment.textViewLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[0])
    }

    private fun applyComplexValue(p1: Any?, ratio: Float) {
        // Both members are converted through Number, so any numeric type is accepted and a
        // non-numeric member throws ClassCastException. They go to RoundedBarView with the ratio
        // 0.65f from invoke, and its bitmap replaces the progress image.
        val selection = p1 as Pair<*, *>
        val bitmap = RoundedBarView(
            fragment.requireContext(),
            (selection.first as Number).toInt(),
            (selection.second as Number).toInt(),
            ratio
        ).bitmap
        fragment.progressBar.setImageBitmap(bitmap)
    }
}
