/*
 * Draws a round color swatch: a square view whose oval is filled with a horizontal gradient
 * between two colors from XML attributes, adding a ring and a translucent check icon while
 * selected. The constructor reads the colors, onMeasure forces a square, onSizeChanged derives the
 * oval bounds, stroke width, gradient and icon bitmap from the final size, and onDraw paints from
 * those cached values. setSelected only stores the flag and redraws, so layout must run before the
 * first draw.
 */
package com.welredex.settings.color

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.welredex.settings.R
import kotlin.math.min

class CustomColorButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)  {

    /**
     * Stay 0, fully transparent, when the matching attribute is not set.
     */
    private var gradientStartColor = 0
    private var gradientEndColor = 0
    /**
     * Null until onSizeChanged runs; onDraw dereferences these with !!, so the view must be sized
     * before it is drawn.
     */
    private var fillBounds = null as RectF?
    private var strokeBounds = null as RectF?
    private var selected = false
    private var gradient = null as LinearGradient?
    private var checkIcon = null as Bitmap?
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    private var halfWidth = 0f
    private var halfHeight = 0f

    init{
        val densityScaleWidth = Resources.getSystem().displayMetrics.density
        val densityScaleHeight = Resources.getSystem().displayMetrics.density
        val attributes = context.obtainStyledAttributes(attrs,
            R.styleable.CustomColorButton
        )
        // Only attributes actually present are visited, so an unset color keeps its field default.
        for(i in 0 until attributes.indexCount){
            val attr = attributes.getIndex(i)
            if (attr == R.styleable.CustomColorButton_gradientStart){
                gradientStartColor = attributes.getColor(attr, Color.TRANSPARENT)
            }
            if (attr == R.styleable.CustomColorButton_gradientEnd){
                gradientEndColor = attributes.getColor(attr, Color.TRANSPARENT)
            }
        }
        attributes.recycle()
        // FrameLayout skips onDraw by default; clearing this flag lets the oval paint.
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        // With no shader the paint's own color, black by Paint's default since none is set, fills
        // the oval first, so transparent parts of the gradient drawn over it show that color.
        paint.style = Paint.Style.FILL
        paint.alpha = 255
        paint.shader = null
        canvas.drawOval(fillBounds!!, paint)
        paint.shader = gradient
        canvas.drawOval(fillBounds!!, paint)

        // The ring is stroked with the gradient shader still set, on strokeBounds, which sits one
        // stroke width outside fillBounds on each side; alpha then drops to 130 of 255 for the
        // icon.
        if (selected) {
            paint.style = Paint.Style.STROKE
            canvas.drawOval(strokeBounds!!, paint)
            paint.alpha = 130
            if (checkIcon != null) {
                val left: Float = halfHeight - checkIcon!!.height / 2
                val top: Float = (halfWidth - checkIcon!!.width / 2f )
                canvas.drawBitmap(checkIcon!!, left, top, paint)
            }
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Takes the smaller offered size and forces both dimensions to it exactly, so an offer of
        // 120x80 becomes 80x80.
        val finalSize = min(widthSize, heightSize)
        val widthSpec = MeasureSpec.makeMeasureSpec(finalSize, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(finalSize, MeasureSpec.EXACTLY)
        super.onMeasure(widthSpec, heightSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        halfHeight = h / 2f
        halfWidth = w / 2f
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
        // Stroke is 10% of half the width: w = 100 gives 100 / 2 = 50 by integer division, times
        // 0.1 = 5f.
        val finalStroke = (w / 2 * 0.1).toFloat()
        // Shrinking by one stroke and offsetting by half a stroke keeps the ring inside the padded
        // area; for w = 100 with no padding the ring spans 2.5 to 97.5 and the inset fill 7.5 to
        // 92.5, leaving a gap between them.
        val finalWidth = w - paddingLeft - paddingRight - finalStroke
        val finalHeight = h - paddingTop - paddingBottom - finalStroke
        strokeBounds = RectF(0f, 0f, finalWidth, finalHeight)
        strokeBounds!!.offsetTo(paddingLeft + finalStroke / 2, paddingTop + finalStroke / 2)
        fillBounds = RectF(0f, 0f, finalWidth, finalHeight)
        fillBounds!!.offsetTo(paddingLeft + finalStroke / 2, paddingTop + finalStroke / 2)
        fillBounds!!.inset(finalStroke, finalStroke)
        paint.strokeWidth = finalStroke
        // The gradient runs horizontally from x 0 to the fill width in view coordinates rather
        // than from the fill's left edge, and CLAMP holds the end colors beyond those points.
        gradient = LinearGradient(
            0f,
            0f,
            fillBounds!!.width(),
            0f,
            gradientStartColor,
            gradientEndColor,
            Shader.TileMode.CLAMP
        )
        // The icon is rasterised once per size change at half the view's width and height, so a
        // 100px view gets a 50x50 bitmap.
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.custom_check_button_inside, null)
        if (drawable != null) {
            checkIcon = drawable.toBitmap(halfWidth.toInt(), height = halfHeight.toInt())
        }
    }

    /**
     * Keeps the flag in this class and requests a redraw; onDraw reads it to add the ring and
     * icon.
     */
    override fun setSelected(isSelected: Boolean) {
        this.selected = isSelected
        invalidate()
    }

}
