/*
 * Copies live values from PrayerWidgetViewModel into the views of WidgetFiveFragment, with one
 * observer instance per value and mode picking the handler. Any mode outside 0 to 8 handles the
 * ready flag. On true it sizes the background, fills in the current and next prayer, and then
 * registers modes 0 to 8 on the other LiveData with the view lifecycle owner. On false it does
 * nothing. Each mode casts its input to the type it expects, so a null or wrongly typed value
 * throws.
 */
package widget2

import android.content.res.ColorStateList
import androidx.lifecycle.Observer
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import app.graphics.CircleProgressView

// Observer callbacks of WidgetFiveFragment; the mode selects which live value is handled.
class WidgetObserver(private val owner: WidgetFiveFragment, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(o: Any?) {
        when (mode) {
            // Each new pair builds a new CircleProgressView from its first and second values and
            // 0.65f, and the view shows that bitmap.
            0 -> owner.imageViewBackground.setImageBitmap(CircleProgressView(owner.context, (o as Pair<Int, Int>).first, o.second, 0.65f).bitmap)
            1 -> owner.textViewDate.visibility = if (o as Boolean) View.VISIBLE else View.GONE
            2 -> owner.imageViewIcon.visibility = if (o as Boolean) View.VISIBLE else View.GONE
            3 -> owner.textClock.visibility = if (o as Boolean) View.VISIBLE else View.GONE
            4 -> owner.textViewDate.text = o as String
            5 -> {
                owner.chronometer.visibility = if (o as Boolean) View.VISIBLE else View.GONE
                // After the cast above, o is smart-cast to Boolean. Chronometer shows
                // elapsedRealtime minus base, so a base set refreshInterval milliseconds ahead
                // makes the display start at minus that interval and reach zero when it has
                // passed. For example, 60000 starts one minute below zero. A false value only
                // hides the chronometer; this code does not stop one that is already running.
                if (o) {
                    owner.chronometer.base = SystemClock.elapsedRealtime() + owner.viewModel.refreshInterval
                    owner.chronometer.start()
                }
            }
            6 -> {
                val color = o as Int
                // The single accent colour tints the icon and both bullets.
                owner.imageViewIcon.imageTintList = ColorStateList.valueOf(color)
                owner.textViewCurrentBullet.setTextColor(color)
                owner.textViewNextBullet.setTextColor(color)
            }
            7-> {
                // The array needs at least three entries. For {A, B, C}: the next prayer rows get
                // A, the current prayer rows and the clock get B, and the date and the chronometer
                // get C.
                val color = o as IntArray
                owner.textViewCurrentTitle.setTextColor(color[1])
                owner.textViewCurrentTime.setTextColor(color[1])
                owner.textViewNextTitle.setTextColor(color[0])
                owner.textViewNextTime.setTextColor(color[0])
                owner.textClock.setTextColor(color[1])
                owner.textViewDate.setTextColor(color[2])
                owner.chronometer.setTextColor(color[2])
            }
            8 -> {
                // Sizes are in dip and the array needs three entries: index 1 for both prayer
                // rows, index 0 for the date and the chronometer, index 2 for the clock.
                val size = o as FloatArray
                owner.textViewCurrentTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[1])
                owner.textViewCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[1])
                owner.textViewNextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[1])
                owner.textViewNextTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[1])

                owner.textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[0])
                owner.textClock.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[2])
                owner.chronometer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[0])
            }
            else -> if (o as Boolean) {
                // Writes the view model's size into the existing LayoutParams in place rather than
                // assigning a new LayoutParams object.
                owner.background.layoutParams.width = owner.viewModel.widgetSize.width
                owner.background.layoutParams.height = owner.viewModel.widgetSize.height

                // The names and times are read once, here, so later changes to currentPrayer or
                // nextPrayer show only when ready emits true again.
                owner.textViewCurrentTitle.text = owner.viewModel.currentPrayer.displayName
                owner.textViewCurrentTime.text = owner.viewModel.currentPrayer.displayTime

                owner.textViewNextTitle.text = owner.viewModel.nextPrayer.displayName
                owner.textViewNextTime.text = owner.viewModel.nextPrayer.displayTime

                // These observers are added only once ready is true, so none of these values reach
                // the views before the prayer text is set. Each observer receives the current
                // value on registration if its LiveData already holds one and the view is at least
                // started.
                owner.viewModel.accentColorLiveData.observe(owner.viewLifecycleOwner, Observer(WidgetObserver(owner, 6)))
                owner.viewModel.textSizesLiveData.observe(owner.viewLifecycleOwner, Observer(WidgetObserver(owner, 8)))
                owner.viewModel.progressColorsLiveData.observe(owner.viewLifecycleOwner, Observer(WidgetObserver(owner, 0)))

                owner.viewModel.textColorsLiveData.observe(owner.viewLifecycleOwner, Observer(WidgetObserver(owner, 7)))
                owner.viewModel.chronometerVisibleLiveData.observe(owner.viewLifecycleOwner, Observer(WidgetObserver(owner, 5)))
                owner.viewModel.gregorianDateVisibleLiveData.observe(owner.viewLifecycleOwner, Observer(WidgetObserver(owner, 1)))
                owner.viewModel.iconVisibleLiveData.observe(owner.viewLifecycleOwner, Observer(WidgetObserver(owner, 2)))
                owner.viewModel.clockVisibleLiveData.observe(owner.viewLifecycleOwner, Observer(WidgetObserver(owner, 3)))
                owner.viewModel.gregorianDateLiveData.observe(owner.viewLifecycleOwner, Observer(WidgetObserver(owner, 4)))
            }
        }
    }
}
