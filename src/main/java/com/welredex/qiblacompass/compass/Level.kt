/*
 * Draws a circular bubble level whose bubble glides toward a target set by the device tilt. Each
 * setTilt call turns the two tilt angles into a target inside the unit circle, moves the bubble a
 * time-scaled step toward it, then requests a redraw. onSizeChanged derives every pixel bound, the
 * icon size and the speed from the view width, and puts the bubble in the center. onDraw picks one
 * of three bubble icons by how far the device is tilted and adds a faint disc, two rings and a
 * cross.
 */
package com.welredex.qiblacompass.compass

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.welredex.qiblacompass.R
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Bubble level indicator that shows the tilt of the device.
 */
class Level(context: Context?, attrs: AttributeSet?) : FrameLayout(context!!, attrs) {

    private val centerIcon: Drawable?
    private val midIcon: Drawable?
    private val outerIcon: Drawable?
    private val bubbleIcon: Drawable?
    private val strokeWidth: Float
    private val bubbleMargin: Int

    /**
     * Last raw tilt in degrees, used only to choose the bubble icon in onDraw.
     */
    private var tiltX = 0f
    private var tiltY = 0f
    /**
     * Time of the previous updatePosition call; 0 means there has been none yet.
     */
    private var lastUpdateMillis: Long = 0
    /**
     * Target bubble position, in the range -1 to 1 on each axis.
     */
    private var normalizedX = 0.0
    private var normalizedY = 0.0
    private var bubbleX = 0.0
    private var bubbleY = 0.0
    private var centerX = 0
    private var centerY = 0
    private var radius = 0f
    private var leftBound = 0f
    private var rightBound = 0f
    private var topBound = 0f
    private var bottomBound = 0f

    private var color = 0
    /**
     * Pixel span the bubble center can travel across the circle, leaving room for the icon and the
     * ring stroke.
     */
    private var innerWidth = 0f
    private var innerHeight = 0f
    private var iconHalfWidth = 0
    private var iconHalfHeight = 0
    private var tickLength = 0
    /**
     * onSizeChanged sets this to 1.3 times the diameter, in pixels per second per unit of
     * normalized offset.
     */
    private var damping = 1.3
    private var paint: Paint = Paint()

    init {
        setWillNotDraw(false) // call onDraw

        centerIcon = ContextCompat.getDrawable(
            context,
            R.drawable.level_center
        )
        midIcon = ContextCompat.getDrawable(context, R.drawable.level_mid)
        outerIcon = ContextCompat.getDrawable(context, R.drawable.level_outer)
        bubbleIcon = ContextCompat.getDrawable(context, R.drawable.level_bubble)

        strokeWidth = resources.getDimension(R.dimen.level_stroke_width)

        bubbleMargin = 5

        paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.BLACK
    }

    /**
     * Calculates the normalized tilt as a ratio of the tilt in degrees of the device around its
     * two perpendicular axes and the maximum tilt.
     *
     * @param x Rotation around x axis
     * @param y Rotation around y axis
     */
    private fun updateTarget(x: Float, y: Float) {
        // Scaled so that 45 degrees maps to 1: 30 degrees gives 0.5 / 0.707 ≈ 0.71, and steeper
        // tilts are clamped to ±1 below. Rotation around x drives the vertical target and rotation
        // around y the horizontal one.
        normalizedX = (sin(Math.toRadians(y.toDouble())) / SIN_45_DEGREES)
        normalizedY = (sin(Math.toRadians(x.toDouble())) / SIN_45_DEGREES)
        normalizedX = when {
            normalizedX > 1 -> 1.0
            normalizedX < -1 -> -1.0
            else -> normalizedX
        }
        normalizedY = when {
            normalizedY > 1 -> 1.0
            normalizedY < -1 -> -1.0
            else -> normalizedY
        }
        // The scaling makes the vector's length equal its larger component: (1, 1) becomes (0.707,
        // 0.707), and (0.5, 0.5) becomes (0.354, 0.354). When either component is 0 the point
        // already lies on an axis, and skipping that case also avoids dividing by r = 0.
        if (normalizedX != 0.0 && normalizedY != 0.0) {
            // the clamped components span a square; map them onto a circle with radius == 1
            val r = sqrt(normalizedX * normalizedX + normalizedY * normalizedY)
            val angle = acos(abs(normalizedX) / r)
            val maxComponent =
                1.0 / max(abs(cos(angle.toDouble())), abs(sin(angle.toDouble())))
            normalizedX /= maxComponent
            normalizedY /= maxComponent
        }
    }

