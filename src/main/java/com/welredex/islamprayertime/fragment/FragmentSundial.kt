/*
 * Drives a sundial screen made of a dial, date labels, a bottom sheet with current and next prayer
 * details, a location row and a prayer list. The date label's margin and the sheet's collapsed
 * height are placed relative to the location row. That placement needs real sizes, so it runs at
 * once only if the root view is already laid out; otherwise a layout listener does it later.
 * Colors come from the view model's subscription store, and seven LiveData streams each feed an
 * updater tagged with an index from 0 to 6.
 */
package com.welredex.islamprayertime.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.calendar.PrayerListAdapter
import app.calendar.SundialClickListener
import app.calendar.SundialLayoutListener
import app.calendar.SundialTextUpdater
import app.calendar.LayoutChangeHandler
import app.prayer3.HomeViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.view.Sundial
import com.welredex.islamprayertime.view.TimeTextView
import org.koin.core.component.KoinComponent

class FragmentSundial : Fragment(), KoinComponent {

    /**
     * Shared with the host activity and its other fragments.
     */
    val viewModel : HomeViewModel by activityViewModels()
    lateinit var sundial: Sundial
    lateinit var textViewHijriDate: AppCompatTextView
    lateinit var textViewGregorianDate: AppCompatTextView
    lateinit var bottomSheet: ConstraintLayout
    lateinit var textViewBottomSheetCurrentLabel: AppCompatTextView
    lateinit var textViewBottomSheetNextLabel: AppCompatTextView
    lateinit var textViewBottomSheetCurrentName: AppCompatTextView
    lateinit var textViewBottomSheetNextName: AppCompatTextView
    lateinit var chronometerRemainingTime: Chronometer
    lateinit var textViewBottomSheetNextTime: TimeTextView
    lateinit var textViewBottomSheetCurrentTime: TimeTextView
    lateinit var layoutLocation: ConstraintLayout
    lateinit var textViewLocation: AppCompatTextView
    lateinit var imageViewCalendar: AppCompatImageView
    lateinit var textViewTimezone: AppCompatTextView
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: PrayerListAdapter
    companion object {
        const val defaultInt = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sundial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        sundial = view.findViewById(R.id.sun_dial)
        textViewHijriDate = view.findViewById(R.id.textview_sundial_hijri_date)
        textViewGregorianDate = view.findViewById(R.id.textview_sundial_gregorian_date)
        bottomSheet = view.findViewById(R.id.layout_sundial_bottom_sheet)
        textViewBottomSheetCurrentLabel = view.findViewById(R.id.textview_sundial_bottom_sheet_current_label)
        textViewBottomSheetNextLabel = view.findViewById(R.id.textview_sundial_bottom_sheet_next_label)
        chronometerRemainingTime = view.findViewById(R.id.chronometer_sundial_bottom_sheet)
        textViewBottomSheetCurrentName = view.findViewById(R.id.textview_sundial_bottom_sheet_current_name)
        textViewBottomSheetCurrentTime = view.findViewById(R.id.textview_sundial_bottom_sheet_current_time)
        textViewBottomSheetNextName = view.findViewById(R.id.textview_sundial_bottom_sheet_next_name)
        textViewBottomSheetNextTime = view.findViewById(R.id.textview_sundial_bottom_sheet_next_time)
        layoutLocation = view.findViewById(R.id.layout_sundial_bottom_sheet_location)
        imageViewCalendar = view.findViewById(R.id.imageview_sundial_bottom_sheet_calendar)
        textViewLocation = view.findViewById(R.id.textview_sundial_location)
        textViewTimezone = view.findViewById(R.id.textview_sundial_timezone)
        recyclerView = view.findViewById(R.id.recycler_view_bottom_sheet)
        // BottomSheetBehavior.from throws IllegalArgumentException unless the sheet's layout
        // params carry a BottomSheetBehavior, so the layout must attach one to this view.
        val bsb = BottomSheetBehavior.from<ConstraintLayout>(bottomSheet)
        val sundialCardView = view.findViewById<FrameLayout>(R.id.container_sun_dial)

        // Both checks are needed, because isLaidOut can be true while a pending layout would still
        // change the view.top and view.height values used below.
        if (view.isLaidOut && !view.isLayoutRequested) {
            // Use the location row's offset, halved when the row sits low on screen
            val topMargin = if((layoutLocation.top/view.height.toFloat()) < 0.3) layoutLocation.top else layoutLocation.top/2
            (textViewHijriDate.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = topMargin
            // The dial card and both date labels are shown only once the card has a settled
            // layout; otherwise LayoutChangeHandler is registered to react when it does.
            if (sundialCardView.isLaidOut && !sundialCardView.isLayoutRequested) {
                sundialCardView.visibility = View.VISIBLE
                textViewHijriDate.visibility = View.VISIBLE
                textViewGregorianDate.visibility = View.VISIBLE
            } else {
                sundialCardView.addOnLayoutChangeListener(LayoutChangeHandler(1, sundialCardView, this))
            }
            // The state check stops this 450 ms post from collapsing a sheet that was expanded in
            // the meantime.
            Handler(Looper.getMainLooper()).postDelayed({
                if (bsb.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bsb.peekHeight = topMargin
                    bsb.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }, 450)
        } else {
            // None of the sizing above has run on this path, so SundialLayoutListener receives the
            // root view, the dial card and the behavior to do it after layout.
            view.addOnLayoutChangeListener(SundialLayoutListener(this,view,sundialCardView,bsb))
        }

        // Index 0 or 1 tells the shared listener whether the location row or the calendar icon was
        // tapped.
        layoutLocation.setOnClickListener(SundialClickListener(this,0))
        imageViewCalendar.setOnClickListener(SundialClickListener(this,1))

        val ctx = requireContext()
        val nextLabelId = viewModel.subscriptionStore.colors()[4]
        val currentLabelId = viewModel.subscriptionStore.colors()[5]



        adapter = PrayerListAdapter(ctx)
        recyclerView.adapter = adapter

        val backgroundColor = viewModel.subscriptionStore.colors()[6]
        // Entry 6 of the store's colors tints the sheet and also fills the chronometer background,
        // so the two match.
        bottomSheet.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        chronometerRemainingTime.setBackgroundColor(viewModel.subscriptionStore.colors()[6])

        layoutLocation.backgroundTintList = ColorStateList.valueOf(viewModel.subscriptionStore.colors()[4])

        // Each observer is bound to viewLifecycleOwner and stops when the view is destroyed. The
        // indexes 0 through 6 tell the shared updater which stream a value came from.
        viewModel.prayerOffsetState.observe(viewLifecycleOwner, Observer(SundialTextUpdater(this,0)))
        viewModel.formattedDate.observe(viewLifecycleOwner, Observer(SundialTextUpdater(this,1)))
        viewModel.alarmRows.observe(viewLifecycleOwner, Observer(SundialTextUpdater(this,2)))
        viewModel.locationName.observe(viewLifecycleOwner, Observer(SundialTextUpdater(this,3)))
        viewModel.timeZoneName.observe(viewLifecycleOwner, Observer(SundialTextUpdater(this,4)))
        viewModel.selectedAlarm.observe(viewLifecycleOwner, Observer(SundialTextUpdater(this,5)))
        viewModel.nextAlarm.observe(viewLifecycleOwner, Observer(SundialTextUpdater(this,6)))
    }
}
