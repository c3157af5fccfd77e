package view.dots

import android.animation.ValueAnimator
import android.widget.ImageView

/**
 * Applies the animated float value as both X and Y scale of [target].
 * Every mode scales the same way.
 */
class ScaleAnimatorListener(
    private val target: ImageView,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                // The animator must produce Float values; any other type throws ClassCastException
                // here.
                val value = animation.animatedValue as Float
                target.scaleX = value
                target.scaleY = value
            }

            else -> {
                val value = animation.animatedValue as Float
                target.scaleX = value
                target.scaleY = value
            }
        }
    }
}
