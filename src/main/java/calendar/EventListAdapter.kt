/*
 * Shows the calendar dialog's rows, one prayer name and its time per row. RecyclerView reads
 * getItemCount for the row count and inflates a list_item_calendar_prayer row for each holder. It
 * then binds the CalendarEntry at each position into that row.
 */
package calendar

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.calendar.CalendarPrayerViewHolder
import com.welredex.islamprayertime.R

/** The calendar dialog's list of the day's prayer times; the times are drawn in [color]. */
class EventListAdapter(private val color: Int) : RecyclerView.Adapter<CalendarPrayerViewHolder>() {
    /**
     * The count and every bind read this list directly, so whatever callers put in it decides the
     * rows shown.
     */
    var items = ArrayList<CalendarEntry>()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CalendarPrayerViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_calendar_prayer, parent, false)
    )

    override fun onBindViewHolder(holder: CalendarPrayerViewHolder, position: Int) {
        holder.prayerText.text = items[position].name
        holder.timeText.text = items[position].time
        // The colour is set on every bind, so a reused holder always carries it; every row's time
        // gets the same colour.
        holder.timeText.setTextColor(color)
    }
}
