/*
 * Image view that eases its rotation toward a target angle over successive frames. setTargetAngle
 * stores a new target and turns animation on. onDraw then computes a smoothed angle from the frame
 * timing, applies it as the view rotation and requests another frame while animating is set.
 */
package com.welredex.compass.qibla

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin

internal class RotatingImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private var lastFrameTime: Long = 0
    private var previousFrameTime: Long = 0
    private var smoothedAngle: Float = 0f
    private var previousAngle: Float = 0f
    private var targetAngle: Float = 0f
    private var currentRotation: Float = 0f
    private var animating: Boolean = false
    private var smoothingFactor: Float = 0.1f
    private var maxSpeed: Float = 1000f

    init {
        alpha = 0.1f
    }

    fun setTargetAngle(angle: Float) {
        // Targets within 0.1 degrees of the current one are ignored, but animation is switched on
        // in either case.
        if (abs(targetAngle - angle) > 0.1f) {
            targetAngle = angle
            invalidate()
        }
        animating = true
    }

    fun setMaxSpeed(degreesPerSecond: Float) {
        smoothingFactor = 0.1f
        alpha = 10.0f
        // Negative or NaN speeds fall back to the default
        maxSpeed = if (degreesPerSecond >= 0f) degreesPerSecond else 1000f
    }

    override fun onDraw(canvas: Canvas) {
        if (animating) {
            val now = System.currentTimeMillis()
            var dt = (now - lastFrameTime).toFloat() / 1000f
            // Frame gaps over 250 ms are clamped to 0.25 s, so a pause between frames does not
            // produce one huge step.
            if (dt > 0.250f) {
                lastFrameTime = now + 250f.roundToLong()
                dt = 0.250f
            }
            val lastFrameDt = (lastFrameTime - previousFrameTime).toFloat() / 1000f
            val lastLastFrameDt =
                if (lastFrameDt > 0.250f) 0.250f else lastFrameDt
            // smoothCoefficient weights continuing the previous motion (2 * smoothed - previous),
            // and dragCoefficient weights holding the current angle. The new angle is their
            // weighted average plus the pull term, divided by the total weight.
            val smoothCoefficient = smoothingFactor / dt / lastLastFrameDt
            val dragCoefficient = alpha / dt
            val capacitanceCoefficient = maxSpeed
            // Pull toward the target, proportional to the sine of the angle difference
            val newSmoothedValueToAdd =
                capacitanceCoefficient * (sin(Math.toRadians(targetAngle.toDouble())) * cos(
                    Math.toRadians(smoothedAngle.toDouble())
                ) - sin(Math.toRadians(smoothedAngle.toDouble())) * cos(
                    Math.toRadians(targetAngle.toDouble())
                )).toFloat()
            // sin(t)cos(s) - sin(s)cos(t) equals sin(t - s). The pull is therefore zero when the
            // angles are aligned, largest at 90 degrees apart, and signed toward the shorter way
            // round; target 90, smoothed 0 and maxSpeed 1000 give a pull of 1000.
            val newSmoothedValue =
                ((2 * smoothedAngle - previousAngle) * smoothCoefficient + smoothedAngle * dragCoefficient + newSmoothedValueToAdd) / (smoothCoefficient + dragCoefficient)
            previousAngle = smoothedAngle
            smoothedAngle = newSmoothedValue
            previousFrameTime = lastFrameTime
            lastFrameTime = now
            // The rotation is only applied when it would change by at least 0.1 degrees. A NaN
            // result also fails the comparison and resets every angle to 0.
            if (!(abs(currentRotation - smoothedAngle) < 0.1f)) {
                if (smoothedAngle.isNaN()) {
                    previousAngle = 0f
                    smoothedAngle = previousAngle
                    currentRotation = smoothedAngle
                    targetAngle = currentRotation
                } else {
                    currentRotation = smoothedAngle
                    rotation = currentRotation
                }
            }
        } else {
            // Before any target is set, the view just shows the last smoothed angle.
            rotation = smoothedAngle
        }
        super.onDraw(canvas)
        // Requesting another frame from within onDraw keeps the animation loop running for as long
        // as animating is true.
        if (animating) {
            invalidate()
        }
    }
}
