package view.animation

import androidx.appcompat.widget.AppCompatTextView
import extensions.fadeIn
import kotlin.jvm.internal.Lambda

/**
 * Replaces the text and optional color of a target [AppCompatTextView],
 * then fades it back in.
 *
 * @param textView The [AppCompatTextView] to update.
 * @param textColor Optional color [Int] to apply to the text.
 * @param text The string content to display.
 * @param onFinished Callback handed to the fade-in.
 */
class TextFadeAction(
    private val textView: AppCompatTextView,
    private val textColor: Int?,
    private val text: String,
    private val onFinished: () -> Unit
) : Lambda<Unit>(0), () -> Unit {

    /**
     * The fade-in uses half of this, 150 ms.
     */
    private val durationMs = 300L

    override fun invoke() {
        textView.apply {
            // A null color keeps the view's current text color.
            textColor?.let { setTextColor(it) }
            // Qualified so the constructor's text is assigned, not the view's own text read back.
            this.text = this@TextFadeAction.text
        }.fadeIn(durationMs / 2) { onFinished() }
    }
}
