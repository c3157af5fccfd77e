/*
 * View holder for the calendar list's header row. It looks up the Hijri date, Gregorian date and
 * title text views once at construction so CalendarAdapter can bind them. Its adapter reference
 * gives binding access to the context for the today, tomorrow and yesterday strings.
 */
package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.welredex.islamprayertime.R;

public final class CalendarHeaderViewHolder
        extends RecyclerView.ViewHolder
{
    public final CalendarAdapter adapter;
    public final AppCompatTextView gregorianDateText;
    public final AppCompatTextView hijriDateText;
    public final AppCompatTextView titleText;

    public CalendarHeaderViewHolder(CalendarAdapter adapter, View view)
    {
        super(view);
        this.adapter = adapter;
        hijriDateText = (AppCompatTextView)view.findViewById(R.id.textview_list_header_calendar_hijri_date);
        gregorianDateText = (AppCompatTextView)view.findViewById(R.id.textview_list_header_calendar_gregorian_date);
        titleText = (AppCompatTextView)view.findViewById(R.id.textview_list_header_calendar_title);
    }
}
