/*
 * Inflates the dial layout into itself, tints its two rotating image layers with one color and
 * gives them different maximum speeds, 10000 and 4000 degrees per second, so one layer can turn
 * faster than the other.
 */
package com.welredex.compass.qibla

import E.h_2
import O6.a_2
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.welredex.compass.R

internal class CompassDial(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), a_2 {
    private val fastDial: RotatingImageView
    private val slowDial: RotatingImageView

    init {
        inflate(context, R.layout.dial, this@CompassDial)
        fastDial = findViewById(R.id.fastDial)
        slowDial = findViewById(R.id.slowDial)

        val color = ColorStateList.valueOf(h_2.getColor(context, R.color.jungle_green))
        slowDial.imageTintList = color
        fastDial.imageTintList = color

        fastDial.setMaxSpeed(10000f)
        slowDial.setMaxSpeed(4000f)
    }
}
