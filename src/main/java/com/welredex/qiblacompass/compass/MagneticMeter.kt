/*
 * Draws a gauge: a fixed 100-degree arc around the bottom of the view, a colored fill growing out
 * from the bottom in both directions, and the reading and its unit written along a circle.
 * setValue clamps the reading, sets the fill angle, the color and the text, then redraws.
 * onSizeChanged builds the arc bounds and the circular text path that onDraw dereferences.
 */
package com.welredex.qiblacompass.compass

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.welredex.qiblacompass.R
import java.util.Locale

/**
 * Simple view that simulates an indicator device for the magnetic field strength.
 */
class MagneticMeter(context: Context?, attrs: AttributeSet?) : FrameLayout(context!!, attrs) {

    private var sweepAngle = 0
    private var valueText: String? = null
    private var unitText: String? = null
    private var centerX = 0
    private var centerY = 0
    /**
     * Half the angle, in degrees, that the initially measured value text spans on the text circle.
     */
    private var textRotation = 0f
    private var textBaseline = 0f

    private var arcPaint: Paint? = null
    private var needlePaint: Paint? = null
    private var textPaint: Paint? = null

    private var arcBounds: RectF? = null
    private var textBounds: Rect? = null
    private var textPath: Path? = null

    init {
        setWillNotDraw(false)

        val strokeWidth = resources.getDimension(R.dimen.meter_stroke_width)
        val shadowColor = ContextCompat.getColor(this.context,
            R.color.meter_shadow
        )
        val shadowRadius = resources.getDimension(R.dimen.meter_shadow_radius)
        val textSize = resources.getDimensionPixelSize(R.dimen.meter_text_size)

        // background arc of the gauge
        arcPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        arcPaint!!.style = Paint.Style.STROKE
        arcPaint!!.strokeJoin = Paint.Join.ROUND
        arcPaint!!.strokeCap = Paint.Cap.ROUND
        arcPaint!!.color = Color.WHITE
        arcPaint!!.alpha = 180
        arcPaint!!.strokeWidth = strokeWidth
        arcPaint!!.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)

        // filled part of the gauge
        needlePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        needlePaint!!.style = Paint.Style.STROKE
        needlePaint!!.strokeJoin = Paint.Join.ROUND
        needlePaint!!.strokeCap = Paint.Cap.ROUND
        needlePaint!!.strokeWidth = strokeWidth

        // text - shows the value and "µT" (microtesla as unit of magnetic field strength)
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint!!.style = Paint.Style.FILL_AND_STROKE
        textPaint!!.textSize = textSize.toFloat()
        textPaint!!.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        // This initial text is measured only here, for textBounds and textBaseline; setValue does
        // not re-measure.
        valueText = String.format(Locale.getDefault(), "%d", 1000)
        unitText = "\u00b5T"
        textPath = Path()
        textBounds = Rect()

        textPaint!!.getTextBounds(valueText!!, 0, valueText!!.length, textBounds)
        textBaseline = textBounds!!.height() / 2f
    }

    fun setValue(value: Double) {
        var modifiedValue = value
        // Readings are clamped to 0 to 300 µT. For example, 150 gives a ratio of 0.5, a fill of 25
        // degrees on each side of the bottom, and yellow.
        if (modifiedValue < 0) {
            modifiedValue = 0.0
        } else if (modifiedValue > 300) {
            modifiedValue = 300.0
        }

        // determine gauge filling
        val ratio = modifiedValue / 300
        sweepAngle = (50 * ratio).toInt()

        // determine color based on gauge filling
        if (ratio < 0.34) {
            needlePaint!!.color = Color.GREEN
        } else if (ratio < 0.67) {
            needlePaint!!.color = Color.YELLOW
        } else {
            needlePaint!!.color = Color.RED
        }

        // toInt truncates, so 45.9 shows as 45.
        valueText = String.format(Locale.getDefault(), "%d", modifiedValue.toInt())

        invalidate()
    }

    public override fun onDraw(canvas: Canvas) {
        // Arc angles run clockwise from 3 o'clock, so 40 to 140 degrees is centered on the bottom
        // at 90. The fill is drawn both ways from 90, so at 300 µT it covers the whole background
        // arc.
        canvas.drawArc(arcBounds!!, 40f, 100f, false, arcPaint!!)
        canvas.drawArc(arcBounds!!, 90f, sweepAngle.toFloat(), false, needlePaint!!)
        canvas.drawArc(arcBounds!!, 90f, -sweepAngle.toFloat(), false, needlePaint!!)

        canvas.save()
        // Rotating the canvas moves the path's start point, which lies at 3 o'clock, to 40 -
        // textRotation degrees for the value text. The unit text starts at 140 degrees plus twice
        // textRotation.
        canvas.rotate(40f - textRotation, centerX.toFloat(), centerY.toFloat())
        canvas.drawTextOnPath(valueText!!, textPath!!, 0f, textBaseline, textPaint!!)
        canvas.restore()

        canvas.save()
        canvas.rotate(40f + 100f + textRotation + textRotation, centerX.toFloat(), centerY.toFloat())
        canvas.drawTextOnPath(unitText!!, textPath!!, 0f, textBaseline, textPaint!!)
        canvas.restore()
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        // In a square view, both coordinates equal half the side.
        centerX = height / 2
        centerY = width / 2
        val strokeWidth = resources.getDimension(R.dimen.meter_inset)
        arcBounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        arcBounds!!.inset(strokeWidth, strokeWidth)

        val radius = (width - 2f * strokeWidth) / 2f
        textPath!!.addCircle(centerX.toFloat(), centerY.toFloat(), radius, Path.Direction.CCW)
        // Text width over circumference, in degrees, halved. A 60 px text on a 100 px radius spans
        // about 34 degrees, giving about 17.
        textRotation = textBounds!!.width() / (radius * 2f * Math.PI).toFloat() * 360 / 2f
    }

    fun setTextColor(color: Int) {
        textPaint!!.color = color

        invalidate()
    }
}
