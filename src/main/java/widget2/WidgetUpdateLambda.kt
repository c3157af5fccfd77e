/*
 * Applies one kind of LiveData value to the views of a WidgetSevenFragment. The kind, fixed at
 * construction, chooses both the target views and the type the value is cast to: Int for 0 to 2,
 * IntArray for 3, FloatArray for 4 and Boolean for any other. A true Boolean sizes the preview,
 * fills the six prayer times and then registers five more instances, kinds 0 to 4, as style
 * observers wrapped in FunctionObserver. The fragment's views must be bound before any call.
 */
package widget2

import android.content.res.ColorStateList
import android.util.TypedValue

class WidgetUpdateLambda(val fragment: WidgetSevenFragment, val kind: Int) : Function1<Any?, Unit> {
    /**
     * This is reached only from invoke with kinds 0, 1 and 2, so the else branch is the kind 2
     * icon tint. The value is a drawable resource for kinds 0 and 1 and a color int for kind 2.
     */
    fun update(value: Int) {
        when (kind) {
            0 -> fragment.background.setBackgroundResource(value)
            1 -> fragment.layoutDhuhr.setBackgroundResource(value)
            else -> {
                // One single-color list is shared by the five icons, so every state shows the same
                // tint.
                val list = ColorStateList.valueOf(value)
                fragment.iconFajr.imageTintList = list
                fragment.iconSunrise.imageTintList = list
                fragment.iconAsr.imageTintList = list
                fragment.iconMaghrib.imageTintList = list
                fragment.iconIsha.imageTintList = list
            }
        }
    }

    override fun invoke(value: Any?) {
        when (kind) {
            0, 1, 2 -> update(value as Int)
            3 -> {
                // Only index 1 is read, so the array needs at least two entries or this throws.
                val colors = value as IntArray
                fragment.textViewFajrTitle.setTextColor(colors[1])
                fragment.textViewSunriseTitle.setTextColor(colors[1])
                fragment.textViewAsrTitle.setTextColor(colors[1])
                fragment.textViewMaghribTitle.setTextColor(colors[1])
                fragment.textViewIshaTitle.setTextColor(colors[1])
                fragment.textViewFajrTime.setTextColor(colors[1])
                fragment.textViewSunriseTime.setTextColor(colors[1])
                fragment.textViewAsrTime.setTextColor(colors[1])
                fragment.textViewMaghribTime.setTextColor(colors[1])
                fragment.textViewIshaTime.setTextColor(colors[1])
            }
            4 -> {
                val sizes = value as FloatArray
                // Sizes are in dp: sizes[1] = 14f makes all twelve time and title views 14 dp.
                fragment.textViewFajrTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewFajrTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewSunriseTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewSunriseTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewDhuhrTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewDhuhrTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewAsrTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewAsrTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewMaghribTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewMaghribTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewIshaTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
                fragment.textViewIshaTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[1])
            }
            else -> {
                // A false value leaves every view as it is and registers nothing.
                if (value as Boolean) {
                    fragment.background.layoutParams.width = fragment.viewModel.widgetSize.width
                    fragment.background.layoutParams.height = fragment.viewModel.widgetSize.height
                    fragment.textViewFajrTime.text = fragment.viewModel.formattedTimeFajr
                    fragment.textViewSunriseTime.text = fragment.viewModel.formattedTimeSunrise
                    fragment.textViewDhuhrTime.text = fragment.viewModel.formattedTimeDhuhr
                    fragment.textViewAsrTime.text = fragment.viewModel.formattedTimeAsr
                    fragment.textViewMaghribTime.text = fragment.viewModel.formattedTimeMaghrib
                    fragment.textViewIshaTime.text = fragment.viewModel.formattedTimeIsha
                    // These observers are tied to viewLifecycleOwner, so they go away with the
                    // view; each one also receives the current value at once if one is already
                    // set.
                    fragment.viewModel.accentColorLiveData.observe(fragment.viewLifecycleOwner, FunctionObserver(0, WidgetUpdateLambda(fragment, 2) ))
                    fragment.viewModel.rowHighlightLiveData.observe(fragment.viewLifecycleOwner, FunctionObserver(0, WidgetUpdateLambda(fragment, 1) ))
                    fragment.viewModel.backgroundLiveData.observe(fragment.viewLifecycleOwner, FunctionObserver(0, WidgetUpdateLambda(fragment, 0)))
                    fragment.viewModel.textSizesLiveData.observe(fragment.viewLifecycleOwner, FunctionObserver(0, WidgetUpdateLambda(fragment, 4)))
                    fragment.viewModel.textColorsLiveData.observe(fragment.viewLifecycleOwner, FunctionObserver(0, WidgetUpdateLambda(fragment, 3)))
                }
            }
        }
    }
}
