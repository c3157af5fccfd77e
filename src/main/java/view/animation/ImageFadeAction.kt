package view.animation

import android.content.res.ColorStateList
import androidx.appcompat.widget.AppCompatImageView
import extensions.fadeIn
import kotlin.jvm.internal.Lambda

/**
 * Replaces the image and optional tint of a target [AppCompatImageView],
 * then fades it back in.
 *
 * @param imageRes Resource ID of the new image to display.
 * @param imageView The [AppCompatImageView] to update.
 * @param tint Optional ARGB [Int] color tint to apply alongside the new image.
 * @param onFinished Callback handed to the fade-in.
 */
class ImageFadeAction(
    private val imageRes: Int,
    private val imageView: AppCompatImageView,
    private val tint: Int?,
    private val onFinished: () -> Unit
) : Lambda<Unit>(0), () -> Unit {

    /**
     * The fade-in uses half of this, 150 ms.
     */
    private val durationMs = 300L

    override fun invoke() {
        imageView.apply {
            // With no tint, the current color filter and tint list stay; otherwise the filter is
            // cleared so only the new tint colors the image.
            tint?.let {
                clearColorFilter()
                imageTintList = ColorStateList.valueOf(it)
            }
            setImageResource(imageRes)
        }.fadeIn(durationMs / 2) { onFinished() }
    }
}
