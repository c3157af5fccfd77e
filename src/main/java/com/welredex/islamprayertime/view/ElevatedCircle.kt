/*
 * Draws a square clock face. The clock_base drawable is scaled to the view, recoloured through a
 * 12-stop sweep gradient and cached in a bitmap, then a solid disc is painted over its centre. The
 * init block fixes the palette once, onMeasure forces a square, and onSizeChanged rebuilds the
 * geometry and the tinted bitmap on every size change. onDraw only draws that cached state, so it
 * depends on onSizeChanged having run first.
 */
package com.welredex.islamprayertime.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.toBitmap
import com.welredex.islamprayertime.R
import kotlin.math.min
import org.koin.core.component.KoinComponent

/**
 * As a FrameLayout it paints the face in onDraw, and any child views are drawn on top of it
 * afterwards.
 */
class ElevatedCircle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), KoinComponent{
    /**
     * Built only in onSizeChanged; onDraw reads it without a check.
     */
    private lateinit var clockBaseBitmap: Bitmap

    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    /**
     * A 10 by 10 placeholder that onSizeChanged replaces with the full view rectangle.
     */
    private var bounds = RectF(0f, 0f, 10f, 10f)
    // Stop positions of the sweep gradient
    private val gradientPositions = floatArrayOf(
        0.083f, 0.166f, 0.249f, 0.332f, 0.415f, 0.500f,
        0.583f, 0.666f, 0.749f, 0.832f, 0.915f, 1.000f
    )
    /**
     * Fill paint for the centre disc; the tinting pass uses its own local Paint, so its xfermode
     * never reaches onDraw.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    /**
     * One colour per stop in gradientPositions; SweepGradient needs both arrays to be the same
     * length, so changing one count means changing the other.
     */
    private val gradientColors = IntArray(12)


    init {
        // ViewGroups skip onDraw by default, so without this the clock would never be painted.
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        // Pre-build gradient colors array
        val colorC = ContextCompat.getColor(context, R.color.md_theme_onPrimaryFixed)
        val colorA = ContextCompat.getColor(context, R.color.md_theme_inversePrimary)
        val colorB = ContextCompat.getColor(context, R.color.md_theme_surfaceContainerHigh)
        val colorD = ContextCompat.getColor(context, R.color.md_theme_secondaryContainer)
        val colorE = ContextCompat.getColor(context, R.color.md_theme_onSecondaryContainer)

        // The order is symmetric around the middle (A, A, B, C, D, E, E, E, D, C, B, A), so the
        // sweep fades out and back, and the first and last stops share colorA, which hides the
        // seam where the sweep wraps around.
        gradientColors[0]  = colorA
        gradientColors[1]  = colorA
        gradientColors[2]  = colorB
        gradientColors[3]  = colorC
        gradientColors[4]  = colorD
        gradientColors[5]  = colorE
        gradientColors[6]  = colorE
        gradientColors[7]  = colorE
        gradientColors[8]  = colorD
        gradientColors[9]  = colorC
        gradientColors[10] = colorB
        gradientColors[11] = colorA
        paint.apply {
            style = Paint.Style.FILL
            // colorC fills the centre disc drawn in onDraw.
            color = colorC
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The tinted face is drawn first so that the disc drawn next covers its middle.
        canvas.drawBitmap(clockBaseBitmap, bounds.left, bounds.top, null)
        canvas.drawCircle(centerX, centerY, radius, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: with 1080 by 1400 available this gives 1080, and both dimensions are then
        // forced to exactly 1080, which keeps the face round.
        val maxSize = min(
            MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec)
        )

        val measureSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY)
        super.onMeasure(measureSpec, measureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Calculate center and radius relative to the view's bounds
        centerX = h / 2f
        centerY = w / 2f

        // Define the bounds for the clock (using a slightly smaller radius for padding)
        bounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
        // The radius is 87% of half the width; for w = 1000 it is 435, leaving a ring of the face
        // visible around the disc.
        radius = (bounds.width() / 2) * 0.87f

        // Update Clock Paint (Shader)
        val radiusInt = bounds.height().toInt()
        // Scale the base bitmap to fit the view size
        val baseClock: Bitmap = ResourcesCompat.getDrawable(resources, R.drawable.clock_base, null)?.toBitmap(width = radiusInt, height = radiusInt) ?: return
        // The drawable is rasterised to a height-by-height square, so after the square measure
        // both values equal the view height.
        val width = baseClock.width
        val height = baseClock.height

        // The sweep runs clockwise from the positive x-axis, and the stops fall at multiples of
        // about 1/12, which places one colour every 30 degrees.
        val shader = SweepGradient(
            centerX,
            centerY,
            gradientColors,
            gradientPositions
        )

        val paint = Paint().apply {
            this.shader = shader
            // SRC_IN keeps the gradient only where the base already has alpha, so the clock shape
            // acts as a mask and its transparent areas stay transparent.
            this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        // A new mutable bitmap: the scaled drawable is copied into it and then painted over, so
        // the cached result does not depend on baseClock.
        clockBaseBitmap = createBitmap(width, height)
        // Create a copy to modify (mutable bitmap)
        val canvas = Canvas(clockBaseBitmap)
        canvas.drawBitmap(baseClock, 0f, 0f, null)
        // Draw gradient on top with SRC_IN to only affect non-transparent pixels
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

}
