/*
 * Draws a round compass base: a shadowed outer disc, an inner disc, a shaded half disc and a ring
 * on top. Colours are picked once in init from the app preferences and the theme. Geometry is
 * recomputed in onSizeChanged, and onDraw only reads those fields, so shapes have real sizes only
 * after the first layout; before that the radii are 0 and 1 and the arc bounds are empty. One
 * Paint is reused and restyled for every shape.
 */
package com.welredex.qiblacompass.compass

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.welredex.islamprayertime.R

import org.koin.core.component.KoinComponent

import app.preferences.AppPreferences

import app.geo.dpToPx

class CompassBase(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), KoinComponent {
    private val appPreferences: AppPreferences = getKoin().get()
    private var centerX = 0.0f
    private var centerY = 0.0f

    private var outerRadius = 0.0f
    private var innerRadius = 1.0F
    private var strokeWidth = 0.0f
    private val shadowRadius = dpToPx(5).toFloat()
    private val shadowOffsetY = dpToPx(1).toFloat()
    private val circleColor: Int
    private var arcBounds = RectF()
    private val strokeColor: Int
    private val arcColor: Int
    private val shadowColor: Int
    private val backgroundColor: Int
    /**
     * Shared by every shape in onDraw, so each step there must set every attribute it depends on.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

    init {
        setWillNotDraw(false)
        // Software layer so the shadow layers are drawn
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val themeColors = appPreferences.colors
        // Dark and light themes swap which of the grey and theme colours goes to the inner disc
        // and which to the ring.
        if (appPreferences.isDarkTheme(getContext())) {
            circleColor = ContextCompat.getColor(getContext(), R.color.color_compass_grey_light)
            strokeColor = themeColors[6]
        } else {
            circleColor = themeColors[5]
            strokeColor = ContextCompat.getColor(getContext(), R.color.color_compass_grey_light)
        }
        arcColor = ContextCompat.getColor(getContext(), R.color.color_compass_grey)
        shadowColor = ContextCompat.getColor(getContext(), R.color.color_compass_shadow)
        backgroundColor = ContextCompat.getColor(getContext(), R.color.color_compass_background)
    }

    override fun onDraw(canvas: Canvas) {
        // Style must be reset to FILL here because the previous draw left the paint in STROKE
        // mode.
        paint.apply {
            style = Paint.Style.FILL
            color = backgroundColor
            setShadowLayer(shadowRadius, 0.0f, shadowOffsetY, shadowColor)
        }
        // The shadow stays on for the inner disc too, and is cleared only afterwards so that the
        // half disc is drawn flat.
        canvas.drawCircle(centerX, centerY, outerRadius, paint)
        paint.color = circleColor
        canvas.drawCircle(centerX, centerY, innerRadius, paint)
        paint.clearShadowLayer()
        paint.color = arcColor
        // Sweeps 180 degrees clockwise from the 3 o'clock position with useCenter true, which
        // fills the lower half of the inner circle as a wedge.
        canvas.drawArc(arcBounds, 0.0f, 180.0f, true, paint)
        paint.apply {
            style = Paint.Style.STROKE
            // Qualified with this@CompassBase because inside apply a bare strokeWidth would mean
            // the Paint's own property; the ring is drawn at about 83% of the computed width.
            strokeWidth = this@CompassBase.strokeWidth / 1.2f
            color = strokeColor
            setShadowLayer(shadowRadius, 0.0f, shadowOffsetY, shadowColor)
        }
        canvas.drawArc(arcBounds, 0.0f, 360.0f, false, paint)
        paint.clearShadowLayer()
    }

    override fun onSizeChanged(width: Int, height: Int, oldwidth: Int, oldheight: Int) {
        super.onSizeChanged(width, height, oldwidth, oldheight)
        centerX = height / 2.0f
        centerY = width / 2.0f
        // For a 200 px square view the stroke is 17. The outer bounds are inset by 8.5, giving
        // outerRadius 91.5. The arc bounds are inset by a further 29.75, giving innerRadius 61.75,
        // and the ring stroke is about 14.2.
        strokeWidth = width * 0.085f
        val outerBounds = RectF(0.0f, 0.0f, width.toFloat(), height.toFloat())
        outerBounds.inset(strokeWidth / 2.0f, strokeWidth / 2.0f)
        outerRadius = outerBounds.width() / 2.0f
        arcBounds = RectF(outerBounds)
        arcBounds.inset(strokeWidth * 1.75f, strokeWidth * 1.75f)
        innerRadius = arcBounds.width() / 2.0f
    }
}
