/*
 * Applies PrayerWidgetViewModel values to a WidgetOneFragment, with each instance acting as a
 * LiveData observer whose kind picks the view. Any kind outside 0 to 5 reaches the catch-all
 * Boolean branch. On true, that branch sizes the background and registers handlers of kinds 0 to 5
 * for background, prayer type, accent color, icon visibility, text colors and text sizes. Each of
 * those later values is cast in invoke or a helper, so a kind paired with the wrong LiveData
 * throws ClassCastException.
 */
package widget2

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.Observer

class WidgetThreeHandler: Function1<Any?, Unit> {

    constructor(fragment: WidgetOneFragment, kind: Int) {
        this.fragment = fragment
        this.kind = kind
    }

    private val fragment: WidgetOneFragment
    // Selects which view model value this handler applies to the widget views
    private val kind: Int

    /**
     * Kinds 0, 1 and 2 take a nullable Int, 3 and the fallback take a Boolean, 4 takes an IntArray
     * and 5 a FloatArray.
     */
    override fun invoke(p1: Any?) {
        when(kind) {
            0 -> applyPrayerIndex(p1 as Int?)
            1 -> applyPrayerIndex(p1 as Int?)
            2 -> applyPrayerIndex(p1 as Int?)
            3 -> applyVisibility(p1 as Boolean)
            4 -> applyIntArray(p1)
            5 -> applyFloatArray(p1)
            else -> applyVisibility(p1 as Boolean)
        }
    }


    private fun applyVisibility(p1: Any?) {
        val shouldShow = p1 as Boolean
        when(kind) {
            3 -> fragment.imageViewIcon.visibility = if (shouldShow) View.VISIBLE else View.GONE
            else -> if (shouldShow) {
                // This branch writes no texts. The prayer name, time and icon arrive only through
                // the kind 1 prayer type observer.
                fragment.background.layoutParams.width = fragment.viewModel.widgetSize.width
                fragment.background.layoutParams.height = fragment.viewModel.widgetSize.height

                fragment.viewModel.backgroundLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetThreeHandler(fragment, 0)))
                fragment.viewModel.textSizesLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetThreeHandler(fragment, 5)))
                fragment.viewModel.accentColorLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetThreeHandler(fragment, 2)))
                fragment.viewModel.textColorsLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetThreeHandler(fragment, 4)))
                fragment.viewModel.iconVisibleLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetThreeHandler(fragment, 3)))
                fragment.viewModel.prayerTypeLiveData.observe(fragment.viewLifecycleOwner, Observer(WidgetThreeHandler(fragment, 1)))
            }
        }
    }

    private fun applyFloatArray(p1: Any?) {
        val textSizes = p1 as FloatArray
        // Only index 1 is read, so the array needs at least two entries.
        fragment.textViewPrayerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[1])
        fragment.textViewPrayerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizes[1])
    }

    private fun applyIntArray(p1: Any?) {
        val colors = p1 as IntArray

        // Both texts share colors[0], so an empty array throws ArrayIndexOutOfBoundsException.
        fragment.textViewPrayerName.setTextColor(colors[0])
        fragment.textViewPrayerTime.setTextColor(colors[0])
    }

    private fun applyPrayerIndex(p1: Int?) {
        val index = p1
        when(kind) {
            // The !! throws NullPointerException on a null resource id, while kind 1 accepts null.
            0 -> fragment.background.setBackgroundResource(index!!)
            1 -> {
                // Index 0 picks the current prayer, 1 the next, and anything else, null included,
                // shows placeholders. For example, a prayer type of 2 gives "-----" and "--:--".
                fragment.textViewPrayerName.text = when(index) {
                    0 -> fragment.viewModel.currentPrayer.displayName
                    1 -> fragment.viewModel.nextPrayer.displayName
                    else -> "-----"
                }
                fragment.textViewPrayerTime.text = when(index) {
                    0 -> fragment.viewModel.currentPrayer.displayTime
                    1 -> fragment.viewModel.nextPrayer.displayTime
                    else -> "--:--"
                }
                // In the fallback case, resource 0 leaves the icon without an image.
                fragment.imageViewIcon.setImageResource( when(index) {
                    0 -> fragment.viewModel.currentPrayer.iconRes
                    1 -> fragment.viewModel.nextPrayer.iconRes
                    else -> 0
                } )
            }
            else -> {
                // For kind 2, the Int is a color that tints the icon.
                val color = ColorStateList.valueOf(index!!)
                fragment.imageViewIcon.imageTintList = color
            }
        }
    }
}
