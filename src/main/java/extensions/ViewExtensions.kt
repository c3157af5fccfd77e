/*
 * Fades a view in and calls back when the fade finishes.
 */
package extensions

import android.view.View

/** Shows the view from transparent to opaque over [durationMs], then calls [onEnd]. */
fun View.fadeIn(durationMs: Long, onEnd: () -> Unit) {
    // Alpha is zeroed before the view is made visible, so it never flashes at full opacity.
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(durationMs).withEndAction { onEnd() }.start()
}
