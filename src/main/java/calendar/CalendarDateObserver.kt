/*
 * Routes values from the calendar LiveData into a CalendarDialogFragment's views. kind picks the
 * target: 0 and 1 set a date text, 2 sets the day title, and any other kind replaces the event
 * list.
 */
package calendar

import android.widget.TextView
import com.welredex.islamprayertime.R
import java.util.ArrayList

class CalendarDateObserver(private val kind: Int, private val dialog: CalendarDialogFragment) : (Any?) -> kotlin.Unit {
  
  private fun setDateText(text: String) {
    // Kind 0 writes into hijriDateView, and every other kind that reaches here writes into
    // gregorianDateView.
    val view = if (kind == 0) dialog.hijriDateView else dialog.gregorianDateView
    view.text = text
  }
  
  override fun invoke(obj: Any?) {
    when (kind) {
      0, 1 -> setDateText(obj as String)
      2 -> {
        val offset = obj as Int?
        val title = when (offset) {
          0 -> dialog.getString(R.string.today)
          1 -> dialog.getString(R.string.tomorrow)
          -1 -> dialog.getString(R.string.yesterday)
          else -> null
        }
        dialog.dayTitleView.text = title
      }
      else -> {
        val items = obj as ArrayList<CalendarEntry>
        val adapter = dialog.adapter
        // The whole list is swapped, so a full refresh is needed rather than item-level
        // notifications.
        adapter.items = items
        adapter.notifyDataSetChanged()
      }
    }
  }
  
}
