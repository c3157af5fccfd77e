/*
 * Draws a circular level indicator: a filled outer circle in the tab background colour, a filled
 * inner disc in the theme accent colour, a small icon at the centre, and thin black crosshair
 * lines that stop short of the icon. Construction pulls the level controller and theme colours
 * from the global dependency container and registers the view as the controller's callback.
 * onSizeChanged derives every radius, margin and tick size from the view size, and onDraw only
 * reads those fields.
 */
package com.welredex.islamprayertime.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

import com.welredex.islamprayertime.R

import compat.ContextResources

import component.DependencyComponent

import container.DependencyContainer

import global.GlobalContainer

import level.LevelCallback
import level.LevelController

import theme.ThemeColors

import util.Dimens

import kotlin.math.sin

class Level constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs),
    LevelCallback,
    DependencyComponent {

    /**
     * Shared by every draw step; onDraw switches its style and colour between the filled circles
     * and the stroked lines, so each section must set what it needs.
     */
    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    private var scale: Double = 1.3
    private var circleLeft = 0f
    private var circleRight = 0f
    private var circleTop = 0f
    private var circleBottom = 0f
    private var innerWidth = 0f
    private var innerHeight = 0f
    /**
     * Half the side of the square the icon is drawn in; it also sets the gap the crosshair leaves
     * around the centre.
     */
    private var tickHalfWidth = 0
    private var tickHalfHeight = 0
    private var lastUpdateTime: Long = 0
    private var angleX: Double = 0.0
    private var angleY: Double = 0.0

    /**
     * Icon centre, set in onSizeChanged to the midpoint of the inner circle's bounds, so it
     * matches centerX/centerY.
     */
    private var centerOffsetX = 0.0
    private var centerX: Float = 0f
    private var centerOffsetY = 0.0
    private var centerY: Float = 0f
    private var margin: Float = 0f

    private var strokeWidth: Float = Dimens.toPx(1)

    private var outerBounds: RectF = RectF(0f,0f, 10f, 10f)
    private var innerBounds: RectF = RectF(0f,0f, 10f, 10f)
    private var outerRadius: Float = 1f
    private var innerRadius: Float = 1f

    private var icon: Drawable

    val accentColor: Int
    val backgroundColor: Int

    init {
        // Both lookups cast the root-scope result, so a binding of another type throws here while
        // the view is being built.
        val levelController = getKoin().scopeRegistry.rootScope.get(LevelController::class) as LevelController
        val themeColors = getKoin().scopeRegistry.rootScope.get(ThemeColors::class) as ThemeColors
        accentColor = themeColors.palette()[4]
        setWillNotDraw(false) //Allows onDraw() to be called
        icon = ContextResources.getDrawable(context, R.drawable.circle_small)!!
        backgroundColor = ContextResources.getColor(context, R.color.buttonTabBackground)
        // Registered after every field is assigned, so the reference handed to the controller
        // points to a fully set-up view.
        levelController.callback = this
    }

    override fun getKoin(): DependencyContainer {
        return GlobalContainer.get()
    }

    @SuppressLint("DrawAllocation", "CanvasSize")
    override fun onDraw(canvas: Canvas) {
        val style = Paint.Style.FILL
        val colorOuter = backgroundColor
        val colorInner = accentColor

        // Levels
        paint.style = style
        paint.color = colorOuter
        canvas.drawCircle(centerX, centerY, outerRadius, paint)
        paint.color = colorInner
        canvas.drawCircle(centerX, centerY, innerRadius, paint)

        //Tick
        val left = (centerOffsetX - tickHalfWidth).toInt()
        val top = (centerOffsetY - tickHalfHeight).toInt()
        val right = (centerOffsetX + tickHalfWidth).toInt()
        val bottom = (centerOffsetY + tickHalfHeight).toInt()
        icon.setBounds(left, top, right, bottom)
        icon.draw(canvas)

        //<---->Horizontal
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLACK
        paint.alpha = 220
        paint.strokeWidth = strokeWidth
        // Ring around the icon at 1.3 times its half width, 62.4 px in the 400 px example.
        canvas.drawCircle(centerX, centerY, tickHalfWidth * 1.3f, paint)
        // Each arm runs from the inner circle's edge to margin beyond the icon's half width; for
        // 400 px the left arm spans x = 32 to 120.
        canvas.drawLine(circleLeft, centerY, centerX - tickHalfWidth - margin, centerY, paint) //Left line
        canvas.drawLine(centerX + tickHalfWidth + margin, centerY, circleRight, centerY, paint) //Right line

        //<---->Vertical
        canvas.drawLine(centerX, circleTop, centerX, centerY - tickHalfWidth - margin, paint) //Top line
        canvas.drawLine(centerX, centerY + tickHalfWidth + margin, centerX, circleBottom, paint) //Bottom line
    }

    /**
     * This is called during layout when the size of this view has changed. If
     * you were just added to the view hierarchy, you're called with the old
     * values of 0.
     *
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        //m outer radius
        centerX = w / 2f
        centerY = h / 2f
        margin = w * 0.08f

        outerBounds = RectF(0f,0f, w.toFloat(), h.toFloat())
        // The radius comes from the width alone, so the height does not affect circle size.
        outerRadius = outerBounds.width() / 2
        //m inner radius
        innerBounds = RectF(outerBounds)
        innerBounds.inset(margin, margin)
        innerRadius = innerBounds.width() / 2

        //m for tokens
        scale = innerRadius * 2.0 * scale
        circleLeft = centerX - innerRadius
        circleRight = centerX + innerRadius
        circleTop = centerY - innerRadius
        circleBottom = centerY + innerRadius
        // Margin is truncated to Int before scaling, so 32 gives 96 / 2 = 48, and innerWidth
        // becomes 336 − 96 = 240.
        tickHalfWidth = (margin.toInt() * 3) / 2
        tickHalfHeight = tickHalfWidth
        innerWidth = (2 * innerRadius) - margin.toInt() * 3
        innerHeight = (2 * innerRadius) - margin.toInt() * 3
        centerOffsetX = (circleLeft + circleRight) / 2.0
        centerOffsetY = (circleTop + circleBottom) / 2.0
    }

    companion object {

        /**
         * The sine of 45 degrees, about 0.7071.
         */
        val SIN_45: Double = sin(Math.PI / 4.0)
    }
}
