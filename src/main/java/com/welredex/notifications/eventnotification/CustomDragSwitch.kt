/*
 * Turns a Material Slider into a drag-to-confirm switch. The thumb starts midway on a 0 to 100
 * track, and value changes go to a DragSwitchChangeListener created once at construction. A
 * disabled switch comes back to life when the user lifts a finger.
 */
package com.welredex.notifications.eventnotification

import alarm.DragSwitchChangeListener
import alarm.SlideButtonListener
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider
import com.welredex.islamprayertime.R

class CustomDragSwitch(context: Context, attrs: AttributeSet) : Slider(context, attrs) {

    @JvmField var slideButtonListener: SlideButtonListener? = null

    private val sliderListener = DragSwitchChangeListener(this, 0)

    init {
        valueTo = 100f
        // Starting at 50 of 100 leaves equal travel in both directions.
        value = 50f
        labelBehavior = LabelFormatter.LABEL_GONE
        trackHeight = F5.a_2.q(56)
        // The thumb radius is three quarters of the track height; for example, a track of 100 px
        // gives a radius of 75.
        thumbRadius =  (trackHeight * 0.75).toInt()
        haloRadius = thumbRadius
        val color = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.md_theme_tertiaryContainer))
        trackActiveTintList = color
        // Active and inactive parts share one colour, so the track shows no fill progress.
        trackInactiveTintList = color
        haloTintList = color
        addOnChangeListener(sliderListener)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // On the finger lift, a disabled switch enables itself, registers the listener again and
        // consumes the event, so the slider never handles that lift.
        if (!isEnabled && event.action == MotionEvent.ACTION_UP) {
            isEnabled = true
            addOnChangeListener(sliderListener)
            return true
        }
        return super.onTouchEvent(event)
    }


    fun setSlideButtonListener(listener: SlideButtonListener?) {
        this.slideButtonListener = listener
    }

    fun setThumbColor(color: Int) {
        ResourcesCompat.getDrawable(resources, R.drawable.dragswitch, null)
            ?.let {
                DrawableCompat.setTint(it, color)
                this.setCustomThumbDrawable(it)
            }
    }
}
