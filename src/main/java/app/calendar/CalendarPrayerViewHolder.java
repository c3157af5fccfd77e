/*
 * View holder for one prayer row in the calendar list, holding the name and time text views that
 * CalendarAdapter fills from each pair in the prayer list.
 */
package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.welredex.islamprayertime.R;

public final class CalendarPrayerViewHolder
        extends RecyclerView.ViewHolder
{
    public final AppCompatTextView prayerText;
    public final AppCompatTextView timeText;

    public CalendarPrayerViewHolder(View view)
    {
        super(view);
        prayerText = (AppCompatTextView)view.findViewById(R.id.textview_list_item_calendar_prayer);
        timeText = (AppCompatTextView)view.findViewById(R.id.textview_list_item_calendar_time);
    }
}
