/*
 * Draws a two-disc compass base: a large disc in a settable fill color and, on top, a smaller disc
 * in a ring color with a soft shadow. onSizeChanged sets the center and radii from the view size,
 * onDraw paints from those fields, and setColor replaces the outer fill and requests a redraw.
 */
package com.welredex.compass.qibla

import E.h_2
import O6.a_2
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.Paint.DITHER_FLAG
import android.graphics.Paint.FILTER_BITMAP_FLAG
import android.graphics.Paint.Style
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.welredex.compass.R
import util.dp

internal class CompassBase(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), a_2 {
  private var centerX = 0f
  private var centerY = 0f
  private val shadowRadius = 5.dp
  private val shadowOffsetY = 1.dp
  private var innerRadius = 1f
  private var outerRadius = 1f

  @ColorInt private var fillColor = Color.GRAY

  @ColorInt private var ringColor = Color.LTGRAY

  private val paint: Paint

  @ColorInt
  private val shadowColor: Int

  init {
    setWillNotDraw(false)
    // Paint shadow layers on shapes are not rendered by hardware-accelerated canvases on older
    // Android versions, so this view draws in software.
    val layerType: Int = LAYER_TYPE_SOFTWARE
    setLayerType(layerType, null)

    ringColor = h_2.getColor(context, R.color.gray2)

    var paintFlags = ANTI_ALIAS_FLAG or FILTER_BITMAP_FLAG or DITHER_FLAG
    paint = Paint(paintFlags)
    paint.style = Style.FILL
    paintFlags = R.color.white
    shadowColor = h_2.getColor(context, paintFlags)
  }

  override fun onDraw(canvas: Canvas) {
    paint.color = fillColor
    canvas.drawCircle(centerX, centerY, outerRadius, paint)

    paint.color = ringColor
    // The shadow is switched on only for the inner disc and cleared right after, so the outer disc
    // on the next frame is drawn without it.
    paint.setShadowLayer(shadowRadius, 0f, shadowOffsetY, shadowColor)
    canvas.drawCircle(centerX, centerY, innerRadius, paint)
    paint.clearShadowLayer()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)

    centerX = (h / 2.0).toFloat()
    centerY = (w / 2.0).toFloat()
    // outerRadius is 76% of the half-size and innerRadius 69% of that; a 400 px view gives 152 and
    // about 104.9.
    outerRadius = centerY * 0.76f
    innerRadius = outerRadius * 0.69f
  }

  fun setColor(@ColorInt color: Int) {
    fillColor = color
    invalidate()
  }
}
