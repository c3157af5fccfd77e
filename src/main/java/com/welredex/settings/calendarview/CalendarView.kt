/*
 * Hosts a calendar widget inside a ConstraintLayout. It inflates its layout, reads two colors from
 * styled attributes, and hands the embedded calendar view, both colors and a callback wrapping
 * this view to a CalendarController. The back and next image buttons get CalendarClickListener
 * instances carrying this view and the indices 0 and 1. setColor later pushes a new color into the
 * controller and calls q0 on its calendar view.
 */
package com.welredex.settings.calendarview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import calendar.CalendarClickListener
import calendar.CalendarController
import calendar.CalendarListener
import calendar.CalendarViewCallback
import com.welredex.settings.R
import styleable.Styleables

class CalendarView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    var listener: CalendarListener? = null

    fun setCalendarListener(calendarListener: CalendarListener) {
        listener = calendarListener
    }

    val titleView: AppCompatTextView

    val subtitleView: AppCompatTextView

    val calendarController: CalendarController

    init {
        var color = defaultFlag
        var selectedColor = defaultFlag

        // Indices 8 and 9 of the attribute set give the two colors, falling back to green and blue
        // when unset; recycle runs only after both reads.
        context.obtainStyledAttributes(attrs, Styleables.calendarAttrs).apply {
            color = getColor(
                8,
                Color.GREEN
            )
            selectedColor = getColor(
                9,
                Color.BLUE
            )
            recycle()
        }

        // Inflation has to come before the findViewById lookups below, which search the children
        // of the inflated layout.
        View.inflate(context, R.layout.calendar_layout, this)

        titleView = findViewById(R.id.calendar_date)
        subtitleView = findViewById(R.id.calendar_year)

        val calendarView: com.kizitonwose.calendar.view.CalendarView = findViewById(R.id.calendar_view)

        // The selected color is passed before the plain color.
        calendarController = CalendarController(
            calendarView,
            selectedColor,
            color,
            CalendarViewCallback(this)
        )


        // back / next navigation buttons
        findViewById<AppCompatImageView>(R.id.calendar_back).setOnClickListener(
            CalendarClickListener(this, 0)
        )
        findViewById<AppCompatImageView>(R.id.calendar_next).setOnClickListener(
            CalendarClickListener(this, 1)
        )
    }

    fun setColor(colorSelected: Int) {
        calendarController.color = colorSelected
        calendarController.colorStateList = ColorStateList.valueOf(colorSelected)
        calendarController.calendarView.q0()
    }

    companion object {
        const val defaultFlag: Int = 0
    }
}
