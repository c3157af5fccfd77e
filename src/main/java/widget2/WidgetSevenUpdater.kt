/*
 * Applies view-model values to a WidgetSixFragment's views, with one instance for each LiveData
 * and its index choosing what that value changes. invoke casts the incoming value and dispatches
 * it: Boolean indexes toggle a view's visibility, Int indexes set the background resource or the
 * accent tint, index 3 sets the Gregorian date text, and indexes 8 and 9 apply arrays of colours
 * and sizes. When true arrives for an index that has no visibility target, onBooleanValue fills in
 * the layout size, the dates and the prayer times and registers ten more instances, one for each
 * LiveData, so later changes flow back into invoke. Each value dereferenced with !! or cast to a
 * non-null array throws on null.
 */
package widget2

import android.content.res.ColorStateList
import androidx.lifecycle.Observer
import android.os.SystemClock
import android.util.TypedValue
import android.view.View

/**
 * Implements the function type (Any?) -> Unit so it can be passed to Observer(...) through SAM
 * conversion; index is fixed at construction and decides both the cast in invoke and the branch
 * taken in the two helpers.
 */
class WidgetSevenUpdater
    (val fragment: WidgetSixFragment, val index: Int) : (Any?) -> Unit {

    // Handles indexes 1, 2, 4, 5 and 7 as show/hide toggles, where true gives VISIBLE and false
    // gives GONE, and treats any other index as the setup trigger. In every branch a null value
    // throws NullPointerException at value!!.
    fun onBooleanValue(value: Boolean?) {
        when (index) {

            1 -> {
                fragment.textViewHijriDate.visibility = if (value!!) View.VISIBLE else View.GONE
            }

            2 -> {
                fragment.textViewGregorianDate.visibility = if (value!!) View.VISIBLE else View.GONE
            }

            4 -> {
                fragment.chronometer.visibility = if (value!!) View.VISIBLE else View.GONE
                if (value) {
                    // The base is moved ahead of now by refreshInterval, taken as milliseconds, so
                    // the elapsed time shown starts below zero. For example, an interval of 60000
                    // puts the base one minute ahead, and the display begins at minus one minute
                    // and rises toward zero.
                    fragment.chronometer.base = SystemClock.elapsedRealtime() + fragment.viewModel.refreshInterval
                    fragment.chronometer.start()
                }
            }

            5 -> {
                fragment.textClock.visibility = if (value!!) View.VISIBLE else View.GONE
            }

            7 -> {
                fragment.imageViewIcon.visibility = if (value!!) View.VISIBLE else View.GONE
            }

            else -> {
                // False does nothing here; only true sizes the background, writes the dates and
                // times and subscribes the other updaters.
                if (value!!) {
                    fragment.apply {
                        // The layoutParams object is changed in place without a requestLayout
                        // call, so the new size applies on the next layout pass.
                        background.layoutParams.width = viewModel.widgetSize.width
                        background.layoutParams.height = viewModel.widgetSize.height
                        textViewHijriDate.text = viewModel.hijriDate
                        textViewFajrTime.text = viewModel.formattedTimeFajr
                        textViewSunriseTime.text = viewModel.formattedTimeSunrise
                        textViewDhuhrTime.text = viewModel.formattedTimeDhuhr
                        textViewAsrTime.text = viewModel.formattedTimeAsr
                        textViewMaghribTime.text = viewModel.formattedTimeMaghrib
                        textViewIshaTime.text = viewModel.formattedTimeIsha
                        // Each subscription builds a new updater with the index that invoke
                        // matches to this LiveData's value type, for example 0 for the Int
                        // background resource and 9 for the FloatArray of sizes. A mismatched
                        // index would make invoke cast the value to the wrong type and throw
                        // ClassCastException.
                        viewModel.backgroundLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 0)))
                        viewModel.textSizesLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 9)))
                        viewModel.accentColorLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 6)))
                        viewModel.textColorsLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 8)))
                        viewModel.chronometerVisibleLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 4)))
                        viewModel.iconVisibleLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 7)))
                        viewModel.clockVisibleLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 5)))
                        viewModel.hijriDateVisibleLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 1)))
                        viewModel.gregorianDateVisibleLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 2)))
                        viewModel.gregorianDateLiveData.observe(viewLifecycleOwner, Observer(WidgetSevenUpdater(this, 3)))
                    }
                }
            }
        }
    }

    // Index 0 treats the value as a drawable resource id for the background; any other index
    // treats it as a colour, which tints the icon and colours the six bullet texts.
    fun onIntValue(value: Int?) {
        when (index) {

            0 -> {
                fragment.apply { background.setBackgroundResource(value!!) }
            }

            else -> {
                fragment.apply {
                    // Once value!! succeeds, the compiler smart-casts value to Int, so the calls
                    // that follow need no further check.
                    imageViewIcon.imageTintList = ColorStateList.valueOf(value!!)
                    textViewFajrBullet.setTextColor(value)
                    textViewSunriseBullet.setTextColor(value)
                    textViewDhuhrBullet.setTextColor(value)
                    textViewAsrBullet.setTextColor(value)
                    textViewMaghribBullet.setTextColor(value)
                    textViewIshaBullet.setTextColor(value)
                }
            }
        }
    }

    // Dispatches on index; any index not listed falls through to onBooleanValue, and so starts the
    // setup path when it receives true.
    override fun invoke(arg: Any?) {

        when (index) {

            // Indexes 0 and 6 carry Int values, and a value of any other type throws
            // ClassCastException at the cast.
            0 -> onIntValue(arg as Int?)

            1 -> onBooleanValue(arg as Boolean?)

            2 -> onBooleanValue(arg as Boolean?)

            3 -> {
                // This is the only branch that accepts null, and a null clears the Gregorian date
                // text.
                val text = arg as String?
                fragment.textViewGregorianDate.text = text
            }

            4 -> onBooleanValue(arg as Boolean?)

            5 -> onBooleanValue(arg as Boolean?)

            6 -> onIntValue(arg as Int?)

            7 -> onBooleanValue(arg as Boolean?)

            8 -> {
                // Colour 0 goes to the dates, the clock and most prayer rows, and colour 1 goes to
                // the chronometer and the Asr row, so the array needs at least two entries.
                val colors = arg as IntArray
                fragment.apply {
                    textViewHijriDate.setTextColor(colors[0])
                    textViewGregorianDate.setTextColor(colors[0])
                    textClock.setTextColor(colors[0])
                    chronometer.setTextColor(colors[1])
                    textViewFajrTitle.setTextColor(colors[0])
                    textViewFajrTime.setTextColor(colors[0])
                    textViewSunriseTitle.setTextColor(colors[0])
                    textViewSunriseTime.setTextColor(colors[0])
                    textViewDhuhrTitle.setTextColor(colors[0])
                    textViewDhuhrTime.setTextColor(colors[0])
                    textViewIshaTitle.setTextColor(colors[0])
                    textViewIshaTime.setTextColor(colors[0])
                    textViewAsrTitle.setTextColor(colors[1])
                    textViewAsrTime.setTextColor(colors[1])
                    textViewMaghribTitle.setTextColor(colors[0])
                    textViewMaghribTime.setTextColor(colors[0])
                }
            }

            9 -> {
                // Entry 0 sizes the two dates, entry 1 sizes the chronometer and every prayer row,
                // and entry 3 sizes the clock, all in dp. An array with fewer than four entries
                // throws ArrayIndexOutOfBoundsException.
                val sizes = arg as FloatArray
                fragment.apply {
                    textClock.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[3])
                    textViewGregorianDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[0])
                    textViewHijriDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[0])
                    chronometer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewFajrTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewFajrTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewSunriseTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewSunriseTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewDhuhrTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewDhuhrTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewAsrTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewAsrTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewMaghribTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewMaghribTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewIshaTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                    textViewIshaTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                }
            }

            else -> onBooleanValue(arg as Boolean?)
        }
    }
}
