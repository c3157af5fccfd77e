/*
 * Draws a pill-shaped bar: a full-size track with a progress rectangle painted over it, both using
 * corner radius height/2. setColors and setProgress defer their work until the view is laid out.
 * They post it right away when layout is done, or otherwise wait for a one-shot layout listener.
 * ProgressTask sets the progress width by editing the rectangle returned by getProgressRect and
 * then invalidates the view. Both rectangles are created in onSizeChanged, which must run before
 * onDraw or ProgressTask.
 */
package com.welredex.islamprayertime.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat

@SuppressLint("ViewConstructor")
class CustomProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * The stored value is not used for drawing; ProgressTask uses the value it was given.
     */
    private var progress = 0f
    private val paint: Paint
    private var trackColor = Color.GRAY
    private var progressColor = Color.LTGRAY
    /**
     * Both rectangles are lateinit and are assigned only in onSizeChanged; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var rectFProgress: RectF
    private lateinit var rectFTrack: RectF

    fun setColors(trackColor: Int, progressColor: Int) {
        this.trackColor = trackColor
        this.progressColor = progressColor
        // The redraw is posted right away only when the view is laid out and no layout is pending.
        // Otherwise it waits for the next layout.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            post(InvalidateTask(this))
        } else {
            // The listener removes itself on its first layout, so it fires once. Each call made
            // before layout adds another listener.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    i: Int,
                    i2: Int,
                    i3: Int,
                    i4: Int,
                    i5: Int,
                    i6: Int,
                    i7: Int,
                    i8: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    post(InvalidateTask(this@CustomProgressBar))
                }
            })
        }
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = trackColor
        // A radius of half the height rounds the ends fully; for example, a height of 20 gives a
        // radius of 10.
        canvas.drawRoundRect(rectFTrack, height / 2.0f, height / 2.0f, paint)
        paint.color = progressColor
        canvas.drawRoundRect(rectFProgress, height / 2.0f, height / 2.0f, paint)
    }

    override fun onSizeChanged(i: Int, i2: Int, i3: Int, i4: Int) {
        super.onSizeChanged(i, i2, i3, i4)
        rectFTrack = RectF(0f, 0f, i.toFloat(), i2.toFloat())
        // The progress rectangle is recreated at full width on every resize, so it stays full
        // until the next ProgressTask narrows it.
        rectFProgress = RectF(rectFTrack)
    }

    /**
     * f is a fraction of the width: with a width of 400, f = 0.25 gives a right edge of 100.
     */
    fun setProgress(f: Float) {
        progress = f
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            post(ProgressTask(this, f))
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    i: Int,
                    i2: Int,
                    i3: Int,
                    i4: Int,
                    i5: Int,
                    i6: Int,
                    i7: Int,
                    i8: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    post(ProgressTask(this@CustomProgressBar, f))
                }
            })
        }
    }

    companion object {
        /**
         * Returns the same RectF object, not a copy, so ProgressTask's edits appear in the next
         * onDraw.
         */
        fun getProgressRect(customProgressBar: CustomProgressBar): RectF {
            return customProgressBar.rectFProgress
        }
    }

    init {
        paint = Paint(7)
        paint.style = Paint.Style.FILL
    }
}
