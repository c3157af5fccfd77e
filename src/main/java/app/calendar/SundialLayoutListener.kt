/*
 * A one-shot layout listener for the sundial screen. On its first layout change it sets the Hijri
 * date's bottom margin from where the location row sits. Once the bottom sheet container has laid
 * out, it reveals the sheet and both date texts. After a fixed delay it sets the sheet's peek
 * height to that same margin.
 */
package app.calendar

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.doOnLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welredex.islamprayertime.fragment.FragmentSundial

class SundialLayoutListener(
    private val sundial: FragmentSundial,
    private val view: View,
    private val bottomSheetContainer: FrameLayout,
    private val behavior: BottomSheetBehavior<*>,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        // Removing itself first keeps the margin change below, which causes another layout, from
        // re-entering this method.
        v.removeOnLayoutChangeListener(this)
        // Full offset when the location row sits near the top, half of it otherwise
        val margin = sundial.layoutLocation.top.let { if (.3 > it / view.height.toFloat()) it else it / 2 }
        (sundial.textViewHijriDate.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Worked example with a view height of 1000: a location top of 200 gives 0.2 < .3, so
            // the margin is 200. A top of 500 gives 0.5, so the margin is 500 / 2 = 250 (integer
            // division).
            bottomMargin = margin
        }
        bottomSheetContainer.doOnLayout {
            bottomSheetContainer.visibility = View.VISIBLE
            sundial.textViewHijriDate.visibility = View.VISIBLE
            sundial.textViewGregorianDate.visibility = View.VISIBLE
        }
        // Posted on the main looper 450 ms later. The listener and its views stay referenced until
        // the callback runs.
        Handler(Looper.getMainLooper()).postDelayed({
            behavior.peekHeight = margin
        }, 450L)
    }
}
