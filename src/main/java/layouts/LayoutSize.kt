/*
 * Gives a widget layout's preview size by converting fixed dp sizes to pixels.
 */
package layouts

import android.content.res.Resources
import android.util.Size
import androidx.annotation.LayoutRes
import com.welredex.islamprayertime.R

/** The size in px a widget layout is drawn at for its preview (picker cards, settings screen). */
fun layoutSize(@LayoutRes layoutRes: Int): Size {
    val (widthDp, heightDp) = when (layoutRes) {
        R.layout.widget_one -> 110 to 110
        R.layout.widget_two -> 250 to 110
        R.layout.widget_three -> 250 to 420
        R.layout.widget_four -> 320 to 160
        R.layout.widget_five -> 250 to 250
        R.layout.widget_six -> 320 to 180
        R.layout.widget_seven -> 320 to 110
        else -> 320 to 90
    }
    // Uses the system display density. Example: density 2.75 turns widget_two's 250 dp into 687
    // px, as toInt drops the fraction.
    val density = Resources.getSystem().displayMetrics.density
    return Size((widthDp * density).toInt(), (heightDp * density).toInt())
}
