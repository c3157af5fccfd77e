/*
 * Shows a dialog for one day, with two date lines, a day title and a list of prayer entries, all
 * driven by a CalendarViewModel. The plus and minus buttons shift the view model's day by one and
 * reload it. Four observers, one per LiveData, push the results into the views bound in
 * onViewCreated.
 */
package calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R

class CalendarDialogFragment : DialogFragment() {
  
  lateinit var hijriDateView: AppCompatTextView
  
  lateinit var gregorianDateView: AppCompatTextView
  
  lateinit var dayTitleView: AppCompatTextView
  
  lateinit var adapter: EventListAdapter
  
  override fun getTheme() = R.style.RoundedCornersDialog
  
  /**
   * Scoped to this fragment, so dayOffset and currentTime survive configuration changes such as
   * rotation.
   */
  private val viewModel by viewModels<CalendarViewModel>()
  
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    return inflater.inflate(R.layout.dialog_fragment_calendar, container, false)
  }
  
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The views and adapter must be bound before the observers are registered, because
    // CalendarDateObserver writes into these lateinit fields.
    hijriDateView = view.findViewById(R.id.textview_calendar_dialog_hijri_date)
    gregorianDateView = view.findViewById(R.id.textview_calendar_dialog_gregorian_date)
    dayTitleView = view.findViewById(R.id.textview_calendar_dialog_day_title)
    adapter = EventListAdapter(viewModel.prayerSettings.colors[2])
    val rvItems = view.findViewById<RecyclerView>(R.id.recycler_view_calendar_dialog)
    rvItems.adapter = adapter
    val plus = view.findViewById<MaterialButton>(R.id.button_calendar_dialog_plus)
    plus.setOnClickListener {
      // The offset and the time move together before the reload. After two taps from the start,
      // dayOffset is 2 and the title is cleared.
      viewModel.dayOffset++
      viewModel.currentTime = viewModel.currentTime.plusDays(1)
      viewModel.loadDates()
    }
    val minus = view.findViewById<MaterialButton>(R.id.button_calendar_dialog_minus)
    minus.setOnClickListener {
      viewModel.dayOffset--
      viewModel.currentTime = viewModel.currentTime.minusDays(1)
      viewModel.loadDates()
    }
    val close = view.findViewById<AppCompatImageView>(R.id.imageview_calendar_dialog_close)
    close.setOnClickListener {
      dismiss()
    }
    // The observers are tied to the view lifecycle, so updates stop when the dialog's view is
    // destroyed. The latest values are delivered again to a new view.
    viewModel.daysLive.observe(viewLifecycleOwner, Observer(CalendarDateObserver(3, this)))
    viewModel.gregorianDateLive.observe(viewLifecycleOwner, Observer(CalendarDateObserver(0, this)))
    viewModel.hijriDateLive.observe(viewLifecycleOwner, Observer(CalendarDateObserver(1, this)))
    viewModel.dayOffsetLive.observe(viewLifecycleOwner, Observer(CalendarDateObserver(2, this)))
  }
  
  companion object {
    /**
     * 0 and any mask is 0, so this constant is 0.
     */
    const val DEFAULT_FLAG = 0 and 1.inv()
  }
  
}