    private fun updatePosition() {
        val currentMillis = System.currentTimeMillis()
        // The first call only stores the timestamp, since there is no earlier time to measure
        // from.
        if (lastUpdateMillis > 0) {
            val timeDiff = (currentMillis - lastUpdateMillis) / 1000.0

            // normalize bubble position to range [-1..1]
            val x =
                (2.0 * bubbleX - leftBound - rightBound) / innerWidth
            val y =
                (2.0 * bubbleY - topBound - bottomBound) / innerHeight
            // Velocity is the gap between the target and the current position, so the bubble slows
            // as it nears the target. With radius 200, damping is 520, so a gap of 1 over a 16 ms
            // frame moves the bubble about 8 px.
            val vx = normalizedX - x
            val vy = normalizedY - y

            bubbleY += vy * damping * timeDiff
            bubbleX += vx * damping * timeDiff
            // If a step carries the bubble beyond radius - iconHalfWidth from the center, it is
            // placed directly at the target. That position inverts the normalization above:
            // centerX + normalizedX * innerWidth / 2.
            if (sqrt((centerX - bubbleX) * (centerX - bubbleX) +
                        (centerY - bubbleY) * (centerY - bubbleY))
                > radius - iconHalfWidth
            ) {
                bubbleX =
                    (normalizedX * innerWidth + leftBound + rightBound) / 2.0
                bubbleY =
                    (normalizedY * innerHeight + topBound + bottomBound) / 2.0
            }
        }
        lastUpdateMillis = currentMillis
    }

    /**
     * Call this repeatedly, because the bubble moves only during these calls and not between them.
     */
    fun setTilt(x: Float, y: Float) {
        tiltX = x
        tiltY = y
        updateTarget(x, y)
        updatePosition()
        invalidate()
    }

    public override fun onDraw(canvas: Canvas) {

        // circle
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.alpha = 20
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius, paint)

        // bubble
        if (abs(tiltX) < 6 && abs(tiltY) < 6) {
            // The icon is centerIcon when both tilts are under 6 degrees, midIcon when both are
            // under 22, and outerIcon otherwise. Each is drawn centered on the bubble at the same
            // size.
            centerIcon!!.setBounds(
                (bubbleX - iconHalfWidth).toInt(),
                (bubbleY - iconHalfHeight).toInt(),
                (bubbleX + iconHalfWidth).toInt(),
                (bubbleY + iconHalfHeight).toInt()
            )
            centerIcon.draw(canvas)
        } else if (abs(tiltX) < 22 && abs(tiltY) < 22) {
            midIcon!!.setBounds(
                (bubbleX - iconHalfWidth).toInt(),
                (bubbleY - iconHalfHeight).toInt(),
                (bubbleX + iconHalfWidth).toInt(),
                (bubbleY + iconHalfHeight).toInt()
            )
            midIcon.draw(canvas)
        } else {
            outerIcon!!.setBounds(
                (bubbleX - iconHalfWidth).toInt(),
                (bubbleY - iconHalfHeight).toInt(),
                (bubbleX + iconHalfWidth).toInt(),
                (bubbleY + iconHalfHeight).toInt()
            )
            outerIcon.draw(canvas)
        }

        // coordinate system
        paint.style = Paint.Style.STROKE
        paint.color = color
        // Setting the alpha after the color replaces the alpha of the setColor value with 120.
        // With the default color of 0, the lines come out translucent black.
        paint.alpha = 120
        paint.strokeWidth = strokeWidth
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius - strokeWidth, paint)
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius / 4f, paint)

        // Each arm of the cross runs from the circle's bound to tickLength short of the center,
        // leaving a gap in the middle.
        canvas.drawLine(leftBound, centerY.toFloat(), centerX - tickLength.toFloat(), centerY.toFloat(), paint)
        canvas.drawLine(centerX + tickLength.toFloat(), centerY.toFloat(), rightBound, centerY.toFloat(), paint)
        canvas.drawLine(centerX.toFloat(), topBound, centerX.toFloat(), centerY - tickLength.toFloat(), paint)
        canvas.drawLine(centerX.toFloat(), centerY + tickLength.toFloat(), centerX.toFloat(), bottomBound, paint)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // The radius is half the width, so the view is meant to be square.
        centerX = width / 2
        centerY = height / 2
        radius = width / 2f
        // For width 400 this gives a center of 200, radius 200, damping 520, bounds 0 to 400,
        // iconHalfWidth 40, tickLength 44, and an innerWidth of 320 minus twice the stroke width.
        damping = 1.3 * 2.0 * radius
        leftBound = centerX - radius
        rightBound = centerX + radius
        topBound = centerY - radius
        bottomBound = centerY + radius
        iconHalfWidth = (radius * 0.20).toInt()
        iconHalfHeight = (iconHalfWidth * 1.0).toInt()
        tickLength = (radius * 0.22).toInt()
        innerWidth = radius * 2f - iconHalfWidth * 2 - strokeWidth * 2f
        innerHeight = radius * 2f - iconHalfHeight * 2 - strokeWidth * 2f

        bubbleIcon!!.setBounds(
            centerX - tickLength - bubbleMargin,
            centerY - tickLength - bubbleMargin,
            centerX + tickLength + bubbleMargin,
            centerY + tickLength + bubbleMargin
        )

        // Every resize puts the bubble back in the center.
        bubbleX = (leftBound + rightBound) / 2.0
        bubbleY = (topBound + bottomBound) / 2.0
    }

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    companion object {
        /**
         * About 0.7071, so a tilt of 45 degrees yields 1.
         */
        private val SIN_45_DEGREES = sin(Math.PI / 4.0)
    }
}
