/*
 * Sets both dots to their final scales whenever a dot change ends.
 */
package dots

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView
import com.welredex.islamprayertime.view.DotsIndicator

/**
 * Ends a dot change of [dotsIndicator] at its final scales, also when the animation is cut short:
 * the selected dot at the selected scale, the other one at 1.
 */
class EventListAdapter(
    val selectedDot: ImageView,
    val dotsIndicator: DotsIndicator,
    val unselectedDot: ImageView,
) : AnimatorListenerAdapter() {
    /**
     * onAnimationEnd also runs after a cancel, so an interrupted change still leaves the selected
     * dot at selectedDotScaleFactor and the other at 1.
     */
    override fun onAnimationEnd(animation: Animator) {
        selectedDot.scaleX = dotsIndicator.selectedDotScaleFactor
        selectedDot.scaleY = dotsIndicator.selectedDotScaleFactor
        unselectedDot.scaleX = 1f
        unselectedDot.scaleY = 1f
    }
}
