/*
 * Gathers small view, bitmap and month helpers as static methods of UiUtils for Java callers. They
 * keep no shared state beyond each debounced listener's last-click time.
 */
@file:JvmName("UiUtils")

package app.geo

import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Paint
import android.graphics.Canvas
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.materialswitch.MaterialSwitch
import java.time.YearMonth
import view.animation.ImageFadeAction
import view.animation.TextFadeAction

/** View and activity helpers shared by the screens. */

fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Needed because this extension and the top-level dpToPx(Int) would both compile to a static
 * dpToPx(int).
 */
@JvmName("dpToPxOf")
fun Int.dpToPx(): Int = dpToPx(this)

/** True while the activity is alive (neither finishing nor destroyed), so a dialog may be shown on it. */
fun isAlive(activity: Activity?): Boolean =
    activity != null && !activity.isFinishing && !activity.isDestroyed

/** Clicks closer together than [intervalMs] are dropped. */
fun View.setDebouncedClickListener(intervalMs: Long, action: (View) -> Unit) {
    // Starts at 0, so the first click passes. With 500 ms, clicks at 1000, 1300 and 1600 run, drop
    // and run, because a dropped click doesn't move last.
    var last = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - last >= intervalMs) {
            last = now
            action(view)
        }
    }
}

/** The same for an action that doesn't need the clicked view. */
fun setDebouncedClickListener(view: View, intervalMs: Long, action: () -> Unit) =
    view.setDebouncedClickListener(intervalMs) { action() }

/** Fades the text out, sets the new text (and colour), and fades it back in. */
fun animateTextView(textView: AppCompatTextView, text: String, color: Int?) {
    // withEndAction runs only if the fade ends normally, so a cancelled fade leaves the old text
    // at alpha 0.
    textView.animate().alpha(0f).setDuration(150).withEndAction { TextFadeAction(textView, color, text) {}.invoke() }.start()
}

/** Fades the image out, sets the new image tinted with [color], and fades it back in. */
fun animateImageView(imageView: AppCompatImageView, resId: Int, color: Int) {
    imageView.animate().alpha(0f).setDuration(150).withEndAction { ImageFadeAction(resId, imageView, color) {}.invoke() }.start()
}

/**
 * YearMonth carries the year, so December moves to January of the next year, and back again.
 */
fun nextMonth(month: YearMonth): YearMonth = month.plusMonths(1)

fun previousMonth(month: YearMonth): YearMonth = month.minusMonths(1)

/** Draws the bitmap's opaque pixels in [color] at [alpha], in place. */
fun tintBitmap(bitmap: Bitmap, color: Int, alpha: Int) {
    val paint = Paint().apply {
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        this.alpha = alpha
    }
    // The copy is the source because the bitmap is about to be cleared. The bitmap must be
    // mutable, or eraseColor and Canvas throw.
    val copy = bitmap.copy(Bitmap.Config.ARGB_8888, false)
    bitmap.eraseColor(0)
    Canvas(bitmap).drawBitmap(copy, 0f, 0f, paint)
}

/** Colours a switch's thumb and track with [color] when checked. */
fun tintSwitchTrack(switch: MaterialSwitch, color: Int) {
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    // The first matching state set wins, and the empty set matches anything, so it must stay last.
    switch.trackTintList = ColorStateList(states, intArrayOf(color, 0x33808080))
}

fun applySwitchColor(switch: MaterialSwitch, color: Int) = tintSwitchTrack(switch, color)
