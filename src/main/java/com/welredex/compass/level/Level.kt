/*
 * Draws a circular level dial: a translucent outer disc, an inner disc in a settable background
 * color, an icon in the middle, a ring around the icon and four crosshair segments that stop short
 * of that ring. onSizeChanged derives every position and size from the view's dimensions, and
 * onDraw only reads those fields, so nothing is placed correctly until the first size change. At
 * construction the view registers itself as the tilt listener of the SensorReader fetched through
 * getKoin().
 */
package com.welredex.compass.level

import E.h_2
import O6.a_2
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.Style
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.welredex.compass.R
import kotlin.math.PI
import kotlin.math.sin
import sensor.SensorReader
import sensor.TiltListener
import util.dp

internal class Level(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), TiltListener, a_2 {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    private val strokeWidth = 1.dp
    private val icon: Drawable = h_2.getDrawable(context, R.drawable.baseline_compass_calibration_24)!!

    @ColorInt
    private val fillColor: Int = h_2.getColor(context, R.color.black_alpha)

    private var left = 0f
    private var right = 0f
    private var top = 0f
    private var bottom = 0f
    private var diameter = 0f
    private var diameterCopy = 0f
    private var height = 0
    private var width = 0
    private var lastUpdateTime: Long = 0
    private var pitchInRadians = 0.0
    private var rollInRadians = 0.0
    private var cos = 0.0
    private var sin = 0.0
    private var centerX = 0f
    private var centerY = 0f
    private var gap = 0f
    private var scale = 1.30
    private var outerBox = RectF(0f, 0f, 10f, 10f)
    private var innerBox = RectF(0f, 0f, 10f, 10f)
    private var outerSize = 1f
    private var innerSize = 1f

    @ColorInt
    private var backgroundColor: Int = Color.GRAY

    init {
        // FrameLayout skips onDraw by default; clearing this flag makes the custom drawing run.
        setWillNotDraw(false)
        val sensorReader = getKoin().a.b.a(SensorReader::class) as SensorReader
        sensorReader.tiltListener = this
    }

    override fun onDraw(canvas: Canvas) {
        // Draw background and color circle
        paint.style = Style.FILL
        paint.color = fillColor
        // The outer disc is painted first and the inner disc over it, so only a band of width gap
        // in the fill color stays visible around the background color.
        canvas.drawCircle(centerX, centerY, outerSize, paint)
        paint.color = backgroundColor
        canvas.drawCircle(centerX, centerY, innerSize, paint)

        // Draw image center
        icon.setBounds(
            (cos - width).toInt(),
            (sin - height).toInt(),
            (cos + width).toInt(),
            (sin + height).toInt())
        // The bounds just set are centered on (cos, sin), which hold the midpoint of the crosshair
        // box rather than trigonometric values, so the icon covers a square 2 * width on each
        // side; w = 400 gives gap = 32, width = 48 and a 96 px icon.
        icon.draw(canvas)

        // Draw tick radius and circle
        paint.style = Style.STROKE
        paint.color = Color.BLACK
        // Alpha must be set after color, because setting the color also replaces its alpha
        // channel.
        paint.alpha = 220
        paint.strokeWidth = strokeWidth
        // The ring radius is 1.3 times the icon's half-size, while the crosshair segments end at
        // width + gap from the center; with width 48 and gap 32 the ring sits at 62.4 px and the
        // lines stop at 80 px.
        canvas.drawCircle(centerX, centerY, width * 1.3f, paint)

        // Draw horizontal line
        // |----
        canvas.drawLine(left, centerY, centerX - width - gap, centerY, paint)
        // ---|
        canvas.drawLine(centerX + width + gap, centerY, right, centerY, paint)

        // Draw vertical line
        canvas.drawLine(centerX, top, centerX, centerY - width - gap, paint)
        canvas.drawLine(centerX, centerY + width + gap, centerX, bottom, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = (h / 2.0).toFloat()
        centerY = (w / 2.0).toFloat()
        // gap is 8% of the width and sets the visible band thickness, the icon size and the
        // crosshair clearance.
        gap = w * 0.08f
        outerBox = RectF(0f, 0f, w.toFloat(), h.toFloat())
        outerSize = outerBox.width() / 2
        innerBox = RectF(outerBox)
        innerBox.inset(gap, gap)
        innerSize = innerBox.width() / 2
        scale = 2 * innerSize * scale
        left = centerX - innerSize
        right = centerX + innerSize
        top = centerY - innerSize
        bottom = centerY + innerSize
        // gap is truncated to Int before the integer multiply and divide, so a gap of 32.8 gives
        // 32 * 3 / 2 = 48.
        height = gap.toInt() * 3 / 2
        width = height
        diameter = innerSize * 2 - gap.toInt() * 3
        diameterCopy = innerSize * 2 - gap.toInt() * 3
        // With left and right symmetric about centerX, cos ends up equal to centerX and sin equal
        // to centerY.
        cos = (right + left) / 2.0
        sin = (bottom + top) / 2.0
    }

    /**
     * The color is kept for the inner disc instead of being passed to the view's own background,
     * and invalidate schedules a redraw with it.
     */
    override fun setBackgroundColor(@ColorInt color: Int) {
        backgroundColor = color
        invalidate()
    }

    companion object {
        private val SIN_45_DEGREES = sin(PI / 4)
    }
}
