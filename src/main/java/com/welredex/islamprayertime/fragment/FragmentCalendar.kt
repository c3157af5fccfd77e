/*
 * Shows a month calendar with a list in a bottom sheet, backed by a CalendarViewModel scoped to
 * this fragment. onViewCreated binds the views and builds the list adapter and the
 * CalendarController for today's date. It wires the two month arrows and observes uiState before
 * publishing today, so the first state goes to an observer that is already registered. The sheet's
 * peek height comes from the calendar's bottom edge, set at once or after layout, and all colors
 * come from appPreferences.
 */
package com.welredex.islamprayertime.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.calendar.CalendarUiCallback
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.kizitonwose.calendar.view.CalendarView
import com.welredex.islamprayertime.R
import org.koin.core.component.KoinComponent
import app.calendar.CalendarAdapter
import app.calendar.CalendarController
import app.calendar.CalendarFragmentHolder
import app.calendar.CalendarViewModel
import app.calendar.MonthNavigationListener
import app.calendar.LayoutChangeHandler
import java.time.LocalDate
import java.time.ZoneId

class FragmentCalendar : Fragment(), KoinComponent {

    lateinit var monthTitleView: AppCompatTextView
    lateinit var calendarBinder: CalendarController
    lateinit var listAdapter: CalendarAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var bottomSheet: ConstraintLayout

    lateinit var yearTitleView: AppCompatTextView
    lateinit var calendarView: CalendarView
    
    companion object {
        /**
         * Passed as the first argument to LayoutChangeHandler when the peek height has to wait for
         * layout.
         */
        const val defaultFlag = 0
    }

    /**
     * viewModels() scopes this view model to the fragment itself, unlike the activity-scoped
     * HomeViewModel used by the other screens.
     */
    val viewModel: CalendarViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        yearTitleView = view.findViewById(R.id.textview_calendar_title_year)
        monthTitleView = view.findViewById(R.id.textview_calendar_title_month)
        calendarView = view.findViewById(R.id.calendarview)
        bottomSheet = view.findViewById(R.id.layout_bottom_sheet_calendar)
        recyclerView = view.findViewById(R.id.recycler_view_calendar_list)
        // Setup adapter
        listAdapter = CalendarAdapter(requireContext() , viewModel.appPreferences.colors[4] , viewModel.appPreferences.colors[3])

        recyclerView.adapter = listAdapter
        // Let the bottom sheet peek right below the calendar once the view is measured
        if (view.isLaidOut && !view.isLayoutRequested) {
            // Height and bottom are real only after layout, which is why the check comes first;
            // e.g. a root 2000 px tall with the calendar ending at 1200 px gives an 800 px peek.
            BottomSheetBehavior.from(bottomSheet).peekHeight = view.height - calendarView.bottom
        } else {
            view.addOnLayoutChangeListener(LayoutChangeHandler(defaultFlag, this, view))
        }
        val date = LocalDate.now()
        // Setup CalendarController
        calendarBinder = CalendarController(  calendarView , viewModel.appPreferences.colors[3] , date ,  CalendarFragmentHolder(this)   )

        // Initialize View
        view.findViewById<AppCompatImageView>(R.id.imageview_arrow_forward).setOnClickListener(MonthNavigationListener(this, 0))
        // The forward arrow gets 0 and the back arrow 1, so the second argument is what tells the
        // two listeners apart.
        view.findViewById<AppCompatImageView>(R.id.imageview_arrow_back).setOnClickListener(MonthNavigationListener(this, 1))
        // Tied to viewLifecycleOwner, so the callback stops when the view is destroyed, even if
        // the fragment lives on.
        viewModel.uiState.observe(viewLifecycleOwner, CalendarUiCallback(this, 1)::invoke)
        // Midnight of today in the device's time zone; the same instant goes to publishDay and to
        // the Hijri conversion.
        val startOfDay = date.atStartOfDay(ZoneId.systemDefault())
        viewModel.publishDay(startOfDay, viewModel.calendarSettings.toHijriDate(startOfDay, 0))
        bottomSheet.backgroundTintList = ColorStateList.valueOf(viewModel.appPreferences.colors[6])

    }
}
